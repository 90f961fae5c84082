/*
 * Runs as the end action of the sign's flight in placeSign. It hides the flying copy, shows the
 * slot icon with the grid sign's drawable, then grows the slot label and the grid sign back from
 * zero scale together.
 */
package com.mivelor.zodiac.view.activity.module

import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import com.mivelor.zodiac.view.custom.typeface.MediumTextView
import unnamed.AnimationSequence

internal class SlotRevealRunnable(
    private val flying: ImageView,
    private val target: ImageView,
    private val source: ImageView,
    private val label: MediumTextView
) : Runnable {

    override fun run() {
        flying.visibility = View.INVISIBLE
        target.visibility = View.VISIBLE
        target.setImageDrawable(source.drawable)

        val labelAnimX = ObjectAnimator.ofFloat(label, "scaleX", 0f, 1f)
        val labelAnimY = ObjectAnimator.ofFloat(label, "scaleY", 0f, 1f)
        val signAnimX = ObjectAnimator.ofFloat(source, "scaleX", 0f, 1f)
        val signAnimY = ObjectAnimator.ofFloat(source, "scaleY", 0f, 1f)

        val anim = AnimationSequence()
        anim.playTogether(labelAnimX, labelAnimY, signAnimX, signAnimY)
        // The overshoot interpolator lets all four scales pass slightly beyond 1 before they
        // settle.
        anim.setInterpolator(OvershootInterpolator())
        anim.start()
    }
}
