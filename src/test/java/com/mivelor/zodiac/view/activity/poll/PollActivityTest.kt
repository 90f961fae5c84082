/*
 * Exercises the poll detail screen as a user reaches it, either by tapping a row in the poll tab
 * or from a poll notification, against the test backend. Tests read the first card of the screen's
 * list, its option views, the backend's recorded calls and its stored counts. They cover voting,
 * changing or keeping a vote, an ended poll, likes, and fetching an uncached poll with a retry
 * after a failure. After taps, looper time is advanced so that delayed posts run before views are
 * read.
 */
package com.mivelor.zodiac.view.activity.poll

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.TestSupport
import com.mivelor.zodiac.view.activity.MainActivity
import backend.PollApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.PollOptionView
import unnamed.PollVoteStore

class PollActivityTest : AppTest() {

    /**
     * The screen's list holds the poll card at position 0; row() scrolls to it and waits until it
     * is laid out.
     */
    private fun card(activity: PollActivity): View = PollScreens.row(activity.findViewById(R.id.poll_content_recycler), 0)

    private fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()

    /**
     * Every child of card_options is cast to PollOptionView, so a child of any other type makes
     * the cast throw.
     */
    private fun options(activity: PollActivity): List<PollOptionView> =
        card(activity).findViewById<ViewGroup>(R.id.card_options).let { g -> (0 until g.childCount).map { g.getChildAt(it) as PollOptionView } }

    /**
     * Finds an option by its id, not its position; first() throws if no option has that id.
     */
    private fun option(activity: PollActivity, id: Int): PollOptionView = options(activity).first { it.getOptionId() == id }

    /** The poll's votes on the server: the total, then each option's. */
    private fun serverVotes(key: String): List<Int> {
        val poll = PollApi.poll(TestSupport.backend, key)
        // The card starts at 32 votes, split 19, 3 and 10. A vote for option 2 therefore yields
        // [33, 19, 4, 10], and a vote for option 1 yields [33, 20, 3, 10].
        return listOf(poll.get("vote_count").asInt) + poll.getAsJsonArray("options").map { it.asJsonObject.get("vote").asInt }
    }

    /**
     * Counts exact method-and-path matches among the backend's recorded calls, so a repeated
     * request counts as 2.
     */
    private fun calls(call: String) = TestSupport.backend.calls.count { it == call }

    /** PollActivity as a notification for the poll opens it: splash, main screen, then the poll. */
    private fun openFromPush(key: String, beforePoll: () -> Unit = {}): PollActivity {
        val push = Intent().putExtra("enter_from", "PUSH").putExtra("push_topic", "POLL").putExtra("push_target", key)
        // The main screen is built from the splash's intent carrying the push extras, and the
        // intent it starts is read before beforePoll runs. That way a backend stop in beforePoll
        // only affects the poll screen's own loading.
        val main = Robolectric.buildActivity(MainActivity::class.java, PollScreens.splash(push)).setup().get()
        val opened = shadowOf(main).nextStartedActivity
        beforePoll()
        return Robolectric.buildActivity(PollActivity::class.java, opened).setup().get()
    }

    @Test
    fun tapOnPollShowsQuestionAndOptions() {
        val activity = PollScreens.openPoll("poll_12")
        val card = card(activity)
        assertEquals("Your lucky day", text(card, R.id.card_title))
        assertEquals("32 votes", text(card, R.id.card_vote_count))
        assertEquals(listOf("Monday", "Friday", "Sunday"), options(activity).map { text(it, R.id.poll_option_shown_text) })
        // Opening the poll must report exactly one view to the server.
        TestSupport.waitUntil { calls("POST /v1/poll/view_new") == 1 }
    }

    @Test
    fun voteShowsCountsWithTheVoteAndServerCountsRise() {
        val activity = PollScreens.openPoll("poll_12")
        option(activity, 2).performClick()
        PollScreens.advance(400)
        assertEquals("33 votes", text(card(activity), R.id.card_vote_count))
        // After the vote for option 2, the shares are 19/33 = 57.6%, 4/33 = 12.1% and 10/33 =
        // 30.3%.
        assertEquals(listOf("57.6%", "12.1%", "30.3%"), options(activity).map { text(it, R.id.poll_option_number) })
        assertEquals(View.VISIBLE, option(activity, 2).findViewById<View>(R.id.poll_option_check).visibility)
        // The server count is updated in the background, so it is polled instead of read once.
        TestSupport.waitUntil { serverVotes("poll_12") == listOf(33, 19, 4, 10) }
        assertEquals(2, PollVoteStore.getPollVoted()["poll_12"])
    }

