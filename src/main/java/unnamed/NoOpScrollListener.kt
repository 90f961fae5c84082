/*
 * Scroll listener that ignores every callback; it replaces a working listener to stop further
 * scroll handling.
 */
package unnamed

import android.view.View

object NoOpScrollListener : View.OnScrollChangeListener {
    override fun onScrollChange(v: View,
                                scrollX: Int, scrollY: Int,
                                oldScrollX: Int, oldScrollY: Int) {
    }
}
