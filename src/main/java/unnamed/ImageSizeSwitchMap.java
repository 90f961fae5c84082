package unnamed;

// Ordinal lookup table used by a switch over ImageLayout.ImageSize.
public final class ImageSizeSwitchMap {

   public static final int[] $EnumSwitchMapping$0 = new int[ImageLayout.ImageSize.values().length];


   static {
      $EnumSwitchMapping$0[ImageLayout.ImageSize.LARGE.ordinal()] = 1;
      $EnumSwitchMapping$0[ImageLayout.ImageSize.SMALL.ordinal()] = 2;
      $EnumSwitchMapping$0[ImageLayout.ImageSize.NONE.ordinal()] = 3;
   }
}
