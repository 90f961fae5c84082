/*
 * Covers the app's launch path: the splash screen runs a handshake against the test backend and
 * then starts either the sign picker or the main screen. startSplash waits until the splash has
 * started its next screen and returns that intent, so each test builds the following activity from
 * the same intent the app would use. The tests cover a first start, a returning user, picking a
 * sign, tapping a tab, a stopped backend, and notification extras that the main screen turns into
 * opening a poll.
 */
package com.mivelor.zodiac.view.activity

import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.facebook.ads.AudienceNetworkAds
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.TestSupport
import com.mivelor.zodiac.ZodiacApp
import com.mivelor.zodiac.view.activity.poll.PollActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import unnamed.AppPrefs
import unnamed.UserPrefs
import unnamed.Zodiac

class StartTest : AppTest() {

    /** Starts the launcher and returns the screen it opens once its start is done. */
    private fun startSplash(intent: Intent = Intent()): Pair<SplashActivity, Intent> {
        // setup() brings the splash to resumed, but its handshake finishes later, which is why the
        // caller waits below.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        var next: Intent? = null
        // The intent is captured inside the predicate because nextStartedActivity removes it from
        // the shadow's queue, so a second read would return null.
        TestSupport.waitUntil { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        return splash to next!!
    }

    private fun startMain(intent: Intent): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    @Test
    fun firstStartRunsHandshakeAndShowsSignPicker() {
        val (_, next) = startSplash()
        assertEquals(ZodiacActivity::class.java.name, next.component!!.className)
        assertTrue(ZodiacApp.api.initialized)
        // containsAll ignores order and any other calls; the test only requires these three
        // requests to have been made.
        assertTrue(TestSupport.backend.calls.containsAll(listOf("GET /ping", "GET /endpoint", "GET /min")))
        assertTrue(AudienceNetworkAds.isInitialized(ZodiacApp.instance))
    }

    @Test
    fun pickingSignOpensMainScreenOnHoroscopeTab() {
        val (_, next) = startSplash()
        val picker = Robolectric.buildActivity(ZodiacActivity::class.java, next).setup().get()
        // A sign tap stores LEO, marks the sign as chosen and starts the main screen; that intent
        // is then used to build it.
        picker.findViewById<android.view.View>(R.id.zodiac_leo_icon).performClick()
        val main = shadowOf(picker).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(Zodiac.LEO, UserPrefs.zodiac)
        assertTrue(AppPrefs.instance.isZodiacChosen)

        val activity = startMain(main)
        val navigation = activity.findViewById<AHBottomNavigation>(R.id.navigation)
        // The main screen has five bottom tabs, with both the navigation and the pager on index 0,
        // the horoscope tab.
        assertEquals(5, navigation.childCount)
        assertEquals(0, navigation.currentItem)
        assertEquals(0, activity.findViewById<ViewPager>(R.id.main_pager).currentItem)
    }

    @Test
    fun laterStartOpensMainScreen() {
        TestSupport.returningUser()
        val (_, next) = startSplash()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun tabTapShowsThatTab() {
        TestSupport.returningUser()
        val activity = startMain(startSplash().second)
        val navigation = activity.findViewById<AHBottomNavigation>(R.id.navigation)
        (navigation.getChildAt(2) as ViewGroup).performClick()
        assertEquals(2, activity.findViewById<ViewPager>(R.id.main_pager).currentItem)
        assertEquals(2, navigation.currentItem)
    }

    @Test
    fun serverDownReportsFailure() {
        // With the backend down, the splash still goes on to the sign picker but shows the general
        // HTTP error and leaves the api uninitialised.
        TestSupport.stopBackend()
        val (splash, next) = startSplash()
        assertEquals(ZodiacActivity::class.java.name, next.component!!.className)
        assertEquals(splash.getString(R.string.toast_error_http_general),
            splash.findViewById<TextView>(R.id.splash_status).text.toString())
        assertTrue(!ZodiacApp.api.initialized)
    }

    @Test
    fun notificationExtrasLandOnNamedScreen() {
        TestSupport.returningUser()
        // A POLL notification with target poll_12 stands in for opening the app from a push.
        val push = Intent().putExtra("enter_from", "PUSH").putExtra("push_topic", "POLL")
            .putExtra("push_target", "poll_12")
        val (_, next) = startSplash(push)
        // The splash passes the topic on as jump_to; the main screen then opens PollActivity with
        // the target as poll_key.
        assertEquals("POLL", next.getStringExtra("jump_to"))
        val main = startMain(next)
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(PollActivity::class.java.name, opened.component!!.className)
        assertEquals("poll_12", opened.getStringExtra("poll_key"))
    }
}
