/*
 * Table 0 numbers CommentBar.ActionType COMMENT, LIKE and FACEBOOK as cases 1 to 3; table 1, sized
 * from PostType, numbers ARTICLE 1 and POLL 2. Constants named by no assignment read 0 and match
 * no case.
 */
package unnamed;

// Ordinal lookup tables used by switches over social actions and post types.
public final class SocialActionSwitchMaps {

   public static final int[] $EnumSwitchMapping$0 = new int[CommentBar.ActionType.values().length];
   public static final int[] $EnumSwitchMapping$1;


   static {
      $EnumSwitchMapping$0[CommentBar.ActionType.COMMENT.ordinal()] = 1;
      $EnumSwitchMapping$0[CommentBar.ActionType.LIKE.ordinal()] = 2;
      $EnumSwitchMapping$0[CommentBar.ActionType.FACEBOOK.ordinal()] = 3;
      $EnumSwitchMapping$1 = new int[PostType.values().length];
      $EnumSwitchMapping$1[PostType.ARTICLE.ordinal()] = 1;
      $EnumSwitchMapping$1[PostType.POLL.ordinal()] = 2;
   }
}
