package com.mivelor.zodiac.view.activity

import android.content.Intent
import android.widget.TextView
import com.mivelor.zodiac.R
import com.mivelor.zodiac.TestSupport
import com.mivelor.zodiac.ZodiacApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.AppPrefs
import unnamed.UserPrefs
import unnamed.Zodiac

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun setUp() {
        TestSupport.backend
    }

    private fun startSplash(intent: Intent? = null): Intent {
        val controller = if (intent == null) Robolectric.buildActivity(SplashActivity::class.java)
        else Robolectric.buildActivity(SplashActivity::class.java, intent)
        val splash = controller.setup().get()
        var next: Intent? = null
        TestSupport.waitUntil { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    @Test
    fun firstStartRunsHandshakeAndShowsSignPicker() {
        val next = startSplash()
        assertEquals(ZodiacActivity::class.java.name, next.component!!.className)
        assertTrue(ZodiacApp.api.initialized)
        assertTrue(TestSupport.backend.calls.containsAll(listOf("GET /ping", "GET /endpoint", "GET /min")))
    }

    @Test
    fun laterStartOpensMainScreen() {
        AppPrefs.instance.isZodiacChosen = true
        UserPrefs.zodiac = Zodiac.LEO
        val next = startSplash()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
    }
}
