package unnamed;

import com.mivelor.zodiac.model.Comment;

/**
 * Receives user actions and paging requests from FeedAdapter. DefaultImpls gives empty bodies for
 * all of them except onCommentClick.
 */
public interface FeedListener {

    final class DefaultImpls {
        public static void $default$onArticleClick(FeedListener _this) {
        }

        public static void $default$onEndCardDismiss(FeedListener _this) {
        }

        public static void $default$onEndCardSubscribe(FeedListener _this) {
        }

        public static void $default$onLoadMore(FeedListener _this) {
        }

        public static void $default$onPollVote(FeedListener _this, String message, jbh<iza> callback) {
            jbu.b(message, "message");
            jbu.b(callback, "callback");
        }

        public static void $default$onReplyClick(FeedListener _this, Comment comment, Comment comment2) {
            jbu.b(comment, "comment");
        }

        public static void $default$onRetry(FeedListener _this) {
        }
    }

    void onArticleClick();

    void onCommentClick(Comment comment);

    void onEndCardDismiss();

    void onEndCardSubscribe();

    void onLoadMore();

    /**
     * The callback is handed over for the vote handler to invoke when it is done.
     */
    void onPollVote(String message, jbh<iza> callback);

    void onReplyClick(Comment comment, Comment comment2);

    void onRetry();
}
