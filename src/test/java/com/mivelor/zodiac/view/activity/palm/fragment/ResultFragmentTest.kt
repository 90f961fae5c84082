/*
 * Runs the palm scan from capture through to the result twice. The first pass reads the dominant
 * hand from palm_lines.png. A retry then switches the camera step to the passive hand with a
 * mirrored mask, and the second pass, on palm_other_hand.png, yields the passive hand's line
 * readings and saves "PASSIVE" under palm_type in Prefs. A second retry, tapped twice in a row,
 * must switch the hand back only once.
 */
package com.mivelor.zodiac.view.activity.palm.fragment

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.core.ImageCapture
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.view.activity.palm.PalmScreens.capture
import com.mivelor.zodiac.view.activity.palm.PalmScreens.label
import com.mivelor.zodiac.view.activity.palm.PalmScreens.open
import com.mivelor.zodiac.view.activity.palm.PalmScreens.scan
import com.mivelor.zodiac.view.activity.palm.PalmScreens.step
import com.mivelor.zodiac.view.activity.palm.PalmScreens.until
import com.mivelor.zodiac.view.activity.palm.PalmV2Activity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import unnamed.HandType
import unnamed.Prefs

/** The result step: retrying reads the other hand. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ResultFragmentTest : AppTest() {

    private fun text(palm: PalmV2Activity, id: Int) = palm.findViewById<TextView>(id).text.toString()

    /** From the scan step with its lines found: confirms and waits for the result. */
    private fun confirm(palm: PalmV2Activity) {
        // The scan's confirm is tapped only once the traced lines are drawn as a bitmap; before
        // that the result would not be ready.
        until { palm.findViewById<ImageView>(R.id.palm_lines).drawable is BitmapDrawable }
        palm.findViewById<View>(R.id.palm_scan_confirm).performClick()
        until { label(palm) == "ResultFragment" }
    }

    @Test
    fun retryReadsTheOtherHand() {
        val palm = open()
        capture(palm)
        scan(palm)
        confirm(palm)
        assertEquals(palm.getString(R.string.palm_type_dominant), text(palm, R.id.palm_result_type_text))

        palm.findViewById<View>(R.id.palm_result_retry).performClick()
        until { label(palm) == "CameraFragment" }
        // The retry leaves the camera step set to read the other hand.
        assertEquals(HandType.PASSIVE, step<CameraFragment>(palm).palmType)
        // A scaleX of -1 mirrors the mask for the passive hand.
        assertEquals(-1f, palm.findViewById<View>(R.id.palm_camera_mask).scaleX)

        // the other hand is the mirror image, its lines where the tracer looks for that hand
        System.setProperty(ImageCapture.PICTURE_PROPERTY,
            File(javaClass.getResource("/palm/palm_other_hand.png")!!.toURI()).path)
        capture(palm)
        scan(palm)
        confirm(palm)
        assertEquals(palm.getString(R.string.palm_type_passive), text(palm, R.id.palm_result_type_text))
        // These are the heart, head and life readings the tracer gives for the lines in the second
        // picture.
        assertEquals(palm.getString(R.string.heart_begin_middle_finger), text(palm, R.id.palm_result_heart_text))
        assertEquals(palm.getString(R.string.head_separated_from_life), text(palm, R.id.palm_result_head_text))
        assertEquals(palm.getString(R.string.life_long_deep), text(palm, R.id.palm_result_life_text))
        // The hand read last is saved to Prefs by its enum name.
        assertEquals("PASSIVE", Prefs.getString("palm_type", null))

        // a quick second tap on retry while the card slides away does not flip the hand back
        val retry = palm.findViewById<View>(R.id.palm_result_retry)
        retry.performClick()
        // The second click comes before the looper runs at all, while the first retry is still
        // under way.
        retry.performClick()
        until { label(palm) == "CameraFragment" }
        // DOMINANT comes from a single switch away from PASSIVE; two switches would have brought
        // the hand back to PASSIVE.
        assertEquals(HandType.DOMINANT, step<CameraFragment>(palm).palmType)
    }
}
