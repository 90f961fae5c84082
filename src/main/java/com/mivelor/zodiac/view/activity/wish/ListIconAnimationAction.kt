/*
 * When every coin is available, it loads the list icon image, fades it in, and only then makes it
 * open the wish list screen. Otherwise it skips the icon and goes straight to the activity's
 * delayed enter animation.
 */
package com.mivelor.zodiac.view.activity.wish

import android.widget.ImageView
import com.mivelor.zodiac.R
import unnamed.ModuleImageCache
import unnamed.fadeIn

internal class ListIconAnimationAction(private val activity: WishFountainActivity) :
    () -> Unit {
    override fun invoke() {
        animateListIcon()
    }

    private fun animateListIcon() {
        if (activity.allCoinsAvailable()) {
            // Alpha starts at zero so the loaded image stays hidden until the fade-in.
            activity.findViewById<ImageView>(R.id.wish_list_icon).alpha = 0f
            ModuleImageCache.loadImage("wishv2_button_list.webp",
                    activity.findViewById<ImageView>(R.id.wish_list_icon))

            activity.findViewById<ImageView>(R.id.wish_list_icon).fadeIn {
                activity.findViewById<ImageView>(R.id.wish_list_icon).setOnClickListener {
                    activity.navigateTo(WishListActivity::class.java)
                }
            }
        } else {
            activity.delayedEnterAnimation()
        }
    }
}
