package com.mivelor.zodiac.view.activity.poll

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.mivelor.zodiac.R
import com.mivelor.zodiac.TestSupport
import com.mivelor.zodiac.view.activity.MainActivity
import com.mivelor.zodiac.view.activity.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import unnamed.PollAdapter

/** The way the poll and comment tests reach their screens: from the app's start, as the app joins them. */
object PollScreens {

    /** The intent the splash of a returning user opens (the main screen), with the extras given. */
    fun splash(intent: Intent = Intent()): Intent {
        // The splash opens the main screen only for a returning user, so the user must be set up
        // before the splash is built.
        TestSupport.returningUser()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so it is kept on the first pass that
        // finds one; a second read would give null.
        TestSupport.waitUntil { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        // the handshake's StatusHolder event, posted by the worker just after the splash's callback
        Thread.sleep(100)
        TestSupport.waitUntil { true }
        // Cannot be null here: the wait above ends only once next has been set.
        return next!!
    }

    /** The main screen with the poll tab tapped; beforeMain runs after the start's handshake. */
    fun pollTab(beforeMain: () -> Unit = {}): Pair<MainActivity, RecyclerView> {
        val next = splash()
        // Runs after the splash's handshake and before MainActivity exists, so whatever it changes
        // (such as stopping the backend) affects only the main screen's own loads.
        beforeMain()
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        (main.findViewById<AHBottomNavigation>(R.id.navigation).getChildAt(2) as ViewGroup).performClick()
        return main to main.findViewById(R.id.recyclerView_polls)
    }

    /** The row of the list at this position, scrolled to and laid out. */
    fun row(list: RecyclerView, index: Int): View {
        // The row is not bound as soon as the list scrolls to it, so the holder is polled until it
        // exists; the !! below relies on that wait.
        list.scrollToPosition(index)
        TestSupport.waitUntil { list.findViewHolderForAdapterPosition(index) != null }
        return list.findViewHolderForAdapterPosition(index)!!.itemView
    }

    /** Taps the poll's row in the poll tab and returns the intent the tap started. */
    fun tapPoll(main: MainActivity, list: RecyclerView, key: String): Intent {
        val adapter = list.adapter as PollAdapter
        // Until the adapter holds the poll, indexOfPoll is below zero and there is no row to tap.
        TestSupport.waitUntil { adapter.indexOfPoll(key) >= 0 }
        row(list, adapter.indexOfPoll(key)).performClick()
        // Like the splash's intent, this is taken off the shadow, so it can be read only once per
        // tap.
        return shadowOf(main).nextStartedActivity
    }

    /** PollActivity as a tap on the poll's row in the poll tab opens it. */
    fun openPoll(key: String): PollActivity = openPollFromList(key).first

    /** PollActivity as a tap on the poll's row opens it, and the poll tab's list behind it. */
    fun openPollFromList(key: String): Pair<PollActivity, RecyclerView> {
        val (main, list) = pollTab()
        return Robolectric.buildActivity(PollActivity::class.java, tapPoll(main, list, key)).setup().get() to list
    }

    /** Runs the main looper's clock on by ms (the app's postDelayed and animations). */
    fun advance(ms: Long) {
        // Moves the clock by the whole amount in one step, unlike the wish tests' advance, which
        // steps in 50 ms slices.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS)
    }
}
