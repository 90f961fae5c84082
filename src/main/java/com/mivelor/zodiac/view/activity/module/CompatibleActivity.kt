/*
 * Lets the user pick two zodiac signs into a first and second slot, request their compatibility
 * and read the result, with a panel for resizing the result text. Sizing runs later through a post
 * from onPostCreate. After that, tapping a slot holder calls selectSlot, which clears and focuses
 * that slot. Tapping a sign in the grid calls placeSign, which stores the sign's tag in selected,
 * flies a copy of the sign into the slot and moves focus to the other slot while it is empty. Once
 * both slots hold a sign, setSubmitState enables the submit button, whose request ends in
 * onCompatibleLoaded or onSubmitError. The result screen and the picker replace each other, and
 * resultShown tracks which one is showing.
 */
package com.mivelor.zodiac.view.activity.module

import android.animation.ObjectAnimator
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.mivelor.zodiac.R
import com.mivelor.zodiac.model.feature.Compatible
import com.mivelor.zodiac.view.custom.typeface.MediumTextView
import com.mivelor.zodiac.view.custom.typeface.RegularTextView
import unnamed.AnimationSequence
import unnamed.Analytics
import unnamed.FortuneGateActivity
import unnamed.AppUtils
import unnamed.ModuleImageCache
import unnamed.ModuleType
import unnamed.FontSize
import unnamed.UserPrefs
import unnamed.Zodiac
import kotlin.math.floor
import kotlin.math.roundToInt
import kotlin.math.sqrt

class CompatibleActivity : FortuneGateActivity() {

    /**
     * The two picking slots; currentSlot says which one the next tapped grid sign fills.
     */
    enum class Slot { FIRST, SECOND }

    override fun moduleType(): ModuleType
        = ModuleType.COMPATIBLE

    /**
     * True while the result layout is visible; hideResult uses it to play the exit animation only
     * when there is a result to hide, and overrideSlideTransition uses it to return to the picker.
     */
    private var resultShown: Boolean = false
    /**
     * Internal so that SlotClickListener can read it when a grid sign is tapped; it starts at
     * FIRST and only selectSlot changes it.
     */
    internal var currentSlot = Slot.FIRST
    /**
     * Maps each slot to the tag of the sign placed in it; a missing or null entry means the slot
     * is empty, and setSubmitState(true) is reached only when both entries are set.
     */
    private val selected: MutableMap<Slot, String?> = mutableMapOf()

    /**
     * Font size when the activity was created or when the font panel was last closed;
     * hideFontSettings compares it with UserPrefs.fontSize to choose which analytics event to log.
     */
    private var appliedFontSize: FontSize = UserPrefs.fontSize

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the base onCreate has already finished or destroyed the activity, no views or
        // listeners are set up.
        if (isFinishing || isDestroyed) return

        val layoutId: Int = R.layout.activity_compatible_ko
        setContentView(layoutId)

        setTitleRes(R.string.title_compatibility)
        // The right button opens the font panel but is hidden just below; only showResultScreen
        // makes it visible, so the panel can be opened only while a result is shown.
        setRightButton(R.drawable.topbar_btn_font) {
            showFontSettings()
        }

        setActionButtonVisibility(right = false)

        Analytics.logEvent("action_compatible_enter")
        Analytics.logEvent("action_feature_enter")

