/*
 * Shows one loaded post as a scrolling feed whose first three rows are the post, a header row and
 * the comment loader, with comment rows added after them. Before the post arrives,
 * showLoadingState and onPostKeyLoaded switch the status layout between a loading view and a
 * failed view, and the failed view's retry button calls loadPost again. onPostReady builds the
 * rows, starts the loader and attaches the comment bar and the scroll listener. Four listener
 * objects route callbacks from the loader, feed rows, comment bar and font picker back into the
 * adapter, and many of those adapter updates are posted to the recycler. The scrolledToTop flag
 * lets the done event fire at most once until onNewIntent clears it.
 */
package com.mivelor.zodiac.view.activity.article

import com.mivelor.zodiac.R
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivelor.zodiac.model.Comment
import com.mivelor.zodiac.model.article.Post
import com.mivelor.zodiac.view.activity.comment.CommentDetailActivity
import kotlinx.android.synthetic.main.activity_article.*
import org.greenrobot.eventbus.ThreadMode
import unnamed.Analytics
import unnamed.AppUtils
import unnamed.PostActivity
import unnamed.CommentBar
import unnamed.CommentUpdatedEvent
import unnamed.CommentLoader
import unnamed.CommentBarListener
import unnamed.FeedAdapter
import unnamed.FeedListener
import unnamed.FontSize
import unnamed.FontSizeView
import unnamed.ProgressItem
import org.greenrobot.eventbus.Subscribe
import unnamed.single

/**
 * Every position check and slideRecycler casts the recycler's layout manager to
 * LinearLayoutManager, so it must stay the linear one set in onCreate.
 */
class ArticleActivity : PostActivity() {

    /**
     * adapter, loader and font are assigned in onCreate, and reading them before that throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var adapter: FeedAdapter
    protected lateinit var loader: CommentLoader
    protected lateinit var font: FontSizeView

    /**
     * Stays null until onPostReady builds the bar, so each use goes through a safe call and does
     * nothing before the post is shown; getOverlayController returns this same value.
     */
    protected var actionBar: CommentBar? = null
        private set

    /**
     * Once set, the scroll listener returns at once, so the done event and markDone run a single
     * time; onNewIntent resets it.
     */
    private var scrolledToTop = false

    /**
     * Header row item. Its loading field starts false and becomes true once, set by the first
     * comment page or by the first top-level comment posted while the loader is EMPTY.
     */
    protected val headerState = ProgressItem(false)

    protected val isScrolledToTop: Boolean
        get() = scrolledToTop

    protected fun setScrolledToTop(r: Boolean) {
        this.scrolledToTop = r
    }

    private val loaderListener = object : CommentLoader.Listener {
        override fun onStateChanged() {
            // The refresh is posted to the recycler rather than done directly, so the adapter is not
            // changed while the list may be in a layout or scroll pass.
            article_content_recycler.post {
                adapter.refreshItem(loader)
            }
        }

        override fun onCommentsLoaded(comments: Array<Comment>) {
            adapter.insertComments(comments)
            // headerState.loading doubles as a "header already refreshed" flag, so the header row is
            // refreshed only once even when several comment pages arrive.
            if (!headerState.loading) {
                headerState.loading = true
                article_content_recycler.post {
                    adapter.refreshItem(headerState)
                }
            }
        }
    }

