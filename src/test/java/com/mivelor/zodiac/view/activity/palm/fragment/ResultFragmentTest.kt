package com.mivelor.zodiac.view.activity.palm.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.view.activity.palm.PalmScreens.capture
import com.mivelor.zodiac.view.activity.palm.PalmScreens.label
import com.mivelor.zodiac.view.activity.palm.PalmScreens.open
import com.mivelor.zodiac.view.activity.palm.PalmScreens.scan
import com.mivelor.zodiac.view.activity.palm.PalmScreens.step
import com.mivelor.zodiac.view.activity.palm.PalmScreens.until
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import unnamed.HandType

/** The result step: retrying reads the other hand. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ResultFragmentTest : AppTest() {

    @Test
    fun retryFlipsHandForTheNextPicture() {
        val palm = open()
        capture(palm)
        scan(palm)
        until { palm.findViewById<ImageView>(R.id.palm_lines).drawable != null }
        palm.findViewById<View>(R.id.palm_scan_confirm).performClick()
        until { label(palm) == "ResultFragment" }
        assertEquals(palm.getString(R.string.palm_type_dominant),
            palm.findViewById<TextView>(R.id.palm_result_type_text).text.toString())

        palm.findViewById<View>(R.id.palm_result_retry).performClick()
        until { label(palm) == "CameraFragment" }
        assertEquals(HandType.PASSIVE, step<CameraFragment>(palm).palmType)
        assertEquals(-1f, palm.findViewById<View>(R.id.palm_camera_mask).scaleX)
    }
}
