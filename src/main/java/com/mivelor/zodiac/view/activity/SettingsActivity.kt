/*
 * Runs the settings screen, where the user picks one of three font sizes and toggles six
 * push-notification switches. Every font change goes through applyFontSize. That method writes
 * UserPrefs.fontSize right away and then moves the highlight marker, sets the indicator gravity
 * and resizes the demo text to match, so the stored size and the screen agree. Each switch is set
 * from UserPrefs before its listener object is attached, and after that the listener writes its
 * own flag. The fontSize field keeps the size read when the activity was built, and
 * overrideSlideTransition compares it with the stored size to log either the new size or an
 * abandon event.
 */
package com.mivelor.zodiac.view.activity

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.SwitchCompat
import com.mivelor.zodiac.R
import com.mivelor.zodiac.view.custom.typeface.RegularTextView
import unnamed.Analytics
import unnamed.FontSize
import unnamed.ThemedArticleActivity
import unnamed.UserPrefs

class SettingsActivity :  ThemedArticleActivity() {

    /**
     * Size read when the activity object is built; overrideSlideTransition compares it with
     * UserPrefs.fontSize to decide whether this visit changed the font, then re-syncs it.
     */
    private var fontSize = UserPrefs.fontSize

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings)
        setTitleRes(R.string.settings_title)
        // Writes the stored size back unchanged; the call is made for its view updates, so the
        // highlight, indicator and demo text start at the saved size.
        applyFontSize(UserPrefs.fontSize)
        // Call function when click "設定字級"
        findViewById<LinearLayout>(R.id.font_setting_normal_dot).setOnClickListener { selectFontSize(this, FontSize.NORMAL) }
        // The dot and the text label of each size row select the same size, so either one works as
        // a tap target.
        findViewById<LinearLayout>(R.id.font_setting_normal_text).setOnClickListener { selectFontSize(this, FontSize.NORMAL) }
        findViewById<LinearLayout>(R.id.font_setting_large_dot).setOnClickListener { selectFontSize(this, FontSize.LARGE) }
        findViewById<LinearLayout>(R.id.font_setting_large_text).setOnClickListener { selectFontSize(this, FontSize.LARGE) }
        findViewById<LinearLayout>(R.id.font_setting_xlarge_dot).setOnClickListener { selectFontSize(this, FontSize.XLARGE) }
        findViewById<LinearLayout>(R.id.font_setting_xlarge_text).setOnClickListener { selectFontSize(this, FontSize.XLARGE) }
        // Steps one size down from the stored size: XLARGE becomes LARGE and LARGE becomes NORMAL,
        // while at NORMAL the else branch leaves everything unchanged.
        findViewById<ImageView>(R.id.font_setting_decrease).setOnClickListener {
            when(UserPrefs.fontSize) {
                FontSize.LARGE -> selectFontSize(this, FontSize.NORMAL)
                FontSize.XLARGE -> selectFontSize(this, FontSize.LARGE)
                else -> {}
            }
        }
        // Mirrors the decrease button upward: NORMAL goes to LARGE and LARGE to XLARGE, while
        // XLARGE is a no-op.
        findViewById<ImageView>(R.id.font_setting_increase).setOnClickListener {
            when(UserPrefs.fontSize) {
                FontSize.NORMAL -> selectFontSize(this, FontSize.LARGE)
                FontSize.LARGE -> selectFontSize(this, FontSize.XLARGE)
                else -> {}
            }
        }
        // Call function when click "推播設定"
        findViewById<SwitchCompat>(R.id.setting_horoscope_switch).isChecked = UserPrefs.pushHoroscopeEnabled
        // Each switch is checked from UserPrefs before its listener is attached, so setting its
        // starting state does not rewrite the flag or log a turn_on/turn_off event; keep this
        // order for every switch.
        findViewById<SwitchCompat>(R.id.setting_horoscope_switch).setOnCheckedChangeListener(HoroscopePushListener)
        findViewById<SwitchCompat>(R.id.setting_article_switch).isChecked = UserPrefs.pushArticleEnabled
        findViewById<SwitchCompat>(R.id.setting_article_switch).setOnCheckedChangeListener(ArticlePushListener)
        findViewById<SwitchCompat>(R.id.setting_poll_switch).isChecked = UserPrefs.pushPollEnabled
        findViewById<SwitchCompat>(R.id.setting_poll_switch).setOnCheckedChangeListener(PollPushListener)
        findViewById<SwitchCompat>(R.id.setting_comment_reply_switch).isChecked = UserPrefs.pushReplyEnabled
        findViewById<SwitchCompat>(R.id.setting_comment_reply_switch).setOnCheckedChangeListener(CommentReplyPushListener)
        findViewById<SwitchCompat>(R.id.setting_comment_like_switch).isChecked = UserPrefs.pushLikeEnabled
        findViewById<SwitchCompat>(R.id.setting_comment_like_switch).setOnCheckedChangeListener(CommentLikePushListener)
        findViewById<SwitchCompat>(R.id.setting_feedback_switch).isChecked = UserPrefs.pushFeedbackEnabled
        findViewById<SwitchCompat>(R.id.setting_feedback_switch).setOnCheckedChangeListener(FeedbackPushListener)
        // 資料來源不可見
        val settingSourceLayout = findViewById<LinearLayout>(R.id.setting_source_layout)
        settingSourceLayout.visibility = View.GONE
    }

    /**
     * Stores newSize first, then updates the views. For the highlight, the two other alignment
     * rules are removed before the new one is added, because RelativeLayout.LayoutParams keeps
     * earlier rules and two alignments would conflict. Reassigning layoutParams makes the view lay
     * out again. Example: going from NORMAL to XLARGE drops ALIGN_PARENT_START, removes the absent
     * CENTER_IN_PARENT, adds ALIGN_PARENT_END and sets the indicator gravity to END.
     */
    private fun applyFontSize(newSize : FontSize) {
        UserPrefs.fontSize = newSize
        when(newSize) {
            FontSize.NORMAL -> {
                (findViewById<View>(R.id.font_setting_highlight).layoutParams as RelativeLayout.LayoutParams).let {
                    it.removeRule(RelativeLayout.ALIGN_PARENT_END)
                    it.removeRule(RelativeLayout.CENTER_IN_PARENT)
                    it.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
                    findViewById<View>(R.id.font_setting_highlight).layoutParams = it
                }
                findViewById<LinearLayout>(R.id.setting_font_indicator).gravity = Gravity.START
            }
            FontSize.LARGE -> {
                (findViewById<View>(R.id.font_setting_highlight).layoutParams as RelativeLayout.LayoutParams).let {
                    it.removeRule(RelativeLayout.ALIGN_PARENT_END)
                    it.removeRule(RelativeLayout.ALIGN_PARENT_START)
                    it.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                    findViewById<View>(R.id.font_setting_highlight).layoutParams = it
                }
                findViewById<LinearLayout>(R.id.setting_font_indicator).gravity = Gravity.CENTER
            }
            FontSize.XLARGE -> {
                (findViewById<View>(R.id.font_setting_highlight).layoutParams as RelativeLayout.LayoutParams).let {
                    it.removeRule(RelativeLayout.ALIGN_PARENT_START)
                    it.removeRule(RelativeLayout.CENTER_IN_PARENT)
                    it.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                    findViewById<View>(R.id.font_setting_highlight).layoutParams = it
                }
                findViewById<LinearLayout>(R.id.setting_font_indicator).gravity = Gravity.END
            }
        }
        // Demo text is 16, 20 or 24 dp for NORMAL, LARGE or XLARGE; this when has no else, so any
        // new FontSize value needs a branch here before it compiles.
        findViewById<RegularTextView>(R.id.setting_demo_text).setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            when(newSize) {
                FontSize.NORMAL -> 16.0f
                FontSize.LARGE -> 20.0f
                FontSize.XLARGE -> 24.0f
            })
    }

    /**
     * Logs each change once. Example: opened at NORMAL and left at LARGE logs
     * action_font_change_LARGE, while going to LARGE and back to NORMAL logs
     * action_font_change_abandon. Because fontSize is re-synced, a second call in the same visit
     * logs abandon.
     */
    override fun overrideSlideTransition() {
        if (fontSize != UserPrefs.fontSize) {
            fontSize = UserPrefs.fontSize
            Analytics.logEvent("action_font_change_${fontSize.name}")
        } else Analytics.logEvent("action_font_change_abandon")
        super.overrideSlideTransition()
    }

    /**
     * selectFontSize forwards to applyFontSize on the given instance; every font control set up in
     * onCreate goes through it.
     */
    companion object {
        // Select Font Size
        fun selectFontSize(self: SettingsActivity, newSize: FontSize) = self.applyFontSize(newSize)
    }
}