    private val commentListener = object : FeedListener {
        override fun onPollVote(message: String, callback: () -> Unit) {
            super.onPollVote(message, callback)
        }

        override fun onCommentClick(comment: Comment) {
            actionBar?.postComment(comment)
        }

        override fun onReplyClick(comment: Comment, reply: Comment?) {
            // Keys go to CommentDetailActivity in a Bundle. reply_key is present only when a reply
            // was tapped, and that reply is marked fresh before navigating.
            val intent = Bundle()
            intent.putString("comment_key", comment.key)
            reply?.let { aha ->
                aha.fresh = true
                intent.putString("reply_key", aha.key)
            }
            navigateWithParams(CommentDetailActivity::class.java, intent)
        }

        override fun onRetry() {
            // Both steps run in one posted block, so the old comment rows are removed before
            // refresh is called, and neither runs during the current layout pass.
            article_content_recycler.post {
                adapter.removeComments()
                loader.refresh()
            }
        }

        override fun onEndCardSubscribe() {
            // The end card also fetches after a failure, while onLoadMore below fetches only from
            // IDLE, so a failed page can be retried from the end card but not through onLoadMore.
            if (loader.state == CommentLoader.State.FAIL || loader.state == CommentLoader.State.IDLE) {
                loader.fetchComments()
            }
        }

        override fun onEndCardDismiss() {
            actionBar?.postComment()
        }

        override fun onLoadMore() {
            if (loader.state == CommentLoader.State.IDLE) {
                loader.fetchComments()
            }
        }

        override fun onArticleClick() {
            actionBar?.share()
        }
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dX: Int, dY: Int) {
            super.onScrolled(recyclerView, dX, dY)
            if (isScrolledToTop) return
            post?.let { post ->
                post.key?.let { key ->
                    if (isAtTop() && isNearTop() && dY > 0) {
                        setScrolledToTop(true)
                        val bundle = Bundle()
                        bundle.putString("key", key)
                        Analytics.logEvent("action_post_done", bundle)
                        appState.settings.markDone(key)
                    }
                }
            }
        }
    }

    private val editingListener = object : CommentBarListener {
        override fun onExpandChanged(editing: Boolean) =
            super.onExpandChanged(editing)

        // While composing, a mask fades in over the content from alpha 0 to 1. Tapping the mask
        // asks the bar to close the composer.
        override fun onComposeChanged(active: Boolean) {
            val mask = article_editing_mask
            if (active) {
                mask.alpha = 0f
                mask.show()
                mask.animate().alpha(1f).start()
                mask.setOnClickListener {
                    actionBar?.closeComposer()
                }
            } else {
                mask.hide()
            }
        }

        // Jumps the list to a row, then slides it 150 px back into place over 150 ms. With show
        // true it lands on position 1 (the header row) and rises from y = 150; otherwise it lands
        // on position 0 (the post) and drops from y = -150. Any exception is logged, not thrown.
        private fun slideRecycler(show: Boolean) {
            try {
                val recycler = article_content_recycler
                val llm = recycler.layoutManager as LinearLayoutManager
                if (show) {
                    llm.scrollToPositionWithOffset(1, 0)
                    recycler.setY(150f)
                    recycler.animate().yBy(-150f).setDuration(150).start()
                } else {
                    llm.scrollToPositionWithOffset(0, 0)
                    recycler.setY(-150f)
                    recycler.animate().yBy(150f).setDuration(150).start()
                }
            } catch (e: Exception) {
                Analytics.logException(e)
            }
        }

        override fun onCommentSent(content: Any) {
            // Only Comment payloads are handled; any other content is ignored.
            if (content !is Comment) return
            // A comment without a parent becomes a new row. A reply only redraws its parent's row,
            // and an index of -1 means the parent is not in the adapter.
            if (content.parent == null) {
                adapter.insertComment(content)
                slideRecycler(true)

                // A first top-level comment on an article with no comments moves the loader from
                // EMPTY to END and refreshes the header row, the same way a successful load does.
                if (loader.state == CommentLoader.State.EMPTY) {
                    loader.state = CommentLoader.State.END
                    headerState.loading = true
                    article_content_recycler.post {
                        adapter.refreshItem(headerState)
                    }
                }
            } else {
                adapter.indexOfComment(content.parent).let { index ->
                    if (index > -1) {
                        adapter.notifyItemChanged(index)
                    }
                }
            }
        }

        override fun onCommentClick() {
            // Slides to the header row only when the list is at the top but not also at the
            // bottom. Example: a short feed whose rows all fit on screen is at both ends, so it
            // slides to the post row.
            slideRecycler(!isAtBottom() && isAtTop())
        }
    }

    private val fontListener = object : FontSizeView.FontSizeListener {
        override fun onSizeSelected(size: FontSize) {
            // Rebinds every row after a size is picked, posted like the other refreshes.
            article_content_recycler.post {
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * True while row 0, the post, is at least partly on screen.
     */
    protected fun isAtTop(): Boolean {
        val llm = article_content_recycler.layoutManager as LinearLayoutManager
        val firstVisibleItemPosition = llm.findFirstVisibleItemPosition()
        return firstVisibleItemPosition == 0
    }

    /**
     * True when row 1, the header row, is the first fully visible row, which means the post row is
     * partly scrolled off.
     */
    protected fun isNearTop(): Boolean {
        val llm = article_content_recycler.layoutManager as LinearLayoutManager
        val firstCompletelyVisibleItemPosition = llm.findFirstCompletelyVisibleItemPosition()
        return firstCompletelyVisibleItemPosition == 1
    }

    /**
     * True when the last row is at least partly visible. An empty adapter gives -1 on both sides,
     * since findLastVisibleItemPosition returns NO_POSITION (-1), so it also counts as at the
     * bottom.
     */
    protected fun isAtBottom(): Boolean {
        val llm = article_content_recycler.layoutManager as LinearLayoutManager
        val lastVisibleItemPosition = llm.findLastVisibleItemPosition()
        return lastVisibleItemPosition == adapter.itemCount - 1
    }

    // Overrides
    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)

        setContentView(R.layout.activity_article)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = AppUtils.getColor(R.color.status_bar_dark)

        header_title.let { title ->
            title.text = getString(R.string.title_article)
        }

        adapter = FeedAdapter(commentListener)
        loader = CommentLoader(loaderListener)
        font = FontSizeView(article_font_setter, fontListener)

        article_content_recycler.let { rcv ->
            rcv.adapter = adapter
            rcv.layoutManager = LinearLayoutManager(this)
            rcv.setHasFixedSize(false)
            // With no item animator, the frequent refreshItem and notifyItemChanged calls redraw
            // rows in place without change animations.
            rcv.itemAnimator = null
        }

        // The font button stays invisible until onPostReady shows it. Opening the font picker
        // first closes any open composer.
        header_font_button.invisible()
        header_font_button.setOnClickListener {
            actionBar?.let { bar ->
                if (bar.isEditing()) {
                    bar.closeComposer()
                }
            }
            font.show()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let { newIntent ->

            article_content_recycler.scrollTo(0, 0)
            scrolledToTop = false
        }
    }

    override fun getOverlayController(): CommentBar? = actionBar

    override fun onPostReady(post: Post) {
        super.onPostReady(post)

        hideAll(
            article_status_layout,
            article_loading_image,
            article_failure_image
        )

        showAll(
            header_font_button,
            article_loaded_layout
        )

        // This order fixes positions 0, 1 and 2 as post, header and loader, which isAtTop,
        // isNearTop and slideRecycler depend on.
        adapter.addItem(post)
        adapter.addItem(headerState)
        adapter.addItem(loader)
        // Loading starts only after the loader's own row is in the adapter, so its state callbacks
        // refresh a row that exists.
        loader.load(post)

        // Comment bar events for this post go to editingListener.
        actionBar = CommentBar(this, post, false, editingListener, true)
        article_actionbar_holder.single(actionBar)

        // Scroll tracking starts only once the post rows exist.
        article_content_recycler.addOnScrollListener(scrollListener)

        header_debug_button.hide()
    }

    /**
     * Besides the initial load, the retry button calls this before reloading.
     */
    override fun showLoadingState() {
        hideAll(
            article_loaded_layout,
            article_failure_image
        )

        makeInvisibleAll(
            article_retry_button
        )

        showAll(
            article_status_layout,
            article_loading_image
        )

        article_status_text.text = getString(R.string.text_post_loading)
    }

    override fun onPostKeyLoaded(key: String) {
        hideAll(
            article_loaded_layout,
            article_loading_image
        )

        showAll(
            article_status_layout,
            article_failure_image,
            article_retry_button
        )

        article_status_text.text = getString(R.string.text_post_failed)
        // Retry shows the loading view at once, then calls loadPost with the same key after 300
        // ms.
        article_retry_button.setOnClickListener {
            showLoadingState()
            AppUtils.postDelayed(300L) {
                loadPost(key)
            }
        }
    }

    /**
     * EventBus delivers this on the main thread. It redraws the updated comment's row if that
     * comment is listed, and any failure, such as an event arriving before onCreate sets the
     * adapter, is logged rather than thrown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: CommentUpdatedEvent) {
        try {
            adapter.indexOfComment(event.comment).let { index ->
                if (index > -1) {
                    adapter.notifyItemChanged(index)
                }
            }
        } catch (e: Exception) {
            Analytics.logException(e)
        }
    }
}
