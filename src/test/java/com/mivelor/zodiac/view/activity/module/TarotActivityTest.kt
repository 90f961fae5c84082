/*
 * Tests the tarot module, opened through the feature tab after a download. Three fan cards are
 * tapped by tag, with 2 s of looper clock after each tap. ModuleStatus must then hold three cards
 * keyed by dimension, together with the tapped tags. Each dimension's face must show its card
 * image, turned 180° when the card lies DOWN, and the LOVE reading must be shown. A same-day
 * reopening must show the result with the FORTUNE card's title instead of the fan.
 */
package com.mivelor.zodiac.view.activity.module

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import unnamed.ModuleStatus

class TarotActivityTest : AppTest() {

    /**
     * Finds a fan card among the animation layout's direct children by its tag; first throws if no
     * child carries that tag.
     */
    private fun fanCard(tarot: TarotActivity, tag: String): View {
        val fan = tarot.findViewById<FrameLayout>(R.id.tarot_animation_layout)
        return (0 until fan.childCount).map { fan.getChildAt(it) }.first { it.tag == tag }
    }

    @Test
    fun threeDrawnCardsShowTheReadingWhichStaysForTheDay() {
        // The stored reading is tied to the day, so the clock must be the real one for the
        // reopening to count as the same day.
        ModuleScreens.realDate()
        val tarot = ModuleScreens.open(TarotActivity::class.java, ModuleScreens.TAROT)
        ModuleScreens.settle(2000)
        for (tag in listOf("left_1", "right_1", "left_2")) {
            fanCard(tarot, tag).performClick()
            ModuleScreens.settle(2000)
        }

        val cards = ModuleStatus.INSTANCE.tarotStatus.cards
        assertEquals(3, cards.size)
        assertEquals(setOf("left_1", "right_1", "left_2"), ModuleStatus.INSTANCE.tarotStatus.tags)
        for ((dimension, card) in cards) {
            // Resolves the face view by name, e.g. Dimension.LOVE gives tarot_card_love_content.
            val face = tarot.findViewById<ImageView>(tarot.resources.getIdentifier("tarot_card_${dimension.name.lowercase()}_content", "id", tarot.packageName))
            assertEquals("tarot_card_${card.cardId}.jpg", ModuleScreens.imageOf(face))
            assertEquals(if (card.side == TarotActivity.Side.DOWN) 180f else 0f, face.rotation)
        }
        // the third card went to LOVE, which is centred with its reading
        val love = cards.getValue(TarotActivity.Dimension.LOVE)
        val title = tarot.getString(tarot.resources.getIdentifier("tarot_title_${love.cardId}", "string", tarot.packageName))
        // The reading's resource name is built from the side and the card, e.g. side DOWN with
        // card 5 gives tarot_love_down_5.
        val reading = tarot.getString(tarot.resources.getIdentifier("tarot_love_${love.side.name.lowercase()}_${love.cardId}", "string", tarot.packageName))
        assertEquals(View.VISIBLE, tarot.findViewById<View>(R.id.tarot_result_layout).visibility)
        assertEquals(title, tarot.findViewById<TextView>(R.id.tarot_title).text.toString())
        assertEquals(reading, tarot.findViewById<TextView>(R.id.tarot_content).text.toString())

        // opened again the same day: the reading, not the fan, with FORTUNE centred
        val again = Robolectric.buildActivity(TarotActivity::class.java, tarot.intent).setup().get()
        val fortune = cards.getValue(TarotActivity.Dimension.FORTUNE)
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.tarot_result_layout).visibility)
        assertEquals(View.GONE, again.findViewById<View>(R.id.tarot_animation_layout).visibility)
        assertEquals(again.getString(again.resources.getIdentifier("tarot_title_${fortune.cardId}", "string", again.packageName)),
            again.findViewById<TextView>(R.id.tarot_title).text.toString())
    }
}
