/*
 * Fifteen tables map each ArticleHolder.DisplaySize ordinal to the case number its switch uses,
 * filled once when the class initializes. Thirteen give SMALL 1 and LARGE 2; tables 9 and 10 give
 * LARGE 1 and SMALL 2. A switch reads the table at the constant's ordinal and jumps on the number,
 * so each table and its switch's case labels must agree.
 */
package unnamed;

// Ordinal lookup tables used by switches over ArticleHolder.DisplaySize.
public final class LayoutSizeSwitchMaps {

   /**
    * Every table has one slot per DisplaySize constant, so indexing by ordinal stays in range; a
    * constant that no assignment names keeps 0 and matches no case.
    */
   public static final int[] $EnumSwitchMapping$0 = new int[ArticleHolder.DisplaySize.values().length];
   /**
    * Tables 1 to 14 are final but left unassigned here; the static block must assign each exactly
    * once, after which they are never replaced.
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
   public static final int[] $EnumSwitchMapping$11;
   public static final int[] $EnumSwitchMapping$12;
   public static final int[] $EnumSwitchMapping$13;
   public static final int[] $EnumSwitchMapping$14;


   static {
      // SMALL and LARGE are the only constants named in any table here.
      $EnumSwitchMapping$0[ArticleHolder.DisplaySize.SMALL.ordinal()] = 1;
      $EnumSwitchMapping$0[ArticleHolder.DisplaySize.LARGE.ordinal()] = 2;
      // Each table gets its own array, so changing one switch's numbering leaves the others
      // unaffected.
      $EnumSwitchMapping$1 = new int[ArticleHolder.DisplaySize.values().length];
      $EnumSwitchMapping$1[ArticleHolder.DisplaySize.SMALL.ordinal()] = 1;
      $EnumSwitchMapping$1[ArticleHolder.DisplaySize.LARGE.ordinal()] = 2;
      $EnumSwitchMapping$2 = new int[ArticleHolder.DisplaySize.values().length];
      $EnumSwitchMapping$2[ArticleHolder.DisplaySize.SMALL.ordinal()] = 1;
      $EnumSwitchMapping$2[ArticleHolder.DisplaySize.LARGE.ordinal()] = 2;
      $EnumSwitchMapping$3 = new int[ArticleHolder.DisplaySize.values().length];
      $EnumSwitchMapping$3[ArticleHolder.DisplaySize.SMALL.ordinal()] = 1;
      $EnumSwitchMapping$3[ArticleHolder.DisplaySize.LARGE.ordinal()] = 2;
      $EnumSwitchMapping$4 = new int[ArticleHolder.DisplaySize.values().length];
      $EnumSwitchMapping$4[ArticleHolder.DisplaySize.SMALL.ordinal()] = 1;
      $EnumSwitchMapping$4[ArticleHolder.DisplaySize.LARGE.ordinal()] = 2;
      $EnumSwitchMapping$5 = new int[ArticleHolder.DisplaySize.values().length];
      $EnumSwitchMapping$5[ArticleHolder.DisplaySize.SMALL.ordinal()] = 1;
      $EnumSwitchMapping$5[ArticleHolder.DisplaySize.LARGE.ordinal()] = 2;
      $EnumSwitchMapping$6 = new int[ArticleHolder.DisplaySize.values().length];
      $EnumSwitchMapping$6[ArticleHolder.DisplaySize.SMALL.ordinal()] = 1;
      $EnumSwitchMapping$6[ArticleHolder.DisplaySize.LARGE.ordinal()] = 2;
      $EnumSwitchMapping$7 = new int[ArticleHolder.DisplaySize.values().length];
      $EnumSwitchMapping$7[ArticleHolder.DisplaySize.SMALL.ordinal()] = 1;
      $EnumSwitchMapping$7[ArticleHolder.DisplaySize.LARGE.ordinal()] = 2;
      $EnumSwitchMapping$8 = new int[ArticleHolder.DisplaySize.values().length];
      $EnumSwitchMapping$8[ArticleHolder.DisplaySize.SMALL.ordinal()] = 1;
      $EnumSwitchMapping$8[ArticleHolder.DisplaySize.LARGE.ordinal()] = 2;
      $EnumSwitchMapping$9 = new int[ArticleHolder.DisplaySize.values().length];
      // Reversed numbering: the switch reading this table takes LARGE as case 1, so swapping these
      // values without changing that switch would send each size to the other's branch.
      $EnumSwitchMapping$9[ArticleHolder.DisplaySize.LARGE.ordinal()] = 1;
      $EnumSwitchMapping$9[ArticleHolder.DisplaySize.SMALL.ordinal()] = 2;
      $EnumSwitchMapping$10 = new int[ArticleHolder.DisplaySize.values().length];
      $EnumSwitchMapping$10[ArticleHolder.DisplaySize.LARGE.ordinal()] = 1;
      $EnumSwitchMapping$10[ArticleHolder.DisplaySize.SMALL.ordinal()] = 2;
      $EnumSwitchMapping$11 = new int[ArticleHolder.DisplaySize.values().length];
      $EnumSwitchMapping$11[ArticleHolder.DisplaySize.SMALL.ordinal()] = 1;
      $EnumSwitchMapping$11[ArticleHolder.DisplaySize.LARGE.ordinal()] = 2;
      $EnumSwitchMapping$12 = new int[ArticleHolder.DisplaySize.values().length];
      $EnumSwitchMapping$12[ArticleHolder.DisplaySize.SMALL.ordinal()] = 1;
      $EnumSwitchMapping$12[ArticleHolder.DisplaySize.LARGE.ordinal()] = 2;
      $EnumSwitchMapping$13 = new int[ArticleHolder.DisplaySize.values().length];
      $EnumSwitchMapping$13[ArticleHolder.DisplaySize.SMALL.ordinal()] = 1;
      $EnumSwitchMapping$13[ArticleHolder.DisplaySize.LARGE.ordinal()] = 2;
      // Last table; its numbering matches tables 0 to 8 and 11 to 13.
      $EnumSwitchMapping$14 = new int[ArticleHolder.DisplaySize.values().length];
      $EnumSwitchMapping$14[ArticleHolder.DisplaySize.SMALL.ordinal()] = 1;
      $EnumSwitchMapping$14[ArticleHolder.DisplaySize.LARGE.ordinal()] = 2;
   }
}