    @Test
    fun changingVoteAsksToConfirmAndMovesTheServerVote() {
        val activity = PollScreens.openPoll("poll_12")
        option(activity, 1).performClick()
        PollScreens.advance(400)
        TestSupport.waitUntil { serverVotes("poll_12") == listOf(33, 20, 3, 10) }

        // Tapping another option after voting does not vote at once. It opens the confirm panel,
        // whose action reads change-my-vote.
        option(activity, 3).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.poll_confirm_layout).visibility)
        assertEquals(activity.getString(R.string.button_change_my_vote), text(activity.window.decorView, R.id.poll_confirm_action_text))
        // 240 ms lets the panel settle before its action is tapped; 180 ms after the tap, it must
        // be gone.
        PollScreens.advance(240)
        activity.findViewById<View>(R.id.poll_confirm_action).performClick()
        PollScreens.advance(180)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.poll_confirm_layout).visibility)
        // Moving the vote from option 1 to option 3 keeps the total at 33, with option 1 back at
        // 19 and option 3 up to 11, so option 3 later shows 11/33 = 33.3%.
        TestSupport.waitUntil { serverVotes("poll_12") == listOf(33, 19, 3, 11) }
        assertEquals(3, PollVoteStore.getPollVoted()["poll_12"])
        PollScreens.advance(400)
        assertEquals("33.3%", text(option(activity, 3), R.id.poll_option_number))
    }

    @Test
    fun closingTheConfirmKeepsTheVote() {
        val activity = PollScreens.openPoll("poll_12")
        option(activity, 1).performClick()
        PollScreens.advance(400)
        // Tapping the option already voted for offers cancel instead of change. Closing the panel
        // must keep option 1 at 20 and leave only the one vote call.
        option(activity, 1).performClick()
        assertEquals(activity.getString(R.string.button_cancel_my_vote), text(activity.window.decorView, R.id.poll_confirm_action_text))
        PollScreens.advance(240)
        activity.findViewById<View>(R.id.poll_confirm_close).performClick()
        PollScreens.advance(180)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.poll_confirm_layout).visibility)
        TestSupport.waitUntil { serverVotes("poll_12") == listOf(33, 20, 3, 10) }
        assertEquals(1, calls("POST /v1/poll/vote"))
        assertEquals(1, PollVoteStore.getPollVoted()["poll_12"])
    }

    @Test
    fun votingOnEndedPollOnlyShowsItsToast() {
        // poll_3 has ended: the tap only shows a toast, the count stays at 36, and neither a local
        // vote nor a vote call is made.
        val activity = PollScreens.openPoll("poll_3")
        assertEquals("36 votes", text(card(activity), R.id.card_vote_count))
        option(activity, 1).performClick()
        assertEquals(activity.getString(R.string.text_poll_already_ended), ShadowToast.getTextOfLatestToast())
        assertEquals("36 votes", text(card(activity), R.id.card_vote_count))
        assertFalse(PollVoteStore.getPollVoted().containsKey("poll_3"))
        assertEquals(0, calls("POST /v1/poll/vote"))
    }

    @Test
    fun likingCountsOnce() {
        val (activity, list) = PollScreens.openPollFromList("poll_12")
        val like = activity.findViewById<View>(R.id.bottom_actionbar_like)
        // Two taps in a row must end with one like: the counter and the server both at 10, and a
        // single like call.
        like.performClick()
        like.performClick()
        assertEquals("10", text(activity.window.decorView, R.id.bottom_actionbar_like_counter))
        TestSupport.waitUntil { PollApi.poll(TestSupport.backend, "poll_12").get("like_count").asInt == 10 }
        // The pause gives a second like request time to reach the backend before the calls are
        // counted, so a duplicate is not missed.
        Thread.sleep(200)
        assertEquals(1, calls("POST /v1/poll/like"))
        assertTrue(unnamed.UserPrefs.liked!!.contains("poll_12"))
        // the poll tab's row behind shows the like
        TestSupport.waitUntil { text(PollScreens.row(list, 0), R.id.poll_likes_text) == "10" }
    }

    @Test
    fun pollFromPushWithNothingCachedIsFetched() {
        // Nothing is cached for poll_1, so the screen fetches it with one GET of the entity before
        // showing the loaded layout.
        val activity = openFromPush("poll_1")
        TestSupport.waitUntil { activity.findViewById<View>(R.id.poll_loaded_layout).visibility == View.VISIBLE }
        assertEquals("Morning or night?", text(card(activity), R.id.card_title))
        assertEquals(1, calls("GET /v1/poll/entity"))
    }

    @Test
    fun failedPushFetchShowsRetryThatLoads() {
        // The backend stops only after the main screen has handed over the poll intent, so only
        // the poll's fetch fails.
        val activity = openFromPush("poll_1") { TestSupport.stopBackend() }
        TestSupport.waitUntil { activity.findViewById<View>(R.id.poll_retry_button).visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.text_status_feed_failure), text(activity.window.decorView, R.id.poll_status_text))

        TestSupport.startBackend()
        activity.findViewById<View>(R.id.poll_retry_button).performClick()
        // After the retry tap, 300 ms of looper time runs the screen's posted work before the wait
        // for the loaded layout.
        PollScreens.advance(300)
        TestSupport.waitUntil { activity.findViewById<View>(R.id.poll_loaded_layout).visibility == View.VISIBLE }
        assertEquals("Morning or night?", text(card(activity), R.id.card_title))
    }
}
