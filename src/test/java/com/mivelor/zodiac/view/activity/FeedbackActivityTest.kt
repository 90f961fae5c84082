/*
 * Robolectric tests of the feedback thread screen against the test backend's stored threads for
 * device-1 and device-2. Each test picks the device and opens the screen, mostly from the personal
 * tab. It then checks the bubbles and badges on screen and the server's copy through FeedbackApi.
 * The list starts with two hint rows, so its item count is the thread's size plus two.
 */
package com.mivelor.zodiac.view.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.FeedbackApi
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.TestSupport
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import org.robolectric.shadows.ShadowToast
import unnamed.PersonalFragmentTest.Companion.device
import unnamed.PersonalFragmentTest.Companion.open
import unnamed.PersonalFragmentTest.Companion.personalTab
import unnamed.PersonalFragmentTest.Companion.startMain
import unnamed.PersonalFragmentTest.Companion.tabBadge
import unnamed.PersonalFragmentTest.Companion.text

class FeedbackActivityTest : AppTest() {

    /**
     * These are set by openFeedback, so tests can check the personal tab's badges while the thread
     * screen is open.
     */
    private lateinit var main: MainActivity
    private lateinit var page: View

    private fun openFeedback(): FeedbackActivity {
        main = startMain()
        page = personalTab(main)
        return open(main, page.findViewById(R.id.txt_feedback), FeedbackActivity::class.java)
    }

    /** The texts of the thread's bubbles, top to bottom. */
    private fun thread(feedback: FeedbackActivity): List<String> {
        val list = feedback.findViewById<RecyclerView>(R.id.feedback_recycler)
        // The list is sized 20000 pixels tall and laid out so every row gets bound. Rows past the
        // normal height would have no view holder, and the !! below would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.top + 20000)
        return (0 until list.adapter!!.itemCount).map { position ->
            val row = list.findViewHolderForAdapterPosition(position)!!.itemView
            // Each row holds a user bubble and a reply bubble with exactly one shown; single()
            // fails otherwise.
            listOf(R.id.feedback_user_content, R.id.feedback_reply_content)
                .map { row.findViewById<TextView>(it) }.single { it.isShown }.text.toString()
        }
    }

    /** Opens the composer of the bottom bar, types and sends. */
    private fun send(feedback: FeedbackActivity, content: String) {
        // Tapping the edit area first opens the input row.
        feedback.findViewById<View>(R.id.comment_bar_edit_function_area).performClick()
        feedback.findViewById<EditText>(R.id.bottom_actionbar_comment_input).setText(content)
        feedback.findViewById<View>(R.id.bottom_actionbar_submit).performClick()
        // This moves the main looper's clock 300 ms on, so work the submit posts with a delay gets
        // to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    @Test
    fun openingShowsTheHintsAndTheThreadAndReadsTheAnswer() {
        device("device-2")
        val feedback = openFeedback()
        // Six items are the two hints plus a thread of four.
        TestSupport.waitUntil { feedback.findViewById<RecyclerView>(R.id.feedback_recycler).adapter!!.itemCount == 6 }
        // The unread answer raises the personal page's badge.
        assertTrue(page.findViewById<View>(R.id.container_badge).isShown)
        val texts = thread(feedback)
        assertEquals(listOf(feedback.getString(R.string.feedback_hint_1), feedback.getString(R.string.feedback_hint_2),
            "Could the daily horoscope come a little earlier in the morning?"), texts.take(3))
        assertEquals("Good question, we are looking into it.", texts.last())

        // the unread answer is marked read a second later, and its badge goes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // This waits until the server holds every entry of device-2 as read before the badge is
        // checked.
        TestSupport.waitUntil { FeedbackApi.of(TestSupport.backend).thread("device-2").all { it.asJsonObject["read"].asBoolean } }
        assertFalse(page.findViewById<View>(R.id.container_badge).isShown)
    }

    @Test
    fun sentTextJoinsTheThreadAndTheServerKeepsIt() {
        device("device-1")
        val feedback = openFeedback()
        // Two items are the hints alone, so device-1 has no thread yet.
        TestSupport.waitUntil { feedback.findViewById<RecyclerView>(R.id.feedback_recycler).adapter!!.itemCount == 2 }
        // The text is padded with spaces; the thread and the server both get it trimmed.
        send(feedback, "  Please add a dark theme.  ")
        TestSupport.waitUntil { feedback.findViewById<RecyclerView>(R.id.feedback_recycler).adapter!!.itemCount == 3 }
        assertEquals("Please add a dark theme.", thread(feedback).last())
        // single() also checks that exactly one entry was stored, marked as from the user and
        // carrying the user's sign.
        val kept = FeedbackApi.of(TestSupport.backend).thread("device-1").single().asJsonObject
        assertEquals("Please add a dark theme.", kept["content"].asString)
        assertEquals("USER", kept["source"].asString)
        assertEquals("LEO", kept["user"].asJsonObject["zodiac"].asString)
    }

    @Test
    fun blankTextIsNotSent() {
        device("device-1")
        val feedback = openFeedback()
        send(feedback, "   ")
        assertEquals(feedback.getString(R.string.empty_feedback_error), ShadowToast.getTextOfLatestToast())
        // backend.calls records the requested paths; none went to the send endpoint.
        assertFalse(TestSupport.backend.calls.any { it.endsWith("/feedback/new") })
        // The input stays open for another try.
        assertTrue(feedback.findViewById<EditText>(R.id.bottom_actionbar_comment_input).isShown)
    }

    @Test
    fun answerStoredOnTheServerShowsOnTheNextOpenAndRaisesTheBadge() {
        device("device-2")
        // The answer is on the server before the app starts, so it can arrive only through the
        // loading at start.
        FeedbackApi.of(TestSupport.backend).answer("device-2", "A dark theme is on its way.")
        main = startMain()
        TestSupport.waitUntil { tabBadge(main, 4).visibility == View.VISIBLE }
        page = personalTab(main)
        // the tab's dot may come from the unread messages before the feedback count arrives
        TestSupport.waitUntil { text(page, R.id.txt_personal_count) == "2" }
        val feedback = open(main, page.findViewById(R.id.txt_feedback), FeedbackActivity::class.java)
        assertEquals("A dark theme is on its way.", thread(feedback).last())
    }

    @Test
    fun withoutTheServerTheThreadAndTheSendingToastAndTheTextStays() {
        device("device-2")
        // The backend is stopped before the screen opens, so both the thread load and the send
        // fail.
        TestSupport.stopBackend()
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == feedback.getString(R.string.feedback_load_failed) }
        send(feedback, "Is anyone there?")
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == feedback.getString(R.string.commit_error) }
        // The unsent text stays in the input rather than being cleared.
        assertEquals("Is anyone there?", feedback.findViewById<EditText>(R.id.bottom_actionbar_comment_input).text.toString())
        // Only the two hint rows remain: nothing was loaded, and the failed message was not added.
        assertEquals(2, feedback.findViewById<RecyclerView>(R.id.feedback_recycler).adapter!!.itemCount)
    }
}
