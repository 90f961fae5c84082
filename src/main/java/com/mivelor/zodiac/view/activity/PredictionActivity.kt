/*
 * Shows one horoscope period as a set of swipeable category pages, with a slide-in panel for
 * choosing text size. onCreate reads the period and the starting category from intent extras,
 * falling back to TODAY and LOVE. It then builds one fragment per category into
 * PredictionPagerAdapter and binds that adapter to a ViewPager and a tab strip. showFontSettings
 * opens the size panel and hideFontSettings closes it; in between, applyFontSize saves each choice
 * to UserPrefs and posts a FontSizeEvent. The activity is registered on the EventBus from onCreate
 * to onDestroy, and a CloseEvent ends it with an error toast.
 */
package com.mivelor.zodiac.view.activity

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.viewpager.widget.ViewPager

import com.ogaclejapan.smarttablayout.SmartTabLayout

import java.util.Locale

import org.greenrobot.eventbus.ThreadMode

import unnamed.AnimationSequence
import unnamed.Analytics
import unnamed.AppUtils
import unnamed.CareerFragment
import unnamed.CloseEvent
import org.greenrobot.eventbus.EventBus
import unnamed.FontProvider
import unnamed.FontSize
import unnamed.FontSizeEvent
import unnamed.HoroscopeCategory
import unnamed.PredictionFragment
import unnamed.HoroscopePeriod
import unnamed.LoveFragment
import unnamed.MoneyFragment
import unnamed.PageChangeListener
import unnamed.PlanetsFragment
import com.mivelor.zodiac.R
import org.greenrobot.eventbus.Subscribe
import unnamed.ThemedArticleActivity
import unnamed.UserPrefs
import unnamed.WellnessFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class PredictionActivity : ThemedArticleActivity() {

    /**
     * Source of the horoscope data checked in onCreate and of supports(period), which picks the
     * fourth page.
     */
    private val preferences = appState.analytics

    private var period = HoroscopePeriod.TODAY
    /**
     * Follows the visible page through the page change listener, so it only holds the intent's
     * category until the user swipes.
     */
    protected var topic = HoroscopeCategory.LOVE
    /**
     * Snapshot of the size in effect before the panel opens; hideFontSettings compares it with
     * UserPrefs to tell a change from an abandoned visit.
     */
    private var fontSize = UserPrefs.fontSize


    /**
     * Runs on the main thread because it shows a Toast and finishes the activity; events arrive
     * only while registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: CloseEvent) {
        showErrorAndFinish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_prediction)

        // Registering before the horoscope null check means the early return still leaves
        // onDestroy a matching registration to undo.
        EventBus.getDefault().register(this)

        setActionButtonVisibility(true, true)

        setRightButton(R.drawable.prediction_font_setting_button) { showFontSettings() }

        try {
            // The !! turns a missing extra into an exception, so the catch below covers both a
            // missing and an unknown value; "today" uppercases to TODAY. Locale.ROOT keeps the
            // uppercasing the same whatever the device locale.
            val periodValue = intent?.getStringExtra(Companion.KEY_HOROSCOPE_PERIOD)!!
            period = HoroscopePeriod.valueOf(periodValue.toUpperCase(Locale.ROOT))
        } catch (ignored: Exception) {
            period = HoroscopePeriod.TODAY
        }

        // Uses the period after any fallback, so the title always names a real HoroscopePeriod.
        setTitle(AppUtils.capitalize(period.name))

        try {
            val topicValue = intent?.getStringExtra(Companion.KEY_HOROSCOPE_FIELD)!!
            topic = HoroscopeCategory.valueOf(topicValue.toUpperCase(Locale.ROOT))
        } catch (ignored: Exception) {
            topic = HoroscopeCategory.LOVE
        }


        val userProfile = preferences.data.horoscope
        // Without horoscope data no page can be filled, so the screen closes before any analytics
        // or views are set up.
        if (userProfile == null) {
            showErrorAndFinish()
            return
        }


        Analytics.logEvent("action_prediction_enter")

        // Both lists hold four categories; only the last differs, PLANETS when supports(period) is
        // true and MONEY otherwise.
        val havePlanet2 = preferences.data.supports(period)
        val pages = if (havePlanet2)
            listOf(HoroscopeCategory.LOVE, HoroscopeCategory.WELLNESS, HoroscopeCategory.CAREER,
                HoroscopeCategory.PLANETS)
        else
            listOf(HoroscopeCategory.LOVE, HoroscopeCategory.WELLNESS, HoroscopeCategory.CAREER,
                HoroscopeCategory.MONEY)

        val adapter = PredictionPagerAdapter(supportFragmentManager, pages)
        // Fragments are added in the order of pages, so adapter position i, tab title i and
        // pages[i] all refer to the same category.
        for (page in pages) {
            // With no else branch, the compiler requires a case for every HoroscopeCategory, so a
            // new category needs a fragment here.
            val fragment: PredictionFragment = when (page) {
                HoroscopeCategory.LOVE -> LoveFragment()

                HoroscopeCategory.WELLNESS -> WellnessFragment()

                HoroscopeCategory.CAREER -> CareerFragment()

                HoroscopeCategory.MONEY -> MoneyFragment()

                HoroscopeCategory.PLANETS -> PlanetsFragment()
            }
            fragment.setPeriod(period)
            adapter.addFragment(fragment)
        }

        val pager = findViewCached(R.id.prediction_pager) as ViewPager
        // Drops any listener already attached, so only the one below updates topic.
        pager.clearOnPageChangeListeners()
        pager.adapter = adapter
        // With four pages the limit is 3, so every page stays alive and swiping never recreates a
        // fragment.
        pager.offscreenPageLimit = pages.size - 1
        // indexOf gives -1 when topic is not in this list, for example MONEY when the fourth page
        // is PLANETS; ViewPager clamps a negative item to the first page.
        pager.currentItem = pages.indexOf(topic)
        pager.addOnPageChangeListener(object : PageChangeListener {

            override fun onPageSelected(position: Int) {
                topic = pages[position]
            }

        })

        val tabs = findViewCached(R.id.prediction_tab) as SmartTabLayout
        // The tab strip builds its tab views from the adapter's titles here, and the typeface loop
        // below needs those views to exist.
        tabs.setViewPager(pager)

        // A failure here, such as a tab that is not a TextView, is logged and leaves the tabs in
        // their default font instead of crashing the screen.
        try {
            val typeface = FontProvider.INSTANCE.getTypeface(FontProvider.FontStyle.MEDIUM)
            for (i in 0 until adapter.count) {
                val tab = (findViewCached(R.id.prediction_tab) as SmartTabLayout).getTabAt(i) as TextView
                tab.typeface = typeface
            }
        } catch (ex: Exception) {
            Analytics.logException(ex)
        }


    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * The dim layer starts fully transparent, and the panel content slides in from the right while
     * the dim layer fades to 0.6 over 240 ms.
     */
    private fun showFontSettings() {
        Analytics.logEvent("action_font_click_prediction")

        val dark = findViewCached(R.id.prediction_font_setting_dark)!!
        dark.alpha = 0f

        val layout = findViewCached(R.id.prediction_font_setting_layout) as RelativeLayout
        layout.setVisibility(View.VISIBLE)

        val anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right)
        anim.duration = 240
        (findViewCached(R.id.prediction_font_setting_visible) as LinearLayout).startAnimation(anim)

        val sequence = AnimationSequence()
        sequence.add(ObjectAnimator.ofFloat(findViewCached(R.id.prediction_font_setting_dark), "alpha",
            0.0f, 0.6f))
        sequence.setDuration(240)
        // Click handlers are attached only once the fade ends, so taps during the opening
        // animation do nothing.
        sequence.start {
            findViewCached(R.id.prediction_font_setting_dark)!!.setOnClickListener { hideFontSettings() }

            (findViewCached(R.id.prediction_font_setting_close) as LinearLayout).setOnClickListener { hideFontSettings() }

            // Places the highlight on the stored size without posting an event, because nothing
            // has changed yet.
            applyFontSize(UserPrefs.fontSize, false)

            (findViewCached(R.id.font_setting_normal_dot) as LinearLayout).setOnClickListener { applyFontSize(FontSize.NORMAL, true) }
            (findViewCached(R.id.font_setting_normal_text) as LinearLayout).setOnClickListener { applyFontSize(FontSize.NORMAL, true) }

            (findViewCached(R.id.font_setting_large_dot) as LinearLayout).setOnClickListener { applyFontSize(FontSize.LARGE, true) }
            (findViewCached(R.id.font_setting_large_text) as LinearLayout).setOnClickListener { applyFontSize(FontSize.LARGE, true) }

            (findViewCached(R.id.font_setting_xlarge_dot) as LinearLayout).setOnClickListener { applyFontSize(FontSize.XLARGE, true) }
            (findViewCached(R.id.font_setting_xlarge_text) as LinearLayout).setOnClickListener { applyFontSize(FontSize.XLARGE, true) }

            (findViewCached(R.id.font_setting_decrease) as ImageView).setOnClickListener {
                // Steps down one size, XLARGE to LARGE to NORMAL; at NORMAL the tap is ignored.
                val currentFontSize = UserPrefs.fontSize
                when (currentFontSize) {
                    FontSize.LARGE -> applyFontSize(FontSize.NORMAL, true)
                    FontSize.XLARGE -> applyFontSize(FontSize.LARGE, true)
                    else -> {
                    }
                }
            }

            (findViewCached(R.id.font_setting_increase) as ImageView).setOnClickListener {
                // Steps up one size, NORMAL to LARGE to XLARGE; at XLARGE the tap is ignored.
                val currentFontSize = UserPrefs.fontSize
                when (currentFontSize) {
                    FontSize.NORMAL -> applyFontSize(FontSize.LARGE, true)
                    FontSize.LARGE -> applyFontSize(FontSize.XLARGE, true)
                    else -> {
                    }
                }
            }


        }


    }

    /**
     * The choice is saved to UserPrefs before the highlight moves, so a later read of
     * UserPrefs.fontSize, as in the step buttons, already sees the new size.
     */
    private fun applyFontSize(fontSize: FontSize, notify: Boolean) {
        UserPrefs.fontSize = fontSize

        // Move the highlight to the start, centre or end of the size selector
        val layoutParams: RelativeLayout.LayoutParams
        when (fontSize) {
            FontSize.LARGE -> {
                layoutParams = findViewCached(
                    R.id.font_setting_highlight)!!.layoutParams as RelativeLayout.LayoutParams
                // Each branch removes both of the other alignment rules before adding its own,
                // since a leftover rule from an earlier choice would conflict with the new one.
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END)
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START)
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                // Assigning the params back makes the view lay out again, so the highlight is
                // redrawn in its new place.
                findViewCached(R.id.font_setting_highlight)!!.layoutParams = layoutParams
            }

            FontSize.NORMAL -> {
                layoutParams = findViewCached(
                    R.id.font_setting_highlight)!!.layoutParams as RelativeLayout.LayoutParams
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END)
                layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT)
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
                findViewCached(R.id.font_setting_highlight)!!.layoutParams = layoutParams
            }

            FontSize.XLARGE -> {
                layoutParams = findViewCached(
                    R.id.font_setting_highlight)!!.layoutParams as RelativeLayout.LayoutParams
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START)
                layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT)
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                findViewCached(R.id.font_setting_highlight)!!.layoutParams = layoutParams
            }
            else -> {
            }
        }

        // Only user taps pass true, so subscribers hear about real changes and not about the
        // initial sync.
        if (notify) {
            EventBus.getDefault().post(FontSizeEvent(FontSizeEvent.MenuAction.CHANGE_SIZE))
        }
    }

    private fun hideFontSettings() {

        // On a change the event name carries the new size, for example "action_font_change_LARGE",
        // and the snapshot is updated so the next visit compares against it.
        if (fontSize != UserPrefs.fontSize) {
            fontSize = UserPrefs.fontSize
            Analytics.logEvent("action_font_change_" + UserPrefs.fontSize.name)
        } else {
            Analytics.logEvent("action_font_change_abandon")
        }

        // Closing uses 180 ms, quicker than the 240 ms opening.
        val anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_right)
        anim.duration = 180
        (findViewCached(R.id.prediction_font_setting_visible) as LinearLayout).startAnimation(anim)

        val sequence = AnimationSequence()
        sequence.add(ObjectAnimator.ofFloat(findViewCached(R.id.prediction_font_setting_dark), "alpha",
            0.6f, 0.0f))
        sequence.setDuration(180)
        sequence.start {
            // Handlers are cleared and the panel hidden only after the fade, so the dim layer
            // cannot call hideFontSettings a second time.
            findViewCached(R.id.prediction_font_setting_dark)!!.setOnClickListener(null)
            (findViewCached(R.id.prediction_font_setting_close) as LinearLayout).setOnClickListener(null)

            (findViewCached(
                R.id.prediction_font_setting_layout) as RelativeLayout).visibility = View.GONE
        }

    }

    /**
     * Shared by the missing-data path in onCreate and by CloseEvent.
     */
    private fun showErrorAndFinish() {
        Toast.makeText(mContext, R.string.message_horoscope_loading_failed, Toast.LENGTH_SHORT).show()
        finish()
    }

    /**
     * Fragments must be added through addFragment before the pager reads the adapter, because
     * getCount is just the size of that list. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only
     * the visible page and keeps the others started.
     */
    inner class PredictionPagerAdapter internal constructor(fm: FragmentManager, private val pages: List<HoroscopeCategory>) : FragmentPagerAdapter(
        fm,
        FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        private val fragments = ArrayList<PredictionFragment>()

        override fun getItem(position: Int): Fragment {
            return getFragment(position)
        }


        override fun getPageTitle(position: Int): CharSequence? {
            return getPageTitleText(position)
        }

        fun addFragment(fragment: PredictionFragment) {
            fragments.add(fragment)
        }

        override fun getCount(): Int {
            return fragments.size
        }

        fun getFragment(position: Int): PredictionFragment {
            return fragments[position]
        }

        fun getPageTitleText(index: Int): String {
            // Guards against the fragment list outgrowing pages by returning an empty title
            // instead of throwing.
            if (index >= pages.size) {
                return ""
            }
            return AppUtils.capitalize(pages[index].name)
        }
    }

    companion object {

        /**
         * Intent extra names; their values are matched to enum names without regard to case.
         */
        private val KEY_HOROSCOPE_PERIOD = "horoscope_period"
        private val KEY_HOROSCOPE_FIELD = "horoscope_field"


    }

}
