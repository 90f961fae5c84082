package com.mivelor.zodiac.view.activity.wish

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.TestSupport
import com.mivelor.zodiac.view.activity.MainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import unnamed.Prefs

class WishFountainTest : AppTest() {

    private fun advance(ms: Long) {
        val end = System.currentTimeMillis()
        var left = ms
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 100)))
            left -= 100
            Thread.sleep(5)
        }
    }

    /** A returning user's main screen -> the feature tab -> the wishing card -> the fountain. */
    private fun openFountain(): WishFountainActivity {
        TestSupport.returningUser()
        Prefs.putBoolean("image_status_wishing", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        (main.findViewById<AHBottomNavigation>(R.id.navigation).getChildAt(3) as ViewGroup).performClick()
        TestSupport.waitUntil { main.findViewById<RecyclerView>(R.id.fragment_module_list)?.getChildAt(1) != null }
        val card = main.findViewById<RecyclerView>(R.id.fragment_module_list).getChildAt(1)
        card.findViewById<View>(R.id.module_card_container).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(WishFountainActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(WishFountainActivity::class.java, next).setup().visible().get()
    }

    @Test
    fun explore() {
        val a = openFountain()
        println("screen=" + a.screen)
        advance(1000)
        println("screen=" + a.screen + " calls=" + TestSupport.backend.calls)
    }
}
