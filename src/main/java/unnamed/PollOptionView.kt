/*
 * Renders one poll option as a row that switches between an unrevealed look, with the text
 * centered, and a revealed look, with a percentage label and a horizontal bar sized to this
 * option's share of the votes. The init block inflates the layout and fills the three text copies.
 * For zodiac polls it also tries to show an avatar icon. If the row is built as revealed, it
 * applies the result at once without animation. updateVotes and collapse slide shownLayout between
 * the x positions of leftLayout and centerLayout and grow or shrink barView. Both share the
 * animating flag, barWidth and revealed, so each call starts from the state the previous one left.
 */
package unnamed

import com.mivelor.zodiac.R

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.mivelor.zodiac.model.poll.Option
import com.mivelor.zodiac.model.poll.Poll

class PollOptionView(
    context: Context,
    private var revealed: Boolean,
    private val poll: Poll,
    private val option: Option,
    private val onClick: () -> Unit
) : LinearLayout(context) {
    /**
     * Set while an animation started by updateVotes or collapse is running, and cleared in its end
     * callback; while it is true, both methods return at once, so repeated taps cannot start
     * competing animations on the same views.
     */
    private var animating = false

    private val margin = context.resources.getDimension(R.dimen.poll_option_layout_margin).toInt()
    /**
     * Smallest width the bar animates down to. barWidth holds the current width in pixels, so the
     * next animation starts from where the last one stopped.
     */
    private val minBarWidth = AppUtils.dpToPx(4f)
    private var barWidth = minBarWidth

    private val rootLayout: View
    private val barView: View
    private val resultView: View
    private val checkIcon: ImageView

    private val numberText: TextView
    private val shownLayout: View
    private val shownText: TextView
    private val shownIcon: ImageView
    private val leftLayout: View
    private val leftText: TextView
    private val leftIcon: ImageView
    private val centerLayout: View
    private val centerText: TextView
    private val centerIcon: ImageView

    fun getOptionId() = option.id

    init {
        setBackgroundColor(AppUtils.getColor(R.color.poll_background))
        val inflater = LayoutInflater.from(context)
        val optionView = inflater.inflate(R.layout.poll_option, this, true)

        rootLayout = optionView.findViewById(R.id.poll_option_root)
        barView = optionView.findViewById(R.id.poll_option_bg)
        resultView = optionView.findViewById(R.id.poll_option_result)
        checkIcon = optionView.findViewById(R.id.poll_option_check)

        numberText = optionView.findViewById(R.id.poll_option_number)
        shownLayout = optionView.findViewById(R.id.poll_option_shown)
        shownText = optionView.findViewById(R.id.poll_option_shown_text)
        shownIcon = optionView.findViewById(R.id.poll_option_shown_icon)

        leftLayout = optionView.findViewById(R.id.poll_option_left)
        leftText = optionView.findViewById(R.id.poll_option_left_text)
        leftIcon = optionView.findViewById(R.id.poll_option_left_icon)

        centerLayout = optionView.findViewById(R.id.poll_option_center)
        centerText = optionView.findViewById(R.id.poll_option_center_text)
        centerIcon = optionView.findViewById(R.id.poll_option_center_icon)

        shownText.text = option.text
        leftText.text = option.text
        centerText.text = option.text

        // The icons stay hidden unless the avatar lookup below succeeds; if the lookup or
        // setImageResource throws, the exception is logged and the row shows text only.
        hideViews(shownIcon, leftIcon, centerIcon)
        if (poll.zodiac_poll) {
            try {
                val resId = AppUtils.getResourceId("zodiac_avatar_" + option.text.lowercase(), "drawable")
                shownIcon.setImageResource(resId)
                leftIcon.setImageResource(resId)
                centerIcon.setImageResource(resId)
                showViews(shownIcon, leftIcon, centerIcon)
                // make shownIcon & leftIcon have the same x
                shownIcon.x = leftIcon.x
            } catch (e: Exception) {
                Analytics.logException(e)
            }
        }

        optionView.setOnClickListener { onClick() }

        val pollIndex = PollVoteStore.getPollVoted()
        if (revealed) {
            // The row is styled as the user's choice only when the stored map has an entry for
            // this poll's key whose value equals this option's id.
            val voteOption = pollIndex.containsKey(poll.key) && pollIndex[poll.key] == option.id
            updateVotes(voteOption, false)
        }
    }

    private fun setSelectedStyle(selected: Boolean) {
        if (selected) {
            rootLayout.setBackgroundResource(R.drawable.rounded_corner_chipped_accent)
            rootLayout.elevation = AppUtils.dpToPx(4f).toFloat()
            barView.setBackgroundResource(R.drawable.rounded_corner_chipped_accent_right)
            shownText.setTextColor(context.getColor(R.color.white))
            numberText.setTextColor(context.getColor(R.color.white))
            showViews(checkIcon)
        } else {
            rootLayout.elevation = 0f
            rootLayout.setBackgroundResource(R.drawable.rounded_corner_chipped)
            barView.setBackgroundResource(R.drawable.rounded_corner_chipped_right)
            shownText.setTextColor(context.getColor(R.color.default_grey))
            numberText.setTextColor(context.getColor(R.color.default_grey))
            hideViews(checkIcon)
        }
    }

    fun updateVotes(selected: Boolean, animate: Boolean) {
        if (animating) return
        setSelectedStyle(selected)

        // With zero total votes pct is 1f, so the bar spans the full width while the label reads
        // "0.0%". Example: screen 1080 px, margin 16 gives 1048; 30 of 120 votes gives 0.25, so
        // width is 262 px.
        val pct = if (poll.vote_count == 0) 1f else option.vote.toFloat() / poll.vote_count
        val width = ((AppUtils.getScreenWidth() - 2 * margin) * pct).toInt()

        numberText.text = formatPercent(option.vote, poll.vote_count)

        if (animate) {
            animating = true
            val animations = AnimationSequence()

            // On the first reveal the result fades in from transparent; on a later call it is
            // already visible, so no fade is added.
            if (!revealed) resultView.alpha = 0f
            showViews(barView, resultView)

            animations.add(ObjectAnimator.ofFloat(shownLayout, "x", shownLayout.x, leftLayout.x))
            if (!revealed) {
                val animator = ObjectAnimator.ofFloat(resultView, "alpha", 0f, 1f)
                animations.add(animator)
            }

            var toReset = false
            // The target decides the path: above the minimum, the bar animates to the target; at
            // or below it while the bar is wider, the bar shrinks to the minimum and is hidden in
            // the end callback via toReset; otherwise the bar is hidden at once.
            if (width > minBarWidth) {
                val animator = ValueAnimator.ofInt(barWidth, width).apply {
                    addUpdateListener { values: ValueAnimator ->
                        barWidth = values.animatedValue as Int
                        AppUtils.setSize(barView, barWidth)
                    }
                }
                animations.add(animator)
            } else if (barWidth > minBarWidth) {
                toReset = true
                val animator = ValueAnimator.ofInt(barWidth, minBarWidth).apply {
                    addUpdateListener { values: ValueAnimator ->
                        barWidth = values.animatedValue as Int
                        AppUtils.setSize(barView, barWidth)
                    }
                }
                animations.add(animator)
            } else {
                barWidth = minBarWidth
                hideViews(barView)
            }

            animations.setDuration(400).setInterpolator(LinearInterpolator()).start {
                // When this option holds every vote, the bar covers the whole row, so it switches
                // to the top_right background variant that matches the selected style.
                if (option.vote == poll.vote_count) {
                    barView.setBackgroundResource(if (selected) R.drawable.rounded_corner_chipped_accent_right_top_right else R.drawable.rounded_corner_chipped_right_top_right)
                }
                animating = false

                if (toReset) {
                    hideViews(barView)
                }
            }
        } else {
            showViews(barView, resultView)
            // leftLayout.x only has a real value after layout, so the jump is deferred until
            // shownLayout is laid out.
            AppUtils.onLayoutReady(shownLayout) { shownLayout.x = leftLayout.x }
            if (width > minBarWidth) {
                barWidth = width
                AppUtils.setSize(barView, barWidth)
                if (option.vote == poll.vote_count) {
                    barView.setBackgroundResource(if (selected) R.drawable.rounded_corner_chipped_accent_right_top_right else R.drawable.rounded_corner_chipped_right_top_right)
                }
            } else {
                barWidth = minBarWidth
                hideViews(barView)
            }
        }

        // Set after either path, so later calls skip the fade-in and keep the result visible.
        revealed = true
    }

    private fun formatPercent(vote: Int, total: Int): String {
        // Example: 1 of 3 gives 33.333…, shown as "33.3%". String.format uses the default locale,
        // so the decimal separator can be a comma.
        if (total == 0) return "0.0%"
        val percent = (vote.toFloat() * 100) / total
        return "%.1f".format(percent) + "%"
    }

    /**
     * Reverses updateVotes. It clears the selected style and hides the result at once. It then
     * slides shownLayout from leftLayout.x to centerLayout.x, shrinks the bar to the minimum and
     * hides it at the end. Setting revealed to false makes the next updateVotes fade the result in
     * again.
     */
    fun collapse() {
        if (animating) return

        setSelectedStyle(false)

        hideViews(resultView)

        animating = true

        AnimationSequence().apply {
            add(ObjectAnimator.ofFloat(shownLayout, "x", leftLayout.x, centerLayout.x))
            if (barWidth > minBarWidth) {
                add(
                    ValueAnimator.ofInt(barWidth, minBarWidth).apply {
                        addUpdateListener { values: ValueAnimator ->
                            barWidth = values.animatedValue as Int
                            AppUtils.setSize(barView, barWidth)
                        }
                    }
                )
            } else {
                // The bar is already at the minimum, so only the slide animates; the end callback
                // still hides the bar.
                barWidth = minBarWidth
            }

            setDuration(400).setInterpolator(LinearInterpolator()).start {
                hideViews(barView)
                animating = false
            }
        }

        revealed = false
    }

    private fun showViews(vararg views: View) {
        for (view in views) view.visibility = VISIBLE
    }

    private fun hideViews(vararg views: View) {
        // GONE removes the view from layout, so the hidden icons and bar take no space in the row.
        for (view in views) view.visibility = GONE
    }
}
