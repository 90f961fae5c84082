package unnamed;

// Ordinal lookup table used by a switch over ImageCardView.CornerStyle.
public final class ImageSizeSwitchMap {

   public static final int[] $EnumSwitchMapping$0 = new int[ImageCardView.CornerStyle.values().length];


   static {
      $EnumSwitchMapping$0[ImageCardView.CornerStyle.LARGE.ordinal()] = 1;
      $EnumSwitchMapping$0[ImageCardView.CornerStyle.SMALL.ordinal()] = 2;
      $EnumSwitchMapping$0[ImageCardView.CornerStyle.NONE.ordinal()] = 3;
   }
}
