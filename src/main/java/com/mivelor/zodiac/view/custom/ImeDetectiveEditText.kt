package com.mivelor.zodiac.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * An edit text that reports the keys it gets before the input method (such as back while the
 * keyboard is open); the listener returns true when it consumed the key.
 */
class ImeDetectiveEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private var keyPreImeListener: ((Int, KeyEvent) -> Boolean)? = null

    fun setKeyPreImeListener(listener: ((Int, KeyEvent) -> Boolean)?) {
        keyPreImeListener = listener
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // When a listener is set, its result is returned and super is never called, so returning
        // false also skips the default handling.
        return keyPreImeListener?.invoke(keyCode, event) ?: super.onKeyPreIme(keyCode, event)
    }
}
