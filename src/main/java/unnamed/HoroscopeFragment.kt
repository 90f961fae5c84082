/*
 * Builds the horoscope screen: a pager with one child fragment per period in horoscopeTypes, a tab
 * strip bound to that pager, and a header with the user's zodiac name and avatar taken from
 * UserPrefs. The starting tab comes from ZodiacApp.pendingHoroscopeTab, which is read once and
 * then cleared. Later tab changes arrive as a HoroscopeSelectEvent over EventBus. When a page is
 * selected, an analytics event is logged. When MainPageHolder names the horoscope tab, or a tab is
 * chosen by event, the shown period is posted as a PageHolder. The event handlers check view for
 * null, so they do nothing once the view is gone.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.mivelor.zodiac.R
import com.mivelor.zodiac.ZodiacApp
import com.mivelor.zodiac.view.activity.MainActivity
import com.mivelor.zodiac.view.activity.ZodiacActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HoroscopeFragment : BaseScreen() {

    /**
     * This order fixes the pager order: pager index i is horoscopeTypes[i], so TODAY is index 1
     * and YEAR is index 5. titleAt, the analytics names and every indexOf lookup rely on the
     * fragments in onCreateView being added in this same order.
     */
    private val horoscopeTypes = listOf(
            HoroscopePeriod.CHARACTERISTIC,
            HoroscopePeriod.TODAY,
            HoroscopePeriod.TOMORROW,
            HoroscopePeriod.WEEK,
            HoroscopePeriod.MONTH,
            HoroscopePeriod.YEAR)

    private lateinit var adapter: HoroscopePagerAdapter

    /**
     * Used when the requested period name is null or is not WEEK, MONTH or TODAY, which opens
     * pager index 1.
     */
    private val defaultType = HoroscopePeriod.TODAY

    /**
     * Returns the same list as horoscopeTypes, so indices read through types by the adapter and
     * the page listener match the pager.
     */
    protected val types: List<HoroscopePeriod>
        get() = horoscopeTypes

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered here and unregistered in onDestroy so the subscriber methods below only receive
        // events while this screen is alive.
        EventBus.getDefault().register(this)

        // Runs once per onCreate. A new view for the same fragment instance does not run it again.
        ShareHelper.instance.shareWeeklyHoroscope()
    }

    override fun onDestroy() {
        // Mirrors the register call in onCreate. EventBus throws if the same subscriber is
        // registered twice, so the two calls must stay paired.
        EventBus.getDefault().unregister(this)

        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_layout_horoscope_main, container, false)

        // zodiac select
        val action = ZodiacSelectAction()
        val nameView = rootView.findViewById<TextView>(R.id.img_zodiac_name)
        // The header starts from the capitalized enum name of the stored zodiac. The ToastCache
        // handler later rewrites it from keyOfZodiac instead.
        nameView.text = AppUtils.capitalize(UserPrefs.zodiac.name)
        nameView.setOnClickListener(NameClickListener(action))

        val imageView: ImageView = rootView.findViewById(R.id.img_zodiac)
        val zodiacKey = UserPrefs.keyOfZodiac

        // The drawable is found by name, so every zodiac key needs a drawable named
        // zodiac_avatar_<key>.
        imageView.setImageResource(AppUtils.getResourceId("zodiac_avatar_$zodiacKey", "drawable"))

        val avatarContainer = rootView.findViewById<View>(R.id.zodiac_container)
        // The name text and the avatar container share one ZodiacSelectAction, so a tap on either
        // logs action_change_zodiac and opens ZodiacActivity.
        avatarContainer.setOnClickListener(AvatarClickListener(action))

        // menu
        val menuView = rootView.findViewById<View>(R.id.img_menu)
        menuView.setOnClickListener(MenuClickListener)

        // adapter
        adapter = HoroscopePagerAdapter(childFragmentManager)
        // Adds one child fragment per listed period, in list order, so adapter page i is the page
        // for horoscopeTypes[i].
        for (horoscopeType in horoscopeTypes) {
            when (horoscopeType) {
                HoroscopePeriod.CHARACTERISTIC -> adapter.addFragment(CharacteristicFragment())
                HoroscopePeriod.TODAY -> adapter.addFragment(TodayHoroscopeFragment())
                HoroscopePeriod.TOMORROW -> adapter.addFragment(TomorrowHoroscopeFragment())
                HoroscopePeriod.WEEK -> adapter.addFragment(WeekFragment())
                HoroscopePeriod.MONTH -> adapter.addFragment(MonthFragment())
                HoroscopePeriod.YEAR -> adapter.addFragment(YearFragment())
            }
        }

        // viewpager
        val viewPager = rootView.findViewById<ViewPager>(R.id.vp)
        viewPager.clearOnPageChangeListeners()
        viewPager.adapter = adapter
        // With six periods this is 5, so every page stays attached once it is created. The
        // adapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT still limits resuming to the shown page.
        viewPager.offscreenPageLimit = horoscopeTypes.size - 1

        val type = ZodiacApp.pendingHoroscopeTab
        // Clearing the pending tab right after reading it means it applies to this view creation
        // only. Example: "MONTH" opens index 4, while "YEAR" or null falls back to TODAY at index
        // 1.
        ZodiacApp.pendingHoroscopeTab = null
        var period: HoroscopePeriod
        period = when (type) {
            HoroscopePeriod.WEEK.name -> HoroscopePeriod.WEEK
            HoroscopePeriod.MONTH.name -> HoroscopePeriod.MONTH
            HoroscopePeriod.TODAY.name -> HoroscopePeriod.TODAY
            else -> defaultType
        }
        // period is always one of the listed values, so indexOf never returns -1 here.
        viewPager.currentItem = horoscopeTypes.indexOf(period)

        viewPager.addOnPageChangeListener(object : PageChangeListener {
            override fun onPageSelected(position: Int) {
                try {
                    // For position 3 this gives action_horoscope_view_WEEK. A failure is caught
                    // and logged, so page switching goes on.
                    val event = "action_horoscope_view_" + types[position].name
                    Analytics.logEvent(event)
                } catch (e: Exception) {
                    Analytics.logException(e)
                }

                hideDebugView(rootView)
            }
        })

        // tablayout
        val smartTabLayout = rootView.findViewById<SmartTabLayout>(R.id.viewpagertab)
        // The tabs exist only after setViewPager, so applyTypeface must run after this call.
        smartTabLayout.setViewPager(viewPager)
        applyTypeface(smartTabLayout)

        hideDebugView(rootView)
        return rootView
    }

    /**
     * The result of findViewById is used without a null check, so the layout must contain
     * debug_watermark.
     */
    protected fun hideDebugView(rootView: View) {
        val debugView = rootView.findViewById<View>(R.id.debug_watermark)
        debugView.visibility = View.GONE
        return
    }

    private fun applyTypeface(smartTabLayout: SmartTabLayout) {
        try {
            // Each tab view is cast to TextView. If a cast throws, the loop stops, the exception
            // is logged and the remaining tabs keep their default font.
            for (i in 0 until adapter.count) {
                val view = smartTabLayout.getTabAt(i) as TextView
                val typeface = FontProvider.INSTANCE.getTypeface(FontProvider.FontStyle.MEDIUM)
                view.typeface = typeface
            }
        } catch (e: Exception) {
            Analytics.logException(e)
        }
    }

    /**
     * Being a () -> Unit lets this serve as a callback. invoke and both click listeners all go
     * through openZodiacSelection.
     */
    private inner class ZodiacSelectAction : () -> Unit {
        override fun invoke() {
            openZodiacSelection()
        }

        fun openZodiacSelection() {
            Analytics.logEvent("action_change_zodiac")
            val intent = ZodiacActivity::class.java
            navigateTo(intent)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(parentEvent: ToastCache) {
        // The event's content is ignored. Both header views are rebuilt from keyOfZodiac, and the
        // name shows the capitalized key rather than zodiac.name.
        val zodiacKey = UserPrefs.keyOfZodiac

        val view = view
        if (view != null) {
            val imgZodiacName = view.findViewById<TextView>(R.id.img_zodiac_name)
            imgZodiacName?.text = AppUtils.capitalize(zodiacKey)
        }

        if (view != null) {
            val imgZodiac = view.findViewById<ImageView>(R.id.img_zodiac)
            imgZodiac?.setImageResource(AppUtils.getResourceId("zodiac_avatar_$zodiacKey", "drawable"))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MainPageHolder) {
        if (event.page == MainActivity.Tab.HOROSCOPE) {
            if (view != null) {
                try {
                    val viewPager = view!!.findViewById<ViewPager>(R.id.vp)
                    // Posts the period of the page shown at this moment, for example MONTH when
                    // currentItem is 4.
                    val horoscopeType = horoscopeTypes[viewPager.currentItem]

                    val pageEvent = PageHolder(horoscopeType)
                    EventBus.getDefault().post(pageEvent)
                } catch (e: Exception) {
                    Analytics.logException(e)
                }

            }
        }
        return
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(parentEvent: HoroscopeSelectEvent) {
        val view = view
        if (view != null) {
            try {
                val viewPager = view.findViewById<ViewPager>(R.id.vp)
                val type = parentEvent.periodName

                val period: HoroscopePeriod
                // Uses the same name-to-period mapping as onCreateView, so unknown names select
                // TODAY.
                when (type) {
                    HoroscopePeriod.WEEK.name -> period = HoroscopePeriod.WEEK
                    HoroscopePeriod.MONTH.name -> period = HoroscopePeriod.MONTH
                    HoroscopePeriod.TODAY.name -> period = HoroscopePeriod.TODAY
                    else -> period = defaultType
                }

                // If this page is already shown, ViewPager fires no page-selected callback, so no
                // analytics event is logged. The PageHolder below is still posted.
                viewPager.currentItem = horoscopeTypes.indexOf(period)

                val event = PageHolder(horoscopeTypes[viewPager.currentItem])
                EventBus.getDefault().post(event)
            } catch (e: Exception) {
                Analytics.logException(e)
            }

        }
        return
    }

    private class NameClickListener internal constructor(private val action: ZodiacSelectAction) : View.OnClickListener {
        override fun onClick(v: View) {
            action.openZodiacSelection()
        }
    }

    private class AvatarClickListener internal constructor(private val action: ZodiacSelectAction) : View.OnClickListener {
        override fun onClick(v: View) {
            action.openZodiacSelection()
        }
    }

    /**
     * A stateless object, so one instance serves every view. A tap posts FontSizeEvent with
     * SHOW_MENU and does nothing else.
     */
    private object MenuClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val event = FontSizeEvent(FontSizeEvent.MenuAction.SHOW_MENU)
            EventBus.getDefault().post(event)
        }
    }

    /**
     * getItem hands out the instances built in onCreateView. FragmentPagerAdapter calls it only
     * when no fragment is attached yet for that position.
     */
    inner class HoroscopePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        private val fragments = ArrayList<BaseHoroscopeFragment>()

        override fun getItem(i: Int): Fragment {
            return getFragment(i)
        }

        override fun getPageTitle(i: Int): CharSequence {
            return titleAt(i)
        }

        fun addFragment(fragment: BaseHoroscopeFragment) {
            fragments.add(fragment)
        }

        override fun getCount(): Int {
            return fragments.size
        }

        fun getFragment(i: Int): BaseHoroscopeFragment {
            return fragments[i]
        }

        fun titleAt(i: Int): String {
            // An index past types gets an empty title instead of throwing.
            if (i >= types.size) {
                return ""
            }
            val horoscopeType = types[i]
            val title = when (horoscopeType) {
                // YEAR shows a fixed label. Every other period shows its capitalized enum name.
                HoroscopePeriod.YEAR -> "2020"
                else -> AppUtils.capitalize(horoscopeType.name)
            }

            return title
        }
    }
}
