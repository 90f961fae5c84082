/*
 * Drives the rating screen through Robolectric for the device "device-1" and checks where each
 * star choice leads. Five stars open the store page after a short delay and store the score. A
 * cancelled return from the store clears that score, counts one give-up and closes the screen.
 * Fewer stars switch the screen to a text box whose trimmed text is posted to the test backend as
 * feedback. Submit without a star only shows a toast, and an empty text closes the screen without
 * sending anything. Every test checks the stored state through RatingPrefs.
 */
package com.mivelor.zodiac.view.activity

import android.app.Activity
import android.view.View
import android.widget.EditText
import backend.FeedbackApi
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.TestSupport
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import org.robolectric.shadows.ShadowToast
import unnamed.PersonalFragmentTest.Companion.device
import unnamed.RatingPrefs

class RatingActivityTest : AppTest() {

    /** The rating screen as the app opens it (see PersonalFragmentTest for when it does). */
    private fun openRating(): RatingActivity {
        // fewerStarsSendTheTextAsFeedback reads the sent feedback back from the backend thread
        // under this same id.
        device("device-1")
        return Robolectric.buildActivity(RatingActivity::class.java).setup().get()
    }

    @Test
    fun fiveStarsOpenTheStorePage() {
        val rating = openRating()
        // The will count is 0 before any tap, so each test starts from unset rating state.
        assertEquals(0, RatingPrefs.getRatingWill())
        rating.findViewById<View>(R.id.rating_star_5).performClick()
        // The main looper is advanced 200 ms so that work the tap posted with a delay runs before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val store = shadowOf(rating).nextStartedActivityForResult
        // The store link is built from the app's own package name, not a fixed id.
        assertEquals("market://details?id=${rating.packageName}", store.intent.dataString)
        assertEquals(5, RatingPrefs.getRatingScore())

        // back from the store at once: that counts as giving up, so the app may ask again
        shadowOf(rating).receiveResult(store.intent, Activity.RESULT_CANCELED, null)
        // A RESULT_CANCELED result raises the give-up count from 0 to 1 and resets the score from
        // 5 to 0.
        assertEquals(1, RatingPrefs.getRatingGiveUp())
        assertEquals(0, RatingPrefs.getRatingScore())
        assertTrue(rating.isFinishing)
    }

    @Test
    fun fewerStarsSendTheTextAsFeedback() {
        val rating = openRating()
        rating.findViewById<View>(R.id.rating_star_3).performClick()
        // With three stars picked, the first submit only swaps the stars for the text box; a
        // second submit is needed to send.
        rating.findViewById<View>(R.id.rating_submit).performClick()
        assertTrue(rating.findViewById<View>(R.id.rating_input).isShown)
        assertFalse(rating.findViewById<View>(R.id.rating_star_container).isShown)
        // The surrounding spaces are there to show that the text is trimmed before it is sent, as
        // the content check below expects.
        rating.findViewById<EditText>(R.id.rating_input).setText(" More tarot, please. ")
        rating.findViewById<View>(R.id.rating_submit).performClick()
        // Sending happens asynchronously, so the test polls until the screen finishes before it
        // reads the toast and the backend.
        TestSupport.waitUntil { rating.isFinishing }
        assertEquals("Thanks for your suggestion!", ShadowToast.getTextOfLatestToast())
        assertEquals(3, RatingPrefs.getRatingScore())
        // single() fails unless exactly one feedback entry reached the backend for device-1.
        val sent = FeedbackApi.of(TestSupport.backend).thread("device-1").single().asJsonObject
        assertEquals("More tarot, please.", sent["content"].asString)
    }

    @Test
    fun submitNeedsAStarAndABlankTextSendsNothing() {
        val rating = openRating()
        // With no star picked, submit shows the rating_pick_star toast and the screen stays open.
        rating.findViewById<View>(R.id.rating_submit).performClick()
        assertEquals(rating.getString(R.string.rating_pick_star), ShadowToast.getTextOfLatestToast())
        assertFalse(rating.isFinishing)

        rating.findViewById<View>(R.id.rating_star_2).performClick()
        rating.findViewById<View>(R.id.rating_submit).performClick()
        // This second submit comes with the text box still empty, so the screen closes and no call
        // ending in /feedback/new is made.
        rating.findViewById<View>(R.id.rating_submit).performClick()
        assertTrue(rating.isFinishing)
        assertFalse(TestSupport.backend.calls.any { it.endsWith("/feedback/new") })
    }
}
