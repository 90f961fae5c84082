/*
 * Runs a magic-ball screen: a tap on the ball or button, or a shake from the accelerometer,
 * wobbles the ball for a random 500–1000 ms, scales it up to full size, then fades in a random
 * answer image that keeps pulsing. The shake listener is registered in onResume and unregistered
 * in onPause. The ready flag ignores input until 500 ms after onPostCreate. busy blocks new
 * requests from a request's start until the scale-up ends, and showingAnswer keeps the pulse going
 * until onPause or the next request clears it.
 */
package com.mivelor.zodiac.view.activity.module

import android.animation.Animator
import android.animation.ObjectAnimator
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import com.mivelor.zodiac.R

import kotlinx.android.synthetic.main.activity_magic_ball.*

import unnamed.AnimationSequence
import unnamed.Analytics
import unnamed.AppUtils
import unnamed.FortuneGateActivity
import unnamed.ModuleImageCache
import unnamed.ModuleType
import unnamed.ShakeDetector
import unnamed.AnimationCallbacks
import unnamed.AnimatorCallbacks

class MagicBallActivity : FortuneGateActivity() {
    companion object {
        /**
         * Only the size of this map is read, in showAnswer, as the upper bound (19) for the random
         * answer image number.
         */
        private val answers = mapOf(
            1 to "Ask later",
            2 to "Certainly",
            3 to "Definitely",
            4 to "Doubtful",
            5 to "For sure",
            6 to "Give it up",
            7 to "It's fate",
            8 to "It depends",
            9 to "Maybe",
            10 to "Most likely",
            11 to "No",
            12 to "Yes",
            13 to "Not yet",
            14 to "Of course",
            15 to "Outlook bad",
            16 to "Perhaps",
            17 to "Play it cool",
            18 to "Possibly",
            19 to "Probably"
        )
    }

    private var sensorManager: SensorManager? = null
    private var accelerometer: Sensor? = null

    /**
     * Set in startAnswer and cleared only when the scale-up sequence ends, so taps and shakes
     * during the wobble are dropped.
     */
    private var busy = false
    protected var isBusy: Boolean
        get() = this.busy
        set(value) {
            this.busy = value
        }

    /**
     * The two alpha animators in showAnswer restart each other only while this is true, so
     * clearing it stops the pulse at the end of its current half.
     */
    private var showingAnswer = false
    protected val isShowingAnswer: Boolean
        get() = showingAnswer

    /**
     * Stays false until 500 ms after onPostCreate, so early input is ignored.
     */
    private var ready = false

    override fun moduleType() = ModuleType.MAGIC8

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        if (isFinishing || isDestroyed) return
        setContentView(R.layout.activity_magic_ball)
        setTitleRes(R.string.magic_ball)
        Analytics.logEvent("action_magic_ball_enter")
        Analytics.logEvent("action_feature_enter")

        ModuleImageCache.loadImage("magic_ball_front.jpg", magic_ball_activity_ball)
        magic_ball_activity_ball.setOnClickListener { startAnswer() }
        magic_ball_activity_button.setOnClickListener { startAnswer() }

        setActionButtonVisibility(true, false)

        // The sensor is only looked up here; shake events start arriving once onResume registers
        // the listener.
        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        accelerometer = sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

