package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.budiyev.android.circularprogressbar.CircularProgressBar
import com.bumptech.glide.Glide
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.TestSupport
import com.mivelor.zodiac.view.activity.article.ArticleScreens
import com.mivelor.zodiac.view.activity.palm.PalmScreens.pass
import com.mivelor.zodiac.view.activity.palm.PalmScreens.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/** The article list's picture cards, loading from the backend stand-in's images. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageCardViewTest : AppTest() {

    @Before
    fun freshGlide() {
        // Glide is process-wide: without this a picture loaded by an earlier test comes from its cache
        Glide.tearDown()
    }

    /**
     * The row may not be bound yet, so this waits for its view holder and then searches its view
     * tree for the card.
     */
    private fun card(list: RecyclerView, position: Int): ImageCardView {
        var row: View? = null
        until { list.findViewHolderForAdapterPosition(position)?.itemView?.also { row = it } != null }
        fun find(v: View): ImageCardView? = v as? ImageCardView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(row!!)!!
    }

    /**
     * Loaded means an image is set and the status view is gone. Either alone can hold during a
     * load.
     */
    private fun loaded(card: ImageCardView) = card.findViewById<ImageView>(R.id.incv_image_o).drawable != null &&
        card.findViewById<View>(R.id.incv_status_view).visibility == View.GONE

    @Test
    fun cardLoadsPictureFromServerAndReportsProgress() {
        val (_, list) = ArticleScreens.articleTab()
        // The list is complete at 11 items.
        until { list.adapter!!.itemCount == 11 }
        val card = card(list, 0)
        until { loaded(card) }
        // the full picture's download reported its progress up to the end
        assertEquals(100f, card.findViewById<CircularProgressBar>(R.id.image_progress).progress)
        val pictures = TestSupport.backend.calls.filter { it.startsWith("GET /images/posts/") }
        // Both the ".png.p20" request and the plain ".png" request are made for the post pictures.
        assertTrue(pictures.any { it.endsWith(".png.p20") })
        assertTrue(pictures.any { it.endsWith(".png") })
    }

    @Test
    fun failedLoadShowsReloadStateAndTapReloads() {
        val (_, list) = ArticleScreens.articleTab()
        until { list.adapter!!.itemCount == 11 }
        // the server goes away before the lower rows' pictures are asked for
        TestSupport.stopBackend()
        // The lower rows are bound only after the server stopped, so their picture loads fail.
        list.scrollToPosition(5)
        // (looked up each time: a row bound again gets a new card)
        until { card(list, 5).findViewById<View>(R.id.incv_reload_space).visibility == View.VISIBLE }
        val card = card(list, 5)
        val reload = card.findViewById<View>(R.id.incv_reload_space)
        assertTrue(card.findViewById<View>(R.id.incv_status_view).isShown)
        assertFalse(loaded(card))

        TestSupport.startBackend()
        // A tap on the holder retries, and the reload space hides at once.
        card.findViewById<View>(R.id.incv_holder).performClick()
        assertEquals(View.GONE, reload.visibility)
        // Lets 300 ms of posted work run before waiting for the picture.
        pass(300)
        until { loaded(card) }
    }
}
