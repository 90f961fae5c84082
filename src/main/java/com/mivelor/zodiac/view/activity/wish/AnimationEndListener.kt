package com.mivelor.zodiac.view.activity.wish

import android.view.animation.Animation
import unnamed.AnimationCallbacks

// Start and repeat keep the default handling of AnimationCallbacks.
class AnimationEndListener(private val onEnd: () -> Unit) :
    AnimationCallbacks {
    /**
     * Runs the end callback once for each end event this animation reports.
     */
    override fun onAnimationEnd(animation: Animation) {
        onEnd()
    }
}
