/*
 * Success callback for loading a coin's wishes. It turns each wish into a bullet and enqueues it
 * on that coin's queue, but only while the activity's screen is FOUNTAIN; otherwise the wishes are
 * dropped.
 */
package com.mivelor.zodiac.view.activity.wish

import com.mivelor.zodiac.model.billing.Wish
import unnamed.CoinType

internal class FountainWishesHandler(private val coin: CoinType, private val activity: WishFountainActivity) :
    (Array<Wish>) -> Unit {
    override fun invoke(wishes: Array<Wish>) {
        addWishes(wishes)
    }

    private fun addWishes(wishes: Array<Wish>) {
        // Loaded wishes are only shown while the fountain screen is active.
        if (activity.screen == WishFountainActivity.Screen.FOUNTAIN) {
            for (wish in wishes) {
                activity.getWishQueue(coin).enqueue(activity.createBullet(coin, wish))
            }
        }
    }
}
