/*
 * Persists billing data as Gson JSON strings in Prefs, under keys built from a fixed prefix plus
 * an enum name. The subscription getter parses the stored JSON on every read. The setter writes
 * the JSON and then posts an EventBus event: cancelled when the value is null, activated
 * otherwise. Coin products and unlimited-access offers are stored as one entry per enum value.
 */
package unnamed

import org.greenrobot.eventbus.EventBus

import com.android.billingclient.api.Purchase
import com.google.gson.Gson
import com.mivelor.zodiac.model.billing.BillingProduct
import com.mivelor.zodiac.model.billing.UnlimitedAccess

import java.util.Locale

object BillingStore {
    private var cachedSubscription: Purchase? = null

    var subscription: Purchase?
        get() = fromJson(Prefs.getString("billing_purchased_subscription", null), Purchase::class.java)
        set(purchase) {
        cachedSubscription = purchase
        Prefs.putString("billing_purchased_subscription", toJson(purchase))
        if (purchase == null) EventBus.getDefault().post(SubscriptionCancelledEvent())
        else EventBus.getDefault().post(SubscriptionActivatedEvent())
    }

    /**
     * Serialization failures become null instead of throwing, so a bad value is stored as null
     * rather than crashing the caller.
     */
    private fun toJson(value: Any?): String? = try {
        Gson().toJson(value)
    } catch (e: Exception) {
        null
    }

    /**
     * A missing key or unparsable JSON both come back as null.
     */
    private fun <T> fromJson(json: String?, type: Class<T>): T? = try {
        Gson().fromJson(json, type)
    } catch (e: Exception) {
        null
    }

    fun getCoinProducts(): Map<CoinType, BillingProduct> {
        val map = mutableMapOf<CoinType, BillingProduct>()
        CoinType.values().forEach {
            val json = Prefs.getString("billing_wish_coin_" + it.name.normalizeKey(), null)
            val product = fromJson(json, BillingProduct::class.java)
            // Types with no stored entry, or an unreadable one, are left out of the map, so it can
            // be smaller than CoinType.values().
            if (product != null) map[it] = product
        }
        return map
    }

    fun setCoinProducts(coins: Map<CoinType, BillingProduct>) {
        CoinType.values().forEach {
            // Every CoinType is written, so a type missing from coins overwrites any older product
            // with the JSON of null.
            Prefs.putString("billing_wish_coin_" + it.name.normalizeKey(), toJson(coins[it]))
        }
    }

    fun getUnlimitedAccess(period: AccessPeriod): UnlimitedAccess? = fromJson(Prefs.getString("billing_unlimited_access_" + period.name.normalizeKey(), null), UnlimitedAccess::class.java)

    fun setUnlimitedAccess(period: AccessPeriod, access: UnlimitedAccess?) {
        Prefs.putString("billing_unlimited_access_" + period.name.normalizeKey(), toJson(access))
    }

    /**
     * Locale.ROOT keeps keys the same on every device locale, for example one where lowercasing
     * "I" does not give "i".
     */
    private fun String.normalizeKey(): String = toLowerCase(Locale.ROOT)
}
