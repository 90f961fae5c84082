/*
 * Shows one comment with its replies. The comment comes from a "comment_key" extra, with an
 * optional "reply_key", both resolved from local storage in onCreate; if no stored comment is
 * found, the screen shows a toast and closes. onPostCreate then builds the reply list and the
 * bottom CommentBar around that comment and scrolls to the requested reply. Sent replies and
 * CommentLikedEvent both lead to a CommentUpdatedEvent for the shown comment, and the composer is
 * closed on pause and on the first back press.
 */
package com.mivelor.zodiac.view.activity.comment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivelor.zodiac.R
import com.mivelor.zodiac.model.Comment
import org.greenrobot.eventbus.ThreadMode
import unnamed.Analytics
import unnamed.CommentAdapter
import unnamed.CommentBar
import unnamed.CommentLikedEvent
import unnamed.CommentUpdatedEvent
import unnamed.CommentBarListener
import org.greenrobot.eventbus.EventBus
import unnamed.FeedListener
import unnamed.FinishableActivity
import unnamed.AppUtils
import org.greenrobot.eventbus.Subscribe
import unnamed.single

class CommentDetailActivity : FinishableActivity() {

    companion object {

    }

    protected lateinit var adapter: CommentAdapter

    /**
     * Set only by isFromPush; it stays null when the lookup fails, and then onPostCreate skips all
     * setup.
     */
    protected var comment: Comment? = null
    /**
     * Key of the reply to scroll to; null when the intent carried no "reply_key", and then no
     * scroll happens.
     */
    private var replyKey: String? = null
    /**
     * Null until onPostCreate, so listeners and lifecycle methods reach it only through safe
     * calls.
     */
    protected var actionBar: CommentBar? = null

    private val replyListener: FeedListener = object : FeedListener {

        // Forwards a clicked reply from the list to the bar's postComment.
        override fun onCommentClick(comment: Comment) {
            actionBar?.postComment(comment)
        }

    }

    private val editingListener = object : CommentBarListener {

        // While composing, a mask over the list fades from alpha 0 to 1, and tapping the mask
        // closes the composer.
        override fun onComposeChanged(editing: Boolean) {
            if (editing) {
                val mask = findViewById<View>(R.id.replies_editing_mask)
                mask.alpha = 0f
                mask.show()
                mask.animate().alpha(1f).start()
                mask.setOnClickListener { actionBar?.closeComposer() }
            } else {
                findViewById<View>(R.id.replies_editing_mask).hide()
            }
        }

        // Only Comment payloads that have a parent are handled. A reply to the shown comment goes
        // to row 0; any other reply goes at its parent's position, looked up by key. The list then
        // scrolls to whatever index the adapter reports.
        override fun onCommentSent(content: Any) {
            if (content !is Comment) return

            val reply = content
            val parent = reply.parent
            if (parent != null) {
                if (parent == comment) {
                    adapter.insertReply(reply, 0)
                    findViewById<RecyclerView>(R.id.replies_recycler).scrollToPosition(0)
                } else {
                    val index = adapter.insertReply(reply, adapter.indexOfKey(parent.key))
                    findViewById<RecyclerView>(R.id.replies_recycler).scrollToPosition(index)
                }

                // The shown comment is announced as updated even when the new reply sits under a
                // nested reply.
                comment?.let {
                    EventBus.getDefault().post(CommentUpdatedEvent(it))
                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // isFromPush must succeed before any view is set, because it fills comment and replyKey.
        if (!isFromPush(intent)) {
            Toast.makeText(mContext, R.string.report_push_error, Toast.LENGTH_LONG).show()
            finish()

            return
        }

        setContentView(R.layout.activity_comment_detail)
        EventBus.getDefault().register(this)

        Analytics.logEvent("action_comment_replies_enter")

        findViewById<LinearLayout>(R.id.header_left_button).show()
        findViewById<LinearLayout>(R.id.header_left_button).setOnClickListener { finishActivity() }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Nothing is built when no comment was resolved, so adapter stays uninitialised in that
        // case.
        val comment = comment ?: return
        adapter = CommentAdapter(comment, replyListener)
        val recyclerReplies = findViewById<RecyclerView>(R.id.replies_recycler)
        recyclerReplies.adapter = adapter
        recyclerReplies.layoutManager = LinearLayoutManager(mContext)
        recyclerReplies.setHasFixedSize(false)
        recyclerReplies.itemAnimator = null

        // Replies are ordered with Comment.sortByTime and then handed to the adapter in one batch.
        val replies = comment.replies
        val sortedReplies = replies.sortedWith(Comment.sortByTime)
        adapter.addReplies(sortedReplies.toTypedArray())

        // The bar starts with its comment, like and share actions switched off and its composer
        // closed.
        val actionBar = CommentBar(this, comment, false, editingListener, true)
        actionBar.setActionActive(CommentBar.ActionType.COMMENT, false)
        actionBar.setActionActive(CommentBar.ActionType.LIKE, false)
        actionBar.setActionActive(CommentBar.ActionType.FACEBOOK, false)
        actionBar.closeComposer()
        this.actionBar = actionBar
        findViewById<LinearLayout>(R.id.replies_actionbar_holder).single(actionBar)

        // Scroll to reply
        findViewById<RecyclerView>(R.id.replies_recycler).post { scrollToReply() }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Runs after the list's queued post and then waits another 320 ms before looking up the reply,
     * so the rows added in onPostCreate are already in the adapter. An index of 0 is skipped
     * because the list already starts at the top.
     */
    private fun scrollToReply() {
        val replyKey = replyKey ?: return

        // Smooth-scrolls to the reply after a short delay
        AppUtils.postDelayed(320) {
            val replyIndex = adapter!!.indexOfKey(replyKey)
            if (replyIndex != 0) findViewById<RecyclerView>(R.id.replies_recycler)
                .smoothScrollToPosition(replyIndex)
        }
    }

    /**
     * Returns true only when "comment_key" is present and storage holds that comment. It also
     * stores the comment and the optional reply key, so it must run before onPostCreate.
     */
    private fun isFromPush(intent: Intent?): Boolean {
        if (intent == null) return false

        val commentKey = intent.getStringExtra("comment_key")
        if (commentKey != null) {
            val comment = appState.storage.queries.getComment(commentKey)
            if (comment != null) {
                this.comment = comment
                this.replyKey = intent.getStringExtra("reply_key")

                return true
            }
        }

		return false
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

    /**
     * Any CommentLikedEvent, whichever comment it concerns, is re-posted as a CommentUpdatedEvent
     * for the shown comment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: CommentLikedEvent) {
        comment?.let {EventBus.getDefault().post(CommentUpdatedEvent(it))}
    }

}
