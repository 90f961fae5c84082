/*
 * Shows one poll and its comments in a single list. The poll comes from the local store, or, when
 * the screen is opened from a push and the poll is not stored, from the list loader. Then showPoll
 * fills the feed adapter with the poll, a loading-flag row and the comment-loader row, and
 * attaches a comment bar. The inner callback classes send adapter, loader, font-picker and
 * comment-bar events back into the activity, and they share the adapter, loader, loadFlag and
 * actionBar fields. onCreate builds those objects before onPostCreate starts resolving the poll,
 * and actionBar stays null until showPoll runs, so every use of it checks for null first.
 */
package com.mivelor.zodiac.view.activity.poll

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mivelor.zodiac.R
import com.mivelor.zodiac.model.Comment
import com.mivelor.zodiac.model.poll.Poll
import com.mivelor.zodiac.view.activity.comment.CommentDetailActivity
import com.mivelor.zodiac.view.custom.typeface.MediumTextView
import com.mivelor.zodiac.view.custom.typeface.RegularTextView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.Analytics
import unnamed.AnimationSequence
import unnamed.AppPrefs
import unnamed.AppUtils
import unnamed.CommentBar
import unnamed.CommentBarListener
import unnamed.CommentUpdatedEvent
import unnamed.CommentLoader
import unnamed.FeedAdapter
import unnamed.FeedListener
import unnamed.FinishableActivity
import unnamed.FontSize
import unnamed.FontSizeView
import unnamed.PollDeletedEvent
import unnamed.PollVoteStore
import unnamed.ProgressItem
import unnamed.RatingPrefs
import unnamed.ReviewPrompter
import unnamed.UserPrefs
import unnamed.single

