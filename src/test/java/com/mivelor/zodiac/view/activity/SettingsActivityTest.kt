/*
 * Opens settings from the personal tab of a returning user's main screen and checks that the font
 * size controls and the six push switches change both the screen and UserPrefs. It then builds a
 * fresh settings screen to show that the changes were kept, with the font size read from the demo
 * text in dp.
 */
package com.mivelor.zodiac.view.activity

import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import unnamed.FontSize
import unnamed.PersonalFragmentTest.Companion.open
import unnamed.PersonalFragmentTest.Companion.personalTab
import unnamed.PersonalFragmentTest.Companion.startMain
import unnamed.UserPrefs

class SettingsActivityTest : AppTest() {

    /**
     * The order of these ids matches the order of the UserPrefs push flags compared in the test,
     * so the two lists line up item by item.
     */
    private val switches = listOf(R.id.setting_horoscope_switch, R.id.setting_article_switch, R.id.setting_poll_switch,
        R.id.setting_comment_reply_switch, R.id.setting_comment_like_switch, R.id.setting_feedback_switch)

    /**
     * textSize is in pixels, so dividing by display density gives dp; for example 48 px at density
     * 3 gives 16f.
     */
    private fun demoSize(settings: SettingsActivity): Float =
        settings.findViewById<TextView>(R.id.setting_demo_text).textSize / settings.resources.displayMetrics.density

    @Test
    fun fontSizeAndPushSwitchesChangeAndStayChanged() {
        TestSupport.returningUser()
        val main = startMain()
        val settings = open(main, personalTab(main).findViewById(R.id.txt_settings), SettingsActivity::class.java)
        // The sizes under test are 16 dp by default, 20 dp for LARGE and 24 dp for XLARGE.
        assertEquals(16f, demoSize(settings))
        settings.findViewById<View>(R.id.font_setting_xlarge_text).performClick()
        assertEquals(24f, demoSize(settings))
        settings.findViewById<View>(R.id.font_setting_decrease).performClick()
        assertEquals(FontSize.LARGE, UserPrefs.fontSize)
        assertEquals(20f, demoSize(settings))
        settings.findViewById<View>(R.id.font_setting_increase).performClick()
        // The first increase goes from LARGE to XLARGE and the second changes nothing, which shows
        // that XLARGE is the ceiling.
        settings.findViewById<View>(R.id.font_setting_increase).performClick()  // XLARGE is the ceiling
        assertEquals(FontSize.XLARGE, UserPrefs.fontSize)

        val before = switches.map { settings.findViewById<SwitchCompat>(it).isChecked }
        // Each switch is clicked exactly once, so every stored flag should end up as the inverse
        // of its starting checked state.
        switches.forEach { settings.findViewById<SwitchCompat>(it).performClick() }
        assertEquals(listOf(UserPrefs.pushHoroscopeEnabled, UserPrefs.pushArticleEnabled, UserPrefs.pushPollEnabled,
            UserPrefs.pushReplyEnabled, UserPrefs.pushLikeEnabled, UserPrefs.pushFeedbackEnabled), before.map { !it })

        // a later visit shows them as left
        val again = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals(24f, demoSize(again))
        assertEquals(before.map { !it }, switches.map { again.findViewById<SwitchCompat>(it).isChecked })
    }
}
