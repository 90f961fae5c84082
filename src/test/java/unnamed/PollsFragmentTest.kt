/*
 * Drives the poll tab's list against the test backend. One test checks the first page in
 * newest-first order, then the next page fetched after scrolling to the end. The other test stops
 * the backend before the tab opens and expects the failure text in the list's only row; after
 * restarting the backend, tapping that row loads the page. Row counts run one above the number of
 * poll keys queried (10 keys give 11 rows, 12 give 13), and the extra last row is the one whose
 * loading text loaderText reads.
 */
package unnamed

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.TestSupport
import com.mivelor.zodiac.ZodiacApp
import com.mivelor.zodiac.view.activity.poll.PollScreens
import org.junit.Assert.assertEquals
import org.junit.Test

class PollsFragmentTest : AppTest() {

    /**
     * Reads the loading text of the list's last row; the adapter must already be set, or the !!
     * throws.
     */
    private fun loaderText(list: RecyclerView): String =
        PollScreens.row(list, list.adapter!!.itemCount - 1).findViewById<TextView>(R.id.loading_text).text.toString()

    @Test
    fun listsFirstPageNewestFirstAndLoadsNextOnScroll() {
        val (_, list) = PollScreens.pollTab()
        TestSupport.waitUntil { list.adapter!!.itemCount == 11 }
        assertEquals("Your lucky day", PollScreens.row(list, 0).findViewById<TextView>(R.id.poll_large_title).text.toString())
        assertEquals("Full moon mood", PollScreens.row(list, 1).findViewById<TextView>(R.id.poll_small_title).text.toString())

        assertEquals(10, ZodiacApp.api.preferences.queryApi.pollKeys.size)
        list.scrollToPosition(10)
        TestSupport.waitUntil { list.adapter!!.itemCount == 13 }
        assertEquals(listOf("poll_12", "poll_11", "poll_10", "poll_9", "poll_8", "poll_7", "poll_6", "poll_5", "poll_4",
            "poll_3", "poll_2", "poll_1"), ZodiacApp.api.preferences.queryApi.pollKeys)
        assertEquals("Morning or night?", PollScreens.row(list, 11).findViewById<TextView>(R.id.poll_small_title).text.toString())
        assertEquals(list.context.getString(R.string.alert_polling), loaderText(list))
    }

    @Test
    fun failedLoadShowsErrorAndTapRetries() {
        val (_, list) = PollScreens.pollTab { TestSupport.stopBackend() }
        TestSupport.waitUntil { !ZodiacApp.api.preferences.listLoader.isLoading && list.adapter!!.itemCount == 1 }
        assertEquals(list.context.getString(R.string.load_failed), loaderText(list))

        TestSupport.startBackend()
        PollScreens.row(list, 0).performClick()
        TestSupport.waitUntil { list.adapter!!.itemCount == 11 }
        assertEquals(10, ZodiacApp.api.preferences.queryApi.pollKeys.size)
    }
}