        shakeListener.setOnShakeListener(object : ShakeDetector.OnShakeListener {
            override fun onShake(strength: Int) {
                startAnswer()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // 手机摇晃功能
        sensorManager?.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_UI)
        // Posted so the reset runs on the UI queue after the pending layout work.
        magic_ball_activity_buttons.post {
            resetBallView()
        }
    }

    override fun onPostCreate(bundle: Bundle?) {
        super.onPostCreate(bundle)
        AppUtils.postDelayed(500) {
            ready = true
        }
    }

    /**
     * 重置Ball的图片、缩放和答案图标
     */
    private fun resetBallView() {
        ModuleImageCache.loadImage("magic_ball_front.jpg", magic_ball_activity_ball)
        magic_ball_activity_answer_icon.visibility = View.GONE
        // Shrinks the ball to about 0.714 of its size; the scale-up in startAnswer grows it from
        // this value back to 1.0.
        magic_ball_activity_ball.scaleX = 10.0f / 14.0f
        magic_ball_activity_ball.scaleY = 10.0f / 14.0f
        resetButtonView()
    }

    /**
     * 重置按钮的背景和文字
     */
    private fun resetButtonView() {
        magic_ball_activity_button.background = getDrawable(R.drawable.button_style10)
        magic_ball_activity_button_text.text = getString(R.string.shake)
    }

    override fun onPause() {
        // Stops the answer pulse once its current animator ends.
        if (this.showingAnswer) {
            this.showingAnswer = false
        }
        sensorManager?.unregisterListener(shakeListener)
        super.onPause()
    }

    protected fun startAnswer() {

        // Guards run in order: a request already in progress or a screen not yet ready returns
        // without touching any views.
        if (this.busy) return
        if (!this.ready) return
        // Ends the previous answer's pulse before the icon is hidden and reused.
        this.showingAnswer = false
        resetBallView()
        this.busy = true
        resetButtonView()
        magic_ball_activity_answer_icon.clearAnimation()
        magic_ball_activity_answer_icon.visibility = View.GONE
        ModuleImageCache.loadImage("magic_ball_back.jpg", magic_ball_activity_ball)

        val animation = AnimationUtils.loadAnimation(this@MagicBallActivity, R.anim.anim_magic_ball)
        // 动画一直循环，直到延时结束后才放大并显示答案
        var loop = true
        // Guards the scale-up so it starts once, even if the end callback fires again after loop
        // turns false.
        var scaled = false
        animation.setAnimationListener(object : AnimationCallbacks {
            override fun onAnimationEnd(animation: Animation) {
                // While loop is true the same animation restarts on each end, so the wobble lasts
                // at least the random delay and ends on the first cycle end after it.
                if (loop) {
                    magic_ball_activity_ball.startAnimation(animation)
                } else if (!scaled) {
                    scaled = true
                    val sequence = AnimationSequence()
                    sequence.add(
                        ObjectAnimator.ofFloat(
                            magic_ball_activity_ball,
                            "scaleX",
                            10.0f / 14.0f,
                            1.0f
                        )
                    )
                    sequence.add(
                        ObjectAnimator.ofFloat(
                            magic_ball_activity_ball,
                            "scaleY",
                            10.0f / 14.0f,
                            1.0f
                        )
                    )
                    // The answer appears and busy clears only after both scale animators are done.
                    sequence.start {
                        this@MagicBallActivity.showAnswer()
                        this@MagicBallActivity.isBusy = false
                    }
                }
            }
        })
        magic_ball_activity_ball.startAnimation(animation)

        // Example: a draw of 700 vibrates for 700 ms, and loop turns false 700 ms from now, so the
        // wobble stops at the next animation end after that.
        val duration = AppUtils.randomInt(500, 1000).toLong()
        AppUtils.vibrate(duration)
        AppUtils.postDelayed(duration) {
            loop = false
        }
    }

    protected fun showAnswer() {
        // The number is drawn between 1 and answers.size (19) and picks the answer image file by
        // name.
        val fileName = "magic_ball_answer_" + AppUtils.randomInt(
            1,
            answers.size
        ) + ".png"
        ModuleImageCache.loadImage(fileName, magic_ball_activity_answer_icon)

        magic_ball_activity_answer_icon.visibility = View.VISIBLE

        // This one-second fade-in runs while animator2 waits out its 3000 ms delay, so the icon is
        // fully visible before any dimming.
        ObjectAnimator.ofFloat(magic_ball_activity_answer_icon, "alpha", 0.0f, 1.0f)
            .setDuration(1000).start()

        // animator2 and animator restart each other: hold at full alpha for 3 s, dim to 0.3 over 1
        // s, brighten back over 1 s, and repeat; startDelay applies on each restart of animator2.
        val animator2 =
            ObjectAnimator.ofFloat(magic_ball_activity_answer_icon, "alpha", 1.0f, 0.3f)
        animator2.duration = 1000
        animator2.startDelay = 3000

        val animator = ObjectAnimator.ofFloat(magic_ball_activity_answer_icon, "alpha", 0.3f, 1.0f)
        animator.duration = 1000

        animator2.addListener(object : AnimatorCallbacks {
            override fun onAnimationEnd(animation: Animator) {
                if (this@MagicBallActivity.isShowingAnswer) {
                    animator.start()
                }
            }
        })

        animator.addListener(object : AnimatorCallbacks {
            override fun onAnimationEnd(animation: Animator) {
                if (this@MagicBallActivity.isShowingAnswer) {
                    animator2.start()
                }
            }
        })

        // Must be set before animator2 starts, or its end callback would not start the next half
        // of the pulse.
        showingAnswer = true
        animator2.start()
    }

    /**
     * Created with the activity; it gets its shake callback in onCreate and is registered with the
     * sensor manager only between onResume and onPause.
     */
    private val shakeListener = ShakeDetector()
}
