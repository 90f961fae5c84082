/*
 * Tests the compatibility screen opened through ModuleScreens. Two sign picks fill the first and
 * second slots, and submit fetches the pair's result from the backend. The test checks seven text
 * fields and five star images against the fixture, and that back returns to the picker. pick and
 * open let posted work settle after each step. The second test checks that submit refuses a single
 * sign and that a server failure puts the screen back in its ready state.
 */
package com.mivelor.zodiac.view.activity.module

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class CompatibleActivityTest : AppTest() {

    private fun text(activity: CompatibleActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun pick(activity: CompatibleActivity, sign: String) {
        // The holder id is looked up by name, so "cancer" finds compatible_cancer_holder;
        // getIdentifier returns 0 for a name that is not defined.
        activity.findViewById<View>(activity.resources.getIdentifier("compatible_${sign}_holder", "id", activity.packageName)).performClick()
        // Each pick is followed by a 1000 ms settle so the selection work has run before the next
        // step.
        ModuleScreens.settle(1000)
    }

    private fun open(): CompatibleActivity =
        ModuleScreens.open(CompatibleActivity::class.java, ModuleScreens.COMPATIBLE).also { ModuleScreens.settle(100) }

    @Test
    fun twoSignsShowStarsAndTextsFromServer() {
        val compatible = open()
        pick(compatible, "cancer")
        pick(compatible, "leo")
        assertEquals("Cancer", text(compatible, R.id.compatible_1st_label))
        assertEquals("Leo", text(compatible, R.id.compatible_2nd_label))
        assertEquals(View.VISIBLE, compatible.findViewById<View>(R.id.compatible_2nd_sign).visibility)
        // Once both slots are filled, the submit button shows the action_submit label.
        assertEquals(compatible.getString(R.string.action_submit), text(compatible, R.id.compatible_submit_text))

        compatible.findViewById<View>(R.id.compatible_submit).performClick()
        val result = compatible.findViewById<View>(R.id.compatible_result_layout)
        TestSupport.waitUntil { result.visibility == View.VISIBLE }

        // The request path holds the two lowercase sign names in the order they were picked.
        assertTrue(TestSupport.backend.calls.contains("GET /v1/compatibility/cancer/leo"))
        val data = TestSupport.backend.readJson("compatibility/cancer_leo.json").asJsonObject
        val texts = mapOf(R.id.compatible_summary to "summary_text", R.id.compatible_emotions to "emotions_text",
            R.id.compatible_communication to "communication_text", R.id.compatible_values to "values_text",
            R.id.compatible_trust to "trust_text", R.id.compatible_sexual to "sexual_text",
            R.id.compatible_activities to "activities_text")
        // Each text view must match its fixture field with surrounding whitespace trimmed.
        for ((id, field) in texts) assertEquals(data[field].asString.trim(), text(compatible, id))
        // a summary rate of 38 is 1.9 stars: one full, one half
        assertEquals(38, data["summary_rate"].asInt)
        // The five stars are compared by image file name, in order from star 1 to star 5.
        val stars = listOf(R.id.compatible_star_1, R.id.compatible_star_2, R.id.compatible_star_3,
            R.id.compatible_star_4, R.id.compatible_star_5).map { ModuleScreens.imageOf(compatible.findViewById<ImageView>(it)) }
        assertEquals(listOf("compatible_star_full.png", "compatible_star_half.png", "compatible_star_none.png",
            "compatible_star_none.png", "compatible_star_none.png"), stars)

        // back from the result returns to the sign picker
        compatible.onBackPressed()
        // Back only hides the result layout; the screen stays open on the picker.
        assertEquals(View.GONE, result.visibility)
        assertFalse(compatible.isFinishing)
    }

    @Test
    fun submitNeedsTwoSignsAndReportsServerFailure() {
        val compatible = open()
        pick(compatible, "aries")
        compatible.findViewById<View>(R.id.compatible_submit).performClick()
        // With only one sign picked, submit shows msg_select_two_signs.
        assertEquals(compatible.getString(R.string.msg_select_two_signs), ShadowToast.getTextOfLatestToast())

        pick(compatible, "virgo")
        // The backend is stopped only after both picks, so it is the submit request that fails.
        TestSupport.stopBackend()
        compatible.findViewById<View>(R.id.compatible_submit).performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == compatible.getString(R.string.msg_error_retry_soon) }
        // After the failure the label is restored, the spinner is hidden and no result is shown,
        // which leaves the screen ready to try again.
        assertEquals(compatible.getString(R.string.action_submit), text(compatible, R.id.compatible_submit_text))
        assertEquals(View.GONE, compatible.findViewById<View>(R.id.compatible_submit_spinner).visibility)
        assertEquals(View.GONE, compatible.findViewById<View>(R.id.compatible_result_layout).visibility)
    }
}
