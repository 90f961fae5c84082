/*
 * Checks that reading ModuleStatus's tarot and fortune-cookie statuses drops a status stored with
 * yesterday's date. The read returns empty collections dated today. A tarot status dated today is
 * returned as stored.
 */
package unnamed

import android.text.format.DateUtils
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.view.activity.module.ModuleScreens
import com.mivelor.zodiac.view.activity.module.TarotActivity
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ModuleStatusTest : AppTest() {

    @Test
    fun yesterdaysTarotAndCookiesAreDroppedOnANewDay() {
        ModuleScreens.realDate()
        // One day in milliseconds before now, so isToday is false for it.
        val yesterday = Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)
        val card = TarotActivity.PickedCard(7, TarotActivity.Side.UP)
        ModuleStatus.INSTANCE.tarotStatus = ModuleStatus.TarotStatus(yesterday, mutableSetOf(7), mutableSetOf("left_1"),
            mutableMapOf(TarotActivity.Dimension.FORTUNE to card))
        ModuleStatus.INSTANCE.fortuneCookieStatus = ModuleStatus.FortuneCookieStatus(yesterday,
            (1..5).associateWith { true }.toMutableMap(), mutableListOf(0, 1, 2, 3, 4))

        // Reading back through the getter is what applies the new-day check.
        val tarot = ModuleStatus.INSTANCE.tarotStatus
        assertTrue(tarot.cards.isEmpty() && tarot.ids.isEmpty() && tarot.tags.isEmpty())
        assertTrue(DateUtils.isToday(tarot.date.time))
        val cookies = ModuleStatus.INSTANCE.fortuneCookieStatus
        assertTrue(cookies.words.isEmpty() && cookies.status.isEmpty())
        assertTrue(DateUtils.isToday(cookies.date.time))

        // a status of today is kept as stored
        ModuleStatus.INSTANCE.tarotStatus = ModuleStatus.TarotStatus(Date(), mutableSetOf(7), mutableSetOf("left_1"),
            mutableMapOf(TarotActivity.Dimension.FORTUNE to card))
        // The card picked for FORTUNE survives because the date is today.
        assertEquals(card, ModuleStatus.INSTANCE.tarotStatus.cards[TarotActivity.Dimension.FORTUNE])
    }
}
