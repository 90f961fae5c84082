/*
 * Tests the palm scan activity's early steps with native graphics, checking each step by the nav
 * destination's label. Most tests go through PalmScreens.open, which grants a reward, grants the
 * camera permission by default and points the fake camera at a picture. The tests cover a
 * restricted user sent to the purchase screen, a denied permission with its dialog and a new
 * request, capture by shutter or volume-down key, the confirm step and going back from it, a
 * capture with no picture behind it, and how back presses differ between the confirm and camera
 * steps.
 */
package com.mivelor.zodiac.view.activity.palm

import android.Manifest
import android.content.pm.PackageManager
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.view.activity.PurchaseActivity
import com.mivelor.zodiac.view.activity.palm.PalmScreens.capture
import com.mivelor.zodiac.view.activity.palm.PalmScreens.label
import com.mivelor.zodiac.view.activity.palm.PalmScreens.open
import com.mivelor.zodiac.view.activity.palm.PalmScreens.pass
import com.mivelor.zodiac.view.activity.palm.PalmScreens.until
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import unnamed.PhotoUtils
import unnamed.SubscriptionManager
import unnamed.UnlockSource

/** The palm scan's entry, permission, camera and confirm steps, and leaving it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PalmV2ActivityTest : AppTest() {

    @Test
    fun restrictedUserIsSentToPurchaseScreen() {
        // This test builds the activity from palmIntent directly rather than through open, so no
        // reward is granted and the user stays restricted.
        SubscriptionManager.INSTANCE.setUnlimitedAccess(false)
        // it finishes in onCreate, so (as on a device) it goes no further than that
        val palm = Robolectric.buildActivity(PalmV2Activity::class.java, PalmScreens.palmIntent()).create().get()
        assertTrue(palm.isFinishing)
        val next = shadowOf(palm).nextStartedActivity
        assertEquals(PurchaseActivity::class.java.name, next.component!!.className)
        // The purchase screen is told through the enter_from extra that it was reached from a
        // feature.
        assertEquals(UnlockSource.FEATURE, next.getSerializableExtra("enter_from"))
    }

    @Test
    fun deniedCameraShowsPermissionDialogAndOkAsksAgain() {
        val palm = open(cameraGranted = false)
        val request = shadowOf(palm).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)
        // The shadow only records the request, so the denial is delivered to the activity by hand.
        palm.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        // Half a second of frames lets the dialog's fade-in reach full opacity.
        pass(500)
        val dialog = palm.findViewById<View>(R.id.palm_permission_dialog)
        assertTrue(dialog.isShown && dialog.alpha == 1f)
        assertEquals("PermissionFragment", label(palm))

        palm.findViewById<View>(R.id.palm_permission_ok).performClick()
        val again = shadowOf(palm).lastRequestedPermission
        // Tapping OK issues a new request object rather than reusing the recorded one.
        assertNotSame(request, again)
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), again.requestedPermissions)
    }

    @Test
    fun grantedCameraShowsCameraCaptureShowsConfirmAndRetryGoesBack() {
        val palm = open()
        until { label(palm) == "CameraFragment" }
        // A scaleX of 1 means the mask is not mirrored for the first hand.
        assertEquals(1f, palm.findViewById<View>(R.id.palm_camera_mask).scaleX)

        // the volume-down key takes the picture as the shutter does
        until { palm.findViewById<View>(R.id.palm_camera_view_finder).width > 0 }
        // True means the activity handled the key.
        assertTrue(palm.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)))
        until { label(palm) == "ConfirmFragment" }
        // A capture writes temp_photo.jpg into the palm files.
        assertTrue(PhotoUtils.getPalmFile("temp_photo.jpg").isFile)
        // the picture is shown behind the step at the preview's size
        val snapshot = palm.findViewById<ImageView>(R.id.palm_snapshot)
        until { snapshot.drawable != null }
        assertEquals(320, snapshot.layoutParams.width)
        assertEquals(470, snapshot.layoutParams.height)

        palm.findViewById<View>(R.id.palm_confirm_back).performClick()
        until { label(palm) == "CameraFragment" }
        assertNotNull(palm.findViewById(R.id.palm_camera_shutter))
    }

    @Test
    fun captureWithNothingInFrontReportsErrorAndStays() {
        // With the picture property cleared, the fake camera has nothing to capture.
        val palm = open(picture = null)
        until { label(palm) == "CameraFragment" && palm.findViewById<View>(R.id.palm_camera_view_finder).width > 0 }
        palm.findViewById<View>(R.id.palm_camera_shutter).performClick()
        until { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(palm.getString(R.string.error_other), ShadowToast.getTextOfLatestToast())
        assertEquals("CameraFragment", label(palm))
        // A failed capture leaves no temp photo behind.
        assertFalse(PhotoUtils.getPalmFile("temp_photo.jpg").exists())
    }

    @Test
    fun backAsksTwiceOnConfirmButLeavesCameraAtOnce() {
        // One intent is kept for both opens, because each call to palmIntent builds a whole new
        // main screen.
        val intent = PalmScreens.palmIntent()
        val palm = open(intent = intent)
        capture(palm)
        // On the confirm step the first back press only shows the exit hint.
        palm.onBackPressed()
        assertFalse(palm.isFinishing)
        assertEquals(palm.getString(R.string.palm_exit_hint), ShadowToast.getTextOfLatestToast())
        palm.onBackPressed()
        assertTrue(palm.isFinishing)

        // The reset ensures the null check below sees only toasts raised by the second run.
        ShadowToast.reset()
        val again = open(intent = intent)
        until { label(again) == "CameraFragment" }
        // On the camera step a single back press finishes the activity, with no toast.
        again.onBackPressed()
        assertTrue(again.isFinishing)
        assertNull(ShadowToast.getLatestToast())
    }
}