        loadImages()
    }

    /**
     * Starts both slot backgrounds on the still holder image; setSlotFocused later swaps one of
     * them for the focused animation.
     */
    private fun loadImages() {
        ModuleImageCache.loadImage(
            "compatible_vs_image.png",
            findViewById(R.id.compatible_vs_image)
        )
        ModuleImageCache.loadImage(
            "compatible_holder_freeze.png",
            findViewById(R.id.compatible_1st_bg)
        )
        ModuleImageCache.loadImage(
            "compatible_holder_freeze.png",
            findViewById(R.id.compatible_2nd_bg)
        )
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        val submit: RelativeLayout = findViewById(R.id.compatible_submit)
        // layoutViews runs later through the submit view's message queue rather than inside
        // onPostCreate, so the first selectSlot and applyFontSize also run at that later point.
        submit.post { layoutViews() }

        // Slot holders are clickable from the start, even before layoutViews has run.
        setSlotsClickable(true)
    }

    /**
     * Sizes every view in multiples of densityUnit and wires the grid, then focuses the current
     * slot and applies the saved font size. It runs once, from the post in onPostCreate.
     */
    private fun layoutViews() {
        val signSize = 42 * densityUnit
        // View ids are looked up by a name built from the lowercased enum name. The layout
        // therefore needs compatible_<name>_holder, _bg, _sign, _name and _period for every Zodiac
        // value, and a missing id fails when assigned to the non-null view types.
        for (zodiac in Zodiac.values()) {
            val name = zodiac.name.lowercase()

            val holder: View = findViewById(
                AppUtils.getResourceId("compatible_${name}_holder", "id")
            )
            val bg: ImageView = findViewById(
                AppUtils.getResourceId("compatible_${name}_bg", "id")
            )
            val sign: ImageView = findViewById(
                AppUtils.getResourceId("compatible_${name}_sign", "id")
            )
            val nameText: TextView = findViewById(
                AppUtils.getResourceId("compatible_${name}_name", "id")
            )
            val periodText: TextView = findViewById(
                AppUtils.getResourceId("compatible_${name}_period", "id")
            )

            AppUtils.setSize(bg, signSize, signSize)
            AppUtils.setSize(sign, signSize, signSize)
            // The whole holder is the click target, but the listener moves the sign image, whose
            // tag becomes the selected sign name in placeSign.
            holder.setOnClickListener(SlotClickListener(sign, this, signSize))

            AppUtils.setTextSizePx(nameText, 14 * densityUnit)
            AppUtils.setTextSizePx(periodText, 11 * densityUnit)
            AppUtils.setMargins(nameText, top = 0 * densityUnit)
        }

        val vsImage: ImageView = findViewById(R.id.compatible_vs_image)
        // Keeps the 164:288 width-to-height ratio of the versus image; a width of 180 px gives a
        // height of 180 * 288 / 164, about 316.
        AppUtils.setSize(vsImage, 60 * densityUnit, 60 * densityUnit * 288 / 164)

        AppUtils.setSize(findViewById(R.id.compatible_1st_sign), signSize, signSize)
        AppUtils.setSize(findViewById(R.id.compatible_2nd_sign), signSize, signSize)

        AppUtils.setSize(findViewById(R.id.compatible_label_divider), 60 * densityUnit)

        val slotHolderSize = 124 * densityUnit
        AppUtils.setSize(findViewById(R.id.compatible_1st_holder), slotHolderSize, slotHolderSize)
        AppUtils.setSize(findViewById(R.id.compatible_2nd_holder), slotHolderSize, slotHolderSize)

        // Tilts the two slot backgrounds 10 degrees in opposite directions.
        findViewById<ImageView>(R.id.compatible_1st_bg).rotation = 350f
        findViewById<ImageView>(R.id.compatible_2nd_bg).rotation = 10f

        AppUtils.setSize(findViewById(R.id.compatible_1st_label), 124 * densityUnit)
        AppUtils.setSize(findViewById(R.id.compatible_2nd_label), 124 * densityUnit)
        AppUtils.setTextSizePx(findViewById(R.id.compatible_1st_label), 16 * densityUnit)
        AppUtils.setTextSizePx(findViewById(R.id.compatible_2nd_label), 16 * densityUnit)

        // Starts with the first slot focused and empty and the submit button in its select state.
        selectSlot(currentSlot)

        applyFontSize(UserPrefs.fontSize)
    }

    /**
     * Shows the animated focused holder image on a slot background, or restores the still image.
     */
    private fun setSlotFocused(slot: Slot, focused: Boolean) {
        val holder: ImageView = when (slot) {
            Slot.FIRST -> findViewById(R.id.compatible_1st_bg)
            Slot.SECOND -> findViewById(R.id.compatible_2nd_bg)
        }

        if (focused) {
            if (this.isFinishing || this.isDestroyed) return
            ModuleImageCache.loadImage(
                "compatible_holder_focused.gif",
                holder
            )
        } else {
            val draw = holder.drawable
            // An animated drawable is stopped before its view gets the still image.
            if (draw is Animatable) {
                (draw as Animatable).stop()
            }
            ModuleImageCache.loadImage(
                "compatible_holder_freeze.png",
                holder
            )
        }
    }

    /**
     * Makes the slot current and empty again: the result is hidden, the slot's sign and label are
     * cleared, submit goes back to its select state and focus moves to this slot.
     */
    private fun selectSlot(slot: Slot) {
        hideResult()

        currentSlot = slot
        // Because the entry is cleared, a slot that is tapped again must be refilled before submit
        // is enabled.
        selected[slot] = null

        setSubmitState(false)

        when (slot) {
            Slot.FIRST -> {
                val sign: ImageView = findViewById(R.id.compatible_1st_sign)
                sign.visibility = View.INVISIBLE
                val label: MediumTextView = findViewById(R.id.compatible_1st_label)
                label.text = ""

                setSlotFocused(Slot.FIRST, true)
                setSlotFocused(Slot.SECOND, false)
            }
            Slot.SECOND -> {
                val sign: ImageView = findViewById(R.id.compatible_2nd_sign)
                sign.visibility = View.INVISIBLE
                val label: MediumTextView = findViewById(R.id.compatible_2nd_label)
                label.text = ""

                setSlotFocused(Slot.FIRST, false)
                setSlotFocused(Slot.SECOND, true)
            }
        }
    }

    /**
     * Fills the slot with the sign's tag and moves focus on. It then animates a copy of the tapped
     * grid sign from its screen position to the slot icon, after which SlotRevealRunnable reveals
     * the icon and the label.
     */
    internal fun placeSign(sign: ImageView, slot: Slot) {
        val slotIcon: ImageView
        val slotLabel: MediumTextView
        when (slot) {
            Slot.FIRST -> {
                slotIcon = findViewById(R.id.compatible_1st_sign)
                slotLabel = findViewById(R.id.compatible_1st_label)
            }
            Slot.SECOND -> {
                slotIcon = findViewById(R.id.compatible_2nd_sign)
                slotLabel = findViewById(R.id.compatible_2nd_label)
            }
        }

        slotIcon.visibility = View.INVISIBLE
        // The sign's tag is the value sent with the compatibility request, and it is also shown,
        // capitalized, as the slot label.
        selected[slot] = sign.tag.toString()

        // If the other slot is still empty, it becomes current so the next grid tap fills it;
        // otherwise both slots are set and submit is enabled. Once both are full, currentSlot
        // stays where it is, so further taps replace the sign in that same slot.
        when (slot) {
            Slot.FIRST -> {
                if (selected[Slot.SECOND].isNullOrEmpty()) {
                    selectSlot(Slot.SECOND)
                } else {
                    setSubmitState(true)
                }
            }
            Slot.SECOND -> {
                if (selected[Slot.FIRST].isNullOrEmpty()) {
                    selectSlot(Slot.FIRST)
                } else {
                    setSubmitState(true)
                }
            }
        }

        // Both positions are screen coordinates, so dx and dy do not depend on where each view
        // sits inside its own parent.
        val srcLoc = IntArray(2)
        sign.getLocationOnScreen(srcLoc)
        val srcX = srcLoc[0].toFloat()
        val srcY = srcLoc[1].toFloat()

        val dstLoc = IntArray(2)
        slotIcon.getLocationOnScreen(dstLoc)
        val dstX = dstLoc[0].toFloat()
        val dstY = dstLoc[1].toFloat()

        // The copy shares the grid sign's drawable and layout params and is added to the animation
        // layer; SlotRevealRunnable makes it invisible at the end of the flight.
        val flyingSign = ImageView(this)
        flyingSign.setImageDrawable(sign.drawable)
        flyingSign.layoutParams = sign.layoutParams
        flyingSign.x = srcX
        flyingSign.y = srcY

        val animLayer: FrameLayout = findViewById(R.id.compatible_animation_layer)
        animLayer.addView(flyingSign)

        val dx = dstX - srcX
        val dy = dstY - srcY
        // Despite its name, this holds the straight-line distance in pixels, not a time; the
        // divisor chosen below turns it into milliseconds.
        val duration: Int = sqrt((dx * dx + dy * dy).toDouble()).toInt()

        // Divisor of the flight distance; longer distances get a larger one
        val sp: Float = when {
            duration in 0..400 -> 2f
            duration in 401..600 -> 3f
            duration in 601..800 -> 3.6f
            else -> 4.8f
        }

        // Worked example: a distance of 500 falls in 401..600, so the flight lasts 500 / 3, about
        // 166 ms. A distance of 1000 uses 4.8 and lasts about 208 ms, so longer flights take more
        // time but move faster.
        val anim = flyingSign.animate()
            .x(dstX)
            .y(dstY)
            .setDuration((duration / sp).toLong())
            .withEndAction(SlotRevealRunnable(flyingSign, slotIcon, sign, slotLabel))
        anim.setInterpolator(AccelerateDecelerateInterpolator())

        // The grid sign and the slot label start at zero scale, and SlotRevealRunnable grows them
        // back when the flight ends; the label text is set now but stays invisible until then.
        sign.scaleX = 0f
        sign.scaleY = 0f
        slotLabel.text = AppUtils.capitalize(sign.tag.toString())
        slotLabel.scaleX = 0f
        slotLabel.scaleY = 0f

        anim.start()
    }

    /**
     * Sets the submit label and replaces the submit click listener, which captures canSubmit. Each
     * call overrides the previous behaviour, so the button follows the most recent call.
     */
    private fun setSubmitState(canSubmit: Boolean) {
        val submitText: MediumTextView = findViewById(R.id.compatible_submit_text)
        submitText.text = getString(if (canSubmit) R.string.action_submit else R.string.action_select)

        val submit: RelativeLayout = findViewById(R.id.compatible_submit)
        // When canSubmit is false, a tap only shows a toast asking for two signs.
        submit.setOnClickListener {
            if (canSubmit) {
                // While the request runs, the slot holders ignore taps and neither slot shows
                // focus; showResultScreen or onSubmitError makes the holders clickable again.
                setSlotsClickable(false)
                setSlotFocused(Slot.FIRST, false)
                setSlotFocused(Slot.SECOND, false)

                val stext: MediumTextView = findViewById(R.id.compatible_submit_text)
                stext.text = getString(R.string.action_submitting)
                val spin: ImageView = findViewById(R.id.compatible_submit_spinner)
                spin.visibility = View.VISIBLE
                val sspin: ImageView = findViewById(R.id.compatible_submit_spinner)
                sspin.startAnimation(AnimationUtils.loadAnimation(this@CompatibleActivity, R.anim.module_spin))

                // The non-null assertions rely on two things: setSubmitState(true) is reached only
                // from placeSign once both slots hold a tag, and selectSlot replaces this listener
                // whenever a slot is cleared.
                val sign1: String = selected[Slot.FIRST]!!
                val sign2: String = selected[Slot.SECOND]!!

                // A loaded Compatible goes to onCompatibleLoaded and the failure callback goes to
                // onSubmitError; both reset the submit label and spinner.
                appState.sessions.compatibility.requestCompatible(sign1, sign2, { compatible ->
                    this@CompatibleActivity.onCompatibleLoaded(compatible)
                }, { this@CompatibleActivity.onSubmitError() })
            } else {
                Toast.makeText(this@CompatibleActivity, getString(R.string.msg_select_two_signs), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Only the two slot holders are affected; the grid's sign holders keep their
     * SlotClickListener.
     */
    private fun setSlotsClickable(clickable: Boolean) {
        if (clickable) {
            val holder1: RelativeLayout = findViewById(R.id.compatible_1st_holder)
            holder1.setOnClickListener { selectSlot(Slot.FIRST) }
            val holder2: RelativeLayout = findViewById(R.id.compatible_2nd_holder)
            holder2.setOnClickListener { selectSlot(Slot.SECOND) }
        } else {
            val holder1: RelativeLayout = findViewById(R.id.compatible_1st_holder)
            holder1.setOnClickListener(null)
            val holder2: RelativeLayout = findViewById(R.id.compatible_2nd_holder)
            holder2.setOnClickListener(null)
        }
    }

    /**
     * Restores the picker so the same pair can be submitted again; the selections and the enabled
     * submit listener are kept.
     */
    private fun onSubmitError() {
        setSlotsClickable(true)

        val submitText: MediumTextView = findViewById(R.id.compatible_submit_text)
        submitText.text = getString(R.string.action_submit)
        findViewById<ImageView>(R.id.compatible_submit_spinner).clearAnimation()
        val spin: ImageView = findViewById(R.id.compatible_submit_spinner)
        spin.visibility = View.GONE

        Toast.makeText(this, getString(R.string.msg_error_retry_soon), Toast.LENGTH_SHORT).show()
    }

    /**
     * Resets the submit button before the result replaces the picker.
     */
    private fun onCompatibleLoaded(compatible: Compatible) {
        val submitText: MediumTextView = findViewById(R.id.compatible_submit_text)
        submitText.text = getString(R.string.action_submit)
        findViewById<ImageView>(R.id.compatible_submit_spinner).clearAnimation()
        val spin: ImageView = findViewById(R.id.compatible_submit_spinner)
        spin.visibility = View.GONE

        fillResult(compatible)
        showResultScreen()
    }

    /**
     * Swaps the picker for the result: the right button appears, the result scrolls to the top and
     * slides in, and the sign list and bottom bar are hidden. Slot holders become clickable again,
     * so tapping a slot calls selectSlot, which hides the result.
     */
    private fun showResultScreen() {
        setActionButtonVisibility(right = true)

        val scroll: ScrollView = findViewById(R.id.compatible_result_scroll)
        scroll.scrollTo(0, 0)

        val resultLayout: LinearLayout = findViewById(R.id.compatible_result_layout)
        resultLayout.visibility = View.VISIBLE
        val rlayout: LinearLayout = findViewById(R.id.compatible_result_layout)
        rlayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.module_right_in))

        val zodiacList: LinearLayout = findViewById(R.id.compatible_zodiac_list)
        zodiacList.visibility = View.GONE
        val bottomBar: RelativeLayout = findViewById(R.id.compatible_bottom_bar)
        bottomBar.visibility = View.GONE
        resultShown = true

        setSlotsClickable(true)
    }

    /**
     * Reverses showResultScreen. It is called from every selectSlot, so it must cope with no
     * result being shown, in which case the exit animation is skipped.
     */
    private fun hideResult() {
        setActionButtonVisibility(right = false)

        val zodiacList: LinearLayout = findViewById(R.id.compatible_zodiac_list)
        zodiacList.visibility = View.VISIBLE
        val bottomBar: RelativeLayout = findViewById(R.id.compatible_bottom_bar)
        bottomBar.visibility = View.VISIBLE
        if (resultShown) {
            findViewById<LinearLayout>(R.id.compatible_result_layout).startAnimation(AnimationUtils.loadAnimation(this, R.anim.module_right_out))
        }
        val resultLayout: LinearLayout = findViewById(R.id.compatible_result_layout)
        resultLayout.visibility = View.GONE
        resultShown = false
    }

    private fun fillResult(compatible: Compatible) {
        // Star positions 1 to 5 are keyed by number so that the rating math below can address them
        // directly.
        val starIcons = mapOf(
            1 to findViewById<ImageView>(R.id.compatible_star_1),
            2 to findViewById<ImageView>(R.id.compatible_star_2),
            3 to findViewById<ImageView>(R.id.compatible_star_3),
            4 to findViewById<ImageView>(R.id.compatible_star_4),
            5 to findViewById<ImageView>(R.id.compatible_star_5)
        )
        // All stars are reset first, so a previous result leaves nothing behind.
        for (star in starIcons.values) {
            ModuleImageCache.loadImage(
                "compatible_star_none.png",
                star
            )
        }

        // Every 20 points of the summary rate count as one star
        val summaryRate = compatible.summary_rate.toDouble()
        // Whole stars: a rate of 70 gives 3.5, so stars 1 to 3 are full.
        val numMaxStars: Int = floor(summaryRate / 20).toInt()
        if (1 <= numMaxStars) {
            for (i in 1..numMaxStars) {
                ModuleImageCache.loadImage(
                    "compatible_star_full.png",
                    starIcons.getValue(i)
                )
            }
        }
        // A half star follows the full ones when the fraction is at least 0.5, because roundToInt
        // rounds halves up. A rate of 70 rounds 3.5 to 4, so star 4 is half; 65 gives 3.25, which
        // rounds to 3, so there is no half star. getValue throws for positions outside 1..5, so
        // rates must stay within 0..100; 120, for example, asks for star 6.
        if ((summaryRate / 20).roundToInt() > summaryRate / 20) {
            ModuleImageCache.loadImage(
                "compatible_star_half.png",
                starIcons.getValue((summaryRate / 20).roundToInt())
            )
        }

        // Each section text passes through AppUtils.trimText before it is shown; applyFontSize
        // sets the font sizes of these views separately.
        findViewById<RegularTextView>(R.id.compatible_sexual).text = AppUtils.trimText(compatible.sexual_text)
        findViewById<RegularTextView>(R.id.compatible_trust).text = AppUtils.trimText(compatible.trust_text)
        findViewById<RegularTextView>(R.id.compatible_communication).text = AppUtils.trimText(compatible.communication_text)
        findViewById<RegularTextView>(R.id.compatible_emotions).text = AppUtils.trimText(compatible.emotions_text)
        findViewById<RegularTextView>(R.id.compatible_values).text = AppUtils.trimText(compatible.values_text)
        findViewById<RegularTextView>(R.id.compatible_activities).text = AppUtils.trimText(compatible.activities_text)
        findViewById<RegularTextView>(R.id.compatible_summary).text = AppUtils.trimText(compatible.summary_text)
        findViewById<RegularTextView>(R.id.compatible_activity_copyright).text = getString(R.string.msg_copyright, getString(R.string.ZaWarudo_Zi))
    }

    /**
     * Opens the font panel: it slides in over 240 ms while the dark backdrop fades from alpha 0 to
     * 0.6. The close and size listeners are attached inside the block passed to
     * AnimationSequence.start.
     */
    private fun showFontSettings() {
        Analytics.logEvent("action_font_click_compatible")
        // Alpha is reset first so that the fade always starts from transparent.
        findViewById<View>(R.id.compatible_font_setting_dark).alpha = 0f
        val fontSettingLayout: RelativeLayout = findViewById(R.id.compatible_font_setting_layout)
        fontSettingLayout.visibility = View.VISIBLE
        val animVisible = AnimationUtils.loadAnimation(this, R.anim.module_right_in)
        animVisible.duration = 240
        val fontSettingVisible: LinearLayout = findViewById(R.id.compatible_font_setting_visible)
        fontSettingVisible.startAnimation(animVisible)

        val anim = AnimationSequence()
        val alpha = ObjectAnimator.ofFloat(findViewById<View>(R.id.compatible_font_setting_dark), "alpha", 0f, 0.6f)
        anim.add(alpha)
        anim.setDuration(240)
        anim.start {
            findViewById<View>(R.id.compatible_font_setting_dark).setOnClickListener { hideFontSettings() }
            val fontSettingClose: LinearLayout = findViewById(R.id.compatible_font_setting_close)
            fontSettingClose.setOnClickListener { hideFontSettings() }

            val fontSettingNormalDot: LinearLayout = findViewById(R.id.font_setting_normal_dot)
            fontSettingNormalDot.setOnClickListener { applyFontSize(FontSize.NORMAL) }
            val fontSettingNormalText: LinearLayout = findViewById(R.id.font_setting_normal_text)
            fontSettingNormalText.setOnClickListener { applyFontSize(FontSize.NORMAL) }

            val fontSettingLargeDot: LinearLayout = findViewById(R.id.font_setting_large_dot)
            fontSettingLargeDot.setOnClickListener { applyFontSize(FontSize.LARGE) }
            val fontSettingLargeText: LinearLayout = findViewById(R.id.font_setting_large_text)
            fontSettingLargeText.setOnClickListener { applyFontSize(FontSize.LARGE) }

            val fontSettingXLargeDot: LinearLayout = findViewById(R.id.font_setting_xlarge_dot)
            fontSettingXLargeDot.setOnClickListener { applyFontSize(FontSize.XLARGE) }
            val fontSettingXLargeText: LinearLayout = findViewById(R.id.font_setting_xlarge_text)
            fontSettingXLargeText.setOnClickListener { applyFontSize(FontSize.XLARGE) }

            val fontSettingDecrease: ImageView = findViewById(R.id.font_setting_decrease)
            // Decrease and increase step one size from the stored UserPrefs.fontSize and do
            // nothing at the smallest or largest size.
            fontSettingDecrease.setOnClickListener {
                when (UserPrefs.fontSize) {
                    FontSize.NORMAL -> {}
                    FontSize.LARGE -> applyFontSize(FontSize.NORMAL)
                    FontSize.XLARGE -> applyFontSize(FontSize.LARGE)
                }
            }
            val fontSettingIncrease: ImageView = findViewById(R.id.font_setting_increase)
            fontSettingIncrease.setOnClickListener {
                when (UserPrefs.fontSize) {
                    FontSize.NORMAL -> applyFontSize(FontSize.LARGE)
                    FontSize.LARGE -> applyFontSize(FontSize.XLARGE)
                    FontSize.XLARGE -> {}
                }
            }
        }
    }

    /**
     * Stores the size in UserPrefs, moves the panel highlight to the matching position and resizes
     * the result titles and texts in dp.
     */
    private fun applyFontSize(textSize: FontSize) {
        UserPrefs.fontSize = textSize

        val highlight: View = findViewById(R.id.font_setting_highlight)
        val params = highlight.layoutParams as RelativeLayout.LayoutParams
        // RelativeLayout keeps a rule until it is removed, so each case clears the other two
        // alignment rules before adding its own; otherwise the highlight could hold two
        // conflicting rules.
        when (textSize) {
            FontSize.NORMAL -> {
                params.removeRule(RelativeLayout.ALIGN_PARENT_END)
                params.removeRule(RelativeLayout.CENTER_IN_PARENT)
                params.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
            }
            FontSize.LARGE -> {
                params.removeRule(RelativeLayout.ALIGN_PARENT_END)
                params.removeRule(RelativeLayout.ALIGN_PARENT_START)
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            }
            FontSize.XLARGE -> {
                params.removeRule(RelativeLayout.ALIGN_PARENT_START)
                params.removeRule(RelativeLayout.CENTER_IN_PARENT)
                params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
            }
        }
        // Assigning the params back makes the view pick up the changed rules.
        highlight.layoutParams = params

        // Titles and body texts scale separately, and titles stay larger at every step: 18 vs 16,
        // 24 vs 20 and 27 vs 24 dp.
        val mediumTextFields = listOf(
            findViewById<MediumTextView>(R.id.compatible_sexual_title),
            findViewById<MediumTextView>(R.id.compatible_trust_title),
            findViewById<MediumTextView>(R.id.compatible_communication_title),
            findViewById<MediumTextView>(R.id.compatible_emotions_title),
            findViewById<MediumTextView>(R.id.compatible_values_title),
            findViewById<MediumTextView>(R.id.compatible_activities_title),
            findViewById<MediumTextView>(R.id.compatible_summary_title)
        )
        for (field in mediumTextFields) {
            field.setTextSize(
                TypedValue.COMPLEX_UNIT_DIP,
                when (textSize) {
                    FontSize.NORMAL -> 18f
                    FontSize.LARGE -> 24f
                    FontSize.XLARGE -> 27f
                }
            )
        }

        val regularTextFields = listOf(
            findViewById<RegularTextView>(R.id.compatible_sexual),
            findViewById<RegularTextView>(R.id.compatible_trust),
            findViewById<RegularTextView>(R.id.compatible_communication),
            findViewById<RegularTextView>(R.id.compatible_emotions),
            findViewById<RegularTextView>(R.id.compatible_values),
            findViewById<RegularTextView>(R.id.compatible_activities),
            findViewById<RegularTextView>(R.id.compatible_summary)
        )
        for (field in regularTextFields) {
            field.setTextSize(
                TypedValue.COMPLEX_UNIT_DIP,
                when (textSize) {
                    FontSize.NORMAL -> 16f
                    FontSize.LARGE -> 20f
                    FontSize.XLARGE -> 24f
                }
            )
        }
    }

    /**
     * Closes the font panel. It logs the new size if it differs from appliedFontSize, or an
     * abandon event if it does not, then slides the panel out and fades the backdrop over 180 ms.
     * Listeners are removed and the layout is hidden inside the block passed to start.
     */
    private fun hideFontSettings() {
        if (appliedFontSize != UserPrefs.fontSize) {
            // Because appliedFontSize is updated here, reopening and closing the panel without a
            // change logs abandon, even after an earlier change.
            appliedFontSize = UserPrefs.fontSize
            Analytics.logEvent("action_font_change_${UserPrefs.fontSize.name}")
        } else {
            Analytics.logEvent("action_font_change_abandon")
        }

        val animGone = AnimationUtils.loadAnimation(this, R.anim.module_right_out)
        animGone.duration = 180
        val fontSettingVisible: LinearLayout = findViewById(R.id.compatible_font_setting_visible)
        fontSettingVisible.startAnimation(animGone)

        val anim = AnimationSequence()
        val alpha = ObjectAnimator.ofFloat(findViewById<View>(R.id.compatible_font_setting_dark), "alpha", 0.6f, 0f)
        anim.add(alpha)
        anim.setDuration(180)
        anim.start {
            findViewById<View>(R.id.compatible_font_setting_dark).setOnClickListener(null)
            val fontSettingClose: LinearLayout = findViewById(R.id.compatible_font_setting_close)
            fontSettingClose.setOnClickListener(null)
            val fontSettingLayout: RelativeLayout = findViewById(R.id.compatible_font_setting_layout)
            fontSettingLayout.visibility = View.GONE
        }
    }

    /**
     * While a result is showing, the base transition is replaced by a return to the picker, with
     * the second slot's focus animation; the selections and currentSlot are left unchanged.
     * Otherwise the base behaviour runs.
     */
    override fun overrideSlideTransition() {
        if (resultShown) {
            hideResult()
            setSlotFocused(Slot.SECOND, true)
        } else {
            super.overrideSlideTransition()
        }
    }

}
