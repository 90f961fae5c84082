// Stand-in for the app-update checker library (AppUpdater), which can't be had here: it would ask
// the store for the newest version; with no store to ask, every check reports no update.
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper

enum class UpdateStore {
    GOOGLE_PLAY
}

class UpdateChecker(private val context: Context) {

    interface Listener {
        fun onChecked(latestVersion: String?, isUpdateAvailable: Boolean)
    }

    private var listener: Listener? = null

    fun store(store: UpdateStore): UpdateChecker = this

    fun listener(listener: Listener): UpdateChecker {
        this.listener = listener
        return this
    }

    fun check() {
        Handler(Looper.getMainLooper()).post { listener?.onChecked(null, false) }
    }
}
