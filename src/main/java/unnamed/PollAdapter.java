/*
 * Drives a RecyclerView list that mixes posts, comments, messages and polls with an optional
 * trailing loader row. Rows live in one untyped items list. getItemViewType maps each object's
 * class to a view-type code, onCreateViewHolder inflates the matching holder, and onBindViewHolder
 * fills it and wires inner action classes that call back into the adapter's open methods and
 * notifySelect. setLoader appends the ScrollWatcher row and keeps it in currentLoader. addItem
 * inserts before that row and the state setters redraw the last position, so the loader must stay
 * last.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mivelor.zodiac.R;
import com.mivelor.zodiac.model.Comment;
import com.mivelor.zodiac.model.Message;
import com.mivelor.zodiac.model.article.Post;
import com.mivelor.zodiac.model.poll.Poll;
import com.mivelor.zodiac.view.activity.article.ArticleActivity;
import com.mivelor.zodiac.view.activity.article.GalleryActivity;
import com.mivelor.zodiac.view.activity.comment.CommentDetailActivity;
import com.mivelor.zodiac.view.activity.poll.PollActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PollAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final Companion Companion = new Companion(null);

    /**
     * Starts the detail screens through navigateWithParams, with a Bundle carrying the item key.
     */
    private final ZodiacBaseActivity activity;
    /**
     * Receives the key of a tapped post, comment or poll, or a message id as text, before any
     * navigation.
     */
    private final Function1<String, Unit> onClick;
    /**
     * Receives a post key and its new toggle state from SelectPostAction.
     */
    private final Function2<String, Boolean, Unit> onSelect;
    /**
     * When true, only the row at position 0 is shown LARGE; all other posts are SMALL.
     */
    private final boolean firstPostLarge;
    private final boolean showActions;
    /**
     * Rows in display order, of mixed types; when a loader is set it stays the last element, which
     * the loader state setters rely on.
     */
    private final List<Object> items;

    /**
     * String resource the loader row shows in DONE state.
     */
    private final int loadingTextRes;
    /**
     * Null before setLoader and after clearItems; the state setters then do nothing.
     */
    private ScrollWatcher currentLoader;

    /**
     * Flipped by toggleVotes and passed to each post holder's setFavoriteMode on bind.
     */
    private boolean showVotes;
    /**
     * Enables the automatic triggerRetry when a row near the end is bound.
     */
    private boolean loadMoreEnabled;

    // Fills in the default arguments whose bit is set in the mask.
    public PollAdapter(ZodiacBaseActivity activity, Function1 click, Function2 select, int loadingTextRes, boolean firstPostLarge, boolean showActions, boolean showVotes, boolean loadMoreEnabled, int mask, DefaultConstructorMarker marker) {
        // Example: mask 0x06 keeps the given flags and text but swaps in NoOpClickHandler and
        // NoOpSelectHandler. Mask 0xFE defaults every argument except activity, giving
        // no_more_content and all flags false.
        this(activity,
                (mask & 2) != 0 ? NoOpClickHandler.INSTANCE : click,
                (mask & 4) != 0 ? NoOpSelectHandler.INSTANCE : select,
                (mask & 8) != 0 ? R.string.no_more_content : loadingTextRes,
                (mask & 0x10) != 0 ? false : firstPostLarge,
                (mask & 0x20) != 0 ? false : showActions,
                (mask & 0x40) != 0 ? false : showVotes,
                (mask & 0x80) != 0 ? false : loadMoreEnabled);
    }

    public PollAdapter(ZodiacBaseActivity activity, Function1<? super String, Unit> click, Function2<? super String, ? super Boolean, Unit> select, int loadingTextRes, boolean firstPostLarge, boolean showActions, boolean showVotes, boolean loadMoreEnabled) {
        // activity, click and select must be non-null, or the Kotlin checks throw. The item list
        // starts empty.
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(click, "click");
        Intrinsics.checkNotNullParameter(select, "select");
        this.activity = activity;
        this.firstPostLarge = firstPostLarge;
        this.showActions = showActions;
        this.showVotes = showVotes;
        this.loadMoreEnabled = loadMoreEnabled;
        this.items = new ArrayList();
        this.onClick = (Function1<String, Unit>) click;
        this.onSelect = (Function2<String, Boolean, Unit>) select;
        this.loadingTextRes = loadingTextRes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder commentViewHolder;
        Intrinsics.checkNotNullParameter(parent, "parent");
        LayoutInflater inf = LayoutInflater.from(parent.getContext());
        // Every holder keeps the width the parent had when the holder was created.
        int parentWidth = parent.getMeasuredWidth();
        switch (viewType) {
            case 1:
                View commentView = inf.inflate(R.layout.holder_comment, parent, false);
                Intrinsics.checkNotNullExpressionValue(commentView, "view");
                commentViewHolder = new CommentViewHolder(commentView, false);
                break;
            case 2:
                // The FREE tier gets holder_article and other tiers get holder_article_v2;
                // ArticleHolder binds both.
                if (RestrictionManager.getInstance().getTier() == RestrictionManager.AccessTier.FREE) {
                    view = inf.inflate(R.layout.holder_article, parent, false);
                } else {
                    view = inf.inflate(R.layout.holder_article_v2, parent, false);
                }
                Object companion = ArticleHolder.Companion;
                Intrinsics.checkNotNullExpressionValue(view, "view");
                commentViewHolder = new ArticleHolder(view, parentWidth);
                break;
            case 3:
                View messageView = inf.inflate(R.layout.holder_message, parent, false);
                Context context = parent.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "parent.context");
                Intrinsics.checkNotNullExpressionValue(messageView, "view");
                commentViewHolder = new MessageViewHolder(context, messageView, parentWidth);
                break;
            case 4:
                View pollView = inf.inflate(R.layout.holder_poll, parent, false);
                Context pollContext = parent.getContext();
                Intrinsics.checkNotNullExpressionValue(pollContext, "parent.context");
                Intrinsics.checkNotNullExpressionValue(pollView, "view");
                commentViewHolder = new PollViewHolder(pollContext, pollView, parentWidth);
                break;
            // Loader rows get the adapter's loadingTextRes for their DONE text.
            case 99:
                View loadingView = inf.inflate(R.layout.holder_loading, parent, false);
                Intrinsics.checkNotNullExpressionValue(loadingView, "view");
                int textRes = this.loadingTextRes;
                commentViewHolder = new LoadingViewHolder(loadingView, parentWidth, textRes);
                break;
            // Type -1, for unknown objects or out-of-range positions, lands here as a plain
            // SizedViewHolder that onBindViewHolder leaves unbound.
            default:
                View contentView = inf.inflate(R.layout.holder_content, parent, false);
                Intrinsics.checkNotNullExpressionValue(contentView, "view");
                commentViewHolder = new SizedViewHolder(contentView, parentWidth);
                break;
        }
        return commentViewHolder;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Codes must match the cases in onCreateViewHolder: 1 comment, 2 post, 3 message, 4 poll,
        // 99 loader; anything else gives -1.
        int viewType = -1;
        if (position >= 0 && this.items.size() > position) {
            Object object = this.items.get(position);
            if (object instanceof Post) {
                viewType = 2;
            } else if (object instanceof Comment) {
                viewType = 1;
            } else if (object instanceof Message) {
                viewType = 3;
            } else if (object instanceof Poll) {
                viewType = 4;
            } else if (object instanceof ScrollWatcher) {
                viewType = 99;
            }
        }
        return viewType;
    }

    public final void setLoader(ScrollWatcher loader) {
        // Each call resets the loader to IDLE and appends it as a new last row; the adapter tracks
        // only the latest one.
        Intrinsics.checkNotNullParameter(loader, "loader");
        loader.setState(ScrollWatcher.ScrollState.IDLE);
        this.currentLoader = loader;
        this.items.add(loader);
        notifyItemInserted(this.items.size() - 1);
    }

    public final boolean isEmpty() {
        return this.items.isEmpty();
    }

    /**
     * Also forgets the loader, so setLoader must run again before the state setters or load-more
     * take effect.
     */
    public final void clearItems() {
        this.items.clear();
        this.currentLoader = null;
        notifyDataSetChanged();
    }

    /**
     * setLoaderIdle, setLoaderBusy, setLoaderDone and setLoaderFail change the loader's state and
     * redraw the last position, assuming the loader is still the last row; with no loader they do
     * nothing.
     */
    public final void setLoaderIdle() {
        if (this.currentLoader != null) {
            ScrollWatcher scrollWatcher = this.currentLoader;
            if (scrollWatcher == null) {
                throw null;
            }
            scrollWatcher.setState(ScrollWatcher.ScrollState.IDLE);
            notifyItemChanged(this.items.size() - 1);
        }
    }

    /**
     * BUSY still shows the spinner but stops the automatic load-more in onBindViewHolder, which
     * fires only for IDLE.
     */
    public final void setLoaderBusy() {
        if (this.currentLoader != null) {
            ScrollWatcher scrollWatcher = this.currentLoader;
            if (scrollWatcher == null) {
                throw null;
            }
            scrollWatcher.setState(ScrollWatcher.ScrollState.BUSY);
            notifyItemChanged(this.items.size() - 1);
        }
    }

    /**
     * DONE hides the spinner, shows loadingTextRes and makes taps on the row do nothing.
     */
    public final void setLoaderDone() {
        if (this.currentLoader != null) {
            ScrollWatcher scrollWatcher = this.currentLoader;
            if (scrollWatcher == null) {
                throw null;
            }
            scrollWatcher.setState(ScrollWatcher.ScrollState.DONE);
            notifyItemChanged(this.items.size() - 1);
        }
    }

    /**
     * FAIL shows the failure text and makes a tap on the row call triggerRetry.
     */
    public final void setLoaderFail() {
        if (this.currentLoader != null) {
            ScrollWatcher scrollWatcher = this.currentLoader;
            if (scrollWatcher == null) {
                throw null;
            }
            scrollWatcher.setState(ScrollWatcher.ScrollState.FAIL);
            notifyItemChanged(this.items.size() - 1);
        }
    }

    /**
     * Rebinds every row so each post holder gets the new value through setFavoriteMode.
     */
    public final void toggleVotes() {
        this.showVotes = !this.showVotes;
        notifyDataSetChanged();
    }

    // Items whose key is already listed are skipped; new items go before the loader row.
    public final void addItem(Object item, int index, boolean reloadView) {
        // A null item is dropped without notifying.
        if (item == null) {
            return;
        }
        // Each check gathers the keys of same-type items already listed, so a post can share a key
        // with a comment or poll. Each call scans the whole list.
        if (item instanceof Post) {
            Set ids = new LinkedHashSet();
            for (Object object : this.items) {
                if (object instanceof Post) {
                    String key = ((Post) object).getKey();
                    ids.add(key);
                }
            }
            if (ids.contains(((Post) item).getKey())) {
                return;
            }
        }
        if (item instanceof Comment) {
            Set ids = new LinkedHashSet();
            for (Object object : this.items) {
                if (object instanceof Comment) {
                    String key = ((Comment) object).getKey();
                    ids.add(key);
                }
            }
            if (ids.contains(((Comment) item).getKey())) {
                return;
            }
        }
        // Messages are compared by their id turned into a string.
        if (item instanceof Message) {
            Set ids = new LinkedHashSet();
            for (Object object : this.items) {
                if (object instanceof Message) {
                    ids.add(String.valueOf(((Message) object).getId()));
                }
            }
            if (ids.contains(String.valueOf(((Message) item).getId()))) {
                return;
            }
        }
        if (item instanceof Poll) {
            Set ids = new LinkedHashSet();
            for (Object object : this.items) {
                if (object instanceof Poll) {
                    String key = ((Poll) object).getKey();
                    ids.add(key);
                }
            }
            if (ids.contains(((Poll) item).getKey())) {
                return;
            }
        }
        // The default position is the end, or just before the loader when one is set and the list
        // is not empty. Example: [P1, P2, loader] gives 2; index 0 gives min(0, 2) = 0; index 9 is
        // clamped to 2.
        int position = this.currentLoader != null && (this.items.isEmpty() ^ true) ? this.items.size() - 1 : this.items.size();
        if (index != -1) {
            position = Math.min(index, position);
        }
        // An index below -1, such as -5, gives min(-5, 2) = -5 and is raised to 0.
        if (position < 0) {
            position = 0;
        }
        this.items.add(position, item);
        // With reloadView false, the caller must notify the adapter itself, for example with
        // notifyDataSetChanged after a batch.
        if (reloadView) {
            notifyItemInserted(position);
        }
    }

    /**
     * Default-argument entry: mask bit 2 sets index to -1 (end of list, before the loader) and bit
     * 4 sets reloadView to true.
     */
    public static void addItem$default(PollAdapter pollAdapter, Object item, int index, boolean reloadView, int mask, Object marker) {
        if ((mask & 2) != 0) {
            index = -1;
        }
        if ((mask & 4) != 0) {
            reloadView = true;
        }
        pollAdapter.addItem(item, index, reloadView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Positions at or past the end of the list are skipped.
        if (position >= this.items.size()) {
            return;
        }
        Object obj = this.items.get(position);
        // large ends true only for position 0 with firstPostLarge set; position 3, for example,
        // always binds SMALL.
        boolean large = true;
        if (obj instanceof Post) {
            // A post bound to any other holder type is left as it is.
            if (holder instanceof ArticleHolder) {
                ArticleHolder articleHolder = (ArticleHolder) holder;
                articleHolder.applyBackground(R.color.white_03);
                if (position != 0 || !this.firstPostLarge) {
                    large = false;
                }
                if (large) {
                    articleHolder.setDisplaySize(ArticleHolder.DisplaySize.LARGE);
                } else {
                    articleHolder.setDisplaySize(ArticleHolder.DisplaySize.SMALL);
                }
                // Callbacks are rebuilt on every bind because recycled holders show different
                // posts; each captures the post it was bound with.
                articleHolder.setClickCallback(new OpenPostAction((Post) obj));
                articleHolder.setToggleCallback(new SelectPostAction((Post) obj));
                articleHolder.setDividerVisible(this.showActions);
                articleHolder.setFavoriteMode(this.showVotes);
                bindPost(articleHolder, (Post) obj);
            }
        } else if (!(obj instanceof Comment)) {
            if (obj instanceof Message) {
                // The cast relies on getItemViewType having given a message row a
                // MessageViewHolder.
                MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
                messageViewHolder.bind((Message) obj);
                messageViewHolder.setReadCallback(new OpenMessageAction((Message) obj));
            } else if (obj instanceof Poll) {
                ((PollViewHolder) holder).bind((Poll) obj, position, new OpenPollAction((Poll) obj));
            } else if (!(obj instanceof ScrollWatcher)) {
                return;
            } else {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                ScrollWatcher.ScrollState state = ((ScrollWatcher) obj).getState();
                // IDLE and BUSY both fall to default and show the spinner. Replacing the click
                // listener in every branch clears a retry listener left from an earlier FAIL bind.
                switch (state) {
                    case DONE:
                        loadingViewHolder.showDone();
                        loadingViewHolder.getContainer().setOnClickListener(NoOpClickListener.INSTANCE);
                        break;
                    case FAIL:
                        loadingViewHolder.showFailed();
                        loadingViewHolder.getContainer().setOnClickListener(new RetryClickListener(obj));
                        break;
                    default:
                        loadingViewHolder.showLoading();
                        loadingViewHolder.getContainer().setOnClickListener(NoOpTapListener.INSTANCE);
                        break;
                }
            }
        } else {
            CommentViewHolder container = (CommentViewHolder) holder;
            // The second callback opens the comment detail; the reply it is called with may be
            // null.
            container.bind((Comment) obj, new OpenCommentAction((Comment) obj), new OpenReplyAction((Comment) obj));
        }
        // Near the end of the list, ask an idle loader for the next page.
        if (this.loadMoreEnabled && this.items.size() > 1 && position > this.items.size() - 3) {
            ScrollWatcher scrollWatcher = this.currentLoader;
            if (scrollWatcher == null) {
                throw null;
            }
            // Only an IDLE loader is triggered, so a BUSY, DONE or FAIL loader is not asked again
            // on every bind.
            if (scrollWatcher.getState() == ScrollWatcher.ScrollState.IDLE) {
                ScrollWatcher scrollWatcher2 = this.currentLoader;
                if (scrollWatcher2 != null) {
                    scrollWatcher2.triggerRetry();
                }
            }
        }
    }

    /**
     * Fills the article holder from the post. The like flag is whether the post key is in
     * UserPrefs' liked set; a null set makes throw null raise a NullPointerException before the
     * gallery is set.
     */
    private final void bindPost(ArticleHolder articleHolder, Post post) {
        articleHolder.setTitle(post.getTitle());
        articleHolder.setSubtitle(post.getSubtitle());
        articleHolder.setImage(post.getBanner());
        articleHolder.setAuthor(post.getAuthor());
        articleHolder.setAvatar(post.getAvatar());
        articleHolder.loadCommentCount(post.getKey());
        int likeCount = post.getLike_count();
        Set<String> likedKeys = UserPrefs.INSTANCE.getLiked();
        if (likedKeys != null) {
            articleHolder.setLike(likeCount, likedKeys.contains(post.getKey()));
            // The gallery flag is passed with the paragraph count from
            // PostSession.countParagraphs.
            articleHolder.setGallery(post.getGallery(), PostSession.countParagraphs(post.getParagraphs()));
            return;
        }
        throw null;
    }

    /**
     * Reports the key first, then opens GalleryActivity for gallery posts and ArticleActivity
     * otherwise, passing post_key.
     */
    private final void openPost(Post post) {
        this.onClick.invoke(post.getKey());
        Bundle bundle = new Bundle();
        bundle.putString("post_key", post.getKey());
        this.activity.navigateWithParams(post.getGallery() ? GalleryActivity.class : ArticleActivity.class, bundle);
    }

    /**
     * Comments only report their key here; the detail screen opens through openCommentDetail.
     */
    private final void openComment(Comment comment) {
        this.onClick.invoke(comment.getKey());
    }

    /**
     * reply may be null, giving a Bundle with only comment_key; a given reply is marked fresh and
     * sent as reply_key.
     */
    private final void openCommentDetail(Comment comment, Comment reply) {
        Bundle bundle = new Bundle();
        bundle.putString("comment_key", comment.getKey());
        if (reply != null) {
            reply.setFresh(true);
            bundle.putString("reply_key", reply.getKey());
        }
        this.activity.navigateWithParams(CommentDetailActivity.class, bundle);
    }

    /**
     * Messages report their numeric id as a string, the same form addItem uses to compare them.
     */
    private final void openMessage(Message message) {
        this.onClick.invoke(String.valueOf(message.getId()));
    }

    /**
     * Reports the key, then opens PollActivity with poll_key.
     */
    private final void openPoll(Poll poll) {
        this.onClick.invoke(poll.getKey());
        Bundle bundle = new Bundle();
        bundle.putString("poll_key", poll.getKey());
        this.activity.navigateWithParams(PollActivity.class, bundle);
    }

    private final void notifySelect(String key, boolean selected) {
        this.onSelect.invoke(key, Boolean.valueOf(selected));
    }

    /**
     * The inner action classes are Kotlin function objects built on each bind; each holds its row
     * object and forwards to the matching adapter method.
     */
    private final class OpenPostAction extends Lambda<Unit> implements Function0<Unit> {
        private final Post post;

        OpenPostAction(Post post) {
            super(0);
            this.post = post;
        }

        @Override
        public Unit invoke() {
            open();
            return Unit.INSTANCE;
        }

        public final void open() {
            PollAdapter.this.openPost(this.post);
        }
    }

    /**
     * Called by the article holder with the new toggle state, which it forwards with the post key
     * to onSelect.
     */
    private final class SelectPostAction extends Lambda<Unit> implements Function1<Boolean, Unit> {
        private final Post post;

        SelectPostAction(Post post) {
            super(1);
            this.post = post;
        }

        @Override
        public Unit invoke(Boolean bool) {
            onSelected(bool.booleanValue());
            return Unit.INSTANCE;
        }

        public final void onSelected(boolean isSelected) {
            PollAdapter.this.notifySelect(this.post.getKey(), isSelected);
        }
    }

    private final class OpenCommentAction extends Lambda<Unit> implements Function0<Unit> {
        private final Comment comment;

        OpenCommentAction(Comment comment) {
            super(0);
            this.comment = comment;
        }

        @Override
        public Unit invoke() {
            open();
            return Unit.INSTANCE;
        }

        public final void open() {
            PollAdapter.this.openComment(this.comment);
        }
    }

    /**
     * Holds the parent comment and receives the reply, so openCommentDetail gets both.
     */
    private final class OpenReplyAction extends Lambda<Unit> implements Function1<Comment, Unit> {
        private final Comment comment;

        OpenReplyAction(Comment comment) {
            super(1);
            this.comment = comment;
        }

        @Override
        public Unit invoke(Comment comment) {
            openReply(comment);
            return Unit.INSTANCE;
        }

        public final void openReply(Comment reply) {
            PollAdapter.this.openCommentDetail(this.comment, reply);
        }
    }

    private final class OpenMessageAction extends Lambda<Unit> implements Function0<Unit> {
        private final Message message;

        OpenMessageAction(Message message) {
            super(0);
            this.message = message;
        }

        @Override
        public Unit invoke() {
            open();
            return Unit.INSTANCE;
        }

        public final void open() {
            PollAdapter.this.openMessage(this.message);
        }
    }

    private final class OpenPollAction extends Lambda<Unit> implements Function0<Unit> {
        private final Poll poll;

        OpenPollAction(Poll poll) {
            super(0);
            this.poll = poll;
        }

        @Override
        public Unit invoke() {
            open();
            return Unit.INSTANCE;
        }

        public final void open() {
            PollAdapter.this.openPoll(this.poll);
        }
    }

    /**
     * A linear scan that returns the index of the first post with an equal key, or -1. The index
     * counts comments, messages, polls and the loader as well.
     */
    public final int indexOfPost(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        for (Object item : this.items) {
            if ((item instanceof Post) && Intrinsics.areEqual(((Post) item).getKey(), key)) {
                return this.items.indexOf(item);
            }
        }
        return -1;
    }

    /**
     * Same scan for polls; -1 when none matches.
     */
    public final int indexOfPoll(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        for (Object item : this.items) {
            if ((item instanceof Poll) && Intrinsics.areEqual(((Poll) item).getKey(), key)) {
                return this.items.indexOf(item);
            }
        }
        return -1;
    }

    /**
     * Holds no members.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
