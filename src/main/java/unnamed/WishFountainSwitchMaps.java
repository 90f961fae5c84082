/*
 * Four tables turn wish fountain enum ordinals into switch case numbers: two for CoinType, one for
 * PurchaseState and one for WishFountainActivity.Screen, all filled once at class initialization.
 * A switch indexes its table by ordinal, so each table's length and numbering must track its enum.
 */
package unnamed;

import com.mivelor.zodiac.view.activity.wish.WishFountainActivity;

// Ordinal lookup tables used by switches over the wish fountain enums.
public final class WishFountainSwitchMaps {

   /**
    * Tables 0 and 1 both give GOLD, SILVER and COPPER cases 1 to 3 but are separate arrays.
    */
   public static final int[] $EnumSwitchMapping$0 = new int[CoinType.values().length];
   public static final int[] $EnumSwitchMapping$1;
   public static final int[] $EnumSwitchMapping$2;
   public static final int[] $EnumSwitchMapping$3;


   static {
      $EnumSwitchMapping$0[CoinType.GOLD.ordinal()] = 1;
      $EnumSwitchMapping$0[CoinType.SILVER.ordinal()] = 2;
      $EnumSwitchMapping$0[CoinType.COPPER.ordinal()] = 3;
      $EnumSwitchMapping$1 = new int[CoinType.values().length];
      $EnumSwitchMapping$1[CoinType.GOLD.ordinal()] = 1;
      $EnumSwitchMapping$1[CoinType.SILVER.ordinal()] = 2;
      $EnumSwitchMapping$1[CoinType.COPPER.ordinal()] = 3;
      // Sized from PurchaseState, so adding a constant there leaves its slot at 0 here.
      $EnumSwitchMapping$2 = new int[PurchaseState.values().length];
      $EnumSwitchMapping$2[PurchaseState.NOT_STARTED.ordinal()] = 1;
      $EnumSwitchMapping$2[PurchaseState.STARTED.ordinal()] = 2;
      $EnumSwitchMapping$2[PurchaseState.LOADING_REWARD_AD.ordinal()] = 3;
      // Screen's seven named constants take cases 1 to 7 in the order ENTRANCE through WISH_INFO.
      $EnumSwitchMapping$3 = new int[WishFountainActivity.Screen.values().length];
      $EnumSwitchMapping$3[WishFountainActivity.Screen.ENTRANCE.ordinal()] = 1;
      $EnumSwitchMapping$3[WishFountainActivity.Screen.FOUNTAIN.ordinal()] = 2;
      $EnumSwitchMapping$3[WishFountainActivity.Screen.PURCHASE.ordinal()] = 3;
      $EnumSwitchMapping$3[WishFountainActivity.Screen.WISH_EDIT.ordinal()] = 4;
      $EnumSwitchMapping$3[WishFountainActivity.Screen.WISH_NAME.ordinal()] = 5;
      $EnumSwitchMapping$3[WishFountainActivity.Screen.WISH_SEND.ordinal()] = 6;
      $EnumSwitchMapping$3[WishFountainActivity.Screen.WISH_INFO.ordinal()] = 7;
   }
}
