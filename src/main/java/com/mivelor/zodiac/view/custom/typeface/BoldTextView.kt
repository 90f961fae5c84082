/*
 * Draws its text in the typeface FontProvider gives for BOLD. The init block runs after the
 * superclass has applied the XML attributes, so it replaces any typeface set there.
 */
package com.mivelor.zodiac.view.custom.typeface

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import unnamed.FontProvider

/** A text view in the app's bold font. */
class BoldTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {
    init {
        typeface = FontProvider.INSTANCE.getTypeface(FontProvider.FontStyle.BOLD)
    }
}
