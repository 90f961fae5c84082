package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.TimeInterpolator
import android.os.Handler
import android.os.Looper

/**
 * Runs animators in one of two ways:
 * - as a group played together (add, playTogether, play), started by start() with one duration,
 *   interpolator and start delay for all, and an action when the group ends;
 * - as a timeline of steps: next(animator) starts an animator, waitFor(ms) moves the time on, and
 *   next { } runs an action at the time reached.
 */
class AnimationSequence {

    private val animators = ArrayList<Animator>()
    private var running: AnimatorSet? = null
    private var interpolator: TimeInterpolator? = null
    private var startDelay = 0L
    private var onFinished: (() -> Unit)? = null
    private var offset = 0L
    private val handler = Handler(Looper.getMainLooper())

    /** Duration of every animator of the group; negative keeps each animator's own. */
    var duration: Long = -1
        /**
         * Renamed on the JVM because its setter would clash with setDuration(Long), which has the
         * same parameters and returns this.
         */
        @JvmName("assignDuration") set

    fun add(animator: Animator): AnimationSequence {
        animators.add(animator)
        return this
    }

    fun playTogether(vararg items: Animator) {
        animators.addAll(items)
    }

    /** Adds the animators and starts the group. */
    fun play(items: Collection<Animator>) {
        animators.addAll(items)
        start()
    }

    fun setDuration(ms: Long): AnimationSequence {
        duration = ms
        return this
    }

    fun setInterpolator(value: TimeInterpolator): AnimationSequence {
        interpolator = value
        return this
    }

    fun setStartDelay(ms: Long) {
        startDelay = ms
    }

    /** The action run when the running or next group ends. */
    fun setOnFinished(action: () -> Unit) {
        onFinished = action
    }

    /** Starts the group; onEnd, when given, runs when it ends (not when it is cleared). */
    @JvmOverloads
    fun start(onEnd: (() -> Unit)? = null) {
        // A given onEnd replaces the earlier action. null keeps it.
        if (onEnd != null) onFinished = onEnd
        val group = AnimatorSet()
        // The animators are kept after starting, so a second start plays them again along with any
        // added since.
        group.playTogether(animators)
        // 0 counts as a set duration. The default -1 keeps each animator's own.
        if (duration >= 0) group.duration = duration
        interpolator?.let { group.interpolator = it }
        group.startDelay = startDelay
        group.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Only the current group runs the action. A group that was cleared or replaced by
                // a newer start ends silently.
                if (running === group) {
                    running = null
                    onFinished?.invoke()
                }
            }
        })
        running = group
        group.start()
    }

    /** Stops the running group without its end action and forgets the animators. */
    fun clear() {
        val group = running
        // running is cleared before cancel because cancel delivers onAnimationEnd, and the check
        // there must then skip the end action.
        running = null
        group?.cancel()
        animators.clear()
        onFinished = null
    }

    /** Timeline step: starts the animator at the time reached. */
    fun next(animator: Animator) {
        // The delay counts from this call, not from the previous step. After next(a),
        // waitFor(300), next(b), b starts 300 ms after it is called.
        animator.startDelay = offset
        animator.start()
    }

    /** Timeline step: runs the action at the time reached. */
    fun next(action: () -> Unit) {
        // clear() does not remove actions already posted here.
        handler.postDelayed(action, offset)
    }

    /** Timeline step: moves the time on. */
    fun waitFor(ms: Long) {
        // offset only grows. clear() does not reset it, so each wait adds to every later step.
        offset += ms
    }
}
