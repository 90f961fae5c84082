/*
 * Shows a paged list of posts from session.settings in PollAdapter, whose trailing loader row is
 * driven by ScrollWatcher. Posts that settings already holds are added when the view is built.
 * Otherwise a load is requested, and its page arrives later as a PostListHolder event. Failures
 * come as PositionHolder or non-success StatusHolder events. The fragment is registered on
 * EventBus from onCreate to onDestroy, so handlers can run while no view exists, and they
 * null-check root and postAdapter.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mivelor.zodiac.R
import com.mivelor.zodiac.model.article.Post
import com.mivelor.zodiac.view.activity.HistoryActivity
import com.mivelor.zodiac.view.activity.MainActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ArticleListFragment : BaseScreen() {

    private val scrollWatcher: ScrollWatcher = ScrollWatcher()
    /**
     * Created in onCreateView and null before that, so every handler checks it.
     */
    private var postAdapter: PollAdapter? = null
    private var root: View? = null
    /**
     * When true, the post-list and failure handlers return before touching the adapter.
     */
    private var ignoreEvents = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.layout_fragment_article, container, false)
        root = view

        view.findViewById<View>(R.id.fragment_article_list_history).setOnClickListener { navigateTo(HistoryActivity::class.java) }

        view.findViewById<View>(R.id.rating).visibility = View.GONE

        // The click callback marks the key as viewed in settings and logs three analytics events,
        // plus a fourth when DateGate's check passes.
        postAdapter = PollAdapter(
            activity!! as ZodiacBaseActivity,
            { key: String ->
                session.settings.viewPost(key)
                Analytics.logEvent("action_post_click")
                Analytics.logEvent("action_content_click")
                Analytics.logEvent("action_post_click_from_list")

                if (DateGate.isSeptember2019ReachedSecond()) {
                    Analytics.logEvent("action_tab_use_article")
                }
            },
            { _, _ -> },
            R.string.article_list_empty,
            true,
            true,
            false,
            true
        )

        val list = view.findViewById<RecyclerView>(R.id.fragment_article_list)
        list.adapter = postAdapter
        list.layoutManager = LinearLayoutManager(view.context)
        list.setHasFixedSize(false)
        list.itemAnimator = null

        setupAdapter()
        return view
    }

    /**
     * Clears the adapter and refills it from settings. It only starts a load when the session is
     * initialized and no load is running, so building the view again does not send a duplicate
     * request.
     */
    private fun setupAdapter() {
        val adapter = postAdapter ?: return

        adapter.clearItems()
        adapter.setLoader(scrollWatcher)

        if (session.settings.isLoaded) {
            val postList = mutableListOf<Post>()
            // Keys for which getPost returns null are skipped, so the list can be shorter than
            // postKeys.
            for (key in session.settings.postKeys) {
                session.settings.getPost(key)?.let { post ->
                    postList.add(post)
                }
            }

            addPosts(postList.toTypedArray())
            if (!session.settings.hasMore()) {
                adapter.setLoaderDone()
            }
        } else if (session.initialized && !session.settings.isLoading) {
            session.settings.loadList()
        }

        // Retry path: the loader is shown as busy and a new load starts. An exception from the
        // adapter is ignored so the load still begins.
        scrollWatcher.setFailCallback {
            try {
                adapter.setLoaderBusy()
            } catch (e: Exception) {
                // swallow adapter refresh errors
            }
            if (!session.settings.isLoading) {
                session.settings.loadList()
            }
        }
    }

    /**
     * An empty array or a missing adapter makes this a no-op.
     */
    private fun addPosts(postList: Array<Post>) {
        if (postList.isEmpty() || postAdapter == null) return
        for (post in postList) {
            postAdapter!!.addItem(post, -1, true)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: PostListHolder) {
        if (ignoreEvents) return

        // A page with fewer than 10 posts counts as the last one: 7 posts mark the loader done,
        // while 10 or more leave it idle for the next scroll.
        postAdapter?.let { adapter ->
            if (event.posts.size < 10) {
                adapter.setLoaderDone()
            } else {
                adapter.setLoaderIdle()
            }
        }

        // An item count of 1 means only the loader row is present, so this batch is the first
        // page.
        val firstPage = postAdapter?.itemCount == 1
        addPosts(event.posts)
        // Rows inserted above the loader row keep the loader as the list's anchor, so the first
        // page is shown from its top rather than from its end.
        if (firstPage) root?.findViewById<RecyclerView>(R.id.fragment_article_list)?.scrollToPosition(0)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: PositionHolder) {
        if (ignoreEvents) return
        postAdapter?.setLoaderFail()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MainPageHolder) {
        if (event.page == MainActivity.Tab.ARTICLE) {
            root?.let { view ->
                view.findViewById<RecyclerView>(R.id.fragment_article_list)?.scrollToPosition(0)
            }
        }
    }

    /**
     * A negative index means the key is not listed, and nothing is redrawn. Adapter exceptions are
     * logged, not thrown.
     */
    private fun refreshPost(key: String) {
        val adapter = postAdapter ?: return
        try {
            val index = adapter.indexOfPost(key)
            if (index >= 0) {
                adapter.notifyItemChanged(index)
            }
        } catch (e: Exception) {
            Analytics.logException(e)
        }
    }

    /**
     * This and the deletion handler only redraw the matching row; neither one removes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ApiKeyHolder) {
        refreshPost(event.key)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: PollDeletedEvent) {
        refreshPost(event.key)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: StatusHolder) {
        // Success starts a load unless one is already running. Every other status puts the loader
        // into its failed state.
        when (event.status) {
            ApiResponses.ErrorCode.SUCC -> {
                if (!session.settings.isLoading) {
                    session.settings.loadList()
                }
            }

            else -> {
                postAdapter?.setLoaderFail()
            }
        }
    }

}
