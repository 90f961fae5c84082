/*
 * Checks that picking another sign from the horoscope tab's picker stores it in UserPrefs and that
 * every horoscope page of the still-open main screen reloads for the new sign. The
 * HoroscopeFragmentTest helpers open the tab for LEO and wait for the expected text in each page
 * fragment.
 */
package com.mivelor.zodiac.view.activity

import android.view.View
import android.widget.TextView
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import unnamed.CharacteristicFragment
import unnamed.TomorrowHoroscopeFragment
import unnamed.HoroscopeFragmentTest.Companion.openTab
import unnamed.HoroscopeFragmentTest.Companion.page
import unnamed.HoroscopeFragmentTest.Companion.tab
import unnamed.HoroscopeFragmentTest.Companion.waitForText
import unnamed.MonthFragment
import unnamed.TodayHoroscopeFragment
import unnamed.UserPrefs
import unnamed.WeekFragment
import unnamed.YearFragment
import unnamed.Zodiac

class ZodiacActivityTest : AppTest() {

    @Test
    fun pickingAnotherSignReloadsEveryPage() {
        val main = openTab(Zodiac.LEO)
        // Tapping the sign area starts the picker, which is then built from that started intent.
        tab(main).view!!.findViewById<View>(R.id.zodiac_container).performClick()
        val picker = Robolectric.buildActivity(ZodiacActivity::class.java, shadowOf(main).nextStartedActivity)
            .setup().get()
        picker.findViewById<View>(R.id.zodiac_aries_icon).performClick()
        // The picker closes itself after a pick instead of starting a new main screen, so the
        // existing main screen has to refresh its own pages.
        assertTrue(picker.isFinishing)
        assertEquals(Zodiac.ARIES, UserPrefs.zodiac)

        // Each page reloads asynchronously, so the test waits for the text instead of reading it
        // once; the expected texts all start with "Aries".
        waitForText(main, TodayHoroscopeFragment::class.java, R.id.txt_general2, "Aries, today")
        waitForText(main, TomorrowHoroscopeFragment::class.java, R.id.text_tomorrow, "Aries, tomorrow")
        waitForText(main, WeekFragment::class.java, R.id.horoscope_content, "Aries, this week")
        waitForText(main, MonthFragment::class.java, R.id.horoscope_content, "Aries, this month")
        waitForText(main, YearFragment::class.java, R.id.horoscope_content, "Aries, this year")
        waitForText(main, CharacteristicFragment::class.java, R.id.analysis_strengths, "Aries")
        assertEquals("Aries", tab(main).view!!.findViewById<TextView>(R.id.img_zodiac_name).text.toString())
    }
}
