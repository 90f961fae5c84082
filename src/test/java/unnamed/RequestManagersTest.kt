/*
 * Loads pictures through the app against the test backend, with native graphics so that bitmaps
 * carry real pixels. The first test saves a green avatar and waits until it has a URL. It then
 * deletes the device copy, opens the profile screen through the bottom navigation and expects the
 * avatar's centre pixel to be near that green. The second test delivers a post push off the main
 * thread while the app is in the background. It expects the backend to have served the post image
 * and notification 125 to show that image's centre pixel.
 */
package unnamed

import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.mivelor.zodiac.view.activity.MainActivity
import com.mivelor.zodiac.view.activity.SplashActivity
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.google.firebase.messaging.RemoteMessage
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.TestSupport
import com.mivelor.zodiac.ZodiacApp
import com.mivelor.zodiac.service.MessagingService
import com.mivelor.zodiac.view.activity.ProfileActivity
import com.mivelor.zodiac.view.activity.palm.PalmScreens.until
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.concurrent.thread
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Pictures the app loads through its Glide requests (GlideApp): the avatar and notification pictures. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RequestManagersTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshGlide() {
        // Glide is process-wide: without this a picture loaded by an earlier test comes from its cache
        Glide.tearDown()
    }

    /**
     * Compares red, green and blue (bits 16, 8 and 0) within 8 each and ignores alpha, so a
     * picture saved and read back may drift a little: rgb(46,125,50) read as rgb(48,122,50)
     * passes, while rgb(46,140,50) fails.
     */
    private fun near(a: Int, b: Int) = listOf(16, 8, 0).all { abs((a shr it and 0xff) - (b shr it and 0xff)) <= 8 }

    /**
     * Sampling the centre keeps the check away from edges, where scaling or cropping could change
     * pixels.
     */
    private fun centre(bitmap: Bitmap) = bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)

    @Test
    fun avatarLoadsFromStorageWhenTheDeviceCopyIsGone() {
        // a returning user on this device (the advertising id the earlier run saved)
        TestSupport.returningUser()
        // This id is the name of the device copy deleted below, avatar/device-1.jpeg.
        Prefs.putString("profile_advertising_id", "device-1")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: Intent? = null
        // Keeps the intent the splash screen starts, so that MainActivity is built from it just as
        // the app would open it.
        TestSupport.waitUntil { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // the picture the crop screen saves: kept on the device and uploaded to storage
        val colour = Color.rgb(46, 125, 50)
        ImageLoader.saveCustomAvatar(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) })
        until { ImageLoader.getAvatarUrl() != null }
        // With the device copy gone after the URL exists, the profile screen can only get the
        // picture from that URL.
        File(app.filesDir, "avatar/device-1.jpeg").delete()

        (main.findViewById<AHBottomNavigation>(R.id.navigation).getChildAt(4) as ViewGroup).performClick()
        until { main.findViewById<View>(R.id.txt_profile) != null }
        main.findViewById<View>(R.id.txt_profile).performClick()
        val profile = Robolectric.buildActivity(ProfileActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val icon = profile.findViewById<ImageView>(R.id.profile_avatar_icon)
        // The loading view going away marks the end of the load, so the drawable read next is the
        // loaded picture.
        until { profile.findViewById<View>(R.id.profile_avatar_loading).visibility == View.GONE }
        assertTrue(near(colour, centre((icon.drawable as BitmapDrawable).bitmap)))
    }

    @Test
    fun notificationPictureIsFetchedAsBitmap() {
        TestSupport.returningUser()
        ZodiacApp.isForeground = false
        val now = Date()
        // Date and hour are taken from now in the default locale, and "H" gives the hour unpadded:
        // at half past nine it gives "9", not "09".
        val push = mapOf("debug" to "false", "topic" to "POST", "title" to "Moon news", "target" to "post_3",
            "content" to "Five habits of a Leo", "image" to "/images/posts/post_3.png",
            "date" to SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(now),
            "hour" to SimpleDateFormat("H", Locale.getDefault()).format(now))
        val service = Robolectric.buildService(MessagingService::class.java).create().get()
        // messages arrive on a worker thread, where the picture is fetched synchronously
        thread { service.onMessageReceived(RemoteMessage(push)) }.join()

        assertTrue(TestSupport.backend.calls.contains("GET /images/posts/post_3.png"))
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(125)
        // The notification's custom view is inflated into a throwaway parent so its image view can
        // be read.
        val shown = notification.contentView.apply(app, FrameLayout(app))
        val picture = (shown.findViewById<ImageView>(R.id.notification_image).drawable as BitmapDrawable).bitmap
        // The expected pixel comes from decoding the very file the backend served, so equality is
        // required here with no tolerance.
        val served = File(TestSupport.backend.dataDir(), "images/posts/post_3.png").inputStream().use { BitmapFactory.decodeStream(it) }
        assertEquals(centre(served), centre(picture))
    }
}
