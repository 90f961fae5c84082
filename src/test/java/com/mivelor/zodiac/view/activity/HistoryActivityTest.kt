/*
 * Verifies that reading articles from the article tab records them, and that HistoryActivity lists
 * them newest first with one row per article, clears them all after confirmation, and deletes the
 * selected rows. historyAfterReading follows the real path: it taps posts on the list, then the
 * tab's history button, and builds the screen from the intent that tap started. titles reads the
 * row titles once the list is laid out, and confirm taps a dialog button found by its label. Each
 * test starts from an empty ArticleStore, and the assertions check both the visible rows and the
 * stored records.
 */
package com.mivelor.zodiac.view.activity

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.TestSupport
import com.mivelor.zodiac.view.activity.article.ArticleActivity
import com.mivelor.zodiac.view.activity.article.ArticleScreens
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.ArticleStore

class HistoryActivityTest : AppTest() {

    /** The article database outlives a test (ArticleStore keeps its DAO): start with no history. */
    @Before
    fun emptyHistory() = ArticleStore.getUnviewedArticles().forEach { ArticleStore.deleteArticle(it) }

    /** Reads the posts from the article tab, then opens the tab's history button. */
    private fun historyAfterReading(vararg keys: String): HistoryActivity {
        val (main, list) = ArticleScreens.articleTab()
        for (key in keys) {
            ArticleScreens.open(ArticleActivity::class.java, ArticleScreens.tapPost(main, list, key))
            // the app ignores a second launch of one screen within 500 ms (wall clock)
            Thread.sleep(600)
        }
        // The history button is on the main activity's article tab, so the history screen is built
        // from the intent that this click started.
        main.findViewById<View>(R.id.fragment_article_list_history).performClick()
        return ArticleScreens.open(HistoryActivity::class.java, shadowOf(main).nextStartedActivity)
    }

    private fun titles(history: HistoryActivity): List<String> {
        val recycler = history.findViewById<RecyclerView>(R.id.history_recycler)
        // A hidden list counts as having no titles, so an empty history returns at once without
        // waiting for rows.
        if (recycler.visibility != View.VISIBLE) return emptyList()
        // Rows are bound after the adapter changes, so the loop waits until each adapter item has
        // a child view before reading titles in child order.
        TestSupport.waitUntil { recycler.childCount == recycler.adapter!!.itemCount }
        return (0 until recycler.childCount).map {
            recycler.getChildAt(it).findViewById<TextView>(R.id.article_small_title).text.toString()
        }
    }

    /** Taps the dialog's button with this label. */
    private fun confirm(label: String) {
        // Depth-first search that returns the first TextView whose text equals the label; buttons
        // match because they are TextViews.
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == label -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        // The !! makes a missing dialog or a missing label fail the test instead of skipping the
        // tap.
        find(ShadowDialog.getLatestDialog().window!!.decorView)!!.performClick()
    }

    @Test
    fun readPostsAreListedLatestFirstOncePerPost() {
        // The second read of venus_8 moves it back to the top without adding a row, so two rows
        // remain.
        val history = historyAfterReading("venus_8", "new-year_12", "venus_8")
        assertEquals(listOf("Venus and the way you love", "Setting intentions for the new year"), titles(history))
        // Stored view counts: 2 for the post read twice and 1 for the other one.
        assertEquals(listOf(2, 1), ArticleStore.getUnviewedArticles().map { it.viewCount })
    }

    @Test
    fun clearAllEmptiesHistory() {
        val history = historyAfterReading("venus_8", "new-year_12")
        // The header's right button is tapped before the clear and delete controls are used.
        history.findViewById<View>(R.id.header_right_button).performClick()
        history.findViewById<View>(R.id.history_clear).performClick()
        confirm(history.getString(R.string.dialog_remove))
        assertEquals(emptyList<String>(), titles(history))
        assertEquals(View.VISIBLE, history.findViewById<View>(R.id.history_empty).visibility)
        // The stored records are gone as well, not only the rows on screen.
        assertEquals(0, ArticleStore.getUnviewedArticles().size)
    }

    @Test
    fun deleteRemovesSelectedRows() {
        // The list shows retrograde_7, new-year_12, venus_8 (latest first), so child 1 below is
        // new-year_12 and the two others remain.
        val history = historyAfterReading("venus_8", "new-year_12", "retrograde_7")
        history.findViewById<View>(R.id.header_right_button).performClick()
        val recycler = history.findViewById<RecyclerView>(R.id.history_recycler)
        TestSupport.waitUntil { recycler.childCount == 3 }
        recycler.getChildAt(1).findViewById<View>(R.id.content_forward_view).performClick()
        // Selecting one row sets the delete label with the count passed as the string "1".
        assertEquals(history.getString(R.string.history_delete_count, "1"),
            history.findViewById<TextView>(R.id.history_delete_text).text.toString())
        history.findViewById<View>(R.id.history_delete).performClick()
        confirm(history.getString(R.string.dialog_remove))
        assertEquals(listOf("Getting through a retrograde", "Venus and the way you love"), titles(history))
    }
}