class PollActivity : FinishableActivity() {
    /**
     * Holds the rows in order: poll, loadFlag, loader, then the comments the loader and comment
     * bar insert.
     */
    protected lateinit var adapter: FeedAdapter
    protected lateinit var loader: CommentLoader
    protected lateinit var font: FontSizeView
    /**
     * Null until the poll is resolved, either from the store or after a successful loadPoll.
     */
    protected var poll: Poll? = null
    /**
     * Starts false and is flipped to true at most once per screen, either by the first loaded
     * batch or by the first comment sent on an empty poll.
     */
    protected val loadFlag: ProgressItem = ProgressItem(false)
    /**
     * Created in showPoll, so events that arrive before the poll is shown find it null and do
     * nothing.
     */
    protected var actionBar: CommentBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_poll)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = AppUtils.getColor(R.color.theme_primary_dark)
        // Registered here and unregistered in onDestroy, so the two event handlers only run while
        // this screen exists.
        EventBus.getDefault().register(this)

        val headerLabel: MediumTextView = findViewById(R.id.header_title)
        headerLabel.text = getString(R.string.text_poll)

        // The adapter and loader get their callbacks before the recycler is attached, so no row
        // renders without a listener.
        this.adapter = FeedAdapter(FeedCallback())
        this.loader = CommentLoader(CommentLoaderCallback())
        this.font = FontSizeView(findViewById(R.id.poll_font_setter), FontSizeCallback())

        val recycler = findViewById<RecyclerView>(R.id.poll_content_recycler)
        recycler.adapter = this.adapter
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.setHasFixedSize(false)
        // No item animator, so notifyItemChanged and refreshItem calls redraw rows in place without fade
        // or move animations.
        recycler.itemAnimator = null
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * The header buttons are wired here, after the layout is inflated, and then isFromPush decides
     * whether the poll comes from the store or from the network.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val backButton = findViewById<LinearLayout>(R.id.header_left_button)
        backButton.show()
        backButton.setOnClickListener {
            finishActivity()
        }

        val fontButton = findViewById<LinearLayout>(R.id.header_right_button)
        // Invisible until showPoll shows it, so the font picker cannot open before there is
        // content to resize.
        fontButton.invisible()
        fontButton.setOnClickListener {
            // An open composer is closed first, so the font picker does not open on top of the
            // editor.
            if (this@PollActivity.actionBar != null && this@PollActivity.actionBar!!.isEditing()) {
                this@PollActivity.actionBar!!.closeComposer()
            }
            font.show()
        }
        isFromPush(intent)
    }

    /**
     * Leaving the screen closes an open composer, so it is not left open when the user comes back.
     */
    override fun onPause() {
        super.onPause()
        if (actionBar != null) {
            val bar = actionBar!!
            if (bar.isEditing()) {
                bar.closeComposer()
            }
        }
    }

    /**
     * Push entries try the store first and fall back to a network load, and other entries require
     * a stored poll or the screen closes with a toast. Example: enter_from "push" with poll_key
     * "p1" that is not stored shows the loading state and calls loadPoll("p1"). The same extras
     * without enter_from, and with no stored poll, finish the screen.
     */
    private fun isFromPush(intent: Intent) {
        // The empty-string fallback is never used on the push path, because isPushEntry requires
        // poll_key to be present.
        val key = intent.getStringExtra("poll_key") ?: ""
        if (isPushEntry(intent)) {
            Analytics.logEvent("action_push_poll_enter")

            val poll = appState.preferences.queryApi.getPoll(key)
            if (poll == null) {
                showLoadingState()
                loadPoll(key)
            } else {
                this.poll = poll
                showPoll(poll)
            }
            Analytics.logEvent("action_poll_click")
            Analytics.logEvent("action_content_click")
            Analytics.logEvent("action_poll_click_from_PUSH")
            return
        }
        if (!isPollStored(intent)) {
            Toast.makeText(mContext, getString(R.string.error_poll_not_found), Toast.LENGTH_LONG)
                .show()
            Analytics.logEvent("error_poll_not_found")
            finish()
            return
        }
        // isPollStored has just returned true for this same key, which is what the non-null
        // assertion relies on.
        this.poll = appState.preferences.queryApi.getPoll(key)!!
        showPoll(poll!!)
    }

    /**
     * The comparison ignores case, so "push", "Push" and "PUSH" all count, but a missing poll_key
     * makes it false.
     */
    private fun isPushEntry(intent: Intent?): Boolean =
        intent != null && intent.getStringExtra("enter_from")?.uppercase() == "PUSH" && intent.getStringExtra("poll_key") != null

    private fun isPollStored(intent: Intent?): Boolean =
        intent?.getStringExtra("poll_key") != null && appState.preferences.queryApi.getPoll(
            intent.getStringExtra("poll_key") ?: ""
        ) != null

    /**
     * The retry button is made invisible rather than gone, so it still takes up its space in the
     * status layout.
     */
    private fun showLoadingState() {
        showAll(findViewById(R.id.poll_status_layout), findViewById(R.id.poll_loading_image))
        hideAll(findViewById(R.id.poll_loaded_layout), findViewById(R.id.poll_failure_image))
        makeInvisibleAll(findViewById(R.id.poll_retry_button))
        findViewById<RegularTextView>(R.id.poll_status_text).text =
            getString(R.string.text_status_feed_loading)
    }

    /**
     * The retry listener is set again on each failure and captures the key, so a retry loads the
     * same poll after a 300 ms delay behind the loading state.
     */
    private fun showFailure(key: String) {
        showAll(
            findViewById(R.id.poll_status_layout),
            findViewById(R.id.poll_failure_image),
            findViewById(R.id.poll_retry_button)
        )
        hideAll(findViewById(R.id.poll_loaded_layout), findViewById(R.id.poll_loading_image))
        findViewById<RegularTextView>(R.id.poll_status_text).text =
            getString(R.string.text_status_feed_failure)
        findViewById<LinearLayout>(R.id.poll_retry_button).setOnClickListener {
            showLoadingState()
            AppUtils.postDelayed(300L) {
                loadPoll(key)
            }
        }
    }

    companion object

    /**
     * Success stores and shows the poll, and failure shows the retry state, which leads back here
     * with the same key.
     */
    private fun loadPoll(key: String) {
        appState.preferences.listLoader.loadEntity(key, { poll: Poll ->
            this.poll = poll
            showPoll(poll)
        }, {
            showFailure(key)
        })
    }

    /**
     * The viewed-id list decides whether the view is reported: a poll key is added and viewPoll is
     * called only on its first showing, and only while its offline time is still in the future.
     * The view counter and the day list are updated on every call.
     */
    private fun showPoll(poll: Poll) {
        val poll_viewed_ids = PollVoteStore.getPollViewed()!!
        if (!poll_viewed_ids.contains(poll.key)) {
            poll_viewed_ids.add(poll.key)
            PollVoteStore.setPollViewed(poll_viewed_ids)
            if (poll.offline.time > System.currentTimeMillis()) {
                appState.preferences.listLoader.viewPoll(poll.key)
            }
        }
        UserPrefs.articleViewCount = UserPrefs.articleViewCount + 1
        val poll_days = UserPrefs.articleViewDays!!
        poll_days.add(AppUtils.formatCurrentDate())
        UserPrefs.articleViewDays = poll_days
        hideAll(
            findViewById(R.id.poll_status_layout),
            findViewById(R.id.poll_loading_image),
            findViewById(R.id.poll_failure_image)
        )
        showAll(
            findViewById(R.id.header_right_button),
            findViewById(R.id.poll_loaded_layout)
        )
        // animateRecycler relies on this order, because position 0 is the poll row and position 1
        // is the loadFlag row.
        this.adapter.addItem(poll)
        this.adapter.addItem(loadFlag)
        this.adapter.addItem(loader)
        this.loader.load(poll)
        // The comment bar is built for this poll, has its Facebook action turned off, and is
        // placed as the only child of the action-bar holder.
        val commentBar = CommentBar(this, poll, false, CommentBarCallback(), true)
        commentBar.setActionActive(CommentBar.ActionType.FACEBOOK, false)
        actionBar = commentBar
        findViewById<LinearLayout>(R.id.poll_actionbar_holder).single(
            commentBar
        )
        findViewById<View>(R.id.header_debug_button).hide()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: PollDeletedEvent) {
        // Events for other polls, or arriving before a poll with a key is shown, are ignored.
        if (poll != null && poll!!.key != null && event.key == poll!!.key) {
            actionBar?.incrementCommentCounter()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: CommentUpdatedEvent) {
        try {
            // An index of -1 means the comment is not in this list, so nothing is redrawn, and any
            // exception is logged instead of being thrown.
            val i = adapter.indexOfComment(event.comment)
            if (i > -1) {
                adapter.notifyItemChanged(i)
            }
        } catch (ex: Exception) {
            Analytics.logException(ex)
        }
    }


    /**
     * The mask alpha is reset to 0 before the layout appears, so it fades from 0 to 0.6 over 240
     * ms while the panel slides in. The click listeners are only attached in the block given to
     * start. The confirm action runs the callback only after hideConfirm's closing block has run.
     */
    protected fun showConfirm(message: String, callback: () -> Unit) {
        findViewById<View>(R.id.poll_confirm_mask).alpha = 0f
        findViewById<RelativeLayout>(R.id.poll_confirm_layout).show()
        findViewById<MediumTextView>(R.id.poll_confirm_action_text).text = message
        AnimationUtils.loadAnimation(this, R.anim.top_in_slow).let {
            it.duration = 240
            findViewById<LinearLayout>(R.id.poll_confirm_visible).startAnimation(it)
        }
        AnimationSequence().run {
            add(ObjectAnimator.ofFloat(findViewById<View>(R.id.poll_confirm_mask), "alpha", 0f, 0.6f))
            duration = 240
            start {
                findViewById<View>(R.id.poll_confirm_mask).setOnClickListener {
                    hideConfirm()
                }
                findViewById<LinearLayout>(R.id.poll_confirm_action).setOnClickListener {
                    hideConfirm {
                        callback()
                    }
                }
                findViewById<LinearLayout>(R.id.poll_confirm_close).setOnClickListener {
                    hideConfirm()
                }
            }
        }
    }

    /**
     * Reverses showConfirm over 180 ms, then clears all three listeners, hides the layout and runs
     * done. The default is a no-op, so plain dismissal runs nothing.
     */
    protected fun hideConfirm(done: () -> Unit = {}) {
        AnimationUtils.loadAnimation(this, R.anim.top_out_slow).let {
            it.duration = 180
            findViewById<LinearLayout>(R.id.poll_confirm_visible).startAnimation(it)
        }
        AnimationSequence().run {
            add(ObjectAnimator.ofFloat(findViewById<View>(R.id.poll_confirm_mask), "alpha", 0.6f, 0f))
            duration = 180
            start {
                findViewById<View>(R.id.poll_confirm_mask).setOnClickListener(null)
                findViewById<LinearLayout>(R.id.poll_confirm_action).setOnClickListener(null)
                findViewById<LinearLayout>(R.id.poll_confirm_close).setOnClickListener(null)
                findViewById<RelativeLayout>(R.id.poll_confirm_layout).hide()
                done()
            }
        }
    }

    override fun onBackPressed() {
        finishActivity()
    }

    /**
     * While the composer is open, back only closes it, and a second back finishes the screen.
     * Example for the prompt: a timestamp of 0 with 8 open days prompts, a timestamp of 0 with 7
     * days does not, and any positive timestamp prompts.
     */
    override fun finishActivity() {
        if (actionBar != null) {
            if (actionBar!!.isEditing()) {
                actionBar!!.closeComposer()
                return
            }
        }
        finish()
        // The review prompt depends on the stored rating timestamp and the number of open days
        if (RatingPrefs.getRatingTimestamp() > 0 || RatingPrefs.getRatingTimestamp() == 0L && AppPrefs.instance.openDays!!.size > 7) {
            ReviewPrompter.prompt(this)
        }
    }

    /**
     * The cast holds because onCreate installs a LinearLayoutManager on this recycler.
     */
    protected fun isAtTop(): Boolean {
        val recycler = findViewById<RecyclerView>(R.id.poll_content_recycler)
        val layout = recycler.layoutManager as LinearLayoutManager
        return layout.findFirstVisibleItemPosition() == 0
    }

    protected fun isAtBottom(): Boolean {
        val recycler = findViewById<RecyclerView>(R.id.poll_content_recycler)
        val layout = recycler.layoutManager as LinearLayoutManager
        // True when the last adapter position, itemCount minus 1, is the last visible one.
        return layout.findLastVisibleItemPosition() == adapter.itemCount - 1
    }

    /**
     * Loader events are turned into row refreshes, and each adapter change is posted to the
     * recycler.
     */
    private inner class CommentLoaderCallback : CommentLoader.Listener {
        override fun onStateChanged() {
            // The refresh is posted to the recycler so the adapter is not changed during a layout
            // pass.
            findViewById<RecyclerView>(R.id.poll_content_recycler).post {
                adapter.refreshItem(loader)
            }
        }

        override fun onCommentsLoaded(comments: Array<Comment>) {
            adapter.insertComments(comments)
            // loading is used here as a done marker: the first batch of comments sets it and
            // refreshes the header row once, and later batches skip it.
            if (!loadFlag.loading) {
                loadFlag.loading = true
                findViewById<RecyclerView>(R.id.poll_content_recycler).post {
                    adapter.refreshItem(loadFlag)
                }
            }
        }
    }

    /**
     * Row events from the adapter are routed to the loader, the comment bar or other screens.
     */
    private inner class FeedCallback : FeedListener {
        override fun onRetry() {
            // Existing comment rows are removed before the loader refreshes, so the reload does
            // not add duplicates to the old list.
            findViewById<RecyclerView>(R.id.poll_content_recycler).post {
                adapter.removeComments()
                loader.refresh()
            }
        }

        /**
         * Does nothing until showPoll has created the comment bar.
         */
        override fun onCommentClick(comment: Comment) {
            if (actionBar != null) {
                actionBar!!.postComment(comment)
            }
        }

        /**
         * The reply key is added only when a reply was tapped, and that reply is marked fresh
         * before the detail screen opens.
         */
        override fun onReplyClick(comment: Comment, reply: Comment?) {
            val data = Bundle()
            data.putString("comment_key", comment.key)
            if (reply != null) {
                reply.fresh = true
                data.putString("reply_key", reply.key)
            }
            navigateWithParams(CommentDetailActivity::class.java, data)
        }

        override fun onPollVote(message: String, callback: () -> Unit) {
            showConfirm(message, callback)
        }

        /**
         * Only an IDLE loader fetches, so scrolling during a fetch or after the end does not start
         * another request.
         */
        override fun onLoadMore() {
            if (this@PollActivity.loader.state == CommentLoader.State.IDLE) {
                this@PollActivity.loader.fetchComments()
            }
        }

        override fun onEndCardSubscribe() {
            // Unlike onLoadMore, this also retries after FAIL.
            if (loader.state == CommentLoader.State.FAIL || loader.state == CommentLoader.State.IDLE) {
                loader.fetchComments()
            }
        }

        override fun onEndCardDismiss() {
            if (actionBar != null) {
                actionBar!!.postComment()
            }
        }
    }

    private inner class FontSizeCallback : FontSizeView.FontSizeListener {
        /**
         * Every row is rebound so that all of them pick up the chosen size, and the rebind is
         * posted to avoid running during a layout pass.
         */
        override fun onSizeSelected(size: FontSize) {
            findViewById<RecyclerView>(R.id.poll_content_recycler)
                .post { this@PollActivity.adapter.notifyDataSetChanged() }
        }
    }

    private inner class CommentBarCallback : CommentBarListener {
        /**
         * While editing, the mask fades from 0 to 1 and a tap on it closes the composer, and when
         * editing ends it is hidden.
         */
        override fun onComposeChanged(editing: Boolean) {
            val mask = findViewById<View>(R.id.poll_editing_mask)
            if (editing) {
                mask.alpha = 0f
                mask.show()
                mask.animate().alpha(1f).start()
                mask.setOnClickListener {
                    if (this@PollActivity.actionBar != null) {
                        actionBar!!.closeComposer()
                    }
                }
            } else {
                mask.hide()
            }
        }

        /**
         * The list jumps to its target row and then slides 150 px into place. Going up, it scrolls
         * to position 1, starts at y 150 and animates by -150 back to 0. Going down, it scrolls to
         * position 0, starts at y -150 and animates by +150. Failures are logged.
         */
        private fun animateRecycler(up: Boolean) {
            try {
                val recycler = findViewById<RecyclerView>(R.id.poll_content_recycler)
                val layout = recycler.layoutManager as LinearLayoutManager
                val offset = (-150).toFloat()
                if (up) {
                    layout.scrollToPositionWithOffset(1, 0)
                    recycler.y = -offset
                    recycler.animate().yBy(offset).setDuration(150).start()
                } else {
                    layout.scrollToPositionWithOffset(0, 0)
                    recycler.y = offset
                    recycler.animate().yBy(-offset).setDuration(150).start()
                }
            } catch (ex: Exception) {
                Analytics.logException(ex)
            }
        }

        /**
         * Content that is not a Comment is ignored. A top-level comment is inserted and the list
         * slides up, and a reply only redraws its parent's row when that parent is in the list.
         */
        override fun onCommentSent(content: Any) {
            if (content !is Comment) {
                return
            }
            if (content.parent == null) {
                this@PollActivity.adapter.insertComment(content)
                animateRecycler(true)
                // The first comment on an empty poll moves the loader to END and refreshes the
                // loading flag's row, matching what the first loaded batch does.
                if (loader.state == CommentLoader.State.EMPTY) {
                    loader.state = CommentLoader.State.END
                    loadFlag.loading = true
                    findViewById<RecyclerView>(R.id.poll_content_recycler).post {
                        adapter.refreshItem(loadFlag)
                    }
                    return
                }
                return
            }
            val index = this@PollActivity.adapter.indexOfComment(content.parent)
            if (index > -1) {
                this@PollActivity.adapter.notifyItemChanged(index)
            }
        }

        override fun onCommentClick() {
            // The list slides up only when it is at the top but not at the bottom. A short list
            // where both hold scrolls down to position 0 instead.
            animateRecycler(!isAtBottom() && isAtTop())
        }
    }

}
