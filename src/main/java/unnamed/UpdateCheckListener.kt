package unnamed

import com.mivelor.zodiac.ZodiacApp

/** Keeps the newer version the update check finds, for the About screen. */
class UpdateCheckListener : UpdateChecker.Listener {
    override fun onChecked(latestVersion: String?, isUpdateAvailable: Boolean) {
        // The value is cleared to null when no update is found, so an earlier found version does
        // not linger.
        ZodiacApp.newerVersion = if (isUpdateAvailable) latestVersion else null
    }
}
