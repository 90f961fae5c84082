/*
 * Shows a chat-like feedback thread in a RecyclerView. The list starts with two fixed system
 * hints, followed by feedback items from the app state's timers, and a comment bar at the bottom
 * is used to compose new entries. Items arrive from three places: the stored list at creation,
 * main-thread EventBus events after a sync or for a single new item, and the comment bar's sent
 * callback. All of them go through the adapter's addItem, which drops any item whose id is already
 * present. After items are added, the list scrolls to the last item after a delay and unread items
 * are marked read. While the composer is open, a mask fades in over the content, and tapping the
 * mask closes the composer.
 */
package com.mivelor.zodiac.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivelor.zodiac.model.Feedback;
import com.mivelor.zodiac.model.User;
import com.mivelor.zodiac.view.custom.typeface.MediumTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppUtils;
import unnamed.CommentBar;
import unnamed.CommentBarListener;
import org.greenrobot.eventbus.EventBus;
import unnamed.FeedbackErrorEvent;
import unnamed.FeedbackEvent;
import unnamed.FeedbackViewHolder;
import unnamed.FeedbackLoadedEvent;
import unnamed.FeedbackSource;
import unnamed.FinishableActivity;
import kotlin.jvm.functions.Function0;
import unnamed.ImageLoader;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.collections.CollectionsKt;
import com.mivelor.zodiac.R;
import org.greenrobot.eventbus.Subscribe;
import kotlin.Unit;
import unnamed.ZodiacBaseActivity;

public final class FeedbackActivity extends FinishableActivity {

    /**
     * A single adapter lives as long as the activity; it is attached in onCreate and emptied by
     * loadFeedbacks.
     */
    private final FeedbackActivity.FeedbackAdapter adapter = new FeedbackAdapter();
    /**
     * Listener handed to the comment bar. It adds sent feedback to the list and shows or hides the
     * editing mask as the composer opens or closes.
     */
    private final CommentBarListener editingListener = new CommentBarListener() {
        @Override
        public void onCommentSent(Object content) {
            Intrinsics.checkNotNullParameter(content, "content");
            // Only Feedback payloads are added; any other content is ignored.
            if (!(content instanceof Feedback)) {
                return;
            }
            getAdapter().addItem((Feedback) content);
            scrollToBottom();
        }

        @Override
        public void onComposeChanged(boolean isEditing) {
            if (isEditing) {
                View v = findViewCached(R.id.feedback_editing_mask);
                Intrinsics.checkNotNullExpressionValue(v, "feedback_editing_mask");
                // Setting alpha to zero before showing the mask makes it fade in from fully
                // transparent rather than appear at once.
                v.setAlpha(0.0F);
                FeedbackActivity activity = FeedbackActivity.this;
                View feedback_editing_mask = findViewCached(R.id.feedback_editing_mask);
                Intrinsics.checkNotNullExpressionValue(feedback_editing_mask, "feedback_editing_mask");
                activity.show(feedback_editing_mask);
                findViewCached(R.id.feedback_editing_mask)
                        .animate()
                        .alpha(1.0F)
                        .start();
                // A tap on the mask closes the composer, if the comment bar has been created.
                findViewCached(R.id.feedback_editing_mask)
                        .setOnClickListener((new View.OnClickListener() {

                            @Override
                            public final void onClick(View it) {
                                CommentBar commentBar = getCommentBar();
                                if (commentBar != null) {
                                    commentBar.closeComposer();
                                }

                            }
                        }));
            } else {
                FeedbackActivity activity = FeedbackActivity.this;
                View mask = findViewCached(R.id.feedback_editing_mask);
                Intrinsics.checkNotNullExpressionValue(mask, "feedback_editing_mask");
                // Closing hides the mask at once, with no fade-out.
                activity.hide(mask);
            }

        }

        @Override
        public void onCommentClick() {}

        @Override
        public void onExpandChanged(boolean likeStatus) {}

    };

    /**
     * Stays null until the end of onCreate; getCommentBar and finishActivity both check for null.
     */
    private CommentBar actionBar;




    private HashMap viewCache5;

    protected final FeedbackActivity.FeedbackAdapter getAdapter() {
        return adapter;
    }

    protected final CommentBar getCommentBar() {
        return actionBar;
    }

