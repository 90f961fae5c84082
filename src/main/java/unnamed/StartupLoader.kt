package unnamed

import com.mivelor.zodiac.ZodiacApp

/**
 * Start-up work of the main screen: init() looks up this device's advertising id (the id its
 * inbox, feedback and comments are kept under), load() loads the inbox and the feedback thread so
 * that the tab badges show what is unread.
 */
class StartupLoader private constructor() {

    fun init() {
        ImageLoader.fetchAdvertisingId()
    }

    fun load() {
        ZodiacApp.api.events.fetch()
        ZodiacApp.api.timers.sync()
    }

    companion object {
        /**
         * This is the one shared instance. The private constructor keeps others from creating
         * more.
         */
        @JvmStatic
        val instance = StartupLoader()
    }
}
