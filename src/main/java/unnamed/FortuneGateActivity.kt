package unnamed

import android.os.Bundle
import com.mivelor.zodiac.view.activity.module.DownloadActivity

/**
 * Base of the module screens (tarot, fortune cookie, magic ball, compatibility). A module whose
 * images are not downloaded yet opens the download screen in its place, which opens the module
 * once the download is done; subclasses stop their setup when this has finished the screen.
 */
abstract class FortuneGateActivity : ThemedArticleActivity() {

    /** The module this screen shows. */
    abstract fun moduleType(): ModuleType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // download the module first
        if (!ModuleImageCache.isModuleEnabled(moduleType())) {
            // The downloader learns the module before the download screen starts.
            ModuleImageCache.ModuleDownloader.INSTANCE.currentModule = moduleType()
            navigateTo(DownloadActivity::class.java)
            // onCreate still returns normally after finish(). Subclasses must test for that before
            // running their own setup.
            finish()
        }
    }
}
