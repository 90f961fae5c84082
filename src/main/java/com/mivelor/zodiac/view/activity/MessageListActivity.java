package com.mivelor.zodiac.view.activity;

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
import unnamed.ResourceIds2.Ids;
import unnamed.ScrollWatcher;
import unnamed.SingleMessageHolder;
import unnamed.ThemedArticleActivity;
import unnamed.TimerCache;
import unnamed.UnreadResetEvent;
import unnamed.ZodiacBaseActivity;
import unnamed.iza;
import unnamed.jbh;
import unnamed.jbi;
import unnamed.jbu;
import unnamed.jjj;
import unnamed.jjt;

/**
 * Lists messages with paged loading; the right button marks all messages read.
 */
public final class MessageListActivity extends ThemedArticleActivity {

    private final PollAdapter messageAdapter = new PollAdapter((ZodiacBaseActivity) this, (jbi) new jbi() {
        @Override
        public Object a(Object id) {
            onItemClick((String) id);
            return iza.a;
        }

        public final void onItemClick(String id) {
            jbu.b(id, "id");
            Bundle bundle = new Bundle();
            bundle.putString("message_id", id);
            // Opens the detail screen with the tapped id under "message_id".
            navigateWithParams(MessageDetailActivity.class, bundle);
        }
    }, null, 2131820803, false, false, false, true, 116, null);
    private final ScrollWatcher loadMoreController = new ScrollWatcher();
    private HashMap _$_findViewCache;

    protected final PollAdapter getMessageAdapter() {
        return this.messageAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(2131492907);
        jjj.a().a(this);
        this.setTitleRes(2131821126);
        ThemedArticleActivity.setActionButtonVisibility$default(this, false, true, 1, null);
        this.setRightButton(2131231037, (jbh) (new jbh() {
            @Override
            public Object invoke() {
                execute();
                return iza.a;
            }

            public final void execute() {
                markAllRead();
            }
        }));
        Analytics.INSTANCE.logEvent("action_message_list_enter");
        RecyclerView recycler = (RecyclerView) this.findViewCached(Ids.message_recycler);
        jbu.a(recycler, "message_recycler");
        recycler.setAdapter((RecyclerView.Adapter) this.messageAdapter);
        recycler = (RecyclerView) this.findViewCached(Ids.message_recycler);
        jbu.a(recycler, "message_recycler");
        recycler.setLayoutManager((RecyclerView.LayoutManager) (new LinearLayoutManager(this.getContext())));
        ((RecyclerView) this.findViewCached(Ids.message_recycler)).setHasFixedSize(false);
        this.loadMessages();
    }

    @Override
    public void onDestroy() {
        jjj.a().b(this);
        super.onDestroy();
    }

    /**
     * Marks every stored message read; it saves and refreshes only when at least one was unread,
     * but always posts the reset event and shows the toast.
     */
    private final void markAllRead() {
        Message[] messages = this.getAppState().getRepository().getMessageStore().getAll();
        int unreadCount = 0;

        for (Message msg : messages) {
            if (!msg.getRead()) {
                unreadCount++;
            }

            msg.setRead(true);
        }

        if (unreadCount > 0) {
            this.getAppState().getRepository().getMessageSync().save();
            this.messageAdapter.refreshItems();
        }

        jjj.a().c(new UnreadResetEvent());
        Toast.makeText((Context) this, (CharSequence) this.getString(2131821134), 0).show();
        Analytics.INSTANCE.logEvent("action_message_mark_all_read");
    }

    /**
     * Uses cached messages when present; otherwise it starts a fetch unless one is already
     * running, so two fetches never run at once.
     */
    private final void loadMessages() {
        this.messageAdapter.clear();
        this.messageAdapter.attachScrollWatcher(this.loadMoreController);
        if (this.getAppState().getRepository().getMessageSync().hasCachedMessages()) {
            this.appendMessages(this.getAppState().getRepository().getMessageStore().getAll());
            if (!this.getAppState().getRepository().getMessageStore().hasMore()) {
                // The cache holds every message, so the load-more footer is hidden.
                this.messageAdapter.hideLoadMore();
            }
        } else if (!this.getAppState().getRepository().getMessageSync().isFetching()) {
            this.getAppState().getRepository().getMessageSync().fetch();
        }

        // The fail callback refreshes the footer and fetches again only when no fetch is running
        // and more messages remain.
        this.loadMoreController.setFailCallback((jbh) (new jbh() {
            @Override
            public Object invoke() {
                execute();
                return iza.a;
            }

            public final void execute() {
                // Footer refresh errors are swallowed so the retry logic still runs.
                try {
                    messageAdapter.refreshFooter();
                } catch (Exception e) {
                }
                if (!getAppState().getRepository().getMessageSync().isFetching() && getAppState().getRepository().getMessageStore().hasMore()) {
                    getAppState().getRepository().getMessageSync().fetch();
                }
            }
        }));
    }

    private final void appendMessages(Message[] messages) {
        for (Message msg : messages) {
            PollAdapter.addItem$default(this.messageAdapter, msg, 0, false, 2, null);
        }

        // A page shorter than 10 is taken as the last one: 7 messages hide load-more, 10 show it.
        if (messages.length < 10) {
            this.messageAdapter.hideLoadMore();
        } else {
            this.messageAdapter.showLoadMore();
        }

    }

    @jjt(
            a = ThreadMode.MAIN
    )
    public final void onEventMainThread(MessageListHolder event) {
        jbu.b(event, "event");
        this.appendMessages(event.getMessages());
    }

    @jjt(
            a = ThreadMode.MAIN
    )
    public final void onEventMainThread(TimerCache event) {
        // This event resets the whole adapter.
        jbu.b(event, "event");
        this.messageAdapter.reset();
    }

    @jjt(
            a = ThreadMode.MAIN
    )
    public final void onEventMainThread(SingleMessageHolder event) {
        jbu.b(event, "event");
        PollAdapter.addItem$default(this.messageAdapter, event.getMessage(), 0, false, 4, null);
        AppUtils.INSTANCE.postDelayed2(300L, (jbh) (new jbh() {
            @Override
            public Object invoke() {
                execute();
                return iza.a;
            }

            public final void execute() {
                ((RecyclerView) findViewCached(Ids.message_recycler)).b(0);
                RecyclerView recycler = (RecyclerView) findViewCached(Ids.message_recycler);
                jbu.a(recycler, "message_recycler");
                // Starting at y = -150 and moving by 150 ends the list at y = 0.
                recycler.setY(-150.0F);
                ((RecyclerView) findViewCached(Ids.message_recycler)).animate().yBy(150).setDuration(150).start();
            }
        }));
    }

    /**
     * Memoises findViewById per id; a null result is not cached and is looked up again next time.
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
