/*
 * Drives the article screen under Robolectric and checks what it shows and does. Each test reaches
 * the screen through the ArticleScreens helpers: by tapping a post in the list, through a shared
 * web link, through a push intent or through a direct intent with a post key. The checks cover the
 * first card of the content recycler, the share chooser, comment paging, the redirect to purchase,
 * the load-failure status with its retry, and the not-found toast. Backend effects are read from
 * TestSupport.backend's call log and PostApi counters. The backend is stopped and restarted to
 * force a failure.
 */
package com.mivelor.zodiac.view.activity.article

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.PostApi
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.TestSupport
import com.mivelor.zodiac.ZodiacApp
import com.mivelor.zodiac.view.activity.PurchaseActivity
import com.mivelor.zodiac.view.activity.poll.PollScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import unnamed.ServerConfig
import java.util.concurrent.TimeUnit

class ArticleActivityTest : AppTest() {

    /**
     * Content is bound after an asynchronous load, so this waits until adapter position 0 has a
     * view holder and then returns that holder's item view. The !! relies on the wait having seen
     * the holder as non-null.
     */
    private fun card(article: ArticleActivity): View {
        val recycler = article.findViewById<RecyclerView>(R.id.article_content_recycler)
        TestSupport.waitUntil { recycler.findViewHolderForAdapterPosition(0) != null }
        return recycler.findViewHolderForAdapterPosition(0)!!.itemView
    }

    @Test
    fun tappedPostShowsItsParagraphsAndImages() {
        // The tap yields the intent that the list started; the test checks that it targets
        // ArticleActivity before building the activity from it.
        val (main, list) = ArticleScreens.articleTab()
        val intent = ArticleScreens.tapPost(main, list, "rising-sign_6")
        assertEquals(ArticleActivity::class.java.name, intent.component!!.className)
        val card = card(ArticleScreens.open(ArticleActivity::class.java, intent))

        assertEquals("Your rising sign, explained", card.findViewById<TextView>(R.id.article_title).text.toString())
        val paragraphs = card.findViewById<ViewGroup>(R.id.article_paragraphs)
        // This post has two paragraphs: the first is a titled text paragraph and the second holds
        // an image.
        assertEquals(2, paragraphs.childCount)
        assertEquals("What it is", paragraphs.getChildAt(0).findViewById<TextView>(R.id.paragraph_title).text.toString())
        val image = paragraphs.getChildAt(1).findViewById<ViewGroup>(R.id.paragraph_image)
        // The image loads in the background, so the test waits for a drawable before checking that
        // the backend logged the image request.
        TestSupport.waitUntil { image.findViewById<ImageView>(R.id.incv_image_o)?.drawable != null }
        assertTrue(TestSupport.backend.calls.contains("GET /images/posts/post_6_p1.png"))
        // The view count is updated by a background request, so the test waits until the backend's
        // counter for the post reads 64.
        TestSupport.waitUntil { PostApi.of(TestSupport.backend).count("rising-sign_6", "view_count") == 64 }
    }

    @Test
    fun shareHandsChooserWithTitleAndLink() {
        val article = ArticleScreens.openFromList(ArticleActivity::class.java, "new-year_12")
        // The header's right button is the share action.
        article.findViewById<View>(R.id.header_right_button).performClick()
        // The chooser is started for a result, with request code 9527.
        val started = shadowOf(article).nextStartedActivityForResult
        assertEquals(9527, started.requestCode)
        // The chooser wraps the SEND intent in EXTRA_INTENT. Its text is the title, a blank line,
        // and then the web URL followed by /post/<key>.
        val send = started.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("Setting intentions for the new year\n\n" + ServerConfig.instance.webUrl + "/post/new-year_12",
            send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun commentsPageOnPastAPageThatListsFewer() {
        // new-year_12's most liked comment is not activated, so its first full page of ten lists nine
        val article = ArticleScreens.openFromList(ArticleActivity::class.java, "new-year_12")
        val comments = ZodiacApp.api.storage.queries
        // The test waits for the first comment page to load before scrolling.
        TestSupport.waitUntil { comments.isLoaded("new-year_12") }
        val list = article.findViewById<RecyclerView>(R.id.article_content_recycler)
        // Bringing the last row into view asks for the next page. Paging has to continue even
        // though the first page listed nine comments, fewer than ten. The next page adds four
        // more, for a total of 13 keys.
        PollScreens.row(list, list.adapter!!.itemCount - 1)
        TestSupport.waitUntil { comments.getCommentKeys("new-year_12").size == 13 }
    }

    @Test
    fun sharedLinkOpensThatArticle() {
        val link = Uri.parse(ServerConfig.instance.webUrl + "/post/new-year_12")
        // The main screen receives the VIEW intent for the link and forwards it by starting
        // ArticleActivity, which is read back from its started activities.
        val (main, _) = ArticleScreens.articleTab(Intent(Intent.ACTION_VIEW, link))
        val opened = ArticleScreens.open(ArticleActivity::class.java, shadowOf(main).nextStartedActivity)
        assertEquals("Setting intentions for the new year", card(opened).findViewById<TextView>(R.id.article_title).text.toString())
    }

    @Test
    fun restrictedUserIsSentToPurchase() {
        val (main, list) = ArticleScreens.articleTab()
        // venus_8 is a post that this user may not read. setup() runs the activity's creation, and
        // the activity finishes itself and starts PurchaseActivity.
        val controller = Robolectric.buildActivity(ArticleActivity::class.java, ArticleScreens.tapPost(main, list, "venus_8"))
        val article = controller.setup().get()
        assertTrue(article.isFinishing)
        assertEquals(PurchaseActivity::class.java.name, shadowOf(article).nextStartedActivity.component!!.className)
    }

    @Test
    fun pushedPostLoadsFromServerAndRetriesAfterFailure() {
        val push = Intent().putExtra("enter_from", "PUSH").putExtra("push_topic", "POST").putExtra("push_target", "venus_8")
        // The block stops the backend, so the pushed post's first load from the server fails.
        val (main, _) = ArticleScreens.articleTab(push) { TestSupport.stopBackend() }
        val opened = shadowOf(main).nextStartedActivity
        val article = Robolectric.buildActivity(ArticleActivity::class.java, opened).setup().get()
        val status = article.findViewById<TextView>(R.id.article_status_text)
        // The test waits for the failure text and then expects the retry button to be shown.
        TestSupport.waitUntil { status.text.toString() == article.getString(R.string.text_post_failed) }
        assertEquals(View.VISIBLE, article.findViewById<View>(R.id.article_retry_button).visibility)

        // With the backend back up, retry shows the loading text immediately. About 300 ms of
        // main-looper time then lets the answer arrive and the card bind, and the status layout is
        // hidden.
        TestSupport.startBackend()
        article.findViewById<View>(R.id.article_retry_button).performClick()
        assertEquals(article.getString(R.string.text_post_loading), status.text.toString())
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertEquals("Venus and the way you love", card(article).findViewById<TextView>(R.id.article_title).text.toString())
        assertEquals(View.GONE, article.findViewById<View>(R.id.article_status_layout).visibility)
    }

    @Test
    fun unknownPostToastsAndCloses() {
        TestSupport.returningUser()
        // This intent is built directly with a key that the backend does not know, so the activity
        // shows the not-found toast and finishes.
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), ArticleActivity::class.java)
            .putExtra("post_key", "no-such_99")
        val article = ArticleScreens.open(ArticleActivity::class.java, intent)
        assertTrue(article.isFinishing)
        assertEquals(article.getString(R.string.toast_post_not_found), ShadowToast.getTextOfLatestToast())
    }
}
