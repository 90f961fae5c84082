/*
 * Robolectric tests of the poll page's comment bar: posting, a fast double tap on send, rejecting
 * blank text, the first-comment hint dialog, replies and likes, including a like that fails. Each
 * test opens poll_12 from the poll list through PollScreens and waits until the poll is loaded in
 * storage and its adapter holds more than 10 items. It then drives views by id and checks three
 * things: the screen, the app's storage or preferences, and the test backend's recorded calls or
 * stored comments. Tests that need the composer to open at once first set the comment-hint flag.
 */
package unnamed

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.CommentApi
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.TestSupport
import com.mivelor.zodiac.ZodiacApp
import com.mivelor.zodiac.view.activity.poll.PollActivity
import com.mivelor.zodiac.view.activity.poll.PollScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class CommentBarTest : AppTest() {

    /**
     * Calling .text on a missing view throws a NullPointerException, so a wrong id fails the test
     * here.
     */
    private fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()

    /**
     * Counts exact matches rather than checking containment, so a duplicated request shows up as
     * 2.
     */
    private fun calls(call: String) = TestSupport.backend.calls.count { it == call }

    /** poll_12's page with its first comments listed. */
    private fun openPoll(): PollActivity = openPollFromList().first

    /**
     * Also returns the list the poll was opened from, so a test can check that list's row after
     * the page changes the count.
     */
    private fun openPollFromList(): Pair<PollActivity, RecyclerView> {
        val (activity, list) = PollScreens.openPollFromList("poll_12")
        // Both conditions are needed: storage must know the poll, and the adapter must already
        // hold the comment rows before commentRow looks one up.
        TestSupport.waitUntil { ZodiacApp.api.storage.queries.isLoaded("poll_12") && activity.findViewById<RecyclerView>(R.id.poll_content_recycler).adapter!!.itemCount > 10 }
        return activity to list
    }

    /** The row of the comment in the poll's page. */
    private fun commentRow(activity: PollActivity, key: String): View {
        // The key is resolved to the stored comment, which throws if the comment is not in
        // storage. Its adapter index then picks the row view.
        val list = activity.findViewById<RecyclerView>(R.id.poll_content_recycler)
        val comment = ZodiacApp.api.storage.queries.getComment(key)!!
        return PollScreens.row(list, (list.adapter as FeedAdapter).indexOfComment(comment))
    }

    /** Types the text in the open composer and taps send; the request goes after the 200 ms fade. */
    private fun send(activity: PollActivity, content: String) {
        activity.findViewById<EditText>(R.id.bottom_actionbar_comment_input).setText(content)
        activity.findViewById<View>(R.id.bottom_actionbar_submit).performClick()
        PollScreens.advance(200)
    }

    @Test
    fun postedCommentIsSentAndListedWithCountRaised() {
        AppPrefs.instance.setSawCommentHint(true)
        val (activity, list) = openPollFromList()
        // poll_12 starts with 18 comments in the backend's data, so one post should raise the
        // count to 19.
        assertEquals("18", text(activity.window.decorView, R.id.bottom_actionbar_comment_counter))
        // This tap opens the composer directly only because the hint flag was set above.
        activity.findViewById<View>(R.id.comment_bar_edit_function_area).performClick()
        send(activity, "Friday, always Friday.")
        // The test waits for the backend's count and for the bar to leave edit mode, so storage
        // and the counter are read only after the post has finished.
        TestSupport.waitUntil { CommentApi.count(TestSupport.backend, "poll_12") == 19 && !(activity.actionBar()!!.isEditing()) }

        val key = ZodiacApp.api.storage.queries.getCommentKeys("poll_12")[0]
        assertEquals("Friday, always Friday.", text(commentRow(activity, key), R.id.tvContent))
        assertEquals("19", text(activity.window.decorView, R.id.bottom_actionbar_comment_counter))
        // The cached poll in preferences must also carry the new count, not only the visible
        // counter.
        assertEquals(19, ZodiacApp.api.preferences.queryApi.getPoll("poll_12")!!.comment_count)
        // the poll tab's row behind shows the new count
        TestSupport.waitUntil { text(PollScreens.row(list, 0), R.id.poll_comment_text) == "19" }
        assertEquals("Friday, always Friday.", CommentApi.comment(TestSupport.backend, "poll_12", key).get("content").asString)
    }

    @Test
    fun sendTappedTwiceQuicklyPostsOnce() {
        AppPrefs.instance.setSawCommentHint(true)
        val activity = openPoll()
        activity.findViewById<View>(R.id.comment_bar_edit_function_area).performClick()
        activity.findViewById<EditText>(R.id.bottom_actionbar_comment_input).setText("Twice?")
        val submit = activity.findViewById<View>(R.id.bottom_actionbar_submit)
        // The first tap goes straight to the click listener.
        submit.performClick()
        // the second tap comes while the button fades out
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Raw down and up events at (1, 1) go through the view's touch handling, as a real
            // finger would, while the button is fading. A second post would make calls(...) return
            // 2.
            submit.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        }
        PollScreens.advance(200)
        TestSupport.waitUntil { !(activity.actionBar()!!.isEditing()) }
        // Real time passes after editing ends so that a late second request would already be
        // recorded before counting.
        Thread.sleep(200)
        assertEquals(1, calls("POST /v1/comment/new/poll_12"))
    }

    @Test
    fun emptyCommentIsNotSent() {
        AppPrefs.instance.setSawCommentHint(true)
        val activity = openPoll()
        activity.findViewById<View>(R.id.comment_bar_edit_function_area).performClick()
        // Text made only of spaces must be treated as empty.
        send(activity, "   ")
        assertEquals(activity.getString(R.string.empty_comment_error), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.actionBar()!!.isEditing())
        Thread.sleep(200)
        assertEquals(0, calls("POST /v1/comment/new/poll_12"))
    }

    @Test
    fun firstCommentOfSignedOutUserShowsHintThenContinueOpensComposer() {
        val activity = openPoll()
        activity.findViewById<View>(R.id.comment_bar_edit_function_area).performClick()
        // Without the hint flag, the tap shows the hint dialog instead of opening the composer.
        assertTrue(!activity.actionBar()!!.isEditing())
        val dialog = ShadowDialog.getLatestDialog()
        val buttons = mutableListOf<TextView>()
        // Walks the dialog's whole view tree and gathers every TextView, buttons included, because
        // the continue control is found only by its text.
        fun collect(v: View) {
            if (v is TextView) buttons.add(v)
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(dialog.window!!.decorView)
        // first throws if no view carries the continue text.
        buttons.first { it.text.toString() == activity.getString(R.string.continue_comment) }.performClick()
        PollScreens.advance(300)
        assertTrue(activity.actionBar()!!.isEditing())
        // Continuing from the hint also saves the flag, so later taps go straight to the composer.
        assertTrue(AppPrefs.instance.hasSawCommentHint())
    }

    @Test
    fun replyIsShownUnderItsParent() {
        AppPrefs.instance.setSawCommentHint(true)
        val activity = openPoll()
        // Tapping a comment row makes it the reply target, and the header names its author.
        commentRow(activity, "poll_12_c5").performClick()
        assertEquals(activity.getString(R.string.reply_to, "Jon"), text(activity.window.decorView, R.id.bottom_actionbar_edit_header))
        send(activity, "Same here!")
        TestSupport.waitUntil { CommentApi.comment(TestSupport.backend, "poll_12", "poll_12_c5").getAsJsonArray("replies").size() == 1 }
        TestSupport.waitUntil { commentRow(activity, "poll_12_c5").findViewById<View>(R.id.flReplyWrapper).visibility == View.VISIBLE }
        // The reply row reads as the display name, " : ", then the reply text.
        assertEquals(ImageLoader.getDisplayName() + " : Same here!", text(commentRow(activity, "poll_12_c5"), R.id.tvReplyRow1))
    }

    @Test
    fun likingCommentCountsOnce() {
        val activity = openPoll()
        val like = commentRow(activity, "poll_12_c5").findViewById<View>(R.id.llLike)
        // Two taps must count as one like: poll_12_c5 starts at 7 likes and should end at 8.
        like.performClick()
        like.performClick()
        assertEquals("8", text(commentRow(activity, "poll_12_c5"), R.id.tvLikeCount))
        TestSupport.waitUntil { CommentApi.comment(TestSupport.backend, "poll_12", "poll_12_c5").get("like_count").asInt == 8 }
        Thread.sleep(200)
        assertEquals(1, calls("POST /v1/comment/like"))
        assertTrue(UserPrefs.liked!!.contains("poll_12_c5"))
    }

    @Test
    fun failedLikeIsTakenBack() {
        val activity = openPoll()
        // The backend is stopped before the tap, so the like request fails.
        TestSupport.stopBackend()
        commentRow(activity, "poll_12_c5").findViewById<View>(R.id.llLike).performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.message_comment_liked_fail) }
        // After the failure the count shows the starting 7 again and the key is gone from the
        // liked set.
        assertEquals("7", text(commentRow(activity, "poll_12_c5"), R.id.tvLikeCount))
        assertTrue(!UserPrefs.liked!!.contains("poll_12_c5"))
    }

    /**
     * A null first child yields null. A child of another type throws ClassCastException. Callers
     * apply !! to the result.
     */
    private fun PollActivity.actionBar(): CommentBar? =
        findViewById<android.view.ViewGroup>(R.id.poll_actionbar_holder).getChildAt(0) as CommentBar?
}
