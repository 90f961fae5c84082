package com.mivelor.zodiac.view.activity.wish

import android.view.animation.Animation
import unnamed.SimpleAnimationListener

// Start and repeat keep the default handling of SimpleAnimationListener.
class AnimationEndListener(private val onEnd: () -> Unit) :
    SimpleAnimationListener {
    /**
     * Runs the end callback once for each end event this animation reports.
     */
    override fun onAnimationEnd(animation: Animation) {
        onEnd()
    }
}
