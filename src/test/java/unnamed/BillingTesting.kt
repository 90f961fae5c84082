package unnamed

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.AdRequests
import com.mivelor.zodiac.TestSupport
import com.mivelor.zodiac.view.activity.MainActivity
import com.mivelor.zodiac.view.activity.SplashActivity
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the billing and ads tests share: process-wide state, the way to the main screen, waiting. */
object BillingTesting {

    const val DAY = 24L * 3600 * 1000

    /**
     * The process-wide state of the billing and ads code outlives a test (singletons, the
     * stand-ins' stores): each test starts from an empty store, no access and no ad setup.
     */
    fun reset() {
        BillingClient.resetForTest()
        SubscriptionManager.INSTANCE.setUnlimitedAccess(false)
        AdManager.setInstance(null)
        with(AdUnits.instance) {
            listOf(splashHolder, mainHolder, moduleHolder, articleExitHolder, articleCardHolder, articleGalleryHolder)
                .forEach { it.setDisabled(false) }
        }
        AdRequests.clear()
    }

    /** A returning user's start: the splash's handshake, then the main screen it opens. */
    fun mainScreen(beforeMain: () -> Unit = {}): MainActivity {
        TestSupport.returningUser()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: Intent? = null
        TestSupport.waitUntil { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        // the accesses on sale, stored by an earlier session's refresh: the start's check of what the
        // user owns reads them while this session's refresh (one request a period) is still loading
        SubscriptionManager.INSTANCE.refreshUnlimitedAccess()
        TestSupport.waitUntil { AccessPeriod.values().all { BillingStore.getUnlimitedAccess(it) != null } }
        beforeMain()
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }

    /** Runs the main looper, moving its clock on (delayed posts), until the condition holds. */
    fun settle(timeoutMs: Long = 15_000, condition: () -> Boolean) {
        TestSupport.waitUntil(timeoutMs) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            condition()
        }
    }

    /** Lets the given time of the main looper's clock pass, with time for background answers. */
    fun pass(ms: Long) {
        repeat((ms / 100).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** The purchases the billing stand-in's store holds for the type. */
    fun owned(type: String = BillingClient.SkuType.INAPP): List<Purchase> {
        val client = BillingClient.newBuilder(RuntimeEnvironment.getApplication()).setListener { _, _ -> }.build()
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {}
            override fun onBillingServiceDisconnected() {}
        })
        return client.queryPurchases(type).purchasesList
    }

    /** A test's own purchase (order "GPA.<token>"), bought at the given time. */
    fun purchase(sku: String, token: String, time: Long = System.currentTimeMillis(),
                 state: Int = Purchase.PurchaseState.PURCHASED, acknowledged: Boolean = false) =
        Purchase("GPA.$token", sku, token, time, state, acknowledged)

    /** Every view under root with the id. */
    fun viewsWithId(root: View, id: Int): List<View> = when {
        root.id == id -> listOf(root)
        root is ViewGroup -> (0 until root.childCount).flatMap { viewsWithId(root.getChildAt(it), id) }
        else -> emptyList()
    }

    /** Records the subscription events the app posts while it is registered. */
    class SubscriptionEvents {
        val seen = mutableListOf<Any>()

        @Subscribe
        fun on(event: SubscriptionActivatedEvent) {
            seen += event
        }

        @Subscribe
        fun on(event: SubscriptionCancelledEvent) {
            seen += event
        }

        fun register() = apply { EventBus.getDefault().register(this) }
        fun unregister() = EventBus.getDefault().unregister(this)
    }
}
