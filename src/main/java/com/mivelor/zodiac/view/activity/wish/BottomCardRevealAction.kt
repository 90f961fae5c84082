/*
 * Reveals the fountain's bottom card if it is hidden. After a medium animation delay, it wires
 * both card buttons and fills each coin's wish queue. Each queue is first seeded with the wishes
 * already listed for its coin. When a queue runs empty, it asks the network actions to load more
 * and enqueues them as bullets. Once wiring is done, control passes to the activity's delayed
 * enter animation.
 */
package com.mivelor.zodiac.view.activity.wish

import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import com.mivelor.zodiac.R
import com.mivelor.zodiac.model.billing.Wish
import unnamed.AppUtils
import unnamed.CoinType

internal class BottomCardRevealAction(private val activity: WishFountainActivity) :
    () -> Unit {
    override fun invoke() {
        revealBottomCard()
    }

    private fun revealBottomCard() {
        // The slide-in runs only from the GONE state, so a card that is already visible is not
        // animated again. The delayed wiring below runs in either case.
        if (activity.findViewById<LinearLayout>(R.id.wish_bottom_card).visibility == View.GONE) {
            activity.showAll(activity.findViewById<LinearLayout>(R.id.wish_bottom_card))
            activity.findViewById<LinearLayout>(R.id.wish_bottom_card)
                    .startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom))
        }

        // Buttons and wish queues are wired once the card animation has had time to run.
        AppUtils.postDelayed(activity.resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()) {
            activity.findViewById<ImageView>(R.id.wish_card_button)
                    .setOnClickListener {
                        activity.openWishEditOrPurchase()
                    }

            activity.findViewById<LinearLayout>(R.id.wish_coin_button)
                    .setOnClickListener {
                        activity.openWishEditOrPurchase()
                    }

            for (coin in CoinType.values()) {
                val pager = activity.getWishQueue(coin)
                // The empty listener captures this coin's pager, so loaded wishes are put back
                // into the queue that asked for them.
                pager.setOnEmptyListener {
                    activity.appState.network.actions.loadWishes(coin, success = object :
                        (Array<Wish>) -> Unit {
                        override fun invoke(wishes: Array<Wish>) {
                            for (wish in wishes) {
                                pager.enqueue(activity.createBullet(coin, wish))
                            }
                        }

                    })
                }

                for (wish in activity.appState.network.queries.listByCoin(coin)) {
                    pager.enqueue(activity.createBullet(coin, wish))
                }
            }

            activity.delayedEnterAnimation()
        }
    }
}
