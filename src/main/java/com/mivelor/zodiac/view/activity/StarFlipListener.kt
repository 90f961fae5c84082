/*
 * Joins the two halves of a star flip: when the shrink animator ends, it sets the full or empty
 * image and the matching tag, which updateStars later reads, then starts the grow animator.
 */
package com.mivelor.zodiac.view.activity

import com.mivelor.zodiac.R
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.widget.ImageView

class StarFlipListener(private val view: ImageView, private val isFull: Boolean, private val nextAnimator: ObjectAnimator) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        view.setImageResource(if (isFull) R.drawable.ic_star_full else R.drawable.ic_star_empty)
        view.tag = if (isFull) "full" else "empty"
        nextAnimator.start()
    }
}
