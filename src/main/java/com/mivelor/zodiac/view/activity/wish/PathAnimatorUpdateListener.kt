/*
 * Moves an image view along a measured path. On each animator frame, it treats the Float animated
 * value as a distance along the path and applies that point's coordinates as the view's
 * translation.
 */
package com.mivelor.zodiac.view.activity.wish

import android.animation.ValueAnimator
import android.graphics.PathMeasure
import android.widget.ImageView

internal class PathAnimatorUpdateListener(private val pathMeasure: PathMeasure, private val view: ImageView) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        val point = FloatArray(2)
        pathMeasure.getPosTan(value, point, null)
        view.translationX = point[0]
        view.translationY = point[1]
    }

}
