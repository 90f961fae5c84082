package unnamed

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
    private var rootView3: View? = null
    private val pendingAction = ScrollWatcher()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate but unregistered in onPause, so after the first pause no further
        // events reach this fragment.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.screen_polls, container, false)
        rootView3 = rootView

        val activity = activity!! as ZodiacBaseActivity
        pollAdapter = PollAdapter(activity, PollClickTracker, null, R.string.alert_polling, false, true, false, true)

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
        adapter.clear()
        adapter.setScrollWatcher(pendingAction)

        if (session.polls.pollList.hasPolls()) {
            // Keys with no poll behind them are dropped by mapNotNull rather than failing the
            // whole load.
            val polls = session.polls.pollList.keys().mapNotNull { key ->
                session.polls.pollList.getPoll(key)
            }.toTypedArray()
            addPolls(polls)
            // The end-of-list marker is shown when the list is not complete, so the condition
            // reads inverted against the name isComplete.
            if (!session.polls.pollList.isComplete) {
                adapter.showEndOfList()
            }
        } else if (session.isReady() && !session.polls.loader.hasFinished()) {
            session.polls.loader.load()
        }

        // Set on every load; a failed fetch clears the shown items and retries only while the
        // loader has not finished.
        pendingAction.setFailCallback {
            try {
                // Exceptions from resetting the adapter are swallowed so the retry below still
                // runs.
                adapter.resetItems()
            } catch (ignore: Exception) {
            }
            if (!session.polls.loader.hasFinished()) {
                session.polls.loader.load()
            }
        }
    }

    private fun addPolls(polls: Array<Poll>) {
        val adapter = pollAdapter
        if (polls.isNotEmpty() && adapter != null) {
            polls.forEach {
                // Each poll is inserted at position 0, so the last element of the array ends up
                // first in the list; the array order is shown reversed.
                adapter.insertPoll(it, 0, false)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: PollListHolder) {
        // A page of fewer than 10 polls is taken as the last page, so the end marker is shown; 10
        // or more keeps paging open.
        if (event.polls.size < 10) {
            pollAdapter?.showEndOfList()
        } else {
            pollAdapter?.hideEndOfList()
        }
        addPolls(event.polls)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ChipCache) {
        pollAdapter?.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MainPageHolder) {
        if (event.page == MainActivity.Tab.POLL) {
            // Uses the stored root because events can arrive outside onCreateView; it stays null
            // before the first view is created.
            rootView3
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
                adapter.removeAt(index)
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
        removePollById(event.pollId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: StatusHolder) {
        // Success triggers a poll load if one is still pending; any other status only redraws the
        // current items.
        when (event.status) {
            ApiResponses.ErrorCode.SUCC -> {
                if (!session.polls.loader.hasFinished()) {
                    session.polls.loader.load()
                }
            }
            else -> pollAdapter?.refresh()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
