/*
 * Adapts a no-argument function into a View click listener and ignores the clicked view.
 */
package com.mivelor.zodiac.view.activity.wish

import android.view.View

internal class ClickCallbackListener(private val onClick : () -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        onClick()
    }
}
