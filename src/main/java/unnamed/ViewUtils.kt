/*
 * Kotlin View extensions for visibility, sizing, a delayed background cross-fade, slide and fade
 * animations, and replacing a group's only child.
 */
package unnamed

import com.mivelor.zodiac.R

import android.graphics.drawable.TransitionDrawable
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.size(width: Int = 0, height: Int = 0) {
    AppUtils.setSize(this, width, height)
}

fun View.transition(resId: Int, callback: () -> Unit) {
    // Clearing first forces the resource to load again, since setting the same id twice does
    // nothing and the transition would not restart.
    setBackgroundResource(0)
    setBackgroundResource(resId)
    // The cross-fade starts 2 s later and runs for 360 ms. The callback runs even if the
    // background is not a TransitionDrawable, in which case the error is logged.
    AppUtils.postDelayed(2_000L) {
        try {
            ((this as View).background as TransitionDrawable).startTransition(360)
        } catch (e: Exception) {
            Analytics.logException(e)
        }
        callback()
    }
}

fun View.slideIn() {
    show()
    startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_slide_in_bottom))
}

fun View.slideOut() {
    startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_slide_out_bottom))
    hide()
}

fun View.fadeIn(alpha: Float = 1f, duration: Long = 360L, complete: () -> Unit = {}) {
    // Starting at zero alpha before showing avoids a one-frame flash at full opacity.
    this.alpha = 0f
    show()
    animate().alpha(alpha).setDuration(duration).withEndAction { complete() }.start()
}

fun View.fadeOut(duration: Long = 360L, complete: () -> Unit = {}) {
    animate().alpha(0f).setDuration(duration).withEndAction {
        complete()
    }.start()
}

/**
 * A null view leaves the group empty.
 */
fun ViewGroup.single(view: View?) {
    removeAllViews()
    if (view != null) addView(view)
}
