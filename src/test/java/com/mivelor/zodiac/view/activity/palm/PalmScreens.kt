package com.mivelor.zodiac.view.activity.palm

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.camera.core.ImageCapture
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.mivelor.zodiac.R
import com.mivelor.zodiac.TestSupport
import com.mivelor.zodiac.view.activity.MainActivity
import com.mivelor.zodiac.view.activity.SplashActivity
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import unnamed.RestrictionManager

/**
 * The way the palm tests reach their steps: a returning user's main screen, the feature tab, the
 * palm card, then the steps of the palm scan as the user goes through them. The camera sees one
 * of the pictures under src/test/resources/palm (palm_lines.png: three skin-coloured lines on a
 * dark ground, placed where the scan's tracer finds a heart, a head and a life line).
 */
object PalmScreens {

    /** The intent the palm card of the feature tab starts. */
    fun palmIntent(): Intent {
        // Marks the user as returning, so the splash goes straight to the main screen.
        TestSupport.returningUser()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: Intent? = null
        TestSupport.waitUntil { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        (main.findViewById<AHBottomNavigation>(R.id.navigation).getChildAt(3) as ViewGroup).performClick()
        var card: View? = null
        TestSupport.waitUntil {
            // The list may not exist until the tab's fragment is attached, hence the safe calls
            // inside the wait.
            card = main.findViewById<RecyclerView>(R.id.fragment_module_list)
                ?.findViewHolderForAdapterPosition(0)?.itemView?.findViewById(R.id.module_card_container)
            card != null
        }
        card!!.performClick()
        val intent = shadowOf(main).nextStartedActivity
        // Fails here if the card at position 0 is no longer the palm card.
        assertEquals(PalmV2Activity::class.java.name, intent.component!!.className)
        return intent
    }

    /**
     * Opens the palm scan as an unrestricted user (the build's tier is BILLING: a reward granted
     * today, the way PurchaseActivity grants it after a reward ad), with the camera permission
     * already granted unless told otherwise, the camera facing the named picture.
     */
    fun open(picture: String? = "palm_lines.png", cameraGranted: Boolean = true,
             intent: Intent = palmIntent()): PalmV2Activity {
        // Granted before the activity is built, because the restriction check runs in onCreate and
        // finishes a restricted user's screen there.
        RestrictionManager.getInstance().grantReward()
        if (cameraGranted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // With no picture the camera faces nothing and a capture fails, as
        // captureWithNothingInFrontReportsErrorAndStays shows.
        if (picture == null) System.clearProperty(ImageCapture.PICTURE_PROPERTY)
        else System.setProperty(ImageCapture.PICTURE_PROPERTY, File(javaClass.getResource("/palm/$picture")!!.toURI()).path)
        return Robolectric.buildActivity(PalmV2Activity::class.java, intent).setup().get()
    }

    fun label(palm: PalmV2Activity): String? =
        Navigation.findNavController(palm, R.id.palm_fragment_container).currentDestination?.label?.toString()

    /** The fragment of the current step. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> step(palm: PalmV2Activity): T =
        palm.supportFragmentManager.findFragmentById(R.id.palm_fragment_container)!!
            .childFragmentManager.primaryNavigationFragment as T

    /** Lets ms of the main looper's clock pass, in frames, with time for the background work. */
    fun pass(ms: Long) {
        // The +1 covers a remainder under one frame: pass(500) runs 32 frames, 512 ms of clock.
        repeat((ms / 16).toInt() + 1) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            // idleFor moves only the looper's clock; the sleep gives background threads real time
            // between frames.
            Thread.sleep(2)
        }
    }

    /** Runs the main looper frame by frame until the condition holds. */
    fun until(timeoutMs: Long = 20_000, condition: () -> Boolean) {
        TestSupport.waitUntil(timeoutMs) {
            // Each check moves the clock by one 16 ms frame, so animations and delayed posts
            // advance while waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            condition()
        }
    }

    /** On the camera step: waits for the camera, taps the shutter and waits for the confirm step. */
    fun capture(palm: PalmV2Activity) {
        // A width above zero means the preview is laid out; a shutter tap before that has no
        // camera to take from.
        until { label(palm) == "CameraFragment" && palm.findViewById<View>(R.id.palm_camera_view_finder).width > 0 }
        palm.findViewById<View>(R.id.palm_camera_shutter).performClick()
        until { label(palm) == "ConfirmFragment" }
    }

    /**
     * On the confirm step: taps OK and lets the scan run until its action bar comes up. Frames
     * only move the clock when asked to here, so the scan's 12 s limit is measured against the
     * scan's own work and not against animation frames spun while the tracer runs.
     */
    fun scan(palm: PalmV2Activity) {
        palm.findViewById<View>(R.id.palm_confirm_ok_outer).performClick()
        // Paused, the Choreographer draws frames only as the looper is idled here, so the clock
        // moves only by what until() runs.
        ShadowChoreographer.setPaused(true)
        try {
            // A longer limit than until()'s 20 s default, as the tracer runs through the whole
            // picture.
            until(60_000) {
                label(palm) == "ScanFragment" &&
                    palm.findViewById<View>(R.id.palm_scan_actionbar_confirm)?.visibility == View.VISIBLE
            }
        } finally {
            // Restored in finally, so a failed wait does not leave the Choreographer paused for
            // the next test.
            ShadowChoreographer.setPaused(false)
        }
    }
}
