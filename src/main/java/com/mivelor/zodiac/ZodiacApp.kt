package com.mivelor.zodiac

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.mivelor.zodiac.dao.model.DaoMaster
import com.mivelor.zodiac.dao.model.DaoSession
import unnamed.ApiResponses
import unnamed.AppPrefs
import unnamed.AppUtils
import unnamed.FacebookAdManager
import unnamed.FcmTopicManager
import unnamed.NotificationHelper
import unnamed.RemoteConfigManager
import unnamed.RestrictionManager

/**
 * The application: holds the app-wide state (the API client, the main-thread poster, the screen
 * sizes, the foreground flag) and runs the start-up work.
 */
class ZodiacApp : Application() {

    /**
     * One last-launch time per screen class. Entries are only ever added or overwritten, never
     * removed.
     */
    private val lastLaunches = HashMap<Class<*>, Long>()

    override fun onCreate() {
        super.onCreate()
        // instance and api are set before the start-up steps, so code run from those steps can
        // read them.
        instance = this
        api = ApiResponses()
        countOpen()
        RemoteConfigManager.fetchRemoteConfig()
        NotificationHelper.createChannels(this)
        FcmTopicManager.fetchToken()
        RestrictionManager.getInstance().init(this)
        FacebookAdManager.getInstance().init(this)
        api.clientInfo.uploadUserData()
    }

    /**
     * True when the same screen was launched less than interval ms ago; otherwise records this
     * launch and returns false.
     */
    fun isRecentlyLaunched(activity: Class<*>, interval: Long): Boolean {
        val now = System.currentTimeMillis()
        val last = lastLaunches[activity]
        // A negative gap, where the clock went back, counts as not recent. With interval 500, a
        // launch 300 ms after the last returns true. At 500 ms it returns false and records the
        // new time.
        if (last != null && now - last in 0 until interval) return true
        lastLaunches[activity] = now
        return false
    }

    private fun countOpen() {
        val prefs = AppPrefs.instance
        prefs.appOpenCount = prefs.appOpenCount + 1
        prefs.dailyOpenCount = prefs.dailyOpenCount + 1
        // The stored set is copied before today's date is added. Being a set, a second open on the
        // same day adds nothing.
        prefs.setOpenDays(prefs.openDays.toMutableSet().apply { add(AppUtils.formatCurrentDate()) })
        // The first-open time is written only when the count has just gone from 0 to 1.
        if (prefs.appOpenCount == 1) prefs.setFirstOpenTime(System.currentTimeMillis())
    }

    /** Runs blocks on the main thread. */
    class MainThread {
        private val handler = Handler(Looper.getMainLooper())

        fun post(block: () -> Unit) {
            handler.post(block)
        }
    }

    companion object {
        @JvmStatic
        lateinit var instance: ZodiacApp
            private set

        /** The one API client, with its sub-modules. */
        @JvmStatic
        lateinit var api: ApiResponses
            private set

        @JvmStatic
        val mainThread = MainThread()

        /** The article database (greenDAO), opened on first use. */
        @JvmStatic
        val daoSession: DaoSession by lazy {
            // This reads instance, so it must not be touched before onCreate. DevOpenHelper drops
            // the ARTICLE table, with all stored articles, when the schema version changes.
            DaoMaster(DaoMaster.DevOpenHelper(instance, "zodiac.db").writableDb).newSession()
        }

        @JvmStatic
        var screenWidth = 0
        @JvmStatic
        var screenHeight = 0
        @JvmStatic
        var statusBarHeight = 0
        @JvmStatic
        var navigationBarHeight = 0
        /** The screen height in ninths of its width. */
        @JvmStatic
        var estimatedHeight = 0

        @JvmStatic
        var isForeground = false

        @JvmStatic
        val versionCode: Int
            get() = BuildConfig.VERSION_CODE

        @JvmStatic
        val versionName: String
            get() = BuildConfig.VERSION_NAME

        /** The newer version the update check found, or null. */
        @JvmStatic
        var newerVersion: String? = null

        /** The user id the backend gave this install at the last user-data upload, or null. */
        @JvmStatic
        var syncAccount: String? = null

        /** The horoscope tab a push or link asks for, read once (then cleared) by the horoscope tab. */
        @JvmStatic
        var pendingHoroscopeTab: String? = null
    }
}
