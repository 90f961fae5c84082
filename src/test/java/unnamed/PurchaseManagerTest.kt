/*
 * Checks what the app grants at start from the purchases the billing test store owns, judged
 * against the server's clock. A monthly access bought 32 days earlier is expected to be consumed,
 * cleared from the stored subscription and replaced by restriction and a cancellation event. Of a
 * weekly and a yearly access both ten days old, only the yearly one should stay owned and become
 * the stored subscription. A stored subscription the store no longer lists is cleared. Owned but
 * unacknowledged or pending purchases should give exactly one cancellation event and no access.
 */
package unnamed

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.ZodiacApp
import unnamed.BillingTesting.DAY
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** The start's check of what the user owns (PurchaseManager.startSubscriptionFlow). */
class PurchaseManagerTest : AppTest() {

    /**
     * Resetting both before and after keeps one test's owned purchases and stored subscription
     * from leaking into the next test.
     */
    @Before
    fun emptyStore() = BillingTesting.reset()

    @After
    fun clearState() = BillingTesting.reset()

    @Test
    fun accessEndsWhenPeriodIsOverOnServerTime() {
        val events = BillingTesting.SubscriptionEvents()
        try {
            BillingTesting.mainScreen {
                // a monthly access bought 32 days before the server's time, granted in an earlier session
                val bought = BillingTesting.purchase("unlimited_access_monthly", "token-old",
                    ZodiacApp.api.serverTime - 32 * DAY, acknowledged = true)
                BillingClient.addOwnedPurchaseForTest(BillingClient.SkuType.INAPP, bought)
                BillingStore.subscription = bought
                events.register()
            }
            // Waiting for the stored subscription to be cleared lets the assertions below read the
            // state after the check at start has run.
            BillingTesting.settle { BillingStore.subscription == null }
            assertFalse(SubscriptionManager.INSTANCE.unlimitedAccess)
            assertTrue(RestrictionManager.getInstance().isRestricted)
            // This uses last() rather than single(), so other events may come before the
            // cancellation; the final test below uses single() to demand exactly one.
            assertTrue(events.seen.last() is SubscriptionCancelledEvent)
            // the expired purchase is consumed
            BillingTesting.settle { BillingTesting.owned().isEmpty() }
        } finally {
            events.unregister()
        }
    }

    @Test
    fun eachAccessLastsItsOwnPeriod() {
        BillingTesting.mainScreen {
            val tenDaysAgo = ZodiacApp.api.serverTime - 10 * DAY
            BillingClient.addOwnedPurchaseForTest(BillingClient.SkuType.INAPP,
                BillingTesting.purchase("unlimited_access_weekly", "token-weekly", tenDaysAgo, acknowledged = true))
            BillingClient.addOwnedPurchaseForTest(BillingClient.SkuType.INAPP,
                BillingTesting.purchase("unlimited_access_yearly", "token-yearly", tenDaysAgo, acknowledged = true))
        }
        // Ten days is past a seven-day week but inside a year, so only the yearly purchase should
        // remain owned.
        BillingTesting.settle { BillingTesting.owned().size == 1 }
        assertEquals("unlimited_access_yearly", BillingTesting.owned().single().sku)
        BillingTesting.settle { BillingStore.subscription != null }
        assertEquals("token-yearly", BillingStore.subscription!!.purchaseToken)
        assertTrue(SubscriptionManager.INSTANCE.unlimitedAccess)
        assertFalse(RestrictionManager.getInstance().isRestricted)
    }

    @Test
    fun nothingOwnedEndsStoredAccess() {
        BillingTesting.mainScreen {
            // stored by an earlier session, but the store no longer lists it (refunded)
            BillingStore.subscription = BillingTesting.purchase("unlimited_access_yearly", "token-refunded", acknowledged = true)
        }
        // Nothing is added to the owned purchases here, so the stored value alone must be dropped.
        BillingTesting.settle { BillingStore.subscription == null }
        assertFalse(SubscriptionManager.INSTANCE.unlimitedAccess)
        assertNull(BillingStore.subscription)
    }

    @Test
    fun unacknowledgedPurchasesGrantNothingAtStart() {
        val events = BillingTesting.SubscriptionEvents()
        try {
            BillingTesting.mainScreen {
                // owned, but never verified and acknowledged: one the server rejected, one still pending
                BillingClient.addOwnedPurchaseForTest(BillingClient.SkuType.INAPP,
                    BillingTesting.purchase("unlimited_access_monthly", "token-never-issued"))
                BillingClient.addOwnedPurchaseForTest(BillingClient.SkuType.INAPP,
                    BillingTesting.purchase("unlimited_access_yearly", "token-pending", state = Purchase.PurchaseState.PENDING))
                events.register()
            }
            // Waiting on the first event and then requiring exactly one shows that the two
            // purchases together yield one cancellation and no grant.
            BillingTesting.settle { events.seen.isNotEmpty() }
            assertTrue(events.seen.single() is SubscriptionCancelledEvent)
            assertFalse(SubscriptionManager.INSTANCE.unlimitedAccess)
            assertNull(BillingStore.subscription)
        } finally {
            events.unregister()
        }
    }
}
