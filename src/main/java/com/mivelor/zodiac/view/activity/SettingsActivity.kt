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
import unnamed.ResourceIds
import unnamed.TextSize
import unnamed.ThemedArticleActivity
import unnamed.UserPrefs

class SettingsActivity :  ThemedArticleActivity() {

    /**
     * Snapshot of the size when the screen opens; compared on exit to tell a real change from an
     * abandoned one.
     */
    private var fontSize = UserPrefs.fontSize

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings)
        setTitleRes(R.string.settings_title)
        // Positions the highlight and demo text for the stored size; writing it back to UserPrefs
        // here is harmless since the value is unchanged.
        applyFontSize(UserPrefs.fontSize)
        // Call function when click "設定字級"
        findViewById<LinearLayout>(ResourceIds.font_setting_normal_dot).setOnClickListener { selectFontSize(this, TextSize.NORMAL) }
        findViewById<LinearLayout>(ResourceIds.font_setting_normal_text).setOnClickListener { selectFontSize(this, TextSize.NORMAL) }
        findViewById<LinearLayout>(ResourceIds.font_setting_large_dot).setOnClickListener { selectFontSize(this, TextSize.LARGE) }
        findViewById<LinearLayout>(ResourceIds.font_setting_large_text).setOnClickListener { selectFontSize(this, TextSize.LARGE) }
        findViewById<LinearLayout>(ResourceIds.font_setting_xlarge_dot).setOnClickListener { selectFontSize(this, TextSize.XLARGE) }
        findViewById<LinearLayout>(ResourceIds.font_setting_xlarge_text).setOnClickListener { selectFontSize(this, TextSize.XLARGE) }
        findViewById<ImageView>(ResourceIds.font_setting_decrease).setOnClickListener {
            // Steps one size down; NORMAL is the floor, so pressing decrease there does nothing.
            when(UserPrefs.fontSize) {
                TextSize.LARGE -> selectFontSize(this, TextSize.NORMAL)
                TextSize.XLARGE -> selectFontSize(this, TextSize.LARGE)
                else -> {}
            }
        }
        findViewById<ImageView>(ResourceIds.font_setting_increase).setOnClickListener {
            // Steps one size up; XLARGE is the ceiling, so pressing increase there does nothing.
            when(UserPrefs.fontSize) {
                TextSize.NORMAL -> selectFontSize(this, TextSize.LARGE)
                TextSize.LARGE -> selectFontSize(this, TextSize.XLARGE)
                else -> {}
            }
        }
        // Call function when click "推播設定"
        findViewById<SwitchCompat>(ResourceIds.setting_horoscope_switch).isChecked = UserPrefs.isHoroscopePushEnabled
        findViewById<SwitchCompat>(ResourceIds.setting_horoscope_switch).setOnCheckedChangeListener(HoroscopePushListener)
        findViewById<SwitchCompat>(ResourceIds.setting_article_switch).isChecked = UserPrefs.isArticlePushEnabled
        findViewById<SwitchCompat>(ResourceIds.setting_article_switch).setOnCheckedChangeListener(ArticlePushListener)
        findViewById<SwitchCompat>(ResourceIds.setting_poll_switch).isChecked = UserPrefs.isPollPushEnabled
        findViewById<SwitchCompat>(ResourceIds.setting_poll_switch).setOnCheckedChangeListener(PollPushListener)
        findViewById<SwitchCompat>(ResourceIds.setting_comment_reply_switch).isChecked = UserPrefs.isCommentReplyPushEnabled
        findViewById<SwitchCompat>(ResourceIds.setting_comment_reply_switch).setOnCheckedChangeListener(CommentReplyPushListener)
        findViewById<SwitchCompat>(ResourceIds.setting_comment_like_switch).isChecked = UserPrefs.isCommentLikePushEnabled
        findViewById<SwitchCompat>(ResourceIds.setting_comment_like_switch).setOnCheckedChangeListener(CommentLikePushListener)
        findViewById<SwitchCompat>(ResourceIds.setting_feedback_switch).isChecked = UserPrefs.isFeedbackPushEnabled
        findViewById<SwitchCompat>(ResourceIds.setting_feedback_switch).setOnCheckedChangeListener(FeedbackPushListener)
        // 資料來源不可見
        val settingSourceLayout = findViewById<LinearLayout>(ResourceIds.setting_source_layout)
        settingSourceLayout.visibility = View.GONE
    }

    private fun applyFontSize(newSize : TextSize) {
        // Persists immediately, so the size sticks even if the user leaves without confirming; the
        // exit check only decides which event is tracked.
        UserPrefs.fontSize = newSize
        when(newSize) {
            TextSize.NORMAL -> {
                (findViewById<View>(ResourceIds.font_setting_highlight).layoutParams as RelativeLayout.LayoutParams).let {
                    // Each branch clears the two other alignment rules first; RelativeLayout keeps
                    // earlier rules, and leftover ones would fight the new alignment.
                    it.removeRule(RelativeLayout.ALIGN_PARENT_END)
                    it.removeRule(RelativeLayout.CENTER_IN_PARENT)
                    it.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
                    // Reassigning layoutParams requests a new layout so the moved rule takes
                    // effect.
                    findViewById<View>(ResourceIds.font_setting_highlight).layoutParams = it
                }
                findViewById<LinearLayout>(ResourceIds.setting_font_indicator).gravity = Gravity.START
            }
            TextSize.LARGE -> {
                (findViewById<View>(ResourceIds.font_setting_highlight).layoutParams as RelativeLayout.LayoutParams).let {
                    it.removeRule(RelativeLayout.ALIGN_PARENT_END)
                    it.removeRule(RelativeLayout.ALIGN_PARENT_START)
                    it.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                    findViewById<View>(ResourceIds.font_setting_highlight).layoutParams = it
                }
                findViewById<LinearLayout>(ResourceIds.setting_font_indicator).gravity = Gravity.CENTER
            }
            TextSize.XLARGE -> {
                (findViewById<View>(ResourceIds.font_setting_highlight).layoutParams as RelativeLayout.LayoutParams).let {
                    it.removeRule(RelativeLayout.ALIGN_PARENT_START)
                    it.removeRule(RelativeLayout.CENTER_IN_PARENT)
                    it.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                    findViewById<View>(ResourceIds.font_setting_highlight).layoutParams = it
                }
                findViewById<LinearLayout>(ResourceIds.setting_font_indicator).gravity = Gravity.END
            }
        }
        // Demo text preview in dp: 16 for NORMAL, 20 for LARGE, 24 for XLARGE.
        findViewById<RegularTextView>(ResourceIds.setting_demo_text).setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            when(newSize) {
                TextSize.NORMAL -> 16.0f
                TextSize.LARGE -> 20.0f
                TextSize.XLARGE -> 24.0f
            })
    }

    override fun overrideSlideTransition() {
        // Tracks the final size only when it differs from the size at open, e.g. NORMAL to LARGE
        // sends action_font_change_LARGE; going LARGE and back to NORMAL counts as abandon.
        if (fontSize != UserPrefs.fontSize) {
            // Resetting the snapshot keeps a second call from tracking the same change again.
            fontSize = UserPrefs.fontSize
            Analytics.track("action_font_change_${fontSize.name}")
        } else Analytics.track("action_font_change_abandon")
        super.overrideSlideTransition()
    }

    companion object {
        // Select Font Size
        fun selectFontSize(self: SettingsActivity, newSize: TextSize) = self.applyFontSize(newSize)
    }
}
