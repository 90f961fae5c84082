package unnamed

import android.content.Intent
import android.os.SystemClock
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.TestSupport
import com.mivelor.zodiac.ZodiacApp
import com.mivelor.zodiac.view.activity.MainActivity
import com.mivelor.zodiac.view.activity.SplashActivity
import com.ogaclejapan.smarttablayout.SmartTabLayout
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class HoroscopeFragmentTest : AppTest() {

    companion object {
        /** A returning user's start: the launcher, then the main screen it opens (horoscope tab). */
        fun startMain(): MainActivity {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            var next: Intent? = null
            TestSupport.waitUntil { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
            return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        }

        fun tab(main: MainActivity): HoroscopeFragment =
            main.supportFragmentManager.fragments.filterIsInstance<HoroscopeFragment>().single()

        /** The view of the horoscope tab's page of that class. */
        fun page(main: MainActivity, cls: Class<out Fragment>): View =
            tab(main).childFragmentManager.fragments.single { cls.isInstance(it) }.view!!

        fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()

        fun waitForText(main: MainActivity, cls: Class<out Fragment>, id: Int, part: String) =
            TestSupport.waitUntil { text(page(main, cls), id).contains(part) }
    }

    @Test
    fun todayShowsSignTextRatingsLuckyNumbersAndColour() {
        TestSupport.returningUser(Zodiac.LEO)
        val main = startMain()
        val pager = tab(main).view!!.findViewById<ViewPager>(R.id.vp)
        assertEquals(HoroscopePeriod.TODAY.ordinal, pager.currentItem)
        waitForText(main, TodayHoroscopeFragment::class.java, R.id.txt_general2, "Leo, today")

        val today = page(main, TodayHoroscopeFragment::class.java)
        assertEquals(View.VISIBLE, today.findViewById<View>(R.id.scrollView_horoscope).visibility)
        assertEquals("20", text(today, R.id.txt_luckynumber))
        assertEquals("28", text(today, R.id.txt_luckynumber2))
        assertEquals("Teal", text(today, R.id.txt_luckycolorname))
        assertEquals("Libra", text(today, R.id.best_matches_love_text))
        // leo's ratings today: sex 3, vibe 4, hustle 1, success 2; 12 dp per point
        mapOf(R.id.daily_rating_sex to 3, R.id.daily_rating_vibe to 4, R.id.daily_rating_hustle to 1,
            R.id.daily_rating_success to 2).forEach { (id, score) ->
            assertEquals(AppUtils.dpToPx(12f * score), today.findViewById<View>(id).layoutParams.height)
        }
        assertTrue(TestSupport.backend.calls.contains("GET /v1/horoscope"))
    }

    @Test
    fun tappingOrSwipingShowsEveryPeriodWithItsOwnText() {
        TestSupport.returningUser(Zodiac.LEO)
        val main = startMain()
        val pager = tab(main).view!!.findViewById<ViewPager>(R.id.vp)
        val tabs = tab(main).view!!.findViewById<SmartTabLayout>(R.id.viewpagertab)
        waitForText(main, TodayHoroscopeFragment::class.java, R.id.txt_general2, "Leo, today")

        tabs.getTabAt(HoroscopePeriod.TOMORROW.ordinal).performClick()
        assertEquals(HoroscopePeriod.TOMORROW.ordinal, pager.currentItem)
        waitForText(main, HoroscopeFragment2::class.java, R.id.text_tomorrow, "Leo, tomorrow")
        pager.currentItem = HoroscopePeriod.WEEK.ordinal
        waitForText(main, WeekFragment::class.java, R.id.horoscope_content, "Leo, this week")
        pager.currentItem = HoroscopePeriod.MONTH.ordinal
        waitForText(main, MonthFragment::class.java, R.id.horoscope_content, "Leo, this month")
        tabs.getTabAt(HoroscopePeriod.YEAR.ordinal).performClick()
        waitForText(main, YearFragment::class.java, R.id.horoscope_content, "Leo, this year")
        tabs.getTabAt(HoroscopePeriod.CHARACTERISTIC.ordinal).performClick()
        assertEquals(HoroscopePeriod.CHARACTERISTIC.ordinal, pager.currentItem)
        waitForText(main, CharacteristicFragment::class.java, R.id.analysis_strengths, "Leo is warm")
        assertEquals("Tomorrow", (tabs.getTabAt(HoroscopePeriod.TOMORROW.ordinal) as TextView).text.toString())
    }

    @Test
    fun failedLoadShowsErrorAndReloadLoads() {
        TestSupport.returningUser(Zodiac.LEO)
        val main = startMain()
        waitForText(main, TodayHoroscopeFragment::class.java, R.id.txt_general2, "Leo, today")
        TestSupport.stopBackend()
        AppUtils.refreshSession()
        val today = page(main, TodayHoroscopeFragment::class.java)
        val reload = today.findViewById<View>(R.id.horoscope_reload_button)
        TestSupport.waitUntil { reload.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, today.findViewById<View>(R.id.horoscope_load_failed).visibility)
        assertEquals(View.GONE, today.findViewById<View>(R.id.scrollView_horoscope).visibility)
        assertEquals(main.getString(R.string.alert_unable_load), text(today, R.id.horoscope_loading_status))

        TestSupport.startBackend()
        reload.performClick()
        assertEquals(View.VISIBLE, today.findViewById<View>(R.id.horoscope_loading).visibility)
        shadowOf(main.mainLooper).idleFor(Duration.ofMillis(300))
        waitForText(main, TodayHoroscopeFragment::class.java, R.id.txt_general2, "Leo, today")
        assertEquals(View.VISIBLE, today.findViewById<View>(R.id.scrollView_horoscope).visibility)
        assertEquals(View.GONE, today.findViewById<View>(R.id.horoscope_status).visibility)
    }

    @Test
    fun menuFontPanelChangesTextSizeAndKeepsIt() {
        TestSupport.returningUser(Zodiac.LEO)
        val main = startMain()
        waitForText(main, WeekFragment::class.java, R.id.horoscope_content, "Leo, this week")
        tab(main).view!!.findViewById<View>(R.id.img_menu).performClick()
        shadowOf(main.mainLooper).idleFor(Duration.ofMillis(240))
        main.findViewById<View>(R.id.font_setting_large_text).performClick()
        shadowOf(main.mainLooper).idle()

        assertEquals(FontSize.LARGE, UserPrefs.fontSize)
        val week = page(main, WeekFragment::class.java).findViewById<TextView>(R.id.horoscope_content)
        assertEquals(sp(20f), week.textSize, 0.01f)

        val again = startMain()
        val weekAgain = page(again, WeekFragment::class.java).findViewById<TextView>(R.id.horoscope_content)
        assertEquals(sp(20f), weekAgain.textSize, 0.01f)
    }

    private fun sp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
        ZodiacApp.instance.resources.displayMetrics)
}
