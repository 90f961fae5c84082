package unnamed;

// Ordinal lookup table used by a switch over MineTier.
public final class TierSwitchMap {

   /**
    * All four tiers mapped, labels 1 to 4 in declaration order.
    */
   public static final int[] $EnumSwitchMapping$0 = new int[MineTier.values().length];


   static {
      $EnumSwitchMapping$0[MineTier.GOLD.ordinal()] = 1;
      $EnumSwitchMapping$0[MineTier.SILVER.ordinal()] = 2;
      $EnumSwitchMapping$0[MineTier.COPPER.ordinal()] = 3;
      $EnumSwitchMapping$0[MineTier.MINE.ordinal()] = 4;
   }
}
