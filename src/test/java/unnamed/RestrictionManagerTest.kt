/*
 * Checks when content is restricted, per access tier. A free build, made by wrapping the app
 * context so the billing-tier string reads "false", gives the FREE tier. That build stays
 * unrestricted with no purchase and an old reward date, and it opens an article without finishing
 * or starting anything else. The default build is the BILLING tier: restricted with no reward or
 * with yesterday's, lifted by grantReward, and lifted again by unlimited access while the reward
 * date is yesterday.
 */
package unnamed

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.view.activity.article.ArticleActivity
import com.mivelor.zodiac.view.activity.article.ArticleScreens
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class RestrictionManagerTest : AppTest() {

    @Before
    fun emptyStore() = BillingTesting.reset()

    @After
    fun clearState() = BillingTesting.reset()

    /** A build whose tier resource is not "true", as a free build's resources answer. */
    private fun freeBuild(base: Context): Context = object : ContextWrapper(base) {
        override fun getResources(): Resources =
            object : Resources(base.assets, base.resources.displayMetrics, base.resources.configuration) {
                override fun getString(id: Int): String =
                    if (id == R.string.project_tier_isbilling) "false" else super.getString(id)
            }
    }

    @Test
    fun freeTierIsNeverRestricted() {
        val (main, list) = ArticleScreens.articleTab {
            RestrictionManager.getInstance().init(freeBuild(RuntimeEnvironment.getApplication()))
        }
        assertEquals(RestrictionManager.AccessTier.FREE, RestrictionManager.getInstance().tier)
        // no purchase, no access, a reward from yesterday
        Prefs.putString("restriction_reward_date", "19700101")
        assertFalse(RestrictionManager.getInstance().isRestricted)

        val article = Robolectric.buildActivity(ArticleActivity::class.java,
            ArticleScreens.tapPost(main, list, "new-year_12")).setup().get()
        assertFalse(article.isFinishing)
        assertNull(shadowOf(article).nextStartedActivity)
    }

    @Test
    fun billingTierLiftsRestrictionOnlyForTodaysRewardOrAccess() {
        val restriction = RestrictionManager.getInstance()
        assertEquals(RestrictionManager.AccessTier.BILLING, restriction.tier)
        assertTrue(restriction.isRestricted)

        // Yesterday in yyyyMMdd form, one DAY back from now; Locale.US keeps the digits ASCII
        // whatever the default locale is.
        val yesterday = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date(System.currentTimeMillis() - BillingTesting.DAY))
        Prefs.putString("restriction_reward_date", yesterday)
        assertTrue(restriction.isRestricted)

        restriction.grantReward()
        assertFalse(restriction.isRestricted)

        // Setting the date back to yesterday undoes the reward, so the lift that follows comes
        // from unlimited access alone.
        Prefs.putString("restriction_reward_date", yesterday)
        SubscriptionManager.INSTANCE.setUnlimitedAccess(true)
        assertFalse(restriction.isRestricted)
    }
}
