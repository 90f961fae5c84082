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
        stopBackend()
        val fresh = BackendServer.withProjectData()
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
     * still receive this test's events and answer them with their own app's requests.
     */
    fun forgetSubscribers() {
        val bus = org.greenrobot.eventbus.EventBus.getDefault()
        val field = bus.javaClass.getDeclaredField("typesBySubscriber").apply { isAccessible = true }
        (field.get(bus) as Map<*, *>).keys.toList().forEach { bus.unregister(it) }
        bus.removeAllStickyEvents()
    }

    /** Runs the main looper and waits (up to timeoutMs) until the condition holds. */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(20)
        }
    }
}

/** Base of the app's tests: Robolectric with a fresh backend stand-in. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun startBackend() {
        TestSupport.forgetSubscribers()
        // The process-wide flag outlives the previous test's activities.
        ZodiacApp.isForeground = false
        TestSupport.startBackend()
    }

    @After
    fun stopBackend() {
        TestSupport.stopBackend()
    }
}
