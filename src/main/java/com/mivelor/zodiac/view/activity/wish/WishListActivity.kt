/*
 * Shows the wish list as a tabbed pager with one fragment per tier, in the order gold, silver,
 * copper, MINE. onCreate builds the adapter from wishTypes, attaches it to the pager and tab
 * strip, then sets the medium typeface on each tab. Fragment positions follow wishTypes order,
 * which is how getTabTitle finds each page's label.
 */
package com.mivelor.zodiac.view.activity.wish

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.mivelor.zodiac.R
import com.mivelor.zodiac.ZodiacApp
import unnamed.Analytics
import unnamed.AppUtils
import unnamed.BaseTierCache
import unnamed.CopperTierCache
import unnamed.FontProvider
import unnamed.GoldTierCache
import unnamed.ZodiacBaseActivity
import unnamed.MineTier
import unnamed.MineTierCache
import unnamed.SilverTierCache

class WishListActivity : ZodiacBaseActivity() {
    /**
     * This order sets both the fragment order and the tab titles. A tier without a branch in
     * onCreate would get no page, shifting every later title off its fragment.
     */
    protected val wishTypes: List<MineTier> =
        arrayOf(
            MineTier.GOLD,
            MineTier.SILVER,
            MineTier.COPPER,
            MineTier.MINE
        ).asList()

    private lateinit var adapter: TabPagerAdapter

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_wish_list)
        findViewById<LinearLayout>(R.id.wish_list_back).setOnClickListener { finish() }
        Analytics.logEvent("action_wish_list")

        adapter = TabPagerAdapter(supportFragmentManager)
        for (type in wishTypes) {
            when (type) {
                MineTier.GOLD -> adapter.addFragment(GoldTierCache())
                MineTier.SILVER -> adapter.addFragment(SilverTierCache())
                MineTier.COPPER -> adapter.addFragment(CopperTierCache())
                MineTier.MINE -> adapter.addFragment(MineTierCache())
            }
        }

        val pager = findViewById<ViewPager>(R.id.wish_list_pager)
        pager.clearOnPageChangeListeners()
        pager.adapter = adapter
        // With four tiers the limit is 3, so every other page stays alive around the current one.
        pager.offscreenPageLimit = wishTypes.size - 1

        // The tab strip is bound after the adapter is set because it builds its tabs from the
        // pager's adapter.
        findViewById<SmartTabLayout>(R.id.wish_list_tab).setViewPager(findViewById(R.id.wish_list_pager))
        applyTabTypeface(findViewById(R.id.wish_list_tab))
    }

    private fun applyTabTypeface(layout: SmartTabLayout) {
        // The first failure, such as a tab that is not a TextView, is logged and leaves the
        // remaining tabs with their default typeface.
        try {
            for (index in 0 until adapter.count) {
                val tab = layout.getTabAt(index)
                (tab as TextView).typeface = FontProvider.INSTANCE.getTypeface(FontProvider.FontStyle.MEDIUM)
            }
        } catch (e: Exception) {
            Analytics.logException(e)
        }
    }

    internal inner class TabPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, 1) {
        private val fragments: MutableList<BaseTierCache> = ArrayList()

        override fun getItem(position: Int): Fragment {
            return getFragment(position)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return getTabTitle(position)
        }

        fun addFragment(fragment: BaseTierCache) {
            fragments.add(fragment)
        }

        override fun getCount(): Int {
            return fragments.size
        }

        fun getFragment(position: Int): BaseTierCache {
            return fragments[position]
        }

        fun getTabTitle(position: Int): String {
            // Positions beyond wishTypes get an empty title instead of an exception.
            if (position >= wishTypes.size) {
                return ""
            }

            val type: MineTier = wishTypes[position]

            // MINE uses a localized string; other tiers derive their title from the enum name
            // through AppUtils.capitalize.
            return when (type) {
                MineTier.MINE -> ZodiacApp.instance.applicationContext.getString(R.string.label_my_wishes)
                else -> AppUtils.capitalize(type.name)
            }
        }
    }
}
