package unnamed

import android.graphics.Point

/**
 * A rectangle in view pixels, given top and bottom first. Contains points on its left and top
 * edges, not on its right and bottom ones.
 */
data class Region(val top: Int, val bottom: Int, val left: Int, val right: Int) {
    val width: Int
        get() = right - left

    val height: Int
        get() = bottom - top

    /**
     * Half-open: a region from left 0 to right 10 contains x 0 to 9, so two adjacent regions never
     * share a point.
     */
    fun contains(point: Point): Boolean =
        point.x >= left && point.x < right && point.y >= top && point.y < bottom
}
