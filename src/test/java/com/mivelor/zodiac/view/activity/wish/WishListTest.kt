/*
 * Checks the wish list screen reached from the fountain's list icon. It covers the four tabs
 * (three coins and the user's own wishes), each coin's first and next page from the backend, the
 * placeholder shown when the user has no wishes, and a like that reaches the server once. The list
 * activity is built from the intent the fountain started, and each tab's page is taken by
 * instantiating its fragment through the pager's adapter.
 */
package com.mivelor.zodiac.view.activity.wish

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.WishApi
import com.android.billingclient.api.BillingClient
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.TestSupport
import com.ogaclejapan.smarttablayout.SmartTabLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import com.mivelor.zodiac.view.activity.MainActivity
import unnamed.ImageLoader

class WishListTest : AppTest() {

    @Before
    fun emptyStore() {
        // The billing client's state is process-wide and outlives a test, so it is reset before
        // each one.
        BillingClient.resetForTest()
    }

    /** The fountain's list icon opens the list, which shows what the fountain loaded. */
    private fun openList(main: MainActivity = Fountain.mainScreen()): WishListActivity {
        val fountain = Fountain.enter(main)
        fountain.findViewById<View>(R.id.wish_list_icon).performClick()
        val next = shadowOf(fountain).nextStartedActivity
        // The started intent must target WishListActivity, and the list is built from that same
        // intent, so it carries whatever the fountain passed.
        assertEquals(WishListActivity::class.java.name, next.component!!.className)
        val list = Robolectric.buildActivity(WishListActivity::class.java, next).setup().visible().get()
        // 200 ms of looper time lets the pages fill before the tests read them.
        Fountain.advance(200)
        return list
    }

    private fun page(list: WishListActivity, index: Int): View {
        val pager = list.findViewById<ViewPager>(R.id.wish_list_pager)
        // For a position the pager already holds, a FragmentPagerAdapter's instantiateItem returns
        // the existing fragment; requireView throws if that fragment has no view.
        val fragment = pager.adapter!!.instantiateItem(pager, index) as Fragment
        return fragment.requireView()
    }

    private fun rows(page: View) = page.findViewById<RecyclerView>(R.id.wishList)

    @Test
    fun listShowsCoinTabsAndMineFromServer() {
        val main = Fountain.mainScreen()
        // The advertising id is the device key the own wishes are filed under, so they are added
        // only once it is known.
        TestSupport.waitUntil { ImageLoader.getAdvertisingId() != null }
        val device = ImageLoader.getAdvertisingId()!!
        WishApi.add("SILVER", "Ann", "To see the sea again", device)
        WishApi.add("COPPER", "", "A quiet winter", device)
        val list = openList(main)
        val tabs = list.findViewById<SmartTabLayout>(R.id.wish_list_tab)
        assertEquals(listOf("Gold", "Silver", "Copper", list.getString(R.string.label_my_wishes)),
            (0 until 4).map { (tabs.getTabAt(it) as TextView).text.toString() })

        for ((index, coin) in listOf("GOLD", "SILVER", "COPPER").withIndex()) {
            val rows = rows(page(list, index))
            val server = Fountain.serverWishes(coin)
            // A page holds at most 20 wishes: a coin with 23 on the server shows 20, and a coin
            // with 7 shows 7.
            assertEquals(minOf(20, server.size), rows.adapter!!.itemCount)
            rows.scrollToPosition(0)
            Fountain.advance(50)
            assertEquals(server.first().get("content").asString,
                rows.getChildAt(0).findViewById<TextView>(R.id.wish_entity_content).text.toString())
        }
        val mine = rows(page(list, 3))
        // Only the two wishes added for this device appear under the fourth tab, in either order,
        // hence the comparison as a set.
        assertEquals(2, mine.adapter!!.itemCount)
        assertEquals(setOf("To see the sea again", "A quiet winter"),
            (0 until 2).map { mine.getChildAt(it).findViewById<TextView>(R.id.wish_entity_content).text.toString() }.toSet())
    }

    @Test
    fun scrollingToEndLoadsNextPage() {
        val list = openList()
        val rows = rows(page(list, 0))
        assertEquals(20, rows.adapter!!.itemCount)
        rows.scrollToPosition(19)
        // Scrolling to row 19, the last of the first page, asks for the next page. Each check
        // advances 20 ms until every gold wish on the server is listed, which is 23.
        TestSupport.waitUntil { Fountain.advance(20); rows.adapter!!.itemCount == Fountain.serverWishes("GOLD").size }
        assertEquals(23, rows.adapter!!.itemCount)
    }

    @Test
    fun mineWithoutWishesShowsPlaceholder() {
        val list = openList()
        val mine = page(list, 3)
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.no_wish_view).visibility)
        assertEquals(View.GONE, mine.findViewById<View>(R.id.wish_view).visibility)
    }

    @Test
    fun likeInListCountsOnce() {
        val list = openList()
        val rows = rows(page(list, 1))
        val wish = Fountain.serverWishes("SILVER").first()
        val row = rows.getChildAt(0)
        row.findViewById<View>(R.id.wish_like_button).performClick()
        TestSupport.waitUntil { TestSupport.backend.calls.contains("POST /v1/wish/like") }
        // The second tap comes only after the first request has reached the backend, so the single
        // call shows that a liked wish ignores further taps.
        row.findViewById<View>(R.id.wish_like_button).performClick()
        Fountain.advance(300)
        assertEquals(1, TestSupport.backend.calls.count { it == "POST /v1/wish/like" })
        // The expected count is the server's own starting like count plus one.
        val likes = wish.get("like").asInt + 1
        assertEquals(likes, WishApi.stored(wish.get("key").asString)!!.get("like").asInt)
        assertEquals(likes.toString(), row.findViewById<TextView>(R.id.wish_like_count).text.toString())
    }
}
