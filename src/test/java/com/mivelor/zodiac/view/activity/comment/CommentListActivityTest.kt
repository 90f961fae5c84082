/*
 * Opens the comment list for the gallery post full-moon-gallery_10 from the gallery's comment
 * button. It then checks sorting by likes, paging on scroll, re-sorting by time and sending a new
 * comment. Each assertion on row text is compared with the stored comment text through contentOf,
 * so the fixture wording is never repeated here. The number of stored comment keys shows how many
 * comments have been fetched so far.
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
import com.mivelor.zodiac.view.activity.article.ArticleScreens
import com.mivelor.zodiac.view.activity.article.GalleryActivity
import com.mivelor.zodiac.view.activity.poll.PollScreens
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import unnamed.AppPrefs
import unnamed.CommentSort
import unnamed.UserPrefs

class CommentListActivityTest : AppTest() {

    /**
     * Comment keys are this post key, an underscore and a short id, for example
     * full-moon-gallery_10_c10.
     */
    private val post = "full-moon-gallery_10"

    /** The comment list as the gallery post's comment button opens it. */
    private fun openList(): Pair<CommentListActivity, RecyclerView> {
        val gallery = ArticleScreens.openFromList(GalleryActivity::class.java, post)
        // The comment button is polled until it is shown, since the gallery sets it up only after
        // its post has loaded.
        TestSupport.waitUntil { gallery.findViewById<View>(R.id.bottom_actionbar_comment)?.isShown == true }
        gallery.findViewById<View>(R.id.bottom_actionbar_comment).performClick()
        val intent = shadowOf(gallery).nextStartedActivity
        val activity = Robolectric.buildActivity(CommentListActivity::class.java, intent).setup().get()
        return activity to activity.findViewById(R.id.comment_recycler)
    }

    private fun content(list: RecyclerView, index: Int) =
        PollScreens.row(list, index).findViewById<TextView>(R.id.tvContent).text.toString()

    /**
     * The !! fails if the comment has not been stored yet, so this is only called after the list
     * has loaded.
     */
    private fun contentOf(key: String) = ZodiacApp.api.storage.queries.getComment("${post}_$key")!!.content

    @Test
    fun listsByLikesThenPagesOnScroll() {
        val (_, list) = openList()
        // Eleven rows means the first page of ten comments plus one trailing row, and ten keys are
        // stored.
        TestSupport.waitUntil { list.adapter!!.itemCount == 11 }
        // Ordered by likes, c10 comes first and c19 second.
        assertEquals(contentOf("c10"), content(list, 0))
        assertEquals(contentOf("c19"), content(list, 1))
        assertEquals(10, ZodiacApp.api.storage.queries.getCommentKeys(post).size)

        // Scrolling to the trailing row at index 10 loads the next page: four more comments give
        // 15 rows and 14 stored keys.
        list.scrollToPosition(10)
        TestSupport.waitUntil { list.adapter!!.itemCount == 15 }
        assertEquals(14, ZodiacApp.api.storage.queries.getCommentKeys(post).size)
        // Row 14 is now the trailing row, and its comment_end text shows that there are no more
        // pages.
        assertEquals(list.context.getString(R.string.comment_end),
            PollScreens.row(list, 14).findViewById<TextView>(R.id.loading_text).text.toString())
    }

    @Test
    fun sortMenuReloadsByTime() {
        val (activity, list) = openList()
        TestSupport.waitUntil { list.adapter!!.itemCount == 11 }
        activity.findViewById<View>(R.id.header_right_button).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's click listener is called directly with the sort-by-time item, just as a tap
        // on that item would.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.menu_sort_time))
        assertEquals(CommentSort.TIME, UserPrefs.commentOrderBy)
        // A re-sort replaces the list instead of adding to it: still 11 rows and 10 stored keys,
        // now with c22 and then c21 first.
        TestSupport.waitUntil { list.adapter!!.itemCount == 11 && content(list, 0) == contentOf("c22") }
        assertEquals(contentOf("c21"), content(list, 1))
        assertEquals(10, ZodiacApp.api.storage.queries.getCommentKeys(post).size)
    }

    @Test
    fun commentOnPostIsSentAndListedFirst() {
        AppPrefs.instance.setSawCommentHint(true)
        val (activity, list) = openList()
        TestSupport.waitUntil { list.adapter!!.itemCount == 11 }
        // The post's stored comment count is read before sending so the test can check that it
        // grows by one.
        val count = ZodiacApp.api.settings.getPost(post)!!.comment_count
        // Tapping the edit area comes before typing, so the input is opened as a user would open
        // it.
        activity.findViewById<View>(R.id.comment_bar_edit_function_area).performClick()
        activity.findViewById<EditText>(R.id.bottom_actionbar_comment_input).setText("Lovely photos.")
        activity.findViewById<View>(R.id.bottom_actionbar_submit).performClick()
        PollScreens.advance(200)
        // The new comment appears at row 0 whatever the sort order, taking the list from 11 rows
        // to 12.
        TestSupport.waitUntil { list.adapter!!.itemCount == 12 }
        assertEquals("Lovely photos.", content(list, 0))
        assertEquals(count + 1, ZodiacApp.api.settings.getPost(post)!!.comment_count)
        // The backend's own count for the post is checked as a fixed total of 23 after the new
        // comment.
        assertEquals(23, CommentApi.count(TestSupport.backend, post))
    }
}