    @Override public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_feedback);
        // draws the system bar backgrounds
        this.getWindow().addFlags(-2147483648);
        Window window = this.getWindow();
        Intrinsics.checkNotNullExpressionValue(window, "window");
        window.setStatusBarColor(AppUtils.INSTANCE.getColor(R.color.status_bar_dark));
        // Registered here and unregistered in onDestroy, so the event handlers below run only for
        // a live activity.
        EventBus.getDefault().register(this);
        LinearLayout headerLeftButton = (LinearLayout) this.findViewCached(R.id.header_left_button);
        Intrinsics.checkNotNullExpressionValue(headerLeftButton, "header_left_button");
        this.show((View) headerLeftButton);
        ((LinearLayout) this.findViewCached(R.id.header_left_button)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                finishActivity();
            }
        }));
        MediumTextView headerTitle = (MediumTextView) this.findViewCached(R.id.header_title);
        Intrinsics.checkNotNullExpressionValue(headerTitle, "header_title");
        CharSequence title = (CharSequence) this.getString(R.string.title_feedback);
        headerTitle.setText(title);
        RecyclerView recycler = (RecyclerView) this.findViewCached(R.id.feedback_recycler);
        Intrinsics.checkNotNullExpressionValue(recycler, "feedback_recycler");
        recycler.setAdapter((RecyclerView.Adapter) this.adapter);
        recycler = (RecyclerView) this.findViewCached(R.id.feedback_recycler);
        Intrinsics.checkNotNullExpressionValue(recycler, "feedback_recycler");
        recycler.setLayoutManager((RecyclerView.LayoutManager) (new LinearLayoutManager(getMContext())));
        ((RecyclerView) this.findViewCached(R.id.feedback_recycler)).setHasFixedSize(false);
        recycler = (RecyclerView) this.findViewCached(R.id.feedback_recycler);
        Intrinsics.checkNotNullExpressionValue(recycler, "feedback_recycler");
        // A null item animator turns off the default insert and change animations for the list.
        recycler.setItemAnimator((RecyclerView.ItemAnimator) null);
        this.loadFeedbacks();
        // The comment bar is built for the current user with this activity's listener. The
        // comment, like and Facebook actions are switched off, so only composing remains.
        CommentBar commentBar = new CommentBar((ZodiacBaseActivity) this, ImageLoader.INSTANCE.buildUser(), false, (CommentBarListener) this.editingListener, false);
        commentBar.setActionActive(CommentBar.ActionType.COMMENT, false);
        commentBar.setActionActive(CommentBar.ActionType.LIKE, false);
        commentBar.setActionActive(CommentBar.ActionType.FACEBOOK, false);
        commentBar.closeComposer();


        this.actionBar = commentBar;
        ((LinearLayout) this.findViewCached(R.id.feedback_bottom_actionbar_holder)).removeAllViews();
        ((LinearLayout) this.findViewCached(R.id.feedback_bottom_actionbar_holder)).addView((View) commentBar);
    }

    @Override public void onDestroy() {

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Clears the list and adds the hints again. If the timers are synced and hold feedback, that
     * feedback is shown at once. Otherwise a sync is started unless one is already running, and
     * its result comes back as a FeedbackLoadedEvent. A synced but empty list also starts a new
     * sync.
     */
    private final void loadFeedbacks() {

        this.adapter.clearItems();
        addHintItems();
        Feedback[] feedbacks = getAppState().getTimers().getFeedbacks();
        if (getAppState().getTimers().isSynced() && feedbacks.length != 0) {
            addFeedbacks(feedbacks);
        } else if (!getAppState().getTimers().isSyncing()) {
            getAppState().getTimers().sync();
        }

    }

    private final void addHintItems() {

        // The hints use ids -1 and -2, so the id check in addItem keeps each hint in the list only
        // once.
        this.adapter.addItem(new Feedback(-1, (User)null, FeedbackSource.SYSTEM, getString(R.string.feedback_hint_1), (Date)null, true));
        this.adapter.notifyItemInserted(0);
        this.adapter.addItem(new Feedback(-2, (User)null, FeedbackSource.SYSTEM, getString(R.string.feedback_hint_2), (Date)null, true));
        this.adapter.notifyItemInserted(1);
    }

    /**
     * Adds each item (addItem skips duplicate ids), then scrolls to the bottom. If any item was
     * unread, all feedback is marked read after one second. For example, with three items of which
     * only the second is unread, the flag is set at index 1 and markAllRead runs once, 1000 ms
     * later.
     */
    private final void addFeedbacks(Feedback[] data) {

        int needUnreadReport = 0;
        int count = data.length;

        for (int index = 0; index < count; ++index) {
            Feedback item = data[index];
            adapter.addItem(item);
            // The flag only ever goes from 0 to 1, so further unread items change nothing.
            if (!item.getRead() && needUnreadReport == 0) {
                needUnreadReport = 1;
            }
        }

        scrollToBottom();
        if (needUnreadReport != 0) {
            // Wraps the mark-read call as a Kotlin Function0 so that AppUtils.postDelayed can run
            // it later.
            final class MarkReadTask extends Lambda implements Function0 {
                @Override
                public Object invoke() {
                    markRead();
                    return Unit.INSTANCE;
                }

                public final void markRead() {
                    FeedbackActivity.this.getAppState().getTimers().markAllRead();
                }

                MarkReadTask() {
                    super(0);
                }
            }
            AppUtils.INSTANCE.postDelayed(1000L, new MarkReadTask());
        }

    }

    /**
     * Does nothing when the adapter is empty. Otherwise it scrolls smoothly to the last position
     * after 500 ms. The item count is read when the task runs, so items added during the delay are
     * included; with 5 items it scrolls to position 4.
     */
    protected final void scrollToBottom() {

        if (this.adapter.getItemCount() > 0) {
            final class ScrollTask extends Lambda implements Function0 {
                @Override
                public Object invoke() {
                    scroll();
                    return Unit.INSTANCE;
                }

                public final void scroll() {
                    ((RecyclerView) FeedbackActivity.this.findViewCached(R.id.feedback_recycler))
                            .smoothScrollToPosition(FeedbackActivity.this.getAdapter().getItemCount() - 1);
                }

                ScrollTask() {
                    super(0);
                }
            }
            AppUtils.INSTANCE.postDelayed(500L, new ScrollTask());
        }

    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onEventMainThread(FeedbackLoadedEvent event) {

        Intrinsics.checkNotNullParameter(event, "event");
        // Delivered after a sync; the synced items are appended after the hints.
        this.addFeedbacks(event.getFeedbacks());
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onEventMainThread(FeedbackErrorEvent event) {

        Intrinsics.checkNotNullParameter(event, "event");
        // Only a toast is shown on failure; the hints and any items already in the list stay as
        // they are.
        Toast.makeText((Context) this, R.string.feedback_load_failed, 1).show();
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onEventMainThread(FeedbackEvent event) {

        Intrinsics.checkNotNullParameter(event, "event");
        // A single new item is added and scrolled to, and everything is marked read at once,
        // without the one-second delay used in addFeedbacks.
        this.adapter.addItem(event.getFeedback());
        this.scrollToBottom();
        this.getAppState().getTimers().markAllRead();
    }

    @Override
    public void finishActivity() {
        CommentBar commentBar = this.actionBar;
        if (commentBar != null && commentBar.isEditing()) {
            commentBar.closeComposer();
        } else {
            this.finish();
        }

    }

    @Override
    public View findViewCached(int id) {
        if (this.viewCache5 == null) {
            this.viewCache5 = new HashMap();
        }

        View view = (View)this.viewCache5.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache5.put(id, view);
        }

        return view;
    }

    /**
     * Holds Feedback items in insertion order; each item is shown by a FeedbackViewHolder.
     */
    public final class FeedbackAdapter extends RecyclerView.Adapter {
        private final List<Feedback> items = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return (RecyclerView.ViewHolder) this.createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindHolder((FeedbackViewHolder) holder, position);
        }

        public FeedbackViewHolder createHolder(ViewGroup parent, int viewType) {

            Intrinsics.checkNotNullParameter(parent, "parent");
            // The layout is inflated against the parent for its layout params but not attached to
            // it. The holder receives the parent's measured width as it is at creation time.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_feedback, parent, false);
            Context context = (Context)FeedbackActivity.this;
            Intrinsics.checkNotNullExpressionValue(view, "view");
            int measuredWidth = parent.getMeasuredWidth();
            return new FeedbackViewHolder(context, view, measuredWidth);
        }

        @Override
        public int getItemCount() {

            return this.items.size();
        }

        public void bindHolder(FeedbackViewHolder holder, int position) {

            Intrinsics.checkNotNullParameter(holder, "holder");
            // getOrNull returns null for a position outside the list, so bind can receive null.
            holder.bind((Feedback)CollectionsKt.getOrNull(this.items, position));
        }

        public final void clearItems() {

            this.items.clear();
            notifyDataSetChanged();
        }

        /**
         * Collects every existing id into a set and returns without a change if the new item's id
         * is already there. Otherwise it appends the item and notifies an insert at the last
         * index. For example, with ids -1, -2 and 7 in the list, adding id 7 again does nothing,
         * while id 8 is inserted at index 3.
         */
        public final void addItem(Feedback item) {

            Intrinsics.checkNotNullParameter(item, "item");
            Set allIds = (Set) new LinkedHashSet();
            for (Feedback existing : this.items) {
                allIds.add(existing.getId());
            }

            if (allIds.contains(item.getId())) {
                return;
            }
            items.add(item);
            int size = items.size();
            this.notifyItemInserted(size - 1);
        }


    }

}
