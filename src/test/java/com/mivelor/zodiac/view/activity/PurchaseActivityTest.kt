/*
 * Tests the paywall that a restricted user reaches by opening an article, and what each purchase
 * path grants. It covers offers shown from the server catalogue, a product the store cannot sell,
 * a purchase that is verified and acknowledged, one the backend does not verify, a pending
 * purchase, and a reward ad with no fill. paywall() walks from the article tab to PurchaseActivity
 * and waits until the offers are shown. buyMonthly taps the monthly offer and uses settle to run
 * until a given status message appears. The store's answers are set per test through
 * BillingClient's test methods and BillingApi, and billing state is reset before and after each
 * test.
 */
package com.mivelor.zodiac.view.activity

import android.view.View
import android.widget.TextView
import backend.BillingApi
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.TestSupport
import com.mivelor.zodiac.view.activity.article.ArticleActivity
import com.mivelor.zodiac.view.activity.article.ArticleScreens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.BillingStore
import unnamed.Prefs
import unnamed.BillingTesting
import unnamed.BillingTesting.settle
import unnamed.RestrictionManager
import unnamed.SubscriptionActivatedEvent
import unnamed.SubscriptionManager
import unnamed.UnlockSource

class PurchaseActivityTest : AppTest() {

    private val monthly = "unlimited_access_monthly"

    @Before
    fun emptyStore() = BillingTesting.reset()

    @After
    fun clearState() = BillingTesting.reset()

    /** A restricted user taps an article in the list; returns the screen its gate opens instead. */
    private fun paywall(): PurchaseActivity {
        val (main, list) = ArticleScreens.articleTab()
        // The article screen does not stay open for a restricted user: it finishes and starts the
        // paywall instead.
        val article = Robolectric.buildActivity(ArticleActivity::class.java,
            ArticleScreens.tapPost(main, list, "new-year_12")).setup().get()
        assertTrue(article.isFinishing)
        val next = shadowOf(article).nextStartedActivity
        assertEquals(PurchaseActivity::class.java.name, next.component!!.className)
        // The paywall learns its entry point from the enter_from extra, which is
        // UnlockSource.ARTICLE here.
        assertEquals(UnlockSource.ARTICLE, next.getSerializableExtra("enter_from"))
        val paywall = Robolectric.buildActivity(PurchaseActivity::class.java, next).setup().get()
        // The right offer button becomes visible only once the products are shown, so tests start
        // tapping after that.
        settle { paywall.findViewById<View>(R.id.purchase_button_right).visibility == View.VISIBLE }
        return paywall
    }

