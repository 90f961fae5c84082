/*
 * Inflates the empty-state card-list layout into this AdViewBase and returns its RelativeLayout
 * root from getRootLayout.
 */
package unnamed

import com.mivelor.zodiac.R

import android.content.Context
import android.view.LayoutInflater
import android.widget.RelativeLayout

class EmptyStateLayout(context: Context) : AdViewBase(context) {

    val layout = LayoutInflater.from(context).inflate(R.layout.widget_card_list_empty_state, this, true) as RelativeLayout

    override fun getRootLayout(): RelativeLayout {
        return layout
    }
}
