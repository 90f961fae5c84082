/*
 * Shows the articles kept in ArticleStore as a history list and lets the user delete some or all
 * of them. Each onResume rebuilds the PollAdapter by parsing every stored article's JSON into a
 * Post, then shows either the recycler or an empty-state panel. A toolbar button flips
 * selectionMode; while it is on, the adapter's selection callback fills selectedKeys and a bottom
 * bar offers clear-all and delete-selected dialogs. Both dialogs change the store, leave selection
 * mode and reload the list, and ApiKeyHolder events from EventBus redraw single rows.
 */
package com.mivelor.zodiac.view.activity;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mivelor.zodiac.dao.model.Article;
import com.mivelor.zodiac.model.article.Post;
import com.mivelor.zodiac.view.custom.typeface.MediumTextView;
import com.mivelor.zodiac.view.custom.typeface.RegularTextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.ApiKeyHolder;
import unnamed.Analytics;
import unnamed.AppUtils;
import unnamed.ArticleStore;
import unnamed.PollAdapter;
import com.mivelor.zodiac.R;
import unnamed.ThemedArticleActivity;
import unnamed.ZodiacBaseActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class HistoryActivity extends ThemedArticleActivity {

    /**
     * One adapter serves every load: loadHistory empties and refills it rather than replacing it.
     * The first callback handles a tap on a row by key, and the second reports per-row selection
     * changes. selectedKeys is assigned below this field, so these callbacks depend on running
     * only after construction has finished.
     */
    private final PollAdapter historyAdapter = new PollAdapter((ZodiacBaseActivity) this, new Function1() {
        @Override
        public Object invoke(Object key) {
            onItemClick((String) key);
            return Unit.INSTANCE;
        }

        // Hands the tapped key to the settings' viewPost and logs three analytics events, so one
        // tap counts as a post click, a content click and a click from history.
        public final void onItemClick(String key) {
            Intrinsics.checkNotNullParameter(key, "key");
            getAppState().getSettings().viewPost(key);
            Analytics.INSTANCE.logEvent("action_post_click");
            Analytics.INSTANCE.logEvent("action_content_click");
            Analytics.INSTANCE.logEvent("action_post_click_from_history");
        }
    }, (Function2) new Function2() {
        @Override
        public Object invoke(Object key, Object selected) {
            onSelectionChanged((String) key, ((Boolean) selected).booleanValue());
            return Unit.INSTANCE;
        }

        // Keeps selectedKeys in step with the rows: selecting adds the key and deselecting removes
        // it. Because the set holds no duplicates, selecting the same key twice leaves the count
        // unchanged. The delete label is then redrawn with the new size, so three selected rows
        // put 3 into history_delete_count.
        public final void onSelectionChanged(String key, boolean selected) {
            Intrinsics.checkNotNullParameter(key, "key");
            if (selected) {
                selectedKeys.add(key);
            } else {
                selectedKeys.remove(key);
            }
            MediumTextView deleteText = (MediumTextView) findViewCached(R.id.history_delete_text);
            Intrinsics.checkNotNullExpressionValue(deleteText, "history_delete_text");
            HistoryActivity activity = HistoryActivity.this;
            String text = activity.getString(R.string.history_delete_count, new Object[]{String.valueOf(selectedKeys.size())});
            deleteText.setText((CharSequence) text);
        }
    }, R.string.history_loading, false, false, false, false);
    /**
     * True while the bottom delete bar is shown; only updateSelectionMode changes it, and it flips
     * the value on each call.
     */
    private boolean selectionMode;
    /**
     * The LinkedHashSet keeps keys in the order they were picked, which is the order removeArticle
     * runs on them in the delete dialog.
     */
    private final Set<String> selectedKeys = (Set) (new LinkedHashSet());
    /**
     * Lazily created id-to-view map behind findViewCached.
     */
    private HashMap _$_findViewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_history);
        // Registered here and unregistered in onDestroy, so onEventMainThread receives
        // ApiKeyHolder events only while the activity exists.
        EventBus.getDefault().register(this);
        String title = this.getString(R.string.title_history);
        Intrinsics.checkNotNullExpressionValue((Object) title, "getString(R.string.title_history)");
        this.setTitle(title);
        Analytics.INSTANCE.logEvent("action_history_enter");
        AppUtils utils = AppUtils.INSTANCE;
        ImageView emptyIcon = (ImageView) this.findViewCached(R.id.history_empty_icon);
        Intrinsics.checkNotNullExpressionValue(emptyIcon, "history_empty_icon");
        // Empty-state sizes are multiples of getDensityUnit(): with a unit of 3 the icon becomes
        // 720 by 519, and the margin below puts it 144 from the top.
        utils.setSize((View) emptyIcon,
                getDensityUnit() * 240,
                getDensityUnit() * 173);
        // Margins are given as left, top, right, bottom
        utils = AppUtils.INSTANCE;
        emptyIcon = (ImageView) this.findViewCached(R.id.history_empty_icon);
        Intrinsics.checkNotNullExpressionValue(emptyIcon, "history_empty_icon");
        utils.setMargins((View) emptyIcon,
                0,
                getDensityUnit() * 48,
                0,
                0);
        utils = AppUtils.INSTANCE;
        RegularTextView emptyText = (RegularTextView) this.findViewCached(R.id.history_empty_text);
        Intrinsics.checkNotNullExpressionValue(emptyText, "history_empty_text");
        utils.setMargins((View) emptyText,
                0,
                getDensityUnit() * 12,
                0,
                0);
        utils = AppUtils.INSTANCE;
        LinearLayout emptyButton = (LinearLayout) this.findViewCached(R.id.history_empty_button);
        Intrinsics.checkNotNullExpressionValue(emptyButton, "history_empty_button");
        utils.setSize((View) emptyButton,
                getDensityUnit() * 160,
                0);
        utils = AppUtils.INSTANCE;
        emptyButton = (LinearLayout) this.findViewCached(R.id.history_empty_button);
        Intrinsics.checkNotNullExpressionValue(emptyButton, "history_empty_button");
        // The button's top margin is 32 units here, but loadHistory sets it again to 40 units
        // whenever the list is empty, so the later value is the one shown.
        utils.setMargins((View) emptyButton,
                0,
                getDensityUnit() * 32,
                0,
                0);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes to the store made while the activity was in
        // the background.
        this.loadHistory();
    }

    private final void loadHistory() {
        // Clearing first stops repeated loads, from onResume and from both dialogs, from stacking
        // duplicate rows.
        this.historyAdapter.clearItems();
        for (Article it : ArticleStore.INSTANCE.getUnviewedArticles()) {

            try {
                // Each article's stored data is JSON for a Post; a parse error, or any exception
                // from addItem, drops into the catch.
                Post post = (Post) (new Gson()).fromJson(it.getData(), Post.class);
                this.historyAdapter.addItem(post, -1, true);
            } catch (Exception e) {
                Analytics.INSTANCE.logException(e);
                Analytics.INSTANCE.logEvent("error_invalid_local_article_data");
                // The unreadable article is deleted from the store so later loads do not log the
                // same failure again.
                ArticleStore.INSTANCE.deleteArticle(it);
            }
        }

        // Emptiness is judged by the adapter, not the store, so a store whose articles all failed
        // to parse, and were deleted above, also shows the empty state.
        if (this.historyAdapter.isEmpty()) {
            RecyclerView recycler = (RecyclerView) this.findViewCached(R.id.history_recycler);
            Intrinsics.checkNotNullExpressionValue(recycler, "history_recycler");
            // 8 is View.GONE and 0 is View.VISIBLE; both branches set the recycler and the
            // history_empty panel to opposite states.
            recycler.setVisibility(8);
            AppUtils utils = AppUtils.INSTANCE;
            ImageView emptyIcon = (ImageView) this.findViewCached(R.id.history_empty_icon);
            Intrinsics.checkNotNullExpressionValue(emptyIcon, "history_empty_icon");
            utils.setSize((View) emptyIcon,
                    getDensityUnit() * 240,
                    getDensityUnit() * 173);
            AppUtils marginUtils = AppUtils.INSTANCE;
            ImageView marginIcon = (ImageView) this.findViewCached(R.id.history_empty_icon);
            Intrinsics.checkNotNullExpressionValue(marginIcon, "history_empty_icon");
            marginUtils.setMargins((View) marginIcon,
                    0,
                    getDensityUnit() * 48,
                    0,
                    0);
            LinearLayout emptyLayout = (LinearLayout) this.findViewCached(R.id.history_empty);
            Intrinsics.checkNotNullExpressionValue(emptyLayout, "history_empty");
            emptyLayout.setVisibility(0);
            RegularTextView emptyText = (RegularTextView) this.findViewCached(R.id.history_empty_text);
            Intrinsics.checkNotNullExpressionValue(emptyText, "history_empty_text");
            emptyText.setText((CharSequence) this.getString(R.string.history_empty_hint));
            utils = AppUtils.INSTANCE;
            LinearLayout emptyButton = (LinearLayout) this.findViewCached(R.id.history_empty_button);
            Intrinsics.checkNotNullExpressionValue(emptyButton, "history_empty_button");
            utils.setSize((View) emptyButton,
                    getDensityUnit() * 160,
                    0);
            utils = AppUtils.INSTANCE;
            emptyButton = (LinearLayout) this.findViewCached(R.id.history_empty_button);
            Intrinsics.checkNotNullExpressionValue(emptyButton, "history_empty_button");
            utils.setMargins((View) emptyButton,
                    0,
                    getDensityUnit() * 40,
                    0,
                    0);
            ((LinearLayout) this.findViewCached(R.id.history_empty_button))
                    .setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                        @Override
                        public final void onClick(View it) {
                            // The empty-state button only closes the activity.
                            finish();
                        }
                    }));
            // The second flag is false here and true in the other branch, which also installs the
            // select button through setRightButton.
            this.setActionButtonVisibility(true, false);
        } else {
            LinearLayout emptyLayout = (LinearLayout) this.findViewCached(R.id.history_empty);
            Intrinsics.checkNotNullExpressionValue(emptyLayout, "history_empty");
            emptyLayout.setVisibility(8);
            RecyclerView recycler = (RecyclerView) this.findViewCached(R.id.history_recycler);
            Intrinsics.checkNotNullExpressionValue(recycler, "history_recycler");
            recycler.setVisibility(0);
            recycler = (RecyclerView) this.findViewCached(R.id.history_recycler);
            Intrinsics.checkNotNullExpressionValue(recycler, "history_recycler");
            recycler.setAdapter((RecyclerView.Adapter) this.historyAdapter);
            recycler = (RecyclerView) this.findViewCached(R.id.history_recycler);
            Intrinsics.checkNotNullExpressionValue(recycler, "history_recycler");
            recycler.setLayoutManager((RecyclerView.LayoutManager) (new LinearLayoutManager((Context) this)));
            ((RecyclerView) this.findViewCached(R.id.history_recycler)).setHasFixedSize(true);
            recycler = (RecyclerView) this.findViewCached(R.id.history_recycler);
            Intrinsics.checkNotNullExpressionValue(recycler, "history_recycler");
            // With no item animator, notifyItemChanged calls, such as the one in
            // onEventMainThread, rebind rows without the default change animation.
            recycler.setItemAnimator((RecyclerView.ItemAnimator) null);
            this.setActionButtonVisibility(true, true);
            // Each press of the toolbar button calls updateSelectionMode once, entering or leaving
            // selection mode.
            this.setRightButton(R.drawable.ic_history_select, (Function0) (new Function0() {
                @Override
                public Object invoke() {
                    execute();
                    return Unit.INSTANCE;
                }

                public final void execute() {
                    updateSelectionMode();
                }
            }));
        }

    }

    /**
     * Flips selectionMode and brings the bottom bar, its click listeners and the adapter into line
     * with the new value. Entering shows the bar with a slide-in and wires the clear and delete
     * buttons. Leaving empties selectedKeys, slides the bar out, hides it and removes both
     * listeners, so the dialogs can be opened only while selection mode is on.
     */
    private final void updateSelectionMode() {
        this.selectionMode = !this.selectionMode;
        MediumTextView deleteText;
        String text;
        if (this.selectionMode) {
            deleteText = (MediumTextView) this.findViewCached(R.id.history_delete_text);
            Intrinsics.checkNotNullExpressionValue(deleteText, "history_delete_text");
            // Draws the count from selectedKeys, which is emptied each time selection mode is
            // left.
            text = this.getString(R.string.history_delete_count, new Object[]{String.valueOf(this.selectedKeys.size())});
            deleteText.setText((CharSequence) text);
            LinearLayout actionBar = (LinearLayout) this.findViewCached(R.id.history_bottom_actionbar);
            Intrinsics.checkNotNullExpressionValue(actionBar, "history_bottom_actionbar");
            actionBar.setVisibility(0);
            ((LinearLayout) this.findViewCached(R.id.history_bottom_actionbar))
                    .startAnimation(AnimationUtils.loadAnimation((Context) this, R.anim.slide_in_up));
            ((LinearLayout) this.findViewCached(R.id.history_clear))
                    .setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                        @Override
                        public final void onClick(View it) {
                            HistoryActivity.this.showClearHistoryDialog();
                        }
                    }));
            ((LinearLayout) this.findViewCached(R.id.history_delete))
                    .setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                        @Override
                        public final void onClick(View it) {
                            HistoryActivity.this.showDeleteSelectedDialog();
                        }
                    }));
        } else {
            // Dropping the selection here also resets it after the dialogs' confirm actions, which
            // call this method once their work is done.
            this.selectedKeys.clear();
            ((LinearLayout) this.findViewCached(R.id.history_bottom_actionbar))
                    .startAnimation(AnimationUtils.loadAnimation((Context) this, R.anim.slide_out_down));
            LinearLayout actionBar = (LinearLayout) this.findViewCached(R.id.history_bottom_actionbar);
            Intrinsics.checkNotNullExpressionValue(actionBar, "history_bottom_actionbar");
            actionBar.setVisibility(8);
            ((LinearLayout) this.findViewCached(R.id.history_clear)).setOnClickListener(null);
            ((LinearLayout) this.findViewCached(R.id.history_delete)).setOnClickListener(null);
        }

        // toggleVotes runs in both branches, once per flip of selectionMode.
        this.historyAdapter.toggleVotes();
    }

    /**
     * Asks for confirmation, then resets the view state of every article in the store with
     * resetViews and rebuilds the list. The clear button is wired only while selectionMode is
     * true, so the updateSelectionMode call in the confirm action switches selection mode off.
     */
    private final void showClearHistoryDialog() {
        String title = this.getString(R.string.dialog_clear_history_title);
        Intrinsics.checkNotNullExpressionValue((Object) title, "getString(R.string.dialog_clear_history_title)");
        AppUtils.INSTANCE.showDialog((ZodiacBaseActivity) this, title,
                this.getString(R.string.dialog_clear_history_content),
                false,
                R.string.dialog_remove,
                (Function0) (new Function0() {
                    @Override
                    public Object invoke() {
                        execute();
                        return Unit.INSTANCE;
                    }

                    public final void execute() {
                        for (Article it : ArticleStore.INSTANCE.getUnviewedArticles()) {
                            ArticleStore.INSTANCE.resetViews(it);
                        }

                        // Leaving selection mode before loadHistory hides the bottom bar and
                        // clears the selection before the rows are rebuilt.
                        HistoryActivity.this.updateSelectionMode();
                        HistoryActivity.this.loadHistory();
                        Analytics.INSTANCE.logEvent("action_history_clear");
                    }
                }),
                0,
                (Function0) ClearDialogCancel.INSTANCE,
                null);
    }

    private final void showDeleteSelectedDialog() {
        // With nothing selected no dialog opens; a short toast (duration 0 is Toast.LENGTH_SHORT)
        // asks the user to pick articles instead.
        if (this.selectedKeys.size() == 0) {
            Toast.makeText((Context) this, R.string.toast_select_articles, 0).show();
        } else {
            AppUtils.INSTANCE.showDialog((ZodiacBaseActivity) this,
                    this.getString(R.string.dialog_delete_history_title, new Object[]{String.valueOf(this.selectedKeys.size())}),
                    this.getString(R.string.dialog_delete_history_content),
                    false,
                    R.string.dialog_remove,
                    (Function0) (new Function0() {
                        @Override
                        public Object invoke() {
                            execute();
                            return Unit.INSTANCE;
                        }

                        public final void execute() {
                            // Keys are removed from the store in selection order.
                            // updateSelectionMode clears selectedKeys, so it has to run after this
                            // loop or nothing would be deleted.
                            Iterator iterator = selectedKeys.iterator();

                            while (iterator.hasNext()) {
                                String it = (String) iterator.next();
                                ArticleStore.INSTANCE.removeArticle(it);
                            }

                            HistoryActivity.this.updateSelectionMode();
                            HistoryActivity.this.loadHistory();
                            Analytics.INSTANCE.logEvent("action_history_delete");
                        }
                    }),
                    0,
                    (Function0) DeleteDialogCancel.INSTANCE,
                    null);
        }
    }

    @Override
    public void overrideSlideTransition() {
        // In selection mode the call only leaves selection mode and the inherited method is not
        // run; otherwise the parent behaviour applies.
        if (this.selectionMode) {
            this.updateSelectionMode();
        } else {
            super.overrideSlideTransition();
        }
    }

    /**
     * Delivered on the main thread, so the adapter is touched on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN
    )
    public final void onEventMainThread(ApiKeyHolder event) {
        Intrinsics.checkNotNullParameter(event, "event");

        try {
            // A negative index means the event's key matches no listed post, and nothing is
            // redrawn. Exceptions are logged and not rethrown, so a failing lookup does not escape
            // the event handler.
            int index = this.historyAdapter.indexOfPost(event.getKey());
            if (index >= 0) {
                this.historyAdapter.notifyItemChanged(index);
            }
        } catch (Exception e) {
            Analytics.INSTANCE.logException(e);
        }
    }

    @Override
    public View findViewCached(int id) {
        // The map is created on first use. A found view is stored by id; a null from findViewById
        // is stored too but reads as a miss, so that id is looked up again next call.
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
