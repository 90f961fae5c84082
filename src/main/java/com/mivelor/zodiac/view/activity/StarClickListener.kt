/*
 * Forwards a tap on one star to the activity's onStarSelected with the value fixed at
 * construction.
 */
package com.mivelor.zodiac.view.activity

import android.view.View

class StarClickListener(private val starValue: Int, private val activity: RatingActivity, private val size: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.onStarSelected(starValue)
    }
}
