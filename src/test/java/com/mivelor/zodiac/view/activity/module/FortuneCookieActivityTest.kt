/*
 * Runs one day of the fortune cookie module, opened through the feature tab after a download. In
 * each of five rounds it taps the next cookie, reads the fortune and, in the first four rounds,
 * taps the next button. The shown fortunes must come from fortune_cookie_words, and their indices
 * must be stored in order in ModuleStatus. A second instance built from the same intent must then
 * restore the done state with the last fortune showing.
 */
package com.mivelor.zodiac.view.activity.module

import android.view.View
import android.widget.TextView
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import unnamed.ModuleStatus

class FortuneCookieActivityTest : AppTest() {

    /**
     * Tapped in this order, one per round, so each round the visible count drops by one.
     */
    private val cookieIds = listOf(R.id.fortune_cookie_activity_cookie_1, R.id.fortune_cookie_activity_cookie_2,
        R.id.fortune_cookie_activity_cookie_3, R.id.fortune_cookie_activity_cookie_4, R.id.fortune_cookie_activity_cookie_5)

    private fun text(activity: FortuneCookieActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun fiveCookiesADayThenNoMore() {
        // Without a real date, the framework's day check and the app's stored dates would not fall
        // on the same day, so the same-day reopening below would not be recognised.
        ModuleScreens.realDate()
        val cookie = ModuleScreens.open(FortuneCookieActivity::class.java, ModuleScreens.COOKIE)
        val words = cookie.resources.getStringArray(R.array.fortune_cookie_words).toList()
        ModuleScreens.settle(1000)
        val shown = mutableListOf<String>()
        for ((round, id) in cookieIds.withIndex()) {
            // the cookies opened in earlier rounds are left out
            assertEquals(5 - round, cookieIds.count { cookie.findViewById<View>(it).visibility == View.VISIBLE })
            cookie.findViewById<View>(id).performClick()
            // Moves the looper clock on 2.3 s, so the cookie's animations and delayed posts have
            // run before its text is read.
            ModuleScreens.settle(2300)
            shown += text(cookie, R.id.fortune_cookie_activity_text)
            // After the fifth cookie the button reads done, so the next button is tapped only in
            // the first four rounds (0 to 3).
            if (round < 4) {
                assertEquals(cookie.getString(R.string.action_fortune_cookie_next), text(cookie, R.id.fortune_cookie_activity_button_text))
                cookie.findViewById<View>(R.id.fortune_cookie_activity_button).performClick()
                ModuleScreens.settle(1000)
            }
        }
        assertTrue(shown.toString(), words.containsAll(shown))
        // Each shown fortune maps to its index in the words array, e.g. the third word shown gives
        // the index stored third.
        assertEquals(shown.map { words.indexOf(it) }, ModuleStatus.INSTANCE.fortuneCookieStatus.words)
        assertEquals(cookie.getString(R.string.action_fortune_cookie_done), text(cookie, R.id.fortune_cookie_activity_button_text))
        assertEquals(View.VISIBLE, cookie.findViewById<View>(R.id.fortune_cookie_activity_hint).visibility)
        cookie.findViewById<View>(R.id.fortune_cookie_activity_button).performClick()
        ModuleScreens.settle(1000)
        assertEquals(0, cookieIds.count { cookie.findViewById<View>(it).visibility == View.VISIBLE })

        // opened again the same day: the last fortune, no cookie left
        val again = Robolectric.buildActivity(FortuneCookieActivity::class.java, cookie.intent).setup().get()
        ModuleScreens.settle(100)
        assertEquals(shown.last(), text(again, R.id.fortune_cookie_activity_text))
        assertEquals(0, cookieIds.count { again.findViewById<View>(it).visibility == View.VISIBLE })
        assertEquals(again.getString(R.string.action_fortune_cookie_done), text(again, R.id.fortune_cookie_activity_button_text))
    }
}
