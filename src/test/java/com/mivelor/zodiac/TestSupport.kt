package com.mivelor.zodiac

import android.os.Looper
import backend.BackendServer
import java.net.BindException
import java.net.URI
import org.robolectric.Shadows.shadowOf

/**
 * Shared by the tests: the backend stand-in on the port that the system property zodiac.server
 * (set by surefire) names, started once per test JVM, and waiting for the app's background work.
 */
object TestSupport {

    /** The backend stand-in the app talks to in this JVM. */
    val backend: BackendServer by lazy {
        val server = BackendServer.withProjectData()
        val port = URI(System.getProperty("zodiac.server")).port
        try {
            server.start(port)
        } catch (e: BindException) {
            throw IllegalStateException("port $port is taken", e)
        }
        server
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
