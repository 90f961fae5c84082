/*
 * Click listener bound to one zodiac icon; it ignores the clicked view and passes its stored icon
 * view to ZodiacActivity.onZodiacClicked.
 */
package com.mivelor.zodiac.view.activity

import android.view.View

internal class ZodiacIconClickListener(
    private val iconView: View,
    private val activity: ZodiacActivity
) : View.OnClickListener {
    override fun onClick(@Suppress("UNUSED_PARAMETER") unusedView: View?) {
        ZodiacActivity.onZodiacClicked(activity, iconView)
    }
}
