/*
 * Exercises the inbox reached from the personal tab's message icon. It covers paged loading with
 * unread markers, opening a message's detail (marking it read only once), marking all read, reply
 * details and their source link, and retrying a failed page load. Each test registers device-2 on
 * the test backend with the seeded messages described in the @Before comment, and some tests add
 * messages through MessageApi before opening the inbox. openInbox sets main and page, which later
 * assertions read. listed and row count and fetch the rows, and the assertions compare the screen
 * with the backend's unread count and the app's local event list.
 */
package com.mivelor.zodiac.view.activity

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import backend.MessageApi
import com.google.gson.JsonParser
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.TestSupport
import com.mivelor.zodiac.view.activity.poll.PollActivity
import com.mivelor.zodiac.ZodiacApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.CommentBar
import unnamed.PersonalFragmentTest.Companion.device
import unnamed.PersonalFragmentTest.Companion.open
import unnamed.PersonalFragmentTest.Companion.personalTab
import unnamed.PersonalFragmentTest.Companion.startMain
import unnamed.PersonalFragmentTest.Companion.text

class MessageListActivityTest : AppTest() {

    /**
     * main and page are set by openInbox, so every test calls it before reading the personal tab.
     */
    private lateinit var main: MainActivity
    private lateinit var page: View

    @Before
    fun deviceWithMessages() {
        // device-2: messages 5, 3, 4 (unread), 1, 2 (read), newest first
        device("device-2")
    }

    private fun openInbox(): MessageListActivity {
        main = startMain()
        page = personalTab(main)
        // Waits until the icon is shown before it is tapped.
        TestSupport.waitUntil { page.findViewById<View>(R.id.personal_message_icon).isShown }
        return open(main, page.findViewById(R.id.personal_message_icon), MessageListActivity::class.java)
    }

    private fun recycler(inbox: MessageListActivity) = inbox.findViewById<RecyclerView>(R.id.message_recycler)

    /** How many messages the list holds (its last row is the loader). */
    private fun listed(inbox: MessageListActivity) = recycler(inbox).adapter!!.itemCount - 1

    /** Scrolls to a row and returns it. */
    private fun row(inbox: MessageListActivity, position: Int): View {
        val list = recycler(inbox)
        // scrollToPosition only requests the scroll; the measure and layout pass that follows, at
        // the list's current size, binds that position at once so its view holder can be found.
        list.scrollToPosition(position)
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.bottom)
        // The !! fails the test if the position is still not bound after layout.
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Builds a LIKE message on poll_11 with the given id and timestamp, in the shape the backend
     * returns.
     */
    private fun like(id: Int, time: String) = JsonParser.parseString(
        """{"id":$id,"type":"LIKE","from":{"name":"Ana","gender":"FEMALE","zodiac":"LEO"},"like_count":1,
           "origin":{"key":"poll_11_c2","content":"It changes with the season for me.","zodiac":"gemini",
           "timestamp":"2020-03-24T09:00:00Z"},"source_type":"POLL","source_key":"poll_11",
           "source_title":"Full moon mood","source_banner":"/images/polls/poll_11.png","timestamp":"$time"}"""
    ).asJsonObject

    @Test
    fun inboxListsPageByPageWithUnreadMarked() {
        // Adds eight likes with ids 101 to 108. The day is written as "0" followed by i, which
        // stays two digits only because i never passes 9. With the five seeded messages this makes
        // 13.
        for (i in 1..8) MessageApi.of(TestSupport.backend).add("device-2", like(100 + i, "2020-04-0${i}T10:00:00Z"))
        val inbox = openInbox()
        // The first page holds 10 of the 13 messages.
        TestSupport.waitUntil { listed(inbox) == 10 }
        // 11 unread: the 8 new likes plus the 3 seeded unread messages.
        assertEquals("11", text(page, R.id.txt_msg_count))
        val newest = row(inbox, 0)
        assertEquals("Ana", text(newest, R.id.message_from_name))
        assertEquals(inbox.getString(R.string.like_me_only), text(newest, R.id.message_type))
        assertEquals(View.VISIBLE, newest.findViewById<View>(R.id.message_badge).visibility)

        // scrolling to the end loads the next page: messages 4 (unread), 1 and 2 (read replies)
        row(inbox, 9)
        // 10 + 3 = 13 messages once the second page arrives.
        TestSupport.waitUntil { listed(inbox) == 13 }
        val last = row(inbox, 12)
        assertEquals("Jon", text(last, R.id.message_from_name))
        assertEquals(inbox.getString(R.string.message_card_type_reply), text(last, R.id.message_type))
        assertEquals(View.INVISIBLE, last.findViewById<View>(R.id.message_badge).visibility)
        // All 13 loaded messages are kept in the app's local event list.
        assertEquals(13, ZodiacApp.api.events.getAll().size)
    }

