/*
 * Checks the ad setup the main screen runs at start. The ad manager is initialised with the
 * publisher id, consent is stored, and each listed placement's unit is requested. An unfilled
 * placement keeps its slots hidden and empty, and a user with an owned subscription gets no
 * requests at all. Billing and ad state is reset before and after each test, since it is
 * process-wide.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import com.android.billingclient.api.BillingClient
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequests
import com.google.android.gms.ads.MobileAds
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** The ad setup MainActivity runs at start (AdManager with the consent and ads stand-ins). */
class AdManagerTest : AppTest() {

    @Before
    fun emptyStore() = BillingTesting.reset()

    @After
    fun clearState() = BillingTesting.reset()

    /**
     * These are the two units the first test waits to see requested; the no-fill test uses the
     * second.
     */
    private fun units() = with(com.mivelor.zodiac.ZodiacApp.instance) {
        listOf(getString(R.string.ad_unit_id_1), getString(R.string.ad_unit_id_2))
    }

    @Test
    fun adSetupAtStartInitialisesAsksConsentAndRequestsEachPlacement() {
        val main = BillingTesting.mainScreen()
        BillingTesting.settle { AdRequests.requestedUnits().containsAll(units()) && ConsentStore.INSTANCE.gdprConsent != null }
        assertTrue(AdManager.obtain().isInitialized)
        assertEquals(main.getString(R.string.admob_publisher_id), MobileAds.getInitializedAppId())
        // not in the EEA: personalized, so requests carry npa=0
        assertEquals("PERSONALIZED", ConsentStore.INSTANCE.gdprConsent)
        // npa set to 0 in the AdMob extras marks a personalized request, matching the stored
        // consent.
        assertEquals("0", AdManager.obtain().createAdRequest().getNetworkExtrasBundle(AdMobAdapter::class.java).getString("npa"))
        assertFalse(main.isFinishing)
    }

    @Test
    fun placementWithNoFillLeavesItsSlotHidden() {
        val main = BillingTesting.mainScreen()
        BillingTesting.settle { AdRequests.requestedUnits().contains(units()[1]) }
        // Another half second lets the unfilled answer come back before the slots are read.
        BillingTesting.pass(500)
        assertFalse(AdUnits.instance.mainHolder.getAd(main)!!.hasAd())
        val slots = BillingTesting.viewsWithId(main.window.decorView, R.id.period_fragment_ad_holder)
        assertTrue(slots.isNotEmpty())
        slots.forEach {
            assertEquals(View.GONE, it.visibility)
            // A slot without a container counts as having 0 children.
            assertEquals(0, it.findViewById<ViewGroup>(R.id.horoscope_ad_container)?.childCount ?: 0)
        }
    }

    @Test
    fun subscriberGetsNoAdRequests() {
        val main = BillingTesting.mainScreen {
            // a subscription bought in an earlier session, still owned
            val bought = BillingTesting.purchase("subscription_monthly", "token-sub-1", acknowledged = true)
            // The purchase goes into both the billing client's owned list and the app's store
            // before the main screen is built, so the start already sees the subscription.
            BillingClient.addOwnedPurchaseForTest(BillingClient.SkuType.SUBS, bought)
            BillingStore.subscription = bought
        }
        BillingTesting.settle { AdManager.obtain().isInitialized && AdUnits.instance.mainHolder.isDisabled }
        // After the holder is disabled, another second of looper time shows that no ad request
        // arrives late.
        BillingTesting.pass(1_000)
        assertTrue(AdManager.obtain().isNonPersonalized)
        assertTrue(AdRequests.requestedUnits().isEmpty())
        assertEquals(null, AdUnits.instance.mainHolder.getAd(main))
        assertTrue(SubscriptionManager.INSTANCE.unlimitedAccess)
    }
}
