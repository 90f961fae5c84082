package unnamed;

import com.mivelor.zodiac.view.activity.wish.WishFountainActivity;

// Ordinal lookup tables used by switches over the wish fountain enums.
public final class WishFountainSwitchMaps {

   /**
    * Indexed by ordinal, so each slot stays 0 unless listed below; a switch reading 0 falls to its
    * default branch.
    */
   public static final int[] $EnumSwitchMapping$0 = new int[WishFountainColor.values().length];
   public static final int[] $EnumSwitchMapping$1;
   public static final int[] $EnumSwitchMapping$2;
   public static final int[] $EnumSwitchMapping$3;


   static {
      // Case labels 1 to 3 follow this order, not the enum's declaration order.
      $EnumSwitchMapping$0[WishFountainColor.GOLD.ordinal()] = 1;
      $EnumSwitchMapping$0[WishFountainColor.SILVER.ordinal()] = 2;
      $EnumSwitchMapping$0[WishFountainColor.COPPER.ordinal()] = 3;
      // Same mapping as table 0; each table serves a separate switch site.
      $EnumSwitchMapping$1 = new int[WishFountainColor.values().length];
      $EnumSwitchMapping$1[WishFountainColor.GOLD.ordinal()] = 1;
      $EnumSwitchMapping$1[WishFountainColor.SILVER.ordinal()] = 2;
      $EnumSwitchMapping$1[WishFountainColor.COPPER.ordinal()] = 3;
      // Sized from RewardAdState, so adding a constant there leaves its slot at 0 here.
      $EnumSwitchMapping$2 = new int[RewardAdState.values().length];
      $EnumSwitchMapping$2[RewardAdState.NOT_STARTED.ordinal()] = 1;
      $EnumSwitchMapping$2[RewardAdState.STARTED.ordinal()] = 2;
      $EnumSwitchMapping$2[RewardAdState.LOADING_REWARD_AD.ordinal()] = 3;
      // Seven pages map to case labels 1 to 7; an unlisted page maps to 0.
      $EnumSwitchMapping$3 = new int[WishFountainActivity.Page.values().length];
      $EnumSwitchMapping$3[WishFountainActivity.Page.ENTRANCE.ordinal()] = 1;
      $EnumSwitchMapping$3[WishFountainActivity.Page.FOUNTAIN.ordinal()] = 2;
      $EnumSwitchMapping$3[WishFountainActivity.Page.PURCHASE.ordinal()] = 3;
      $EnumSwitchMapping$3[WishFountainActivity.Page.WISH_EDIT.ordinal()] = 4;
      $EnumSwitchMapping$3[WishFountainActivity.Page.WISH_NAME.ordinal()] = 5;
      $EnumSwitchMapping$3[WishFountainActivity.Page.WISH_SEND.ordinal()] = 6;
      $EnumSwitchMapping$3[WishFountainActivity.Page.WISH_INFO.ordinal()] = 7;
   }
}
