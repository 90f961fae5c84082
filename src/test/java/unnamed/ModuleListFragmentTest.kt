package unnamed

import android.view.View
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.TestSupport
import com.mivelor.zodiac.view.activity.module.DownloadActivity
import com.mivelor.zodiac.view.activity.module.ModuleScreens
import com.mivelor.zodiac.view.activity.module.TarotActivity
import com.mivelor.zodiac.view.activity.palm.PalmV2Activity
import org.junit.Assert.assertEquals
import org.junit.Test

class ModuleListFragmentTest : AppTest() {

    @Test
    fun featureTabShowsSixModulesMaskedUntilDownloaded() {
        val (main, list) = ModuleScreens.featureTab()
        // Six module cards; index 0 is PALM.
        assertEquals(6, list.adapter!!.itemCount)
        val masks = { (0 until 6).map { ModuleScreens.card(list, it).findViewById<View>(R.id.module_card_mask).visibility } }
        // PALM is always ready, WISHING was fetched at start (its refresh event drops the mask);
        // TAROT, COMPATIBLE, COOKIE, MAGIC8 are not downloaded yet
        val expected = listOf(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE)
        // A timeout is swallowed, so the assertion below reports which masks differ.
        runCatching { TestSupport.waitUntil(3_000) { masks() == expected } }
        assertEquals(expected, masks())
        // the VIP badge shows unless the app's tier is FREE, never on the wishing card
        val badge = if (RestrictionManager.getInstance().tier == RestrictionManager.AccessTier.FREE) View.GONE else View.VISIBLE
        val badges = (0 until 6).map { ModuleScreens.card(list, it).findViewById<View>(R.id.module_card_vip_badge).visibility }
        assertEquals(listOf(badge, View.GONE, badge, badge, badge, badge), badges)
        // a ready module opens itself
        assertEquals(PalmV2Activity::class.java.name, ModuleScreens.tap(main, list, 0).component!!.className)
    }

    @Test
    fun moduleNotDownloadedOpensDownloadScreen() {
        val (main, list) = ModuleScreens.featureTab()
        // TAROT opens its own activity first. That activity then sends the user to the download
        // screen when the module is missing.
        val opened = ModuleScreens.tap(main, list, ModuleScreens.TAROT)
        assertEquals(TarotActivity::class.java.name, opened.component!!.className)
        val download = ModuleScreens.gate(TarotActivity::class.java, opened)
        assertEquals(DownloadActivity::class.java.name, download.component!!.className)
        // The downloader is pointed at TAROT, so the download screen fetches that module.
        assertEquals(ModuleType.TAROT, ModuleImageCache.ModuleDownloader.INSTANCE.currentModule)
    }
}
