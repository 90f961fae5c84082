/*
 * Opens the gallery post full-moon-gallery_10 from the article list and from a notification, and
 * checks the page title, the caption, the image loads and recovery after a failed load. The list
 * path goes through ArticleScreens, which grants the reward before the gallery opens. The
 * notification path builds the gallery straight from the intent that the main screen started, with
 * the backend stopped until the reload.
 */
package com.mivelor.zodiac.view.activity.article

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class GalleryActivityTest : AppTest() {

    private fun pageImage(pager: ViewPager, page: Int): ImageView {
        // The page's fragment comes from the pager adapter, and its view must already exist
        // because the !! fails if it is null.
        val fragment = (pager.adapter as GalleryActivity.GalleryPagerAdapter).getFragment(page)
        return fragment.view!!.findViewById(R.id.incv_image_o)
    }

    @Test
    fun galleryPostPagesThroughItsImages() {
        val (main, list) = ArticleScreens.articleTab()
        val intent = ArticleScreens.tapPost(main, list, "full-moon-gallery_10")
        assertEquals(GalleryActivity::class.java.name, intent.component!!.className)
        val gallery = ArticleScreens.open(GalleryActivity::class.java, intent)
        val pager = gallery.findViewById<ViewPager>(R.id.gallery_pager)
        val title = gallery.findViewById<TextView>(R.id.header_title)
        // Five images; the title takes the 1-based page number and the total as strings, so the
        // first page gives the pair "1", "5".
        assertEquals(5, pager.adapter!!.count)
        assertEquals(gallery.getString(R.string.comment_list_paging, "1", "5"), title.text.toString())

        // The pager is stepped one page at a time up to index 4, the last of five, so the title
        // should read the pair "5", "5".
        for (page in 1..4) pager.currentItem = page
        // Idling the looper 300 ms lets the work posted by the page changes run before the title
        // and caption are read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertEquals(gallery.getString(R.string.comment_list_paging, "5", "5"), title.text.toString())
        assertEquals("The last full Moon of the year, in December.",
            gallery.findViewById<TextView>(R.id.gallery_message_text).text.toString())
        // The last page's image loads asynchronously; its path ends in p4, matching the zero-based
        // page index 4.
        TestSupport.waitUntil { pageImage(pager, 4).drawable != null }
        assertTrue(TestSupport.backend.calls.contains("GET /images/posts/post_10_p4.png"))
    }

    @Test
    fun pushedGalleryShowsFailureAndReloads() {
        val push = Intent().putExtra("enter_from", "PUSH").putExtra("push_topic", "POST")
            .putExtra("push_target", "full-moon-gallery_10").putExtra("push_gallery", true)
        // The backend is stopped only after the splash handshake has succeeded, so it is loading
        // the post in the gallery that fails.
        val (main, _) = ArticleScreens.articleTab(push, beforeMain = { TestSupport.stopBackend() })
        // The main screen turns the push extras into starting GalleryActivity itself; this test
        // builds it from that intent without granting a reward.
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val status = gallery.findViewById<TextView>(R.id.gallery_status_text)
        TestSupport.waitUntil { status.text.toString() == gallery.getString(R.string.gallery_post_failed) }

        // Once the backend is back, the reload button fetches the post again, the pager fills with
        // five pages and the status block is hidden.
        TestSupport.startBackend()
        gallery.findViewById<View>(R.id.gallery_reload).performClick()
        val pager = gallery.findViewById<ViewPager>(R.id.gallery_pager)
        TestSupport.waitUntil { pager.adapter?.count == 5 }
        assertEquals(View.GONE, gallery.findViewById<View>(R.id.gallery_status).visibility)
    }
}
