/*
 * Fills a PollAdapter with a post's comments and lets the user add new ones through a CommentBar.
 * onCreate first resolves the post, then attaches the list, fills it through setupComments and
 * finally adds the bar, which needs the resolved post. Pages come from the cache, from a
 * CommentsLoadedEvent for this post, or from the callbacks of a sort-driven reload. All of them
 * pass through appendComments, which sets the adapter's loader row to idle or done. Further pages
 * are requested from the ScrollWatcher's fail callback, and the sort button clears the list and
 * reloads it.
 */
package com.mivelor.zodiac.view.activity.comment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivelor.zodiac.R
import com.mivelor.zodiac.model.Comment
import com.mivelor.zodiac.model.article.Post
import com.mivelor.zodiac.view.custom.typeface.MediumTextView
import org.greenrobot.eventbus.ThreadMode
import unnamed.Analytics
import unnamed.CommentBar
import unnamed.CommentSort
import unnamed.CommentsLoadFailedEvent
import unnamed.CommentsLoadedEvent
import unnamed.CommentBarListener
import org.greenrobot.eventbus.EventBus
import unnamed.FinishableActivity
import unnamed.NoOpSelectHandler
import unnamed.PollAdapter
import unnamed.PopupSortMenu
import unnamed.ScrollWatcher
import org.greenrobot.eventbus.Subscribe
import unnamed.UserPrefs

/**
 * Lists the comments of one post, opened with a "post_key" extra. Comments come from the local
 * cache when present, otherwise from a load whose result arrives through CommentsLoadedEvent or
 * CommentsLoadFailedEvent.
 */
class CommentListActivity : FinishableActivity() {

    companion object {

    }

    /**
     * Set by isFromPush before the post lookup; incoming load events are matched against this key.
     */
    private var postKey: String? = null
    private var post: Post? = null
    private var postTitle: String? = null

    protected var actionBar: CommentBar? = null

    /**
     * Tapping a row passes its key here. The comment is looked up in storage and handed to the
     * bar; keys with no stored comment are ignored.
     */
    protected val adapter = PollAdapter(
        this,
        { key ->
            val comment = appState.storage.queries.getComment(key) ?: return@PollAdapter
            actionBar?.postComment(comment)
        },
        NoOpSelectHandler.INSTANCE,
        R.string.comment_end,
        false,
        false,
        false,
        true
    )

    /**
     * Serves as the adapter's loader; its fail callback, set in setupComments, asks for the next
     * page.
     */
    private val refresher = ScrollWatcher()

    private val listener = object : CommentBarListener {

        override fun onComposeChanged(editing: Boolean) {
            if (editing) {
                findViewById<View>(R.id.comment_editing_mask).alpha = 0f
                findViewById<View>(R.id.comment_editing_mask).show()
                findViewById<View>(R.id.comment_editing_mask).animate().alpha(1f).start()
                findViewById<View>(R.id.comment_editing_mask)
                    .setOnClickListener { actionBar?.closeComposer() }
            } else {
                findViewById<View>(R.id.comment_editing_mask).hide()
            }
        }

        override fun onCommentClick() {

        }

        override fun onExpandChanged(submitting: Boolean) {

        }

        // A newly sent comment goes in at row 0 and the list scrolls to it; other payload types
        // are ignored.
        override fun onCommentSent(content: Any) {
            if (content !is Comment) return
            adapter.addItem(content, 0, true)
            findViewById<RecyclerView>(R.id.comment_recycler).scrollToPosition(0)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On failure nothing is registered and no views are set; the screen only logs the error,
        // shows a toast and closes.
        if (!isFromPush(intent)) {
			Toast.makeText(mContext, R.string.report_push_error, Toast.LENGTH_LONG).show()
            Analytics.logEvent("error_comment_no_key_specified")

			finish()
			return
		}

        setContentView(R.layout.activity_comment_list)
        EventBus.getDefault().register(this)

        Analytics.logEvent("action_comment_enter")

        findViewById<LinearLayout>(R.id.header_left_button).show()
        findViewById<LinearLayout>(R.id.header_left_button).setOnClickListener { finishActivity() }

        findViewById<MediumTextView>(R.id.header_title).text = getString(R.string.comment_title)

        findViewById<RecyclerView>(R.id.comment_recycler).adapter = adapter
        findViewById<RecyclerView>(R.id.comment_recycler).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.comment_recycler).setHasFixedSize(false)
        findViewById<RecyclerView>(R.id.comment_recycler).itemAnimator = null
        // setupComments runs after the adapter is attached, since it may fill the adapter straight
        // from the cache.
        setupComments()

        // post is non-null here because isFromPush returned true before any of this ran.
        val actionBar = CommentBar(this, post!!, false, listener)
        actionBar.setActionActive(CommentBar.ActionType.COMMENT, false)
        actionBar.setActionActive(CommentBar.ActionType.LIKE, false)
        actionBar.setActionActive(CommentBar.ActionType.FACEBOOK, false)
        actionBar.closeComposer()
        this.actionBar = actionBar
        // The holder is emptied first so that it holds only this bar.
        findViewById<LinearLayout>(R.id.comment_bottom_actionbar_holder).removeAllViews()
        findViewById<LinearLayout>(R.id.comment_bottom_actionbar_holder).addView(actionBar)
    }

