package com.mivelor.zodiac.view.activity.module

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.mivelor.zodiac.R
import com.mivelor.zodiac.TestSupport
import com.mivelor.zodiac.view.activity.MainActivity
import com.mivelor.zodiac.view.activity.SplashActivity
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import unnamed.ModuleImageCache
import unnamed.ModuleType

/**
 * The way into the feature-tab modules as the app takes it: a returning user's start, the main
 * screen, the feature tab, a card; a module not downloaded yet goes through the download screen.
 */
object ModuleScreens {

    /**
     * Adapter positions of the module cards on the feature tab's grid; tap, card and open take
     * them as the position.
     */
    const val TAROT = 2
    const val COMPATIBLE = 3
    const val COOKIE = 4
    const val MAGIC8 = 5

    /** Main screen of a returning user, on the feature tab; returns its module grid. */
    fun featureTab(): Pair<MainActivity, RecyclerView> {
        TestSupport.returningUser()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: Intent? = null
        // The splash starts the main screen by itself after some work, so its intent is caught
        // here and handed to the main screen, extras and all.
        TestSupport.waitUntil { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        (main.findViewById<AHBottomNavigation>(R.id.navigation).getChildAt(3) as ViewGroup).performClick()
        val list = main.findViewById<RecyclerView>(R.id.fragment_module_list)
        // the horoscope tab fetches the wishing module in the background at start; it shares the
        // downloader's current module with the download screen, so let it end first
        TestSupport.waitUntil { ModuleImageCache.isModuleEnabled(ModuleType.WISHING) }
        // A holder at position 1 means the grid has laid out its cards; a tap before that finds no
        // card.
        TestSupport.waitUntil { list.findViewHolderForAdapterPosition(1) != null }
        return main to list
    }

    fun card(list: RecyclerView, position: Int): View {
        // scrollToPosition only requests a layout; the holder exists once the looper has run it,
        // hence the wait below.
        list.scrollToPosition(position)
        TestSupport.waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps a card and returns the intent of the screen it starts. */
    fun tap(main: MainActivity, list: RecyclerView, position: Int): Intent {
        card(list, position).findViewById<View>(R.id.module_card_container).performClick()
        // nextStartedActivity takes the intent off Robolectric's queue, so a second call returns
        // the next one, not this one again.
        return shadowOf(main).nextStartedActivity
    }

    /**
     * Robolectric's clock, which the framework reads (DateUtils.isToday in ModuleStatus's day
     * check), starts in 1970 while the app's own Dates are real: this sets it to the real time.
     */
    fun realDate() {
        // Call before opening a module: the day check runs against this clock, so a 1970 clock
        // never matches a Date saved today.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
    }

    /** Runs the main looper for the given time of its clock (animations, delayed posts). */
    fun settle(ms: Long) {
        // in frame steps, so that a paused Choreographer draws its frames on the way
        repeat((ms / 16).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
        // The remainder under one frame, e.g. settle(500) runs 31 frames of 16 ms and then 4 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms % 16))
    }

    /** The module image file an ImageView shows (decoded from files/module/). */
    fun imageOf(view: android.widget.ImageView): String? =
        (view.drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap
            ?.let { shadowOf(it).createdFromPath?.substringAfterLast('/') }

    /** Runs the main looper, moving its clock on, until the activity has started another. */
    fun nextStarted(activity: Activity, timeoutMs: Long = 10_000): Intent {
        var next: Intent? = null
        TestSupport.waitUntil(timeoutMs) {
            // Each check moves the looper's clock by 50 ms, so delayed posts the screen waits on
            // do run while the wait is measured.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            shadowOf(activity).nextStartedActivity?.also { next = it } != null
        }
        return next!!
    }

    /** The download screen a module opens in its place (its gate finishes it in onCreate). */
    fun gate(cls: Class<out Activity>, intent: Intent): Intent {
        val module = Robolectric.buildActivity(cls, intent).create().get()
        // Fails here if the gate let the module run, rather than later on an empty intent.
        check(module.isFinishing)
        return shadowOf(module).nextStartedActivity
    }

    /**
     * Taps the download button as a user does: not within the 500 ms in which navigateTo drops a
     * second launch of the module the card has just launched (the download screen opens it again).
     */
    fun tapDownload(download: DownloadActivity) {
        // Real time passes here, not the looper's clock; a shorter sleep lands inside the window
        // and the tap opens nothing.
        Thread.sleep(500)
        download.findViewById<View>(R.id.download_button).performClick()
    }

    /** Opens a module from the feature tab, downloading it first; returns the module screen. */
    fun <T : Activity> open(cls: Class<T>, position: Int): T {
        val (main, list) = featureTab()
        // The card's intent goes through gate(): the module finishes at once and the intent it
        // starts builds the download screen.
        val download = Robolectric.buildActivity(DownloadActivity::class.java, gate(cls, tap(main, list, position)))
            .setup().get()
        tapDownload(download)
        // Once downloaded, the download screen starts the module again; that intent builds the
        // returned screen.
        return Robolectric.buildActivity(cls, nextStarted(download)).setup().get()
    }
}
