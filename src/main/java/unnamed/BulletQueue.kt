/*
 * Scrolls wish bullet views right to left across a track added to the parent, with one queue per
 * coin type. enqueue stores bullets in a list that is played in a loop; showNext attaches the
 * bullet at index, waits for layout, and animateBullet slides it off the left edge at a
 * coin-dependent speed. When a moving bullet has left enough room, its update listener advances
 * index and starts the next, so several bullets can be on screen at once. The onEmpty listener is
 * called near the end of the list and while the list is empty, for the caller to enqueue more;
 * pause and resume cancel and restart the tracked animators.
 */
package unnamed

import com.mivelor.zodiac.R

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator

class BulletQueue(parent: ViewGroup, private val coin: CoinType) {

    companion object {
        /**
         * Pixels per second, since duration is distance / speed * 1000 ms; GOLD is slowest, and a
         * missing coin uses 300.
         */
        private val SPEEDS = mapOf(
            CoinType.GOLD to 75,
            CoinType.SILVER to 150,
            CoinType.COPPER to 200,
        )
    }

    protected val container: ViewGroup
    protected val centerX: Float
    private val queue = mutableListOf<WishBulletView>()
    /**
     * Bullets currently moving; pause cancels these and resume restarts them, and entries leave
     * only when an animation ends while not paused.
     */
    protected val animators = mutableMapOf<WishBulletView, ObjectAnimator>()
    /**
     * Width of the most recently animated bullet, shared by every update listener, so each gap
     * check uses this width rather than the listener's own bullet.
     */
    private var lastWidth = 0f
    /**
     * Position in queue of the bullet to show; nextBullet wraps it to 0 when it reaches the size.
     */
    private var index = 0
    /**
     * Consecutive skips without a bullet being shown; more than 3 stops the chain.
     */
    private var retryCount = 0

    /**
     * True while a showNext chain is active; enqueue only starts playback when it is false.
     */
    private var running = false
    /**
     * Key of the last bullet shown, so the same key is never shown twice in a row.
     */
    private var lastKey: String? = null
    protected var paused = false
        private set
    private var onEmpty: (() -> Unit)? = null

    init {
        container =
            LayoutInflater.from(parent.context).inflate(R.layout.bullet_screen, null, false) as ViewGroup
            parent.addView(container)
        AppUtils.setSize(container,
            AppUtils.getScreenWidth(),
            parent.context.resources.getDimension(R.dimen.bullet_track_height).toInt()
        )
        // The first empty-queue check runs one second after construction.
        scheduleRefill(1)
        // Holds the full screen width, so each bullet starts at the track's right edge.
        centerX = AppUtils.getScreenWidth().toFloat()
    }

    fun enqueue(bullet: WishBulletView, first: Boolean = false) {
        try {
            if (this.queue.contains(bullet)) return
            if (first) {
                // With first set, the bullet goes right after the current one: index 2 in a queue
                // of 5 inserts at 3.
                this.queue.add(index + 1, bullet)
            } else {
                this.queue.add(bullet)
            }
        } catch (e: Exception) {
            Analytics.logException(e)
        }
        if (!running) showNext()
    }

    private fun nextBullet() : WishBulletView? {
        var bullet : WishBulletView? = null
        try {
            // Wrapping to 0 makes the queue loop over the same bullets indefinitely.
            if (index == queue.size) {
                index = 0
            }
            if (index < queue.size) bullet = queue[index]
        } catch (e: Exception) {
            Analytics.logException(e)
        }
        return bullet
    }

    private fun scheduleNext(delay: Long) {
        // The fifth call in a row stops the chain and clears running, so the next enqueue can
        // restart it.
        if (retryCount > 3) {
            running = false
            retryCount = 0
            return
        }
        index += 1
        retryCount += 1
        if (delay > 0) {
            AppUtils.postDelayed(delay) { showNext() }
        } else {
            showNext()
        }
    }

