/*
 * Opens the replies screen for comment poll_12_c7 the way the poll page's reply area opens it,
 * then checks how the replies are ordered and where a new reply lands. openDetail waits for the
 * comment to reach local storage before it looks up its row. It also checks the key passed in the
 * intent. The replies list shows the comment at row 0 and the replies under it newest first. Each
 * test compares the rows against the stored comment or against the backend's own copy of it.
 */
package com.mivelor.zodiac.view.activity.comment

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
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import unnamed.AppPrefs
import unnamed.FeedAdapter

class CommentDetailActivityTest : AppTest() {

    /** The replies screen of poll_12's comment c7, as a tap on "all replies" in the poll's page opens it. */
    private fun openDetail(): Pair<CommentDetailActivity, RecyclerView> {
        val poll: PollActivity = PollScreens.openPoll("poll_12")
        val list = poll.findViewById<RecyclerView>(R.id.poll_content_recycler)
        // The row index can only be found once the comment is in local storage, so the test polls
        // for it first.
        TestSupport.waitUntil { ZodiacApp.api.storage.queries.getComment("poll_12_c7") != null }
        // indexOfComment takes the stored comment object itself, not its key.
        val row = PollScreens.row(list, (list.adapter as FeedAdapter).indexOfComment(ZodiacApp.api.storage.queries.getComment("poll_12_c7")))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.rlAllReplies).visibility)
        // The reply area is the tap target, and the intent it starts must carry the comment key.
        row.findViewById<View>(R.id.flReplyWrapper).performClick()
        val intent = shadowOf(poll).nextStartedActivity
        assertEquals("poll_12_c7", intent.getStringExtra("comment_key"))
        val activity = Robolectric.buildActivity(CommentDetailActivity::class.java, intent).setup().get()
        return activity to activity.findViewById(R.id.replies_recycler)
    }

    private fun content(list: RecyclerView, index: Int) =
        PollScreens.row(list, index).findViewById<TextView>(R.id.tvContent).text.toString()

    @Test
    fun showsTheCommentWithAllItsReplies() {
        val (_, list) = openDetail()
        // Four rows: the comment itself at 0 and its three replies at 1 to 3.
        assertEquals(4, list.adapter!!.itemCount)
        assertEquals("Totally agree with the last comment.", content(list, 0))
        val replies = ZodiacApp.api.storage.queries.getComment("poll_12_c7")!!.replies.sortedByDescending { it.timestamp }
        // Each reply row reads "@" plus the parent's author plus " : " plus the text, and rows 1
        // to 3 follow the replies sorted by newest timestamp first.
        assertEquals(replies.map { "@${it.parent!!.author} : ${it.content}" }, (1..3).map { content(list, it) })
        // The top comment row hides the reply area that the poll page showed for it.
        assertEquals(View.GONE, PollScreens.row(list, 0).findViewById<View>(R.id.flReplyWrapper).visibility)
    }

    @Test
    fun replyToAReplyGoesRightUnderIt() {
        // The comment hint is marked as seen before the screen opens, so the test runs with the
        // hint already seen.
        AppPrefs.instance.setSawCommentHint(true)
        val (activity, list) = openDetail()
        // Index 1 of the newest-first replies is the reply shown at row 2, because row 0 holds the
        // comment.
        val parent = ZodiacApp.api.storage.queries.getComment("poll_12_c7")!!.replies.sortedByDescending { it.timestamp }[1]
        // Tapping row 2 makes that reply the target of the text sent next.
        PollScreens.row(list, 2).performClick()
        activity.findViewById<EditText>(R.id.bottom_actionbar_comment_input).setText("Agreed.")
        activity.findViewById<View>(R.id.bottom_actionbar_submit).performClick()
        // Advances time by 200 ms so that delayed work from the submit can run.
        PollScreens.advance(200)
        TestSupport.waitUntil { list.adapter!!.itemCount == 5 }
        // The new reply goes in at row 3, directly under its parent at row 2, which takes the row
        // count from 4 to 5.
        assertEquals("@${parent.author} : Agreed.", content(list, 3))
        // The backend now holds four replies under c7: the three it started with plus the new one.
        assertEquals(4, CommentApi.comment(TestSupport.backend, "poll_12", "poll_12_c7").getAsJsonArray("replies").size())
    }
}
