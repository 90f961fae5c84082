/*
 * Shows a five-star rating dialog whose star taps reach onStarSelected. A five-star pick saves the
 * score and opens the store page, and onActivityResult then decides from the elapsed time whether
 * to count a give-up. One to four stars arm the submit button: its first click saves the score and
 * reveals a text field, and its second click sends the trimmed text. updateStars flips changed
 * stars with two chained animators, and every exit path ends in finish.
 */
package com.mivelor.zodiac.view.activity

import com.mivelor.zodiac.R
import android.animation.ObjectAnimator
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast
import kotlinx.android.synthetic.main.activity_rating.*
import unnamed.Analytics
import unnamed.RatingPrefs
import unnamed.AppUtils
import unnamed.size
import unnamed.ZodiacBaseActivity
import kotlin.math.abs

class RatingActivity : ZodiacBaseActivity() {

    private val starViews = mutableMapOf<Int, ImageView>()

    /**
     * Score for one to four stars, read when submit is clicked, so the latest pick wins.
     */
    private var rating = 0
    private var marketOpenTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rating)

        RatingPrefs.setRatingWill(0)
        RatingPrefs.setRatingTimestamp(System.currentTimeMillis())

        val body = rating_body
        // For example, a screenWidth of 1080 gives 840; stars below get 32/360 of it, or 96.
        val width = screenWidth * 280 / 360
        body.size(width)

        starViews[1] = rating_star_1
        starViews[2] = rating_star_2
        starViews[3] = rating_star_3
        starViews[4] = rating_star_4
        starViews[5] = rating_star_5

        val starSize = screenWidth * 32 / 360
        for ((v, iv) in starViews) {
            iv.size(starSize, starSize)
            iv.setOnClickListener(StarClickListener(v, this, starSize))
        }

        rating_submit.setTextColor(getColor(R.color.rating_submit_off))
        // Until a star is chosen, submit only shows a hint toast.
        rating_submit.setOnClickListener { Toast.makeText(this, getString(R.string.rating_pick_star), Toast.LENGTH_SHORT).show() }
        rating_cancel.setOnClickListener { overrideSlideTransition() }
    }

    internal fun onStarSelected(v: Int) {
        updateStars(v)
        // Five stars skip the feedback text field and go straight to the store page after a 200 ms
        // delay.
        if (v == 5) {
            RatingPrefs.setRatingScore(5)
            Analytics.logEvent("action_rating_star_submit_5")
            AppUtils.postDelayed(200L) {
                // Set just before launch so onActivityResult measures from this moment.
                marketOpenTime = System.currentTimeMillis()
                try {
                    val i = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                    startActivityForResult(i, 9527)
                } catch (e: ActivityNotFoundException) {
                    // Falls back to the web page when no app handles the market scheme.
                    startActivityForResult(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")), 9527)
                }
            }
        } else {
            rating = v
            rating_submit.setTextColor(getColor(R.color.rating_submit_on))
            // Replaces the hint listener; choosing another star replaces it again before it runs.
            rating_submit.setOnClickListener {
                RatingPrefs.setRatingScore(rating)
                Analytics.logEvent("action_rating_star_submit_$rating")

                rating_title.visibility = View.GONE
                rating_star_container.visibility = View.GONE
                rating_hint.visibility = View.VISIBLE
                rating_input.visibility = View.VISIBLE
                rating_input.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                    rating_input.hint = if (hasFocus) "" else getString(R.string.rating_input_hint)
                }

                // Second stage: this listener replaces the one running now, so the next click
                // sends feedback instead of showing the field again.
                rating_submit.setOnClickListener {
                    val content = rating_input.text?.let { it1 -> it1.trim() } ?: ""
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    rating_input.clearFocus()
                    imm.hideSoftInputFromWindow(rating_input.windowToken, 0)
                    // Blank or whitespace-only text closes without sending.
                    if (content.isEmpty()) {
                        finish()
                    } else {
                        appState.timers.send(content.toString(), {
                            Toast.makeText(this, "Thanks for your suggestion!", Toast.LENGTH_SHORT).show()
                            finish()
                        }, {
                            Toast.makeText(this, R.string.feedback_send_failed, Toast.LENGTH_SHORT).show()
                        })
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a return within ten seconds of launch counts as a give-up; the first such return
        // raises the count from 0 to 1 and resets the score to 0, while the third leaves the score
        // at 5.
        if (requestCode == 9527 && abs(System.currentTimeMillis() - marketOpenTime) < 10000) {
            RatingPrefs.setRatingGiveUp(RatingPrefs.getRatingGiveUp() + 1)
            if (RatingPrefs.getRatingGiveUp() < 3) {
                RatingPrefs.setRatingScore(0)
            }
        }
        finish()
    }

    override fun onBackPressed() {
        overrideSlideTransition()
    }

    private fun overrideSlideTransition() {
        // The cancel event is logged only before the feedback field appears.
        if (rating_input.visibility == View.GONE) {
            Analytics.logEvent("action_rating_star_cancel")
        }
        finish()
    }

    private fun updateStars(n: Int) {
        for ((v, iv) in starViews) {
            val empty = v > n
            // Only stars whose state must change are animated, and a star whose tag is neither
            // string is never flipped; for a pick of 3, stars 1 to 3 end full and 4 and 5 empty.
            if (iv.tag == "full" && empty || iv.tag == "empty" && !empty) {
                val anim0 = ObjectAnimator.ofFloat(iv, "scaleX", 1f, 0f)
                val anim1 = ObjectAnimator.ofFloat(iv, "scaleX", 0f, 1f)
                val accelerateInterpolator = AccelerateDecelerateInterpolator()
                anim0.interpolator = DecelerateInterpolator()
                anim1.interpolator = accelerateInterpolator
                // The listener swaps the image and tag when the shrink ends, then starts the grow
                // animator.
                anim0.addListener(StarFlipListener(iv, !empty, anim1))
                anim1.duration = 80
                anim0.duration = 80
                anim0.start()
            }
        }
    }

    companion object {

    }
}