    @Test
    fun tapMarksAMessageReadAndOpensItsDetail() {
        val inbox = openInbox()
        TestSupport.waitUntil { listed(inbox) == 5 }
        // the newest: Max liked the user's comment (unread)
        val detail = open(inbox, row(inbox, 0), MessageDetailActivity::class.java)
        // The newest seeded message is id 5, and its id is passed to the detail screen as a string
        // extra.
        assertEquals("5", detail.intent.getStringExtra("message_id"))
        assertEquals("Your lucky day", text(detail.window.decorView, R.id.message_source_title))
        assertEquals("It changes with the season for me.", text(detail.window.decorView, R.id.message_content))
        // Opening an unread message marks it read on the backend, so the unread count goes from 3
        // to 2.
        TestSupport.waitUntil { MessageApi.of(TestSupport.backend).unread("device-2") == 2 }
        assertEquals("2", text(page, R.id.txt_msg_count))

        // back later (past the 500 ms double-tap filter), a second tap opens it without counting it twice
        Thread.sleep(600)
        open(inbox, row(inbox, 0), MessageDetailActivity::class.java)
        // Opening an already read message leaves the count at 2.
        assertEquals("2", text(page, R.id.txt_msg_count))
    }

    @Test
    fun markAllReadClearsTheBadge() {
        val inbox = openInbox()
        TestSupport.waitUntil { listed(inbox) == 5 }
        inbox.findViewById<View>(R.id.header_right_button).performClick()
        assertEquals(inbox.getString(R.string.toast_all_read), ShadowToast.getTextOfLatestToast())
        // The local events are all marked read at once, so this holds right after the click.
        assertTrue(ZodiacApp.api.events.getAll().all { it.read })
        assertEquals(View.GONE, page.findViewById<View>(R.id.container_message_blip).visibility)
        // The backend's unread count reaches 0 only later, so it is waited for.
        TestSupport.waitUntil { MessageApi.of(TestSupport.backend).unread("device-2") == 0 }
    }

    @Test
    fun replyDetailShowsTheReplyUnderTheCommentAndOpensItsSource() {
        val inbox = openInbox()
        TestSupport.waitUntil { listed(inbox) == 5 }
        // the third: Nora's unread reply, on poll_12
        val detail = open(inbox, row(inbox, 2), MessageDetailActivity::class.java)
        val root = detail.window.decorView
        assertEquals("Coffee first, then everything else.", text(root, R.id.message_content))
        assertEquals("It changes with the season for me.", text(root, R.id.message_origin_content))
        // A reply that carries its own content gets a CommentBar as the first child of the action
        // bar holder.
        assertTrue(detail.findViewById<ViewGroup>(R.id.message_bottom_actionbar_holder).getChildAt(0) is CommentBar)
        detail.findViewById<View>(R.id.message_source_card).performClick()
        val poll = shadowOf(detail).nextStartedActivity
        assertEquals(PollActivity::class.java.name, poll.component!!.className)
        // The source card opens the poll named by the message's source_key.
        assertEquals("poll_12", poll.getStringExtra("poll_key"))
    }

    @Test
    fun replyMessageWithoutItsReplyOpensOnTheComment() {
        // This REPLY message has no id and no reply content of its own, only the origin comment;
        // it is listed first, at row 0.
        MessageApi.of(TestSupport.backend).add("device-2", JsonParser.parseString(
            """{"type":"REPLY","from":{"name":"Jon","gender":"UNKNOWN","zodiac":"VIRGO"},
               "origin":{"key":"poll_11_c2","content":"It changes with the season for me.","zodiac":"gemini",
               "timestamp":"2020-03-24T09:00:00Z"},"source_type":"POLL","source_key":"poll_11",
               "source_title":"Full moon mood","source_banner":"/images/polls/poll_11.png","timestamp":"2020-04-01T10:00:00Z"}"""
        ).asJsonObject)
        val inbox = openInbox()
        TestSupport.waitUntil { listed(inbox) == 6 }
        val detail = open(inbox, row(inbox, 0), MessageDetailActivity::class.java)
        assertEquals("It changes with the season for me.", text(detail.window.decorView, R.id.message_origin_content))
        // Without the reply content, the detail shows the origin comment and no action bar is
        // added, unlike the full reply above.
        assertEquals(0, detail.findViewById<ViewGroup>(R.id.message_bottom_actionbar_holder).childCount)
    }

    @Test
    fun aPageThatFailsToLoadIsRetriedByATapAndAnUnknownMessageIsNotOpened() {
        // The backend is stopped before the screen is built, so its first page load fails.
        TestSupport.stopBackend()
        val inbox = Robolectric.buildActivity(MessageListActivity::class.java).setup().get()
        // Waits until the failed fetch has ended before the loader row is read.
        TestSupport.waitUntil { !ZodiacApp.api.events.isFetching() }
        // With no messages loaded, row 0 is the loader row.
        val loader = row(inbox, 0)
        assertEquals(inbox.getString(R.string.load_failed), text(loader, R.id.loading_text))
        TestSupport.startBackend()
        // Tapping the loader's container retries the load now that the backend is back.
        loader.findViewById<View>(R.id.holder_container).performClick()
        TestSupport.waitUntil { listed(inbox) == 5 }

        // Message 99 is not among device-2's messages, so the detail screen has nothing to open.
        val gone = Robolectric.buildActivity(MessageDetailActivity::class.java,
            Intent(inbox, MessageDetailActivity::class.java).putExtra("message_id", "99")).setup().get()
        assertEquals(gone.getString(R.string.msg_failed_message_detail_page), ShadowToast.getTextOfLatestToast())
        assertTrue(gone.isFinishing)
    }
}
