/*
 * Hierarchy listener that sets adjustViewBounds on each ImageView added to the watched group, so
 * its bounds follow the image's aspect ratio.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

class ImageAdjustListener : ViewGroup.OnHierarchyChangeListener {
    override fun onChildViewAdded(parent: View, child: View) {
        if (child is ImageView) {
            child.adjustViewBounds = true
        }
    }

    override fun onChildViewRemoved(parent: View, child: View) {
    }
}