    private fun showNext() {
        val bullet = nextBullet() ?: return scheduleNext(0L)
        // A lone bullet shows this: after it plays, index wraps back to it, the key matches, and
        // four skips later the chain stops.
        if (bullet.key == lastKey) return scheduleNext(0L)
        running = true
        try {
            // addView throws if the bullet is still attached from a previous pass; then the next
            // one is tried after 30 seconds.
            container.addView(bullet)
            lastKey = bullet.key
            retryCount = 0
        } catch (e: Exception) {
            Analytics.logException(e)
            return scheduleNext(30000L)
        }

        noOp("Queue $coin running ${index + 1} / ${queue.size}")
        // With 10 bullets, indexes 7, 8 and 9 ask for more; a queue of one never does here.
        if (queue.size > 1 && index > queue.size - 4) onEmpty?.invoke()

        // Waits for layout so measuredWidth is known before the distance is computed; the listener
        // removes itself to run once.
        bullet.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                bullet.viewTreeObserver.removeOnGlobalLayoutListener(this)
                bullet.translationX = centerX
                bullet.followed = false
                animateBullet(bullet)
            }
        })
    }

    protected fun animateBullet(bullet: WishBulletView) {
        val start = bullet.translationX
        lastWidth = bullet.measuredWidth.toFloat()
        // Ends at minus the bullet's width, i.e. fully past the left edge.
        val animator = ObjectAnimator.ofFloat(bullet, "translationX", start, -lastWidth)
        try {
            animators[bullet] = animator
        } catch (e: Exception) {
            Analytics.logException(e)
        }
        val distance = start + lastWidth
        // For example, start 1080 and width 420 give distance 1500; at COPPER's 200 that is 7.5 s,
        // or 7500 ms.
        val duration = (distance / (SPEEDS[coin] ?: 300)) * 1000
        animator.duration = duration.toLong()
        animator.interpolator = LinearInterpolator()
        val delta = AppUtils.dpToPx(40f)
        animator.addUpdateListener {
            val value = it.animatedValue as Float
            // Fires once per pass, when the bullet has moved more than its width plus 40dp left of
            // centerX, leaving that gap before the next bullet.
            if (value < (centerX - lastWidth - delta) && !bullet.followed) {
                bullet.followed = true
                index += 1
                showNext()
            }
        }
        animator.addListener(object : AnimatorCallbacks {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // cancel from pause also ends the animation; returning here keeps the bullet
                // attached and in animators so resume can restart it.
                if (paused) return
                try {
                    animators.remove(bullet)
                } catch (e: Exception) {
                    Analytics.logException(e)
                }
                container.removeView(bullet)
            }
        })
        animator.start()
    }

    fun pause() {
        if (paused) return
        paused = true
        try {
            for (animator in animators.entries.map { it.value }.toSet()) {
                animator.cancel()
            }
        } catch (e: Exception) {
            Analytics.logException(e)
        }
    }

    fun resume() {
        if (!paused) return
        paused = false
        try {
            for (bullet in animators.entries.map { it.key }) {
                // Each restart begins at the bullet's current translationX and replaces its map
                // entry, so the duration covers only the remaining distance.
                animateBullet(bullet)
            }
        } catch (e: Exception) {
            Analytics.logException(e)
        }
    }

    fun setOnEmptyListener(listener: () -> Unit) {
        onEmpty = listener
    }

    // While the queue stays empty, asks for more bullets and doubles the wait each time.
    protected fun scheduleRefill(pause: Int) {
        AppUtils.postDelayed(pause * 1000L) {
            // Waits are 1, 2, 4, 8… seconds; once the queue has a bullet, the chain ends and is
            // not started again.
            if (this.queue.isEmpty()) {
                onEmpty?.invoke()
                scheduleRefill(pause * 2)
            }
        }
    }

    // Receives a status message and intentionally does nothing with it.
    private fun noOp(message: Any?) {}
}
