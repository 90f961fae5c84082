package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.TestSupport
import com.mivelor.zodiac.view.activity.MainActivity
import com.mivelor.zodiac.view.activity.RatingActivity
import com.mivelor.zodiac.view.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

class PersonalFragmentTest : AppTest() {

    companion object {
        /**
         * A returning user on this device: the advertising id the device reports (the stand-in's
         * store) and the copy an earlier run of the app saved.
         */
        fun device(id: String) {
            TestSupport.returningUser()
            RuntimeEnvironment.getApplication().getSharedPreferences("advertising_id_stand_in", Context.MODE_PRIVATE)
                .edit().putString("id", id).commit()
            Prefs.putString("profile_advertising_id", id)
        }

        /** The controller of the main screen startMain opened. */
        lateinit var mainController: ActivityController<MainActivity>

        /** The launcher, then the main screen it opens. */
        fun startMain(): MainActivity {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            var next: Intent? = null
            TestSupport.waitUntil { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
            // its first frame (the tab pages come with it) is drawn before the backend answers the
            // loads its onPostCreate starts; under Robolectric the answer could come first
            mainController = Robolectric.buildActivity(MainActivity::class.java, next).create().start().visible()
            // The main screen is resumed only after postCreate, so the order matches a real start.
            return mainController.postCreate(null).resume().get()
        }

        /** Taps the personal tab and returns its page. */
        fun personalTab(main: MainActivity): View {
            (main.findViewById<AHBottomNavigation>(R.id.navigation).getChildAt(4) as ViewGroup).performClick()
            // Runs the tab switch so the fragment exists and has a view.
            shadowOf(Looper.getMainLooper()).idle()
            return main.supportFragmentManager.fragments.filterIsInstance<PersonalFragment>().single().view!!
        }

        /** Taps a view and builds the activity it starts. */
        fun <T : Activity> open(from: Activity, tap: View, cls: Class<T>): T {
            tap.performClick()
            val next = shadowOf(from).nextStartedActivity
            assertEquals(cls.name, next.component!!.className)
            return Robolectric.buildActivity(cls, next).setup().get()
        }

        fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()

        /** The dot badge on a tab of the main screen's bottom bar. */
        fun tabBadge(main: MainActivity, position: Int): View =
            ((main.findViewById<AHBottomNavigation>(R.id.navigation).getChildAt(position) as ViewGroup)
                .getChildAt(0) as ViewGroup).getChildAt(1)
    }

    @Test
    fun tabShowsProfileHeaderCompletionAndBadges() {
        device("device-2")
        val main = startMain()
        // device-2 has 3 unread messages and 1 unread feedback answer
        TestSupport.waitUntil { tabBadge(main, 4).visibility == View.VISIBLE }
        val page = personalTab(main)
        // the messages and the feedback answer come in their own calls, in either order
        TestSupport.waitUntil { text(page, R.id.txt_msg_count) == "3" && text(page, R.id.txt_personal_count) == "1" }
        assertTrue(page.findViewById<View>(R.id.container_badge).isShown)
        assertTrue(text(page, R.id.personal_name).startsWith("User # "))
        // This profile is 30% complete.
        assertEquals("30%", text(page, R.id.personal_profile_progress_text))
        assertTrue(page.findViewById<View>(R.id.personal_message_icon).isShown)
    }

    @Test
    fun shareHandsAShareIntentAndThenAsksForARating() {
        device("device-1")
        val main = startMain()
        val page = personalTab(main)
        page.findViewById<View>(R.id.txt_share).performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        val text = share.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.startsWith(main.getString(R.string.share_text)))
        assertTrue(text.contains(main.packageName))
        // Sharing raises the rating will to 90.
        assertEquals(90, RatingPrefs.getRatingWill())

        // back from the chooser: the rating is due (will 90 >= 80, not rated yet)
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, null)
        assertEquals(RatingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun shareAfterRatingDoesNotAskAgain() {
        device("device-1")
        // A stored score means the user has already rated, so no rating screen follows the share.
        RatingPrefs.setRatingScore(4)
        val main = startMain()
        personalTab(main).findViewById<View>(R.id.txt_share).performClick()
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, Activity.RESULT_OK, null)
        // No activity is started after the result, so the rating is not asked.
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }
}
