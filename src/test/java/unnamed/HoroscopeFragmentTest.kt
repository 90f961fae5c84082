/*
 * Robolectric tests of the horoscope tab on the main screen. They cover the TODAY page's content,
 * moving between periods by tab taps or pager changes, a failed load and its reload, the font
 * panel, a data-source change sent over EventBus, and a push intent that opens WEEK. startMain
 * runs the launcher, waits for the activity it starts and builds MainActivity from that intent.
 * openTab first stores a returning user on the primary source and waits for TODAY to show its
 * text. tab and page find fragments by type in the activity's and the tab's fragment managers.
 * Pager positions are compared with HoroscopePeriod ordinals.
 */
package unnamed

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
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
        /**
         * A returning user's start (launcher with that intent, then the main screen it opens) on the
         * primary source.
         */
        fun startMain(intent: Intent = Intent()): MainActivity {
            // setup() takes the launcher through create, start and resume.
            val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
            var next: Intent? = null
            // nextStartedActivity hands back the next started intent and removes it, so the loop
            // saves it in next as soon as it appears, for up to 30 seconds.
            TestSupport.waitUntil(30_000) { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
            return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        }

        /**
         * The main screen (started by the launcher with that intent) on the horoscope tab once its
         * TODAY page shows the sign's horoscope.
         */
        fun openTab(sign: Zodiac = Zodiac.LEO, intent: Intent = Intent()): MainActivity {
            // Both settings are stored before the launcher starts, so it reads them.
            TestSupport.returningUser(sign)
            UserPrefs.dataSource = DataSource.PRIMARY
            val main = startMain(intent)
            // The scroll view turning visible is taken as the sign that TODAY has shown its
            // horoscope.
            TestSupport.waitUntil(30_000) {
                page(main, TodayHoroscopeFragment::class.java).findViewById<View>(R.id.scrollView_horoscope)
                    .visibility == View.VISIBLE
            }
            return main
        }

        /**
         * single() throws when there is no HoroscopeFragment or more than one.
         */
        fun tab(main: MainActivity): HoroscopeFragment =
            main.supportFragmentManager.fragments.filterIsInstance<HoroscopeFragment>().single()

        /** The view of the horoscope tab's page of that class. */
        fun page(main: MainActivity, cls: Class<out Fragment>): View =
            tab(main).childFragmentManager.fragments.single { cls.isInstance(it) }.view!!

        fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()

        /**
         * Matches a substring, since each period's text only starts or ends with the checked
         * phrase.
         */
        fun waitForText(main: MainActivity, cls: Class<out Fragment>, id: Int, part: String) =
            TestSupport.waitUntil(30_000) { text(page(main, cls), id).contains(part) }
    }

    @Test
    fun todayShowsSignTextRatingsLuckyNumbersAndColour() {
        val main = openTab(Zodiac.LEO)
        // The pager opens on TODAY, whose position equals its ordinal.
        assertEquals(HoroscopePeriod.TODAY.ordinal, tab(main).view!!.findViewById<ViewPager>(R.id.vp).currentItem)
        val today = page(main, TodayHoroscopeFragment::class.java)
        assertTrue(text(today, R.id.txt_general2).startsWith("Leo, today"))
        // 20, 28, Teal and Libra are Leo's values in the backend's data for today.
        assertEquals("20", text(today, R.id.txt_luckynumber))
        assertEquals("28", text(today, R.id.txt_luckynumber2))
        assertEquals("Teal", text(today, R.id.txt_luckycolorname))
        // The swatch's background colour is a ColorStateList, and its default colour is compared
        // as an int.
        assertEquals(Color.parseColor("#00897B"),
            (today.findViewById<View>(R.id.txt_luckycolor).background as GradientDrawable).color!!.defaultColor)
        assertEquals("Libra", text(today, R.id.best_matches_love_text))
        // leo's ratings today: sex 3, vibe 4, hustle 1, success 2; 12 dp per point
        mapOf(R.id.daily_rating_sex to 3, R.id.daily_rating_vibe to 4, R.id.daily_rating_hustle to 1,
            R.id.daily_rating_success to 2).forEach { (id, score) ->
            assertEquals(AppUtils.dpToPx(12f * score), today.findViewById<View>(id).layoutParams.height)
        }
    }

    @Test
    fun tappingOrSwipingShowsEveryPeriodWithItsOwnText() {
        val main = openTab(Zodiac.LEO)
        val pager = tab(main).view!!.findViewById<ViewPager>(R.id.vp)
        val tabs = tab(main).view!!.findViewById<SmartTabLayout>(R.id.viewpagertab)

        // A tab tap moves the pager to that period's ordinal.
        tabs.getTabAt(HoroscopePeriod.TOMORROW.ordinal).performClick()
        assertEquals(HoroscopePeriod.TOMORROW.ordinal, pager.currentItem)
        waitForText(main, TomorrowHoroscopeFragment::class.java, R.id.text_tomorrow, "Leo, tomorrow")
        assertEquals("Tomorrow", text(page(main, TomorrowHoroscopeFragment::class.java), R.id.daily_rating_label))
        // Setting the pager's item directly must load that page just as a tap does.
        pager.currentItem = HoroscopePeriod.WEEK.ordinal
        waitForText(main, WeekFragment::class.java, R.id.horoscope_content, "Leo, this week")
        pager.currentItem = HoroscopePeriod.MONTH.ordinal
        waitForText(main, MonthFragment::class.java, R.id.horoscope_content, "Leo, this month")
        tabs.getTabAt(HoroscopePeriod.YEAR.ordinal).performClick()
        waitForText(main, YearFragment::class.java, R.id.horoscope_content, "Leo, this year")
        tabs.getTabAt(HoroscopePeriod.CHARACTERISTIC.ordinal).performClick()
        assertEquals(HoroscopePeriod.CHARACTERISTIC.ordinal, pager.currentItem)
        waitForText(main, CharacteristicFragment::class.java, R.id.analysis_strengths, "Leo is warm")
    }

    @Test
    fun failedLoadShowsErrorAndReloadLoads() {
        val main = openTab(Zodiac.LEO)
        // With the server stopped, refreshSession makes the tab load again and fail.
        TestSupport.stopBackend()
        AppUtils.refreshSession()
        val today = page(main, TodayHoroscopeFragment::class.java)
        val reload = today.findViewById<View>(R.id.horoscope_reload_button)
        TestSupport.waitUntil(30_000) { reload.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, today.findViewById<View>(R.id.horoscope_load_failed).visibility)
        assertEquals(View.GONE, today.findViewById<View>(R.id.scrollView_horoscope).visibility)
        assertEquals(main.getString(R.string.alert_unable_load), text(today, R.id.horoscope_loading_status))

        TestSupport.startBackend()
        // The loading view must show at once, before the main looper runs.
        reload.performClick()
        assertEquals(View.VISIBLE, today.findViewById<View>(R.id.horoscope_loading).visibility)
        // Lets 300 ms of main-looper time pass before waiting for the new load.
        shadowOf(main.mainLooper).idleFor(Duration.ofMillis(300))
        TestSupport.waitUntil(30_000) { today.findViewById<View>(R.id.scrollView_horoscope).visibility == View.VISIBLE }
        assertEquals(View.GONE, today.findViewById<View>(R.id.horoscope_status).visibility)
        // Proves the reload actually asked the backend.
        assertTrue(TestSupport.backend.calls.contains("GET /v1/horoscope"))
    }

    @Test
    fun startWithServerDownShowsErrorAndReloadLoads() {
        // The first start stores the returning user and leaves data in place. The second start
        // then runs with the server down.
        openTab(Zodiac.LEO)
        TestSupport.stopBackend()
        val main = startMain()
        val today = page(main, TodayHoroscopeFragment::class.java)
        // With no server the API never initialises, and the TODAY page shows the failure view.
        assertTrue(!ZodiacApp.api.initialized)
        assertEquals(View.VISIBLE, today.findViewById<View>(R.id.horoscope_load_failed).visibility)

        TestSupport.startBackend()
        today.findViewById<View>(R.id.horoscope_reload_button).performClick()
        shadowOf(main.mainLooper).idleFor(Duration.ofMillis(300))
        waitForText(main, TodayHoroscopeFragment::class.java, R.id.txt_general2, "Leo, today")
        assertEquals(View.VISIBLE, today.findViewById<View>(R.id.scrollView_horoscope).visibility)
    }

    @Test
    fun menuFontPanelChangesTextSizeAndKeepsIt() {
        val main = openTab(Zodiac.LEO)
        tab(main).view!!.findViewById<View>(R.id.img_menu).performClick()
        // Lets 240 ms of main-looper time pass so the panel's buttons can be tapped.
        shadowOf(main.mainLooper).idleFor(Duration.ofMillis(240))
        main.findViewById<View>(R.id.font_setting_large_text).performClick()
        shadowOf(main.mainLooper).idle()
        assertEquals(FontSize.LARGE, UserPrefs.fontSize)
        // LARGE maps to 20 sp on the WEEK page, compared in pixels with a tolerance of 0.01.
        assertEquals(sp(20f), page(main, WeekFragment::class.java)
            .findViewById<TextView>(R.id.horoscope_content).textSize, 0.01f)

        // A new main screen must read the stored size rather than start from the default.
        val again = startMain()
        assertEquals(sp(20f), page(again, WeekFragment::class.java)
            .findViewById<TextView>(R.id.horoscope_content).textSize, 0.01f)
    }

    @Test
    fun dataSourceChangeReloadsFromThatSourceAndSwapsPlanetsForMoney() {
        val main = openTab(Zodiac.LEO)
        val week = page(main, WeekFragment::class.java)
        assertEquals(View.VISIBLE, week.findViewById<View>(R.id.horoscope_field_planets).visibility)

        // Posting the new source on the default bus must both store it and reload every page from
        // it.
        EventBus.getDefault().post(ValueHolder(DataSource.SECONDARY))
        waitForText(main, WeekFragment::class.java, R.id.horoscope_content, "(second source)")
        assertEquals(DataSource.SECONDARY, UserPrefs.dataSource)
        assertTrue(text(page(main, TodayHoroscopeFragment::class.java), R.id.txt_general2).endsWith("(second source)."))
        // On the secondary source the WEEK page hides the planets field and shows the money field.
        assertEquals(View.GONE, week.findViewById<View>(R.id.horoscope_field_planets).visibility)
        assertEquals(View.VISIBLE, week.findViewById<View>(R.id.horoscope_field_money).visibility)
    }

    @Test
    fun weekPushOpensWeekOnceAndSelectEventSwitches() {
        // The launcher intent carries the push extras that target the week page.
        val push = Intent().putExtra("enter_from", "PUSH").putExtra("push_topic", "HOROSCOPE").putExtra("push_target", "week")
        val main = openTab(Zodiac.LEO, push)
        assertEquals(HoroscopePeriod.WEEK.ordinal, tab(main).view!!.findViewById<ViewPager>(R.id.vp).currentItem)
        EventBus.getDefault().post(HoroscopeSelectEvent("MONTH"))
        shadowOf(main.mainLooper).idle()
        assertEquals(HoroscopePeriod.MONTH.ordinal, tab(main).view!!.findViewById<ViewPager>(R.id.vp).currentItem)
        // A later start without push extras opens on TODAY again, so the push applies only once.
        assertEquals(HoroscopePeriod.TODAY.ordinal, tab(openTab(Zodiac.LEO)).view!!.findViewById<ViewPager>(R.id.vp).currentItem)
    }

    /**
     * Converts sp to pixels with the app's display metrics, the same unit TextView.textSize
     * returns.
     */
    private fun sp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
        ZodiacApp.instance.resources.displayMetrics)
}
