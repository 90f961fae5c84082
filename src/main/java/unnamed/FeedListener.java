/*
 * Receives the feed's events from FeedAdapter: article clicks, poll votes, retry, comment and
 * reply clicks, end card subscribe and dismiss, and load-more requests. Only onCommentClick has no
 * default, so it is the one method an implementation must provide; every other method does nothing
 * by default. The default bodies are static methods in DefaultImpls, and each default method
 * delegates to its counterpart.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.mivelor.zodiac.model.Comment;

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

        /**
         * Still rejects a null message or callback, though it does nothing else.
         */
        public static void $default$onPollVote(FeedListener _this, String message, Function0<Unit> callback) {
            Intrinsics.checkNotNullParameter(message, "message");
            Intrinsics.checkNotNullParameter(callback, "callback");
        }

        /**
         * Only the first comment is null-checked; the reply may be null.
         */
        public static void $default$onReplyClick(FeedListener _this, Comment comment, Comment comment2) {
            Intrinsics.checkNotNullParameter(comment, "comment");
        }

        public static void $default$onRetry(FeedListener _this) {
        }
    }

    default void onArticleClick() {
        DefaultImpls.$default$onArticleClick(this);
    }

    void onCommentClick(Comment comment);

    default void onEndCardDismiss() {
        DefaultImpls.$default$onEndCardDismiss(this);
    }

    default void onEndCardSubscribe() {
        DefaultImpls.$default$onEndCardSubscribe(this);
    }

    default void onLoadMore() {
        DefaultImpls.$default$onLoadMore(this);
    }

    default void onPollVote(String message, Function0<Unit> callback) {
        DefaultImpls.$default$onPollVote(this, message, callback);
    }

    default void onReplyClick(Comment comment, Comment comment2) {
        DefaultImpls.$default$onReplyClick(this, comment, comment2);
    }

    default void onRetry() {
        DefaultImpls.$default$onRetry(this);
    }
}