    private fun text(activity: PurchaseActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun status(activity: PurchaseActivity) = text(activity, R.id.purchase_status_message)

    /** Taps the monthly offer and runs the looper until the status shows the message. */
    private fun buyMonthly(paywall: PurchaseActivity, untilStatus: Int) {
        paywall.findViewById<View>(R.id.purchase_button_right).performClick()
        settle { status(paywall) == paywall.getString(untilStatus) }
    }

    /**
     * Access could show up in three places: the subscription manager's flag, the stored purchase
     * and the restriction state; a path that grants nothing leaves all three unchanged.
     */
    private fun assertNothingGranted() {
        assertFalse(SubscriptionManager.INSTANCE.unlimitedAccess)
        assertNull(BillingStore.subscription)
        assertTrue(RestrictionManager.getInstance().isRestricted)
    }

    @Test
    fun restrictedUserOpeningArticleGetsPaywallWithServerProducts() {
        val paywall = paywall()
        // YEARLY and MONTHLY are the activated offers of the catalogue, in the paywall's order
        assertEquals("Year", text(paywall, R.id.purchase_button_left_period))
        // The left (yearly) offer shows both its actual price and its full price.
        assertEquals("$29.99", text(paywall, R.id.purchase_button_left_real_price))
        assertEquals("$59.99", text(paywall, R.id.purchase_button_left_full_price))
        assertEquals("Month", text(paywall, R.id.purchase_button_right_period))
        assertEquals("$4.99", text(paywall, R.id.purchase_button_right_real_price))
        // The offers come from the backend's list of available products.
        assertTrue(TestSupport.backend.calls.any { it.endsWith("/unlimited/available") })
    }

    @Test
    fun buyingWithStandInIsUnavailableAndGrantsNothing() {
        val paywall = paywall()
        // the store lists no such product
        buyMonthly(paywall, R.string.status_network_failure)
        // Tapping the mask after a failure hides the status layout but keeps the paywall open.
        paywall.findViewById<View>(R.id.purchase_mask).performClick()
        assertEquals(View.GONE, paywall.findViewById<View>(R.id.purchase_status_layout).visibility)

        // listed, the store's purchase flow answers BILLING_UNAVAILABLE
        BillingClient.addSkuDetailsForTest(SkuDetails(monthly, BillingClient.SkuType.INAPP))
        buyMonthly(paywall, R.string.status_payment_failure)
        assertTrue(BillingTesting.owned().isEmpty())
        // A failed purchase flow never reaches the backend's verify call.
        assertFalse(TestSupport.backend.calls.any { it.endsWith("/verify") })
        assertNothingGranted()
    }

    @Test
    fun purchaseSetByTestIsVerifiedAcknowledgedAndGrantsAccess() {
        // The backend is given this token ahead of time, so verifying token-test-1 succeeds.
        BillingApi.of(TestSupport.backend).issue("unlimited", "token-test-1", "GPA.token-test-1", monthly)
        // Records subscription events during the test; finally unregisters the recorder even if an
        // assertion fails.
        val events = BillingTesting.SubscriptionEvents().register()
        try {
            val paywall = paywall()
            BillingClient.addSkuDetailsForTest(SkuDetails(monthly, BillingClient.SkuType.INAPP))
            BillingClient.setNextPurchaseForTest(BillingClient.SkuType.INAPP, BillingTesting.purchase(monthly, "token-test-1"))

            // The status shows verification in progress while the backend call is still running.
            buyMonthly(paywall, R.string.status_payment_verify)
            paywall.onBackPressed()
            // Back does not close the paywall while verification is running.
            assertFalse(paywall.isFinishing)

            settle { status(paywall) == paywall.getString(R.string.status_payment_success) }
            assertTrue(TestSupport.backend.calls.any { it.endsWith("/unlimited/verify") })
            // The purchase is acknowledged with the store only after the backend has verified it.
            assertTrue(BillingTesting.owned().single().isAcknowledged)
            assertTrue(SubscriptionManager.INSTANCE.unlimitedAccess)
            assertEquals("token-test-1", BillingStore.subscription!!.purchaseToken)
            assertFalse(RestrictionManager.getInstance().isRestricted)
            // Exactly one activation event is sent for the purchase.
            assertEquals(1, events.seen.count { it is SubscriptionActivatedEvent })

            paywall.findViewById<View>(R.id.purchase_mask).performClick()
            // After success the mask closes the paywall; after the failure above it only hid the
            // status.
            assertTrue(paywall.isFinishing)
        } finally {
            events.unregister()
        }
    }

    @Test
    fun unverifiedPurchaseGrantsNothing() {
        val paywall = paywall()
        BillingClient.addSkuDetailsForTest(SkuDetails(monthly, BillingClient.SkuType.INAPP))
        // This token was never issued to the backend, so verification fails.
        BillingClient.setNextPurchaseForTest(BillingClient.SkuType.INAPP, BillingTesting.purchase(monthly, "token-never-issued"))

        buyMonthly(paywall, R.string.status_payment_failure)
        assertTrue(TestSupport.backend.calls.any { it.endsWith("/unlimited/verify") })
        // The purchase stays in the store unacknowledged, and no access is granted.
        assertFalse(BillingTesting.owned().single().isAcknowledged)
        assertNothingGranted()
    }

    @Test
    fun pendingPurchaseIsNotVerifiedAndGrantsNothing() {
        val paywall = paywall()
        BillingClient.addSkuDetailsForTest(SkuDetails(monthly, BillingClient.SkuType.INAPP))
        BillingClient.setNextPurchaseForTest(BillingClient.SkuType.INAPP,
            BillingTesting.purchase(monthly, "token-pending", state = Purchase.PurchaseState.PENDING))

        buyMonthly(paywall, R.string.status_payment_pending)
        // Even after 2 000 more, a pending purchase stays pending and is never sent for
        // verification.
        BillingTesting.pass(2_000)
        assertEquals(paywall.getString(R.string.status_payment_pending), status(paywall))
        assertFalse(TestSupport.backend.calls.any { it.endsWith("/verify") })
        assertNothingGranted()
        // Unlike verification in progress, a pending status lets the mask close the paywall.
        paywall.findViewById<View>(R.id.purchase_mask).performClick()
        assertTrue(paywall.isFinishing)
    }

    @Test
    fun rewardWithNoFillGrantsNothing() {
        val paywall = paywall()
        paywall.findViewById<View>(R.id.purchase_button_reward).performClick()
        // With no ad to show, the reward button ends with a load-failure toast.
        settle { ShadowToast.getTextOfLatestToast() == paywall.getString(R.string.loading_ad_fail_text) }
        assertEquals(View.GONE, paywall.findViewById<View>(R.id.purchase_reward_layout).visibility)
        // No reward date is stored, so the restriction is not lifted.
        assertNull(Prefs.getString("restriction_reward_date", null))
        assertNothingGranted()
    }
}
