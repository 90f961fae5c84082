/*
 * Lists the user's messages from the app state's event store in a PollAdapter, paging in more
 * through a ScrollWatcher loader. Cached messages are shown at once; otherwise a fetch starts and
 * pages arrive later as MessageListHolder events. TimerCache events mark the loader failed, and
 * SingleMessageHolder events add one message, then slide the list into place. Tapping a row opens
 * MessageDetailActivity with the message id, and the toolbar button marks every message read.
 */
package com.mivelor.zodiac.view.activity;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivelor.zodiac.model.Message;

import java.util.HashMap;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.Analytics;
import unnamed.AppUtils;
import unnamed.MessageListHolder;
import unnamed.PollAdapter;
import com.mivelor.zodiac.R;
import unnamed.ScrollWatcher;
import unnamed.SingleMessageHolder;
import unnamed.ThemedArticleActivity;
import unnamed.TimerCache;
import unnamed.UnreadClearEvent;
import unnamed.ZodiacBaseActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class MessageListActivity extends ThemedArticleActivity {

    private final PollAdapter messageAdapter = new PollAdapter((ZodiacBaseActivity) this, new Function1() {
        @Override
        public Object invoke(Object id) {
            onItemClick((String) id);
            return Unit.INSTANCE;
        }

        // The id goes into the bundle under message_id, the key the detail screen is opened with.
        public final void onItemClick(String id) {
            Intrinsics.checkNotNullParameter(id, "id");
            Bundle bundle = new Bundle();
            bundle.putString("message_id", id);
            navigateWithParams(MessageDetailActivity.class, bundle);
        }
    }, null, R.string.loading, false, false, false, true, 116, null);
    /**
     * Attached to the adapter as its loader in loadMessages, and given the callback that requests
     * the next page.
     */
    private final ScrollWatcher loadMoreController = new ScrollWatcher();
    private HashMap _$_findViewCache;

    protected final PollAdapter getMessageAdapter() {
        return this.messageAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_message_list);
        // Registered before loadMessages may start a fetch, so the page events it produces can
        // reach this activity; undone in onDestroy.
        EventBus.getDefault().register(this);
        this.setTitleRes(R.string.title_messages);
        this.setActionButtonVisibility(true, true);
        this.setRightButton(R.drawable.ic_mark_all_read, (Function0) (new Function0() {
            @Override
            public Object invoke() {
                execute();
                return Unit.INSTANCE;
            }

            public final void execute() {
                markAllRead();
            }
        }));
        Analytics.INSTANCE.logEvent("action_message_list_enter");
        RecyclerView recycler = (RecyclerView) this.findViewCached(R.id.message_recycler);
        Intrinsics.checkNotNullExpressionValue(recycler, "message_recycler");
        recycler.setAdapter((RecyclerView.Adapter) this.messageAdapter);
        recycler = (RecyclerView) this.findViewCached(R.id.message_recycler);
        Intrinsics.checkNotNullExpressionValue(recycler, "message_recycler");
        recycler.setLayoutManager((RecyclerView.LayoutManager) (new LinearLayoutManager(this.getMContext())));
        ((RecyclerView) this.findViewCached(R.id.message_recycler)).setHasFixedSize(false);
        this.loadMessages();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Marks every message read, counting first how many were unread. Only a non-zero count saves
     * the store and redraws the list: with 3 of 5 unread it saves once and refreshes, and with 0
     * unread neither happens. The UnreadClearEvent, the toast and the analytics event are sent
     * either way.
     */
    private final void markAllRead() {
        Message[] messages = this.getAppState().getEvents().getAll();
        int unreadCount = 0;

        for (Message msg : messages) {
            if (!msg.getRead()) {
                unreadCount++;
            }

            msg.setRead(true);
        }

        if (unreadCount > 0) {
            this.getAppState().getEvents().save();
            this.messageAdapter.notifyDataSetChanged();
        }

        EventBus.getDefault().post(new UnreadClearEvent());
        Toast.makeText((Context) this, (CharSequence) this.getString(R.string.toast_all_read), 0).show();
        Analytics.INSTANCE.logEvent("action_message_mark_all_read");
    }

    private final void loadMessages() {
        // Emptying the adapter and attaching the loader again makes each call a full reload.
        this.messageAdapter.clearItems();
        this.messageAdapter.setLoader(this.loadMoreController);
        if (this.getAppState().getEvents().hasCachedMessages()) {
            this.appendMessages(this.getAppState().getEvents().getAll());
            // appendMessages has already set the loader from the batch size; when the store
            // reports no more, the loader is set to done even if 10 or more messages were cached.
            if (!this.getAppState().getEvents().hasMore()) {
                this.messageAdapter.setLoaderDone();
            }
        } else if (!this.getAppState().getEvents().isFetching()) {
            this.getAppState().getEvents().fetch();
        }

        // When the watcher runs this callback, the loader is marked busy, ignoring any exception,
        // and the next page is fetched only if no fetch is running and the store says more exist.
        this.loadMoreController.setFailCallback((Function0) (new Function0() {
            @Override
            public Object invoke() {
                execute();
                return Unit.INSTANCE;
            }

            public final void execute() {
                try {
                    messageAdapter.setLoaderBusy();
                } catch (Exception e) {
                }
                if (!getAppState().getEvents().isFetching() && getAppState().getEvents().hasMore()) {
                    getAppState().getEvents().fetch();
                }
            }
        }));
    }

    /**
     * Adds each message, then uses the batch size as the end-of-list signal. Fewer than 10,
     * including an empty array, marks the loader done; 10 or more leaves it idle so another page
     * can be requested. A batch of 7 ends paging, and a batch of 10 keeps it open.
     */
    private final void appendMessages(Message[] messages) {
        for (Message msg : messages) {
            PollAdapter.addItem$default(this.messageAdapter, msg, 0, false, 2, null);
        }

        if (messages.length < 10) {
            this.messageAdapter.setLoaderDone();
        } else {
            this.messageAdapter.setLoaderIdle();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN
    )
    public final void onEventMainThread(MessageListHolder event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // Each page delivered after a fetch goes through the same batch-size rule.
        this.appendMessages(event.getMessages());
    }

    @Subscribe(threadMode = ThreadMode.MAIN
    )
    public final void onEventMainThread(TimerCache event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // A TimerCache event puts the loader into its failed state.
        this.messageAdapter.setLoaderFail();
    }

    @Subscribe(threadMode = ThreadMode.MAIN
    )
    public final void onEventMainThread(SingleMessageHolder event) {
        Intrinsics.checkNotNullParameter(event, "event");
        PollAdapter.addItem$default(this.messageAdapter, event.getMessage(), 0, false, 4, null);
        // After 300 ms the list scrolls to position 0, jumps 150 pixels up and animates 150 down
        // over 150 ms, ending at y 0, so it appears to slide into place.
        AppUtils.INSTANCE.postDelayed(300L, (Function0) (new Function0() {
            @Override
            public Object invoke() {
                execute();
                return Unit.INSTANCE;
            }

            public final void execute() {
                ((RecyclerView) findViewCached(R.id.message_recycler)).scrollToPosition(0);
                RecyclerView recycler = (RecyclerView) findViewCached(R.id.message_recycler);
                Intrinsics.checkNotNullExpressionValue(recycler, "message_recycler");
                recycler.setY(-150.0F);
                ((RecyclerView) findViewCached(R.id.message_recycler)).animate().yBy(150).setDuration(150).start();
            }
        }));
    }

    /**
     * Lazy id-to-view cache: a null from findViewById is stored but reads as a miss, so that id is
     * looked up again next call.
     */
    @Override
    public View findViewCached(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view;
        if ((view = (View) this._$_findViewCache.get(id)) == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

}
