package unnamed;

// Ordinal lookup table used by a switch over CoinType.
public final class CoinSwitchMap {

   /**
    * Labels 1 to 3 for GOLD, SILVER, COPPER; any other color reads 0.
    */
   public static final int[] $EnumSwitchMapping$0 = new int[CoinType.values().length];


   static {
      $EnumSwitchMapping$0[CoinType.GOLD.ordinal()] = 1;
      $EnumSwitchMapping$0[CoinType.SILVER.ordinal()] = 2;
      $EnumSwitchMapping$0[CoinType.COPPER.ordinal()] = 3;
   }
}
