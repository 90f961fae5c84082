/*
 * Checks the article tab's list: a first page of ten articles, loading the next page on scroll
 * until the server has no more, and a failed first load whose loader row retries when tapped.
 */
package unnamed

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.TestSupport
import com.mivelor.zodiac.ZodiacApp
import com.mivelor.zodiac.view.activity.article.ArticleScreens
import org.junit.Assert.assertEquals
import org.junit.Test

class ArticleListFragmentTest : AppTest() {

    private fun loaderText(list: RecyclerView): String {
        // The last adapter position is the loader row, whose text tells whether the list is empty
        // or the load failed.
        val last = list.adapter!!.itemCount - 1
        list.scrollToPosition(last)
        TestSupport.waitUntil { list.findViewHolderForAdapterPosition(last) != null }
        return list.findViewHolderForAdapterPosition(last)!!.itemView.findViewById<TextView>(R.id.loading_text).text.toString()
    }

    @Test
    fun listsFirstPageAndLoadsNextOnScroll() {
        val (_, list) = ArticleScreens.articleTab()
        // 11 rows means the ten post keys plus the loader row at the end.
        TestSupport.waitUntil { list.adapter!!.itemCount == 11 && list.findViewHolderForAdapterPosition(0) != null }
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Setting intentions for the new year", first.findViewById<TextView>(R.id.article_large_title).text.toString())
        assertEquals(10, ZodiacApp.api.settings.postKeys.size)

        list.scrollToPosition(10)
        // Scrolling to the loader asks for the next page. 13 rows means two more articles, after
        // which the loader shows the empty-list text.
        TestSupport.waitUntil { list.adapter!!.itemCount == 13 }
        assertEquals(12, ZodiacApp.api.settings.postKeys.size)
        assertEquals(list.context.getString(R.string.article_list_empty), loaderText(list))
    }

    @Test
    fun failedLoadShowsErrorAndRetryLoads() {
        // the server goes away after the start's handshake, before the tab loads
        val (main, list) = ArticleScreens.articleTab(beforeMain = { TestSupport.stopBackend() })
        // One row with no load running means only the loader row is left, showing the failure.
        TestSupport.waitUntil { !ZodiacApp.api.settings.isLoading && list.adapter!!.itemCount == 1 }
        assertEquals(main.getString(R.string.load_failed), loaderText(list))

        TestSupport.startBackend()
        // Tapping that loader row retries, and with the backend back, the first page of ten
        // arrives.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        TestSupport.waitUntil { list.adapter!!.itemCount == 11 }
        assertEquals(10, ZodiacApp.api.settings.postKeys.size)
    }
}
