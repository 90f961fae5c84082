package unnamed

import com.mivelor.zodiac.R

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivelor.zodiac.model.poll.Poll
import com.mivelor.zodiac.view.activity.MainActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PollsFragment : BaseScreen() {

    private var pollAdapter: PollAdapter? = null
    private var pageView: View? = null
    private val pendingAction = ScrollWatcher()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate and unregistered in onDestroy, so events keep reaching the tab
        // while another tab is shown.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.screen_polls, container, false)
        pageView = rootView

        val activity = activity!! as ZodiacBaseActivity
        pollAdapter = PollAdapter(activity, PollClickTracker, NoOpSelectHandler.INSTANCE, R.string.alert_polling, false, true, false, true)

        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView_polls)
        recyclerView.adapter = pollAdapter
        recyclerView.layoutManager = LinearLayoutManager(rootView.context)
        recyclerView.setHasFixedSize(false)
        recyclerView.itemAnimator = null

        loadPolls()
        return rootView
    }

    private fun loadPolls() {
        val adapter = pollAdapter ?: return
        adapter.clearItems()
        adapter.setLoader(pendingAction)

        if (session.preferences.queryApi.pollKeys.isNotEmpty()) {
            // Keys with no poll behind them are dropped by mapNotNull rather than failing the
            // whole load.
            val polls = session.preferences.queryApi.pollKeys.mapNotNull { key ->
                session.preferences.queryApi.getPoll(key)
            }.toTypedArray()
            addPolls(polls)
            // The end-of-list marker is shown once the server has no more polls.
            if (!session.preferences.queryApi.hasMore()) {
                adapter.setLoaderDone()
            }
        } else if (session.initialized && !session.preferences.listLoader.isLoading) {
            session.preferences.listLoader.loadList()
        }

        // Set on every load; a retry tap or a scroll near the end shows the loader row busy and
        // asks for the next page unless a request is already running.
        pendingAction.setFailCallback {
            try {
                // Exceptions from updating the adapter are swallowed so the load below still
                // runs.
                adapter.setLoaderBusy()
            } catch (ignore: Exception) {
            }
            if (!session.preferences.listLoader.isLoading) {
                session.preferences.listLoader.loadList()
            }
        }
    }

    private fun addPolls(polls: Array<Poll>) {
        val adapter = pollAdapter
        if (polls.isNotEmpty() && adapter != null) {
            // The list keeps its loader row in place while rows go in above it, so after the first
            // page it is scrolled back to the top, to the newest poll.
            val firstPage = adapter.itemCount == 1
            polls.forEach {
                // Each poll goes after the ones already listed, before the loader row, so the
                // list keeps the server's order (newest first).
                adapter.addItem(it, -1, true)
            }
            if (firstPage) pageView?.findViewById<RecyclerView>(R.id.recyclerView_polls)?.scrollToPosition(0)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: PollListHolder) {
        // A page of fewer than 10 polls is taken as the last page, so the end marker is shown; 10
        // or more keeps paging open.
        if (event.polls.size < 10) {
            pollAdapter?.setLoaderDone()
        } else {
            pollAdapter?.setLoaderIdle()
        }
        addPolls(event.polls)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ChipCache) {
        pollAdapter?.setLoaderFail()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MainPageHolder) {
        if (event.page == MainActivity.Tab.POLL) {
            // Uses the stored root because events can arrive outside onCreateView; it stays null
            // before the first view is created.
            pageView
                ?.findViewById<RecyclerView>(R.id.recyclerView_polls)
                ?.scrollToPosition(0)
        }
    }

    private fun removePollById(pollId: String?) {
        val adapter = pollAdapter ?: return
        try {
            // A negative index means the poll is not in the list, which is ignored; adapter
            // exceptions are logged, not thrown.
            val index = adapter.indexOfPoll(pollId)
            if (index >= 0) {
                adapter.notifyItemChanged(index)
            }
        } catch (exception: Exception) {
            Analytics.logException(exception)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: AccessKeyHolder) {
        removePollById(event.key)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: PollDeletedEvent) {
        removePollById(event.key)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: StatusHolder) {
        // Success triggers a poll load if one is still pending; any other status only redraws the
        // current items.
        when (event.status) {
            ApiResponses.ErrorCode.SUCC -> {
                if (!session.preferences.listLoader.isLoading) {
                    session.preferences.listLoader.loadList()
                }
            }
            else -> pollAdapter?.setLoaderFail()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
