/*
 * Tests the prediction screen opened from a field card on the horoscope tab's WEEK page.
 * weekCardIntent taps a card on a returning user's tab and returns the intent that the tap
 * started. Each test builds PredictionActivity from that intent to check the header, the pager and
 * the fragment text, the font panel and its stored size, the love cards, survival across
 * recreation, and closing when there is no horoscope. content looks up the career fragment's text
 * view, so it needs exactly one CareerFragment among the activity's fragments.
 */
package com.mivelor.zodiac.view.activity

import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.ZodiacApp
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.CareerFragment
import unnamed.FontSize
import unnamed.HoroscopeFragmentTest.Companion.openTab
import unnamed.HoroscopeFragmentTest.Companion.page
import unnamed.PredictionFragment
import unnamed.LoveFragment
import unnamed.UserPrefs
import unnamed.WeekFragment

class PredictionActivityTest : AppTest() {

    /** The WEEK page's card, tapped on a returning user's horoscope tab: the intent it starts. */
    private fun weekCardIntent(card: Int = R.id.horoscope_field_job): Intent {
        val main = openTab()
        page(main, WeekFragment::class.java).findViewById<View>(card).performClick()
        return shadowOf(main).nextStartedActivity
    }

    private fun content(activity: PredictionActivity): TextView =
        activity.supportFragmentManager.fragments.single { it is CareerFragment }.view!!
            .findViewById(R.id.prediction_content)

    @Test
    fun fieldCardOpensPredictionOnThatPeriodAndCategory() {
        val intent = weekCardIntent()
        assertEquals(PredictionActivity::class.java.name, intent.component!!.className)
        // The card passes its period and field to the screen as enum names in string extras.
        assertEquals("WEEK", intent.getStringExtra("horoscope_period"))
        assertEquals("CAREER", intent.getStringExtra("horoscope_field"))

        val activity = Robolectric.buildActivity(PredictionActivity::class.java, intent).setup().get()
        assertEquals("Week", activity.findViewById<TextView>(R.id.header_title).text.toString())
        assertEquals(2, activity.findViewById<ViewPager>(R.id.prediction_pager).currentItem)
        assertTrue(content(activity).text.startsWith("Career: Leo, this week"))
    }

    @Test
    fun fontPanelChangesTextSizeAndKeepsIt() {
        val intent = weekCardIntent()
        val activity = Robolectric.buildActivity(PredictionActivity::class.java, intent).setup().get()
        activity.findViewById<View>(R.id.header_right_button).performClick()
        // Runs the main looper 240 ms forward after the header button opens the panel, so its
        // large-text option is ready to be tapped.
        shadowOf(activity.mainLooper).idleFor(Duration.ofMillis(240))
        activity.findViewById<View>(R.id.font_setting_large_text).performClick()
        shadowOf(activity.mainLooper).idle()
        // The chosen size is stored in UserPrefs, not only applied to the open screen.
        assertEquals(FontSize.LARGE, UserPrefs.fontSize)
        // sp converts 20 sp to pixels with the display metrics, because textSize reports pixels;
        // the comparison allows 0.01 of difference.
        assertEquals(sp(20f), content(activity).textSize, 0.01f)

        // A new screen built from the same intent also shows 20 sp, so the size comes from the
        // stored preference.
        val reopened = Robolectric.buildActivity(PredictionActivity::class.java, intent).setup().get()
        assertEquals(sp(20f), content(reopened).textSize, 0.01f)
    }

    @Test
    fun weekLoveFromPrimarySourceShowsSingleAndCoupleCards() {
        val activity = Robolectric.buildActivity(PredictionActivity::class.java,
            weekCardIntent(R.id.horoscope_field_love)).setup().get()
        val love = activity.supportFragmentManager.fragments.single { it is LoveFragment }.view!!
        assertEquals(View.VISIBLE, love.findViewById<View>(R.id.horo_love_group).visibility)
        // The love page shows the single and couple texts, and its card group is hidden.
        assertEquals(View.GONE, love.findViewById<View>(R.id.horo_card_group).visibility)
        assertTrue(love.findViewById<TextView>(R.id.prediction_love_single).text.startsWith("Singles: Leo, this week"))
        assertTrue(love.findViewById<TextView>(R.id.prediction_love_couple).text.startsWith("Couples: Leo, this week"))
    }

    @Test
    fun recreatedScreenKeepsItsPeriod() {
        val controller = Robolectric.buildActivity(PredictionActivity::class.java, weekCardIntent()).setup()
        // recreate destroys the activity and builds it again with its saved state; get() then
        // returns the new instance.
        controller.recreate()
        val activity = controller.get()
        assertTrue(!activity.isFinishing)
        assertTrue(content(activity).text.startsWith("Career: Leo, this week"))
    }

    @Test
    fun withoutHoroscopeToastsAndCloses() {
        val intent = weekCardIntent()
        // The reset happens after the card was tapped, so the intent is valid but the screen built
        // next finds no horoscope, as the assertions below expect.
        ZodiacApp.api.analytics.reset()
        val activity = Robolectric.buildActivity(PredictionActivity::class.java, intent).setup().get()
        assertTrue(activity.isFinishing)
        assertEquals(activity.getString(R.string.message_horoscope_loading_failed), ShadowToast.getTextOfLatestToast())
        // The screen closes before any PredictionFragment is added.
        assertTrue(activity.supportFragmentManager.fragments.none { it is PredictionFragment })
    }

    /**
     * Converts sp to pixels with the app's display metrics, matching what TextView.textSize
     * returns.
     */
    private fun sp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
        ZodiacApp.instance.resources.displayMetrics)
}
