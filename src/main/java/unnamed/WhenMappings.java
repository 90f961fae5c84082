/*
 * Lookup tables that map enum constants to small case numbers. Each array is indexed by a
 * constant's ordinal and is as long as its enum's values(). Any slot the static block does not
 * fill holds 0, outside the 1-based numbers it assigns. The tables cover HoroscopeCategory,
 * HoroscopePeriod and FontSize, and several hold identical mappings.
 */
package unnamed;

public final class WhenMappings {
   public static final int[] $EnumSwitchMapping$0 = new int[HoroscopeCategory.values().length];
   /**
    * Assigned only in the static block, after table 0 is filled.
    */
   public static final int[] $EnumSwitchMapping$1;
   public static final int[] $EnumSwitchMapping$2;
   public static final int[] $EnumSwitchMapping$3;
   public static final int[] $EnumSwitchMapping$4;
   public static final int[] $EnumSwitchMapping$5;
   public static final int[] $EnumSwitchMapping$6;
   public static final int[] $EnumSwitchMapping$7;
   public static final int[] $EnumSwitchMapping$8;
   public static final int[] $EnumSwitchMapping$9;
   public static final int[] $EnumSwitchMapping$10;

   static {
      // Table 0 numbers WELLNESS 2 and CAREER 3, the reverse of tables 3 to 6. The same constant
      // can get different numbers in different tables.
      $EnumSwitchMapping$0[HoroscopeCategory.LOVE.ordinal()] = 1;
      $EnumSwitchMapping$0[HoroscopeCategory.WELLNESS.ordinal()] = 2;
      $EnumSwitchMapping$0[HoroscopeCategory.CAREER.ordinal()] = 3;
      $EnumSwitchMapping$0[HoroscopeCategory.PLANETS.ordinal()] = 4;
      $EnumSwitchMapping$0[HoroscopeCategory.MONEY.ordinal()] = 5;
      // Tables 1 and 2 map only MONTH, to 1; every other period stays 0.
      $EnumSwitchMapping$1 = new int[HoroscopePeriod.values().length];
      $EnumSwitchMapping$1[HoroscopePeriod.MONTH.ordinal()] = 1;
      $EnumSwitchMapping$2 = new int[HoroscopePeriod.values().length];
      $EnumSwitchMapping$2[HoroscopePeriod.MONTH.ordinal()] = 1;
      // Tables 3 to 6 share one mapping: LOVE 1, CAREER 2, WELLNESS 3, PLANETS 4, MONEY 5.
      $EnumSwitchMapping$3 = new int[HoroscopeCategory.values().length];
      $EnumSwitchMapping$3[HoroscopeCategory.LOVE.ordinal()] = 1;
      $EnumSwitchMapping$3[HoroscopeCategory.CAREER.ordinal()] = 2;
      $EnumSwitchMapping$3[HoroscopeCategory.WELLNESS.ordinal()] = 3;
      $EnumSwitchMapping$3[HoroscopeCategory.PLANETS.ordinal()] = 4;
      $EnumSwitchMapping$3[HoroscopeCategory.MONEY.ordinal()] = 5;
      $EnumSwitchMapping$4 = new int[HoroscopeCategory.values().length];
      $EnumSwitchMapping$4[HoroscopeCategory.LOVE.ordinal()] = 1;
      $EnumSwitchMapping$4[HoroscopeCategory.CAREER.ordinal()] = 2;
      $EnumSwitchMapping$4[HoroscopeCategory.WELLNESS.ordinal()] = 3;
      $EnumSwitchMapping$4[HoroscopeCategory.PLANETS.ordinal()] = 4;
      $EnumSwitchMapping$4[HoroscopeCategory.MONEY.ordinal()] = 5;
      $EnumSwitchMapping$5 = new int[HoroscopeCategory.values().length];
      $EnumSwitchMapping$5[HoroscopeCategory.LOVE.ordinal()] = 1;
      $EnumSwitchMapping$5[HoroscopeCategory.CAREER.ordinal()] = 2;
      $EnumSwitchMapping$5[HoroscopeCategory.WELLNESS.ordinal()] = 3;
      $EnumSwitchMapping$5[HoroscopeCategory.PLANETS.ordinal()] = 4;
      $EnumSwitchMapping$5[HoroscopeCategory.MONEY.ordinal()] = 5;
      $EnumSwitchMapping$6 = new int[HoroscopeCategory.values().length];
      $EnumSwitchMapping$6[HoroscopeCategory.LOVE.ordinal()] = 1;
      $EnumSwitchMapping$6[HoroscopeCategory.CAREER.ordinal()] = 2;
      $EnumSwitchMapping$6[HoroscopeCategory.WELLNESS.ordinal()] = 3;
      $EnumSwitchMapping$6[HoroscopeCategory.PLANETS.ordinal()] = 4;
      $EnumSwitchMapping$6[HoroscopeCategory.MONEY.ordinal()] = 5;
      // Tables 7 to 9 share TOMORROW 1, WEEK 2, MONTH 3, and any other HoroscopePeriod constant
      // stays 0. So MONTH is 1 in tables 1 and 2 but 3 here.
      $EnumSwitchMapping$7 = new int[HoroscopePeriod.values().length];
      $EnumSwitchMapping$7[HoroscopePeriod.TOMORROW.ordinal()] = 1;
      $EnumSwitchMapping$7[HoroscopePeriod.WEEK.ordinal()] = 2;
      $EnumSwitchMapping$7[HoroscopePeriod.MONTH.ordinal()] = 3;
      $EnumSwitchMapping$8 = new int[HoroscopePeriod.values().length];
      $EnumSwitchMapping$8[HoroscopePeriod.TOMORROW.ordinal()] = 1;
      $EnumSwitchMapping$8[HoroscopePeriod.WEEK.ordinal()] = 2;
      $EnumSwitchMapping$8[HoroscopePeriod.MONTH.ordinal()] = 3;
      $EnumSwitchMapping$9 = new int[HoroscopePeriod.values().length];
      $EnumSwitchMapping$9[HoroscopePeriod.TOMORROW.ordinal()] = 1;
      $EnumSwitchMapping$9[HoroscopePeriod.WEEK.ordinal()] = 2;
      $EnumSwitchMapping$9[HoroscopePeriod.MONTH.ordinal()] = 3;
      // Table 10 numbers FontSize NORMAL 1, LARGE 2, XLARGE 3.
      $EnumSwitchMapping$10 = new int[FontSize.values().length];
      $EnumSwitchMapping$10[FontSize.NORMAL.ordinal()] = 1;
      $EnumSwitchMapping$10[FontSize.LARGE.ordinal()] = 2;
      $EnumSwitchMapping$10[FontSize.XLARGE.ordinal()] = 3;
   }
}
