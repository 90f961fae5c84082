package unnamed

import android.view.View
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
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
        assertEquals(6, list.adapter!!.itemCount)
        val masks = (0 until 6).map { ModuleScreens.card(list, it).findViewById<View>(R.id.module_card_mask).visibility }
        // PALM is always ready, WISHING was fetched at start; TAROT, COMPATIBLE, COOKIE, MAGIC8 not yet
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE), masks)
        // the app's tier (project_tier_isbilling) is not FREE: badges on all but the wishing card
        val badges = (0 until 6).map { ModuleScreens.card(list, it).findViewById<View>(R.id.module_card_vip_badge).visibility }
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE), badges)
        // a ready module opens itself
        assertEquals(PalmV2Activity::class.java.name, ModuleScreens.tap(main, list, 0).component!!.className)
    }

    @Test
    fun moduleNotDownloadedOpensDownloadScreen() {
        val (main, list) = ModuleScreens.featureTab()
        val opened = ModuleScreens.tap(main, list, ModuleScreens.TAROT)
        assertEquals(TarotActivity::class.java.name, opened.component!!.className)
        val download = ModuleScreens.gate(TarotActivity::class.java, opened)
        assertEquals(DownloadActivity::class.java.name, download.component!!.className)
        assertEquals(ModuleType.TAROT, ModuleImageCache.ModuleDownloader.INSTANCE.currentModule)
    }
}
