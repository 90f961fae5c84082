package com.mivelor.zodiac.view.activity.article

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.mivelor.zodiac.R
import com.mivelor.zodiac.TestSupport
import com.mivelor.zodiac.view.activity.MainActivity
import com.mivelor.zodiac.view.activity.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import unnamed.PollAdapter
import unnamed.RestrictionManager

/** The way the article tests reach their screens: from the app's start, as the app joins them. */
object ArticleScreens {

    /**
     * A returning user's main screen (opened by the splash started with splashIntent) with the
     * article tab tapped;
     * beforeMain runs after the splash's handshake, before the main screen starts.
     */
    fun articleTab(splashIntent: Intent = Intent(), beforeMain: () -> Unit = {}): Pair<MainActivity, RecyclerView> {
        // The user state is set before the splash is built, because setup() runs the splash's
        // onCreate at once.
        TestSupport.returningUser()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, splashIntent).setup().get()
        var next: Intent? = null
        // The splash starts the main screen later, so this polls. nextStartedActivity removes the
        // intent it returns, which is why `also` keeps the first non-null one.
        TestSupport.waitUntil { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        beforeMain()
        // The main screen is built from the splash's own intent, so extras such as push fields
        // reach it as in the app.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        (main.findViewById<AHBottomNavigation>(R.id.navigation).getChildAt(1) as ViewGroup).performClick()
        return main to main.findViewById(R.id.fragment_article_list)
    }

    /** Scrolls the article list to the post, taps its row and returns the intent the tap started. */
    fun tapPost(main: MainActivity, list: RecyclerView, key: String): Intent {
        val adapter = list.adapter as PollAdapter
        // The list fills in the background, so the post may not be there yet.
        TestSupport.waitUntil { adapter.indexOfPost(key) >= 0 }
        val index = adapter.indexOfPost(key)
        list.scrollToPosition(index)
        // scrollToPosition only takes effect at the next layout, and the holder is null until
        // then.
        TestSupport.waitUntil { list.findViewHolderForAdapterPosition(index) != null }
        // The tap goes to content_forward_view inside the row, not to the row itself.
        list.findViewHolderForAdapterPosition(index)!!.itemView.findViewById<View>(R.id.content_forward_view).performClick()
        return shadowOf(main).nextStartedActivity
    }

    /**
     * Starts the screen as an unrestricted user: the build's tier is BILLING, so it is a reward
     * granted today, the way PurchaseActivity grants it when a reward ad was watched.
     */
    fun <T : Activity> open(cls: Class<T>, intent: Intent): T {
        // The reward is granted before the screen is built, so its onCreate sees an unrestricted
        // user.
        RestrictionManager.getInstance().grantReward()
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** A post as the list's tap opens it. */
    fun <T : Activity> openFromList(cls: Class<T>, key: String): T {
        val (main, list) = articleTab()
        return open(cls, tapPost(main, list, key))
    }
}
