/*
 * Forwards a tap on a grid sign to placeSign, which fills whichever slot the activity currently
 * has selected.
 */
package com.mivelor.zodiac.view.activity.module

import android.view.View
import android.widget.ImageView

internal class SlotClickListener(
    private val sign: ImageView,
    private val activity: CompatibleActivity,
    private val index: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        activity.placeSign(sign, activity.currentSlot)
    }
}
