package unnamed;

// Ordinal lookup table used by a switch over MineTier.
public final class MineSwitchMap {

   /**
    * Only MINE gets label 1; GOLD, SILVER and COPPER read 0 and hit the default branch.
    */
   public static final int[] $EnumSwitchMapping$0 = new int[MineTier.values().length];


   static {
      $EnumSwitchMapping$0[MineTier.MINE.ordinal()] = 1;
   }
}
