/*
 * Feeds a RecyclerView from one mixed list, items. addItem keeps at most one article row (a Post
 * or a Poll), one ProgressItem header and one CommentLoader end card, while Comments arrive only
 * through insertComment or insertComments at positions relative to those rows. getItemViewType
 * maps each item's class to a numeric code, createHolder inflates the matching layout and holder
 * for that code, and bindItem casts the holder back and wires its clicks to the FeedListener. The
 * three has* flags record which single rows are present. Every mutation changes the list first and
 * then sends a RecyclerView notification, and most of these calls only log a failure.
 */
package unnamed;

import com.mivelor.zodiac.R;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mivelor.zodiac.model.Comment;
import com.mivelor.zodiac.model.article.Post;
import com.mivelor.zodiac.model.poll.Poll;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public final class FeedAdapter extends RecyclerView.Adapter {
    public static final Companion Companion = new Companion(null);
    /**
     * addItem sets these flags when it adds the matching single row, and nothing here clears them;
     * removeComments keeps those rows.
     */
    private boolean hasLoading;
    private boolean hasEndCard;
    private boolean hasArticle;
    private final FeedListener listener;
    /**
     * The list order is the display order and the index passed to every adapter callback.
     */
    private List<Object> items = new ArrayList();

    public final FeedListener getListener() {
        return this.listener;
    }

    public FeedAdapter(FeedListener feedListener) {
        Intrinsics.checkNotNullParameter(feedListener, "listener");
        this.listener = feedListener;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItem((BaseViewHolder) holder, i);
    }

    /**
     * View type codes come from getItemViewType: 11 article, 21 poll, 31 header, 32 comment, 33
     * loader. The parent's width is read when the holder is created and passed to the article
     * holder.
     */
    public BaseViewHolder createHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
        int measuredWidth = viewGroup.getMeasuredWidth();
        if (i == 11) {
            View inflate = from.inflate(R.layout.feed_article_card, viewGroup, false);
            Intrinsics.checkNotNullExpressionValue((Object) inflate, "view");
            return new ArticleViewHolder(inflate, measuredWidth);
        } else if (i == 21) {
            View inflate2 = from.inflate(R.layout.feed_poll_card, viewGroup, false);
            Intrinsics.checkNotNullExpressionValue((Object) inflate2, "view");
            return new PollCardHolder(inflate2);
        } else if (i == 31) {
            View inflate3 = from.inflate(R.layout.feed_comment_header, viewGroup, false);
            Intrinsics.checkNotNullExpressionValue((Object) inflate3, "view");
            return new HeaderViewHolder(inflate3);
        } else if (i == 32) {
            View inflate4 = from.inflate(R.layout.feed_comment_card, viewGroup, false);
            Intrinsics.checkNotNullExpressionValue((Object) inflate4, "view");
            return new CommentViewHolder(inflate4, false);
        } else if (i == 33) {
            View inflate5 = from.inflate(R.layout.feed_comment_loader, viewGroup, false);
            Intrinsics.checkNotNullExpressionValue((Object) inflate5, "view");
            return new LoaderViewHolder(inflate5);
        } else {
            // Code 0 ends here; getItemViewType returns it for an out-of-range position or an item
            // of any other class.
            throw new IllegalArgumentException("unknown view type " + i);
        }
    }

    /**
     * The holder casts rely on this method and getItemViewType classifying the item at position i
     * the same way; a position past the end binds nothing.
     */
    public void bindItem(BaseViewHolder holder, int i) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        if (i < this.items.size()) {
            Object obj = this.items.get(i);
            if (obj instanceof Post) {
                ((ArticleViewHolder) holder).bind((Post) obj, () -> {
                    getListener().onArticleClick();
                    return Unit.INSTANCE;
                });
            } else if (obj instanceof Poll) {
                ((PollCardHolder) holder).bind((Poll) obj, (message, callback) -> {
                    getListener().onPollVote((String) message, (Function0<Unit>) callback);
                    return Unit.INSTANCE;
                });
            } else if (obj instanceof ProgressItem) {
                ((HeaderViewHolder) holder).bind((ProgressItem) obj, () -> {
                    getListener().onRetry();
                    return Unit.INSTANCE;
                });
            } else if (obj instanceof Comment) {
                CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
                commentViewHolder.bind((Comment) obj, () -> {
                    getListener().onCommentClick((Comment) obj);
                    return Unit.INSTANCE;
                }, reply -> {
                    getListener().onReplyClick((Comment) obj, (Comment) reply);
                    return Unit.INSTANCE;
                });
                // A fresh comment gets the highlight drawable and a click action that clears its
                // fresh flag; any other comment gets the plain colour, so a recycled holder that
                // last showed a fresh comment is also given the plain colour.
                if (((Comment) obj).getFresh()) {
                    commentViewHolder.setClickAction(R.drawable.shape_comment_fresh, () -> {
                        ((Comment) obj).setFresh(false);
                        return Unit.INSTANCE;
                    });
                } else {
                    commentViewHolder.setBackgroundColorRes(R.color.bright);
                }
            } else if (obj instanceof CommentLoader) {
                ((LoaderViewHolder) holder).bind((CommentLoader) obj, () -> {
                    getListener().onEndCardSubscribe();
                    return Unit.INSTANCE;
                }, () -> {
                    getListener().onEndCardDismiss();
                    return Unit.INSTANCE;
                });
            } else {
                // An item of any other class returns here and skips the load-more check.
                return;
            }
            // ask for more items when one of the last rows is bound
            if (this.hasEndCard && i > this.items.size() - 3) {
                getListener().onLoadMore();
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int i) {
        if (!(i >= 0 && this.items.size() > i)) {
            return 0;
        }
        Object obj = this.items.get(i);
        if (obj instanceof Post) {
            return 11;
        }
        if (obj instanceof Poll) {
            return 21;
        }
        if (obj instanceof ProgressItem) {
            return 31;
        }
        if (obj instanceof Comment) {
            return 32;
        }
        return obj instanceof CommentLoader ? 33 : 0;
    }

    /**
     * A Post and a Poll share hasArticle, so whichever is added first is the only article row;
     * later duplicates of any single row are dropped without notice. Comments throw
     * IllegalArgumentException because the insert methods choose their position. Any other object
     * is appended, even one with no view type.
     */
    public final void addItem(Object obj) {
        Intrinsics.checkNotNullParameter(obj, "item");
        if (obj instanceof Comment) {
            throw new IllegalArgumentException("comment must not be appended, use insert instead.".toString());
        } else if (obj instanceof Post) {
            if (this.hasArticle) {
                return;
            }
            this.hasArticle = true;
        } else if (obj instanceof Poll) {
            if (this.hasArticle) {
                return;
            }
            this.hasArticle = true;
        } else if (obj instanceof ProgressItem) {
            if (this.hasLoading) {
                return;
            }
            this.hasLoading = true;
        } else if ((obj instanceof CommentLoader) && this.hasEndCard) {
            return;
        } else {
            if (obj instanceof CommentLoader) {
                this.hasEndCard = true;
            }
        }
        this.items.add(obj);
        try {
            // The list has already changed when a notification fails; the exception is logged and
            // not rethrown.
            notifyItemInserted(this.items.size() - 1);
        } catch (Exception e) {
            Analytics.INSTANCE.logException(e);
        }
    }

    public final void insertComment(Comment comment) {
        Intrinsics.checkNotNullParameter(comment, "comment");
        // Index 2 puts the newest comment right after the first two rows: [Post, ProgressItem, c1,
        // CommentLoader] becomes [Post, ProgressItem, new, c1, CommentLoader].
        int i = 2;
        // With fewer than 3 items the comment goes to the end, or before the end card if there is
        // one: 2 items with an end card give index 1, and 2 items without one give index 2.
        if (this.items.size() < 3) {
            Analytics.INSTANCE.logException(new IllegalStateException("insert comments while adapter not fully setup"));
            i = this.items.size() - (this.hasEndCard ? 1 : 0);
        }
        int max = Math.max(0, i);
        this.items.add(max, comment);
        try {
            notifyItemInserted(max);
        } catch (Exception e) {
            Analytics.INSTANCE.logException(e);
        }
    }

    /**
     * Duplicates are judged by getKey only against comments already in items, so two comments with
     * the same key inside commentArr both pass; input order is kept.
     */
    private final List<Comment> filterNewComments(Comment[] commentArr) {
        ArrayList arrayList = new ArrayList();
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        for (Object obj : this.items) {
            if (obj instanceof Comment) {
                linkedHashSet.add(((Comment) obj).getKey());
            }
        }
        int length = commentArr.length;
        for (int i = 0; i < length; i++) {
            Comment comment = commentArr[i];
            if (!linkedHashSet.contains(comment.getKey())) {
                arrayList.add(comment);
            }
        }
        return arrayList;
    }

    /**
     * New comments go in as one block before the last row: [Post, ProgressItem, c1, CommentLoader]
     * (size 4) gets them at index 3, ahead of the loader. With 3 or more items the last row is
     * skipped whether or not it is an end card.
     */
    public final void insertComments(Comment[] commentArr) {
        Intrinsics.checkNotNullParameter(commentArr, "comments");
        List<Comment> filterNewComments = filterNewComments(commentArr);
        int size = this.items.size();
        if (size < 3) {
            Analytics.INSTANCE.logException(new IllegalStateException("insert comments while adapter not fully setup"));
            size -= this.hasEndCard ? 1 : 0;
        } else {
            size--;
        }
        int max = Math.max(0, size);
        this.items.addAll(max, filterNewComments);
        try {
            // A batch made entirely of duplicates still sends a range notification of size 0.
            notifyItemRangeInserted(max, filterNewComments.size());
        } catch (Exception e) {
            Analytics.INSTANCE.logException(e);
        }
    }

    /**
     * Sends a change notification for the item's position, so its row is bound again for the
     * item's new state; the item stays in the list.
     */
    public final void refreshItem(Object obj) {
        Intrinsics.checkNotNullParameter(obj, "item");
        // indexOf matches by equals and takes the first match; an item not in the list causes no
        // notification.
        int indexOf = this.items.indexOf(obj);
        if (indexOf > -1) {
            try {
                notifyItemChanged(indexOf);
            } catch (Exception e) {
                Analytics.INSTANCE.logException(e);
            }
        }
    }

    /**
     * Matches by key rather than by identity, so a different Comment object with the same key is
     * found; returns -1 when nothing matches.
     */
    public final int indexOfComment(Comment comment) {
        Intrinsics.checkNotNullParameter(comment, "comment");
        for (Object obj : this.items) {
            if (obj instanceof Comment) {
                if (Intrinsics.areEqual((Object) ((Comment) obj).getKey(), (Object) comment.getKey())) {
                    return this.items.indexOf(obj);
                }
            }
        }
        return -1;
    }

    /**
     * Rebuilds the list without Comment rows and replaces it, then redraws everything; unlike the
     * other mutators, this notification is not wrapped in a try.
     */
    public final void removeComments() {
        ArrayList arrayList = new ArrayList();
        int size = this.items.size();
        for (int i = 0; i < size; i++) {
            Object obj = this.items.get(i);
            if (!(obj instanceof Comment)) {
                arrayList.add(obj);
            }
        }
        this.items = arrayList;
        notifyDataSetChanged();
    }
}
