package com.mivelor.zodiac

import android.os.Looper
import backend.BackendServer
import java.net.URI
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.AppPrefs
import unnamed.UserPrefs
import unnamed.Zodiac

/**
 * Shared by the tests: a fresh backend stand-in for each test (its data as in stubs/server/data) on
 * the port that the system property zodiac.server (set by surefire) names, and waiting for the
 * app's background work.
 */
object TestSupport {

    private var server: BackendServer? = null

    /** The backend stand-in of the running test. */
    val backend: BackendServer
        get() = server ?: throw IllegalStateException("no backend started")

    fun startBackend(): BackendServer {
        // Any server still running is stopped first, so its port is free before the new one binds.
        stopBackend()
        val fresh = BackendServer.withProjectData()
        // Only the port of the zodiac.server URI is used; a value ending in :8089 binds 8089.
        fresh.start(URI(System.getProperty("zodiac.server")).port)
        server = fresh
        return fresh
    }

    fun stopBackend() {
        server?.stop()
        server = null
    }

    /** The state after a first start in which the sign was picked: the main screen comes next. */
    fun returningUser(sign: Zodiac = Zodiac.LEO) {
        AppPrefs.instance.isZodiacChosen = true
        AppPrefs.instance.lastVisibleTime = System.currentTimeMillis()
        UserPrefs.zodiac = sign
    }

    /**
     * EventBus.getDefault() outlives a test: the screens of earlier tests (never destroyed) would
     * still receive this test's events, and a main-thread delivery that was pending when the test
     * ended (its message dropped with the main looper's queue) would leave the bus's main poster
     * marked busy, so no later event from a worker thread would reach the main thread. Each test
     * gets a new default bus.
     */
    fun newDefaultEventBus() {
        // This relies on EventBus's private static field defaultInstance. After it is nulled,
        // getDefault() builds a new bus on its next call.
        org.greenrobot.eventbus.EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Runs the main looper and waits (up to timeoutMs) until the condition holds. */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Runs everything queued on the main looper, including results that background work
            // has posted there.
            shadowOf(Looper.getMainLooper()).idle()
            // The condition is checked before the deadline, so even a timeout of 0 gets one check.
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            // The short sleep lets worker threads progress between looper runs.
            Thread.sleep(20)
        }
    }
}

/** Base of the app's tests: Robolectric with a fresh backend stand-in. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun startBackend() {
        // This comes first so that screens started by this test register on the new bus, not the
        // previous one.
        TestSupport.newDefaultEventBus()
        // The process-wide flag outlives the previous test's activities.
        ZodiacApp.isForeground = false
        TestSupport.startBackend()
    }

    @After
    fun stopBackend() {
        TestSupport.stopBackend()
    }
}