    /**
     * True only when "post_key" is present and settings return a post for it. postKey is kept even
     * when that lookup fails.
     */
    private fun isFromPush(intent: Intent?): Boolean {
        if (intent == null) return false

        val postKey: String? = intent!!.getStringExtra("post_key")
        if (postKey != null) {
            this.postKey = postKey

            val post = appState.settings.getPost(postKey)
            if (post != null) {
                this.post = post
                this.postTitle = post.title

                return true
            }
        }

        return false
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Leaving the screen closes an open composer, so it is not still open on return.
     */
    override fun onPause() {
        super.onPause()

        if (actionBar?.isEditing() == true) {
            actionBar?.closeComposer()
        }
    }

    /**
     * There are three cases. If the cache has loaded this post, stored comments are shown at once
     * and the loader is marked done when no more pages remain. If nothing is loaded and no load is
     * running, a load starts and its result arrives through the event handlers below. If a load is
     * already running, the list waits for that same event.
     */
    private fun setupComments() {
        val postKey = this.postKey ?: return

        // Choosing a sort updates the header icon and reloads the whole list through
        // fetchComments.
        val topMenu = PopupSortMenu(findViewById<LinearLayout>(R.id.header_right_button)) {
            updateSortIcon()
            fetchComments()
        }
        updateSortIcon()

        adapter?.clearItems()
        adapter.setLoader(refresher)

        if (appState.storage.queries.isLoaded(postKey)) {
            val comments = mutableListOf<Comment?>()
            // Keys whose comment is missing from storage are dropped rather than passed on.
            for (key in appState.storage.queries.getCommentKeys(postKey)) {
                val comment: Comment? = appState.storage.queries.getComment(key)
                if (comment != null) comments.add(comment)
            }
            appendComments(comments.toTypedArray())

            if (!appState.storage.queries.hasMore(postKey)) adapter?.setLoaderDone()
        } else if (!appState.storage.actions.isLoading(postKey)) {
            appState.storage.actions.loadComments(postKey)
        }

        // Runs when the scroll watcher asks for more. setLoaderBusy can throw here, and that is
        // swallowed so the load check still runs.
        refresher.setFailCallback {
                try {
                    adapter?.setLoaderBusy()
                } catch (e: Exception) {
                    // Ignored
                }

                // A page is requested only when none is in flight and storage reports more, so
                // repeated scroll triggers don't start duplicate loads.
                if (!appState.storage.actions.isLoading(postKey)
                    && appState.storage.queries.hasMore(postKey)) {
                    appState.storage.actions.loadComments(postKey)
                }
            }
    }

    /**
     * Each of the two CommentSort values shown in the header has its own icon.
     */
    private fun updateSortIcon() {
        when (UserPrefs.commentOrderBy) {
            CommentSort.TIME -> findViewById<ImageView>(R.id.header_right_icon).setImageResource(R.drawable.ic_sort_time_24dp)
            CommentSort.LIKES -> findViewById<ImageView>(R.id.header_right_icon).setImageResource(R.drawable.ic_sort_fire_24dp)
        }
    }

    /**
     * Clears the list, shows the loader as busy and calls removeTarget for the post before
     * loading. The result comes back through these callbacks rather than an event: success appends
     * the comments, and failure marks the loader failed.
     */
    private fun fetchComments() {
        val post = post ?: return

        adapter?.clearItems()
        adapter.setLoader(refresher)
        adapter?.setLoaderBusy()
        appState.storage.removeTarget(post.key)
        appState.storage.actions
            .loadComments(post.key, { comments -> appendComments(comments) }) { adapter?.setLoaderFail() }
    }

    private fun appendComments(comments: Array<out Comment?>) {
        // The list keeps its loader row in place while rows go in above it, so after a first page
        // it is scrolled back to the top.
        val firstPage = adapter.itemCount == 1
        for (comment in comments) {
            adapter.addItem(comment, -1, true)
        }
        if (firstPage) findViewById<RecyclerView>(R.id.comment_recycler).scrollToPosition(0)
        // A batch of fewer than 10 counts as the last page. For example, 7 comments mark the
        // loader done, while 10 or more leave it idle so scrolling can ask for more.
        if (comments.size < 10) adapter?.setLoaderDone() else adapter?.setLoaderIdle()
    }

    /**
     * Load events arrive for any post, so only those whose key matches postKey are appended.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: CommentsLoadedEvent) {
        if (event.key == postKey) appendComments(event.comments)
    }

    /**
     * A failed load for another post is ignored; for this post the loader row shows the failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: CommentsLoadFailedEvent) {
        if (event.key == postKey) adapter?.setLoaderFail()
    }

    /**
     * A back press first closes an open composer; only a press with no composer open finishes the
     * screen.
     */
    override fun finishActivity() {
        if (actionBar?.isEditing() == true) {
            actionBar?.closeComposer()
        } else {
            finish()
        }
    }

}
