/*
 * Checks when leaving an article starts the fullscreen exit-ad screen, and how that screen behaves
 * when it has nothing to show or must not show anything. The first test opens nine list articles
 * in order and presses back on each one. It records which 1-based positions start
 * FullscreenAdActivity, then builds the ad screen from the first such intent and expects it to
 * request the exit unit and close. The second test builds the screen with the module's switch off
 * and again with a stored acknowledged subscription, and expects it to finish without requesting
 * any unit.
 */
package com.mivelor.zodiac.view.activity

import android.content.Intent
import android.os.Looper
import java.time.Duration
import com.google.android.gms.ads.AdRequests
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.TestSupport
import com.mivelor.zodiac.ZodiacApp
import com.mivelor.zodiac.view.activity.article.ArticleActivity
import com.mivelor.zodiac.view.activity.article.ArticleScreens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import unnamed.AdModuleManager
import unnamed.BillingStore
import unnamed.BillingTesting
import unnamed.ModuleType

class FullscreenAdActivityTest : AppTest() {

    @Before
    fun emptyStore() = BillingTesting.reset()

    /**
     * Billing test state is reset after each test too, because the second test stores a
     * subscription in BillingStore.
     */
    @After
    fun clearState() = BillingTesting.reset()

    /** The articles of the list's first page (newest first), its gallery post left out. */
    private val posts = listOf("new-year_12", "daily-ritual_11", "saturn-return_9", "venus_8", "retrograde_7",
        "rising-sign_6", "water-signs_5", "air-signs_4", "earth-signs_3")

    @Test
    fun articleExitAdOnlyOnFirstFourthAndNinthArticle() {
        val (main, list) = ArticleScreens.articleTab()
        // The 1-based positions of the articles whose back press started the ad screen; for
        // example, index 0 is recorded as 1.
        val exitAds = mutableListOf<Int>()
        // Keeps the intent that the app itself built, so the ad screen can be created later
        // exactly as it was launched.
        var firstExitAd: Intent? = null
        posts.forEachIndexed { index, key ->
            // a screen is not launched twice within half a second
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            // Both clocks are moved forward: idling moves the looper's clock and the sleep moves
            // real time, so the launch guard passes whichever clock it reads.
            Thread.sleep(600)
            val article = ArticleScreens.open(ArticleActivity::class.java, ArticleScreens.tapPost(main, list, key))
            article.onBackPressed()
            assertTrue(article.isFinishing)
            // This is null when the back press started nothing; the safe calls then compare null
            // with the class name, which is false.
            val next = shadowOf(article).nextStartedActivity
            if (next?.component?.className == FullscreenAdActivity::class.java.name) {
                exitAds += index + 1
                if (firstExitAd == null) firstExitAd = next
            }
        }
        // Of the nine exits, only the 1st, 4th and 9th may start the ad screen.
        assertEquals(listOf(1, 4, 9), exitAds)

        // nothing to show (no fill): the ad screen asks its placement and closes
        val exitUnit = ZodiacApp.instance.getString(R.string.ad_unit_id_1)
        // Counts the requests for the exit unit before the screen is built, so the later check
        // shows that this screen added one.
        val asked = AdRequests.requestedUnits().count { it == exitUnit }
        val ad = Robolectric.buildActivity(FullscreenAdActivity::class.java, firstExitAd).create().get()
        assertTrue(ad.isFinishing)
        assertTrue(AdRequests.requestedUnits().count { it == exitUnit } > asked)
    }

    @Test
    fun exitAdClosesUnaskedWhenSwitchedOffOrSubscribed() {
        TestSupport.returningUser()
        // the module exit ad's remote switch is off by default
        AdModuleManager.instance.setCurrentModule(ModuleType.WISHING)
        val offAd = Robolectric.buildActivity(FullscreenAdActivity::class.java).create().get()
        assertTrue(offAd.isFinishing)

        AdModuleManager.instance.setCurrentModule(ModuleType.ARTICLE)
        BillingStore.subscription = BillingTesting.purchase("unlimited_access_yearly", "token-yearly", acknowledged = true)
        val subscribedAd = Robolectric.buildActivity(FullscreenAdActivity::class.java).create().get()
        assertTrue(subscribedAd.isFinishing)
        // This is checked only after both screens were built, so neither the switched-off screen
        // nor the subscribed screen asked for any unit.
        assertTrue(AdRequests.requestedUnits().isEmpty())
    }
}
