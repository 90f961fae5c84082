/*
 * Robolectric tests of the download screen that stands in front of a module not yet downloaded,
 * reached the way a user reaches it: a returning user's main screen, the tarot card on the feature
 * tab, then the intent the tarot gate starts. The tests check four things: the success path with
 * its size label, progress and module launch; a corrupt file fetched three times, then a retry
 * that succeeds; a download that ends while the screen is paused; and back presses during a
 * download. The main activity is kept alongside so its module grid can be checked afterwards.
 */
package com.mivelor.zodiac.view.activity.module

import android.view.View
import android.widget.TextView
import backend.ModuleImageApi
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.TestSupport
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.AppUtils
import unnamed.ModuleImageCache
import unnamed.ModuleType

class DownloadActivityTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Image file names used both as paths under the backend's images/module/ directory and as keys
     * for ModuleImageCache validity checks.
     */
    private val tarotImages get() = app.resources.getStringArray(R.array.tarot_images)

    /**
     * Returns the controller rather than the activity so that a test can drive pause and resume
     * itself, together with the main screen whose grid reflects the module's state.
     */
    private fun downloadController(): Pair<android.app.Activity, ActivityController<DownloadActivity>> {
        val (main, list) = ModuleScreens.featureTab()
        // Creating TarotActivity with the card's intent makes its gate finish it and start the
        // download screen; that started intent is what the download screen is built from.
        val intent = ModuleScreens.gate(TarotActivity::class.java, ModuleScreens.tap(main, list, ModuleScreens.TAROT))
        return main to Robolectric.buildActivity(DownloadActivity::class.java, intent).setup()
    }

    private fun downloadScreen() = downloadController().let { (main, controller) -> main to controller.get() }

    private fun text(activity: DownloadActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun downloadShowsProgressAndOpensModule() {
        val (main, download) = downloadScreen()
        // The expected total is the sum, in bytes, of each tarot image's file length in the
        // backend's data directory; the button label formats this sum through
        // AppUtils.formatFileSize.
        val size = tarotImages.sumOf { File(TestSupport.backend.dataDir(), "images/module/$it").length().toInt() }
        assertEquals(app.getString(R.string.module_name_tarot), text(download, R.id.header_title))
        assertEquals(app.getString(R.string.action_download_size, AppUtils.formatFileSize(size)), text(download, R.id.download_button))

        ModuleScreens.tapDownload(download)
        // Polls the main looper in 50 ms steps until the download screen has started another
        // activity, failing after the default 10 s.
        val opened = ModuleScreens.nextStarted(download)

        assertEquals(TarotActivity::class.java.name, opened.component!!.className)
        assertTrue(download.isFinishing)
        assertEquals(app.getString(R.string.download_progress, "100%"), text(download, R.id.download_status))
        // At 100% the progress view's width equals 240 dp converted to pixels.
        assertEquals(AppUtils.dpToPx(240f), download.findViewById<View>(R.id.download_progress).layoutParams.width)
        tarotImages.forEach { assertTrue(it, ModuleImageCache.INSTANCE.isModuleFileValid(it)) }
        assertTrue(ModuleImageCache.isModuleEnabled(ModuleType.TAROT))
        // the grid drops the mask once the module is ready
        val list = main.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.fragment_module_list)
        TestSupport.waitUntil { ModuleScreens.card(list, ModuleScreens.TAROT).findViewById<View>(R.id.module_card_mask).visibility == View.GONE }
    }

    @Test
    fun wrongChecksumIsFetchedThreeTimesThenFailsAndRetryRecovers() {
        val images = ModuleImageApi.of(TestSupport.backend)
        val good = File(TestSupport.backend.dataDir(), "images/module/tarot_card_5.jpg").readBytes()
        // Serves the file one byte short, so its check fails on every fetch until the good bytes
        // are put back.
        images.replace("tarot_card_5.jpg", good.copyOf(good.size - 1))
        val (_, download) = downloadScreen()

        ModuleScreens.tapDownload(download)
        val retry = download.findViewById<View>(R.id.download_retry)
        // The download runs in the background, so this polls until the retry button appears rather
        // than asserting at once.
        TestSupport.waitUntil { retry.visibility == View.VISIBLE }

        // backend.calls holds one request line per fetch, so this counts the attempts made on the
        // short file.
        assertEquals(3, TestSupport.backend.calls.count { it == "GET /images/module/tarot_card_5.jpg" })
        assertEquals(app.getString(R.string.download_failed), text(download, R.id.download_status))
        assertFalse(ModuleImageCache.isModuleEnabled(ModuleType.TAROT))
        assertFalse(ModuleImageCache.INSTANCE.isModuleFileValid("tarot_card_5.jpg"))

        // once the server has the right file, a retry fetches only what is still missing
        images.replace("tarot_card_5.jpg", good)
        // Clearing the log means the count below covers only the requests made by the retry.
        TestSupport.backend.calls.clear()
        retry.performClick()
        assertEquals(TarotActivity::class.java.name, ModuleScreens.nextStarted(download).component!!.className)
        assertTrue(ModuleImageCache.isModuleEnabled(ModuleType.TAROT))
        // Fewer fetches than the full list shows that files already valid from the first round are
        // kept and not downloaded again.
        assertEquals(tarotImages.size - 8, TestSupport.backend.calls.count { it.startsWith("GET /images/module/") })
    }

    @Test
    fun downloadEndingInBackgroundOpensModuleOnReturn() {
        val (_, controller) = downloadController()
        val download = controller.get()
        ModuleScreens.tapDownload(download)
        // Pausing before the download ends lets it finish while the screen is in the background.
        controller.pause()
        TestSupport.waitUntil { ModuleImageCache.isModuleEnabled(ModuleType.TAROT) }
        // A further second on the looper shows that the paused screen still starts nothing.
        ModuleScreens.settle(1000)
        assertNull(shadowOf(download).nextStartedActivity)
        controller.resume()
        assertEquals(TarotActivity::class.java.name, ModuleScreens.nextStarted(download).component!!.className)
    }

    @Test
    fun backWhileDownloadingWarnsFirst() {
        val (_, download) = downloadScreen()
        ModuleScreens.tapDownload(download)
        // The first back press during a download only shows a toast; the second one finishes the
        // screen.
        download.onBackPressed()
        assertEquals(app.getString(R.string.msg_download_back), ShadowToast.getTextOfLatestToast())
        assertFalse(download.isFinishing)
        download.onBackPressed()
        assertTrue(download.isFinishing)
    }
}
