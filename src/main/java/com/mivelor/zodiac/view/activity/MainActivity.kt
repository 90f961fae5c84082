/*
 * Hosts the app's main screen: a bottom navigation bar driving a non-swipeable pager of five tab
 * fragments, plus a font-size overlay panel. On creation it reads push and link extras first,
 * because they set currentTab, and setupNavigation and setupPager then open on that tab. It
 * subscribes to EventBus from onCreate to onDestroy, and every handler runs on the main thread.
 * Those handlers turn counters and server status into tab badges, analytics events and refresh
 * calls. The tabs list is the single index map between Tab values, navigation items and pager
 * positions, so all three must keep the same order.
 */
package com.mivelor.zodiac.view.activity

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import android.widget.Toast

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.mivelor.zodiac.R
import com.mivelor.zodiac.ZodiacApp
import com.mivelor.zodiac.view.activity.article.ArticleActivity
import com.mivelor.zodiac.view.activity.article.GalleryActivity
import com.mivelor.zodiac.view.activity.poll.PollActivity

import kotlinx.android.synthetic.main.activity_main.*

import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.Executors
import kotlin.math.max

import org.greenrobot.eventbus.ThreadMode

import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem
import unnamed.AdManager
import unnamed.HolderEvent
import unnamed.AdUnits
import unnamed.FacebookAdManager
import unnamed.PurchaseManager
import unnamed.SubscriptionManager
import unnamed.PostSession
import unnamed.FontSize
import unnamed.BadgeResetEvent
import unnamed.FontSizeEvent
import unnamed.HoroscopeSelectEvent
import unnamed.TimeoutHolder
import unnamed.UnreadClearEvent
import unnamed.MessageHolder
import unnamed.MainPageHolder
import unnamed.FeedbackEvent
import unnamed.SingleMessageHolder
import unnamed.CountHolder
import unnamed.IndexHolder
import unnamed.ProfileRefreshEvent
import unnamed.StatusHolder
import unnamed.LimitHolder
import unnamed.FcmTopicManager
import unnamed.UserPrefs
import unnamed.InstallReferrerCheck
import unnamed.ImageLoader
import unnamed.Analytics
import unnamed.AnimationSequence
import unnamed.ApiResponses
import unnamed.AppUtils
import unnamed.StartupLoader
import unnamed.FinishableActivity
import unnamed.FontProvider
import unnamed.ArticleListFragment
import unnamed.ModuleListFragment
import unnamed.HoroscopeFragment
import unnamed.PersonalFragment
import unnamed.PollsFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import unnamed.BaseFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MainActivity : FinishableActivity() {

    //View Outlet
    private lateinit var navigation: AHBottomNavigation

    private lateinit var pagerAdapter: TabPagerAdapter

    /**
     * Time of the last back press that showed the exit toast; zero until then, so the first press
     * always shows the toast.
     */
    private var beforeExitTime: Long = 0
    /**
     * Count behind the PERSONAL badge: set by TimeoutHolder, raised by SingleMessageHolder,
     * lowered by MessageHolder (never below zero) and zeroed by UnreadClearEvent.
     */
    private var counter1: Int = 0
    /**
     * Second count behind the PERSONAL badge: set by LimitHolder, raised by FeedbackEvent and
     * zeroed by BadgeResetEvent.
     */
    private var counter2: Int = 0

    /**
     * Order must match both the navigation items added in setupNavigation and the fragments added
     * in setupPager, since indexOf here is used as the position in both.
     */
    private val tabs = listOf(Tab.HOROSCOPE, Tab.ARTICLE, Tab.POLL, Tab.FEATURE, Tab.PERSONAL)

    /**
     * Changed only by the push and link handlers; the badge handlers compare against it to skip
     * the tab it names.
     */
    private var currentTab = Tab.HOROSCOPE

    /**
     * Snapshot of the saved font size, compared on panel close to tell a real change from an
     * abandoned one.
     */
    private var fontSize = UserPrefs.fontSize

    enum class Tab {
        HOROSCOPE,
        ARTICLE,
        POLL,
        FEATURE,
        PERSONAL
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        // Must run before setupNavigation and setupPager so the currentTab chosen from the intent
        // becomes their starting position.
        isFromPush(intent)
        handleLinkIntent(intent)

        // Paired with unregister in onDestroy; every @Subscribe handler below receives events only
        // between these two calls.
        EventBus.getDefault().register(this)

        Analytics.logEvent("action_main_enter")

        // Pushes the main body down by the status bar height so it does not sit under it.
        with(main_body.layoutParams as RelativeLayout.LayoutParams) {
            setMargins(0, statusBarHeight, 0, 0)
            main_body.layoutParams = this
        }

        // Background keeps a 27:31 aspect; for a 1080 px wide screen the height is 1080 * 31 / 27
        // = 1240 px.
        AppUtils.setSize(main_bg, screenWidth, screenWidth * 31 / 27)

        setupNavigation()
        setupPager()

        PurchaseManager.startSubscriptionFlow(this)

        // Ad setup runs on a background thread, and only when the shared ad manager is not yet
        // initialized, so returning to this screen does not repeat it.
        val adManager: AdManager = AdManager.companion.obtain()

        if (!adManager.isInitialized()) {
            Executors.newCachedThreadPool().execute {
                adManager.initialize(
                    this@MainActivity,
                    getString(R.string.admob_publisher_id),
                    AppUtils.hasAccount()
                )

                adManager.release()

                adManager.loadAds(this@MainActivity)
            }
        }
    }

    /**
     * A new intent reuses the same routing as onCreate, so pushes and links delivered while the
     * activity exists are also handled.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        isFromPush(intent)
        handleLinkIntent(intent)
    }

    /**
     * Handles only intents whose enter_from is PUSH, case-insensitively; jump_to names a
     * SubscriptionTopic and jump_target carries the sign, post or poll key.
     */
    private fun isFromPush(intent: Intent?) {
        intent ?: return
        val from = intent.getStringExtra("enter_from") ?: return
        if (from.toUpperCase(Locale.ROOT) != "PUSH") return
        val type = intent.getStringExtra("jump_to") ?: return
        try {
            // valueOf throws for an unknown name, for example jump_to "news", which is caught
            // below and logged as an invalid argument instead of crashing.
            when (FcmTopicManager.SubscriptionTopic.valueOf(type.toUpperCase(Locale.ROOT))) {
                FcmTopicManager.SubscriptionTopic.HOROSCOPE -> {
                    Analytics.logEvent("action_push_horoscope_enter")
                    // The sign is stored on the application and also posted, so a horoscope screen
                    // not yet subscribed can pick it up later.
                    intent.getStringExtra("jump_target")?.let {
                        ZodiacApp.pendingHoroscopeTab = it.toUpperCase(Locale.ROOT)
                        EventBus.getDefault().post(HoroscopeSelectEvent(it.toUpperCase(Locale.ROOT)))
                    }
                    currentTab = Tab.HOROSCOPE
                }
                FcmTopicManager.SubscriptionTopic.POST -> {
                    val bundle = Bundle()
                    val postKey = intent.getStringExtra("jump_target")
                    // The gallery_mode extra, false when absent, chooses between the gallery and
                    // article screens for the same post key.
                    val galleryMode = intent.getBooleanExtra("gallery_mode", false)
                    bundle.putString("enter_from", "PUSH")
                    bundle.putString("post_key", postKey)

                    if (galleryMode) {
                        navigateWithParams(GalleryActivity::class.java, bundle)
                    } else {
                        navigateWithParams(ArticleActivity::class.java, bundle)
                    }
                    currentTab = Tab.ARTICLE
                }
                FcmTopicManager.SubscriptionTopic.POLL -> {
                    val bundle = Bundle()
                    val pollKey = intent.getStringExtra("jump_target")
                    bundle.putString("enter_from", "PUSH")
                    bundle.putString("poll_key", pollKey)
                    navigateWithParams(PollActivity::class.java, bundle)
                    currentTab = Tab.HOROSCOPE
                }
                // Reply and like pushes share one destination and differ only in the logged event
                // name.
                FcmTopicManager.SubscriptionTopic.COMMENT_REPLY -> {
                    Analytics.logEvent("action_push_comment_reply_enter")
                    navigateTo(MessageListActivity::class.java)
                    currentTab = Tab.HOROSCOPE
                }
                FcmTopicManager.SubscriptionTopic.COMMENT_LIKE -> {
                    Analytics.logEvent("action_push_comment_like_enter")
                    navigateTo(MessageListActivity::class.java)
                    currentTab = Tab.HOROSCOPE
                }
                FcmTopicManager.SubscriptionTopic.FEEDBACK -> {
                    Analytics.logEvent("action_push_feedback_enter")
                    navigateTo(FeedbackActivity::class.java)
                    currentTab = Tab.HOROSCOPE
                }
            }
        } catch (e: Exception) {
            Analytics.logEvent("error_push_invalid_arg")
        }
    }

    /**
     * Same routing as isFromPush for enter_from LINK, except that posts always open the article
     * screen and any topic other than horoscope, post or poll just selects the horoscope tab.
     */
    private fun handleLinkIntent(intent: Intent?) {
        intent ?: return
        val from = intent.getStringExtra("enter_from") ?: return
        if (from.toUpperCase(Locale.ROOT) != "LINK") return
        val type = intent.getStringExtra("jump_to") ?: return
        try {
            when (FcmTopicManager.SubscriptionTopic.valueOf(type.toUpperCase(Locale.ROOT))) {
                FcmTopicManager.SubscriptionTopic.HOROSCOPE -> {
                    Analytics.logEvent("action_link_horoscope_enter")
                    intent.getStringExtra("jump_target")?.let {
                        ZodiacApp.pendingHoroscopeTab = it.toUpperCase(Locale.ROOT)
                        EventBus.getDefault().post(HoroscopeSelectEvent(it.toUpperCase(Locale.ROOT)))
                    }
                    currentTab = Tab.HOROSCOPE
                }
                FcmTopicManager.SubscriptionTopic.POST -> {
                    val bundle = Bundle()
                    val postKey = intent.getStringExtra("jump_target")
                    bundle.putString("enter_from", "LINK")
                    bundle.putString("post_key", postKey)

                    navigateWithParams(ArticleActivity::class.java, bundle)

                    currentTab = Tab.ARTICLE
                }
                FcmTopicManager.SubscriptionTopic.POLL -> {
                    val bundle = Bundle()
                    val pollKey = intent.getStringExtra("jump_target")
                    bundle.putString("enter_from", "LINK")
                    bundle.putString("poll_key", pollKey)
                    navigateWithParams(PollActivity::class.java, bundle)
                    currentTab = Tab.HOROSCOPE
                }
                else -> currentTab = Tab.HOROSCOPE
            }
        } catch (e: Exception) {
            Analytics.logEvent("error_push_invalid_arg")
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Refreshes unlimited-access status and checks for an app update; called from onPostCreate
     * when the app state is already initialized, and from the SUCC status handler.
     */
    private fun overrideSlideTransition() {
        SubscriptionManager.INSTANCE.refreshUnlimitedAccess()
        AppUtils.checkForUpdate()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // When the state is not initialized yet, the same refresh runs once a StatusHolder with
        // SUCC is received.
        if (appState.initialized) overrideSlideTransition()

        InstallReferrerCheck().start()

        // init is called before load on the startup loader.
        StartupLoader.instance.init()
        StartupLoader.instance.load()

        FacebookAdManager.getInstance().destroy()
    }

    /**
     * Adds five items in the same order as tabs, styles them, and wires selection to the pager.
     */
    private fun setupNavigation() {
        navigation = findViewById(R.id.navigation)

        val horoscopeNavigationItem =
            AHBottomNavigationItem(
                R.string.navigation_title_horoscope,
                R.drawable.ic_navigation_horoscope,
                R.color.c_verona0
            )
        val articleNavigationItem =
            AHBottomNavigationItem(
                R.string.navigation_title_article,
                R.drawable.ic_navigation_article,
                R.color.c_verona0
            )
        val pollNavigationItem =
            AHBottomNavigationItem(
                R.string.navigation_title_poll,
                R.drawable.ic_navigation_poll,
                R.color.c_verona0
            )
        val treasureNavigationItem =
            AHBottomNavigationItem(
                R.string.navigation_title_treasure,
                R.drawable.ic_navigation_treasure,
                R.color.c_verona0
            )
        val personalNavigationItem =
            AHBottomNavigationItem(
                R.string.navigation_title_personal,
                R.drawable.ic_navigation_personal,
                R.color.c_verona0
            )

        navigation.addItem(horoscopeNavigationItem)
        navigation.addItem(articleNavigationItem)
        navigation.addItem(pollNavigationItem)
        navigation.addItem(treasureNavigationItem)
        navigation.addItem(personalNavigationItem)

        navigation.defaultBackgroundColor = getColor(R.color.white)
        navigation.isBehaviorTranslationEnabled = false

        navigation.accentColor = getColor(R.color.c_verona0)
        navigation.inactiveColor = getColor(R.color.c_verona1)
        navigation.isForceTint = true
        navigation.isTranslucentNavigationEnabled = true
        navigation.titleState = AHBottomNavigation.TitleState.ALWAYS_SHOW
        navigation.isColored = false
        navigation.setTitleTypeface(FontProvider.INSTANCE.getTypeface(FontProvider.FontStyle.MEDIUM))
        // Title sizes are scaled by densityUnit, so 10f becomes 10 density-scaled units for both
        // the active and the inactive state.
        navigation.setTitleTextSize(10f * densityUnit, 10f * densityUnit)
        // Starts on the tab picked by the intent handlers, HOROSCOPE by default.
        navigation.currentItem = tabs.indexOf(currentTab)

        navigation.setOnTabSelectedListener(object : AHBottomNavigation.OnTabSelectedListener {
            override fun onTabSelected(position: Int, wasSelected: Boolean): Boolean {
                // Selecting a tab clears its badge, whether or not it was already selected.
                navigation.setNotification("", position)
                // A fresh selection jumps the pager without animation; reselecting the current tab
                // instead posts MainPageHolder so that page can react.
                if (!wasSelected) {
                    main_pager.setCurrentItem(position, false)
                    try {
                        Analytics.logEvent("action_navigation_${tabs[position].name}")
                    } catch (e: java.lang.Exception) {
                        Analytics.logException(e)
                    }
                } else {
                    try {
                        EventBus.getDefault().post(MainPageHolder(tabs[position]))
                    } catch (e: Exception) {
                        Analytics.logException(e)
                    }
                }
                // Returning true lets the navigation accept the selection.
                return true
            }
        })
    }

    /**
     * Fragments are added in the order of tabs, so pager position i shows tabs[i].
     */
    private fun setupPager() {
        pagerAdapter = TabPagerAdapter(supportFragmentManager)
        pagerAdapter.addFragment(HoroscopeFragment())
        pagerAdapter.addFragment(ArticleListFragment())
        pagerAdapter.addFragment(PollsFragment())
        pagerAdapter.addFragment(ModuleListFragment())
        pagerAdapter.addFragment(PersonalFragment())

        main_pager.adapter = pagerAdapter
        // Swiping is off, so the pager moves only through the navigation bar.
        main_pager.setSwipable(false)
        // A limit of size - 1, here 4, keeps all five tab pages alive when switching.
        main_pager.offscreenPageLimit = tabs.size - 1
        main_pager.setCurrentItem(tabs.indexOf(currentTab), false)
    }

    /**
     * SUCC refreshes access and checks for updates; CLIENT_TOO_OLD shows the confirm dialog after
     * a one-second delay; other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(holder: StatusHolder) {
        val errorCode = holder.status
        when (errorCode) {
            ApiResponses.ErrorCode.SUCC -> overrideSlideTransition()
            ApiResponses.ErrorCode.CLIENT_TOO_OLD -> AppUtils.postDelayed(1000) {
                AppUtils.showConfirmDialog(this@MainActivity)
            }
            else -> {
            }
        }
    }

    /**
     * Shows the ARTICLE badge when the index is positive, unless currentTab is ARTICLE.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(holder: IndexHolder) {
        if (currentTab != Tab.ARTICLE) setTabBadge(holder.index > 0, Tab.ARTICLE)
    }

    /**
     * Shows the POLL badge when the count is positive, unless currentTab is POLL.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(holder: CountHolder) {
        if (currentTab != Tab.POLL) setTabBadge(holder.count > 0, Tab.POLL)
    }

    private fun updateBadges() {
        // Equivalent to counter2 > 0 || counter1 > 0: the PERSONAL badge shows while either count
        // is positive.
        setTabBadge(if (counter2 > 0) counter2 > 0 else counter1 > 0, Tab.PERSONAL)
    }

    /**
     * Replaces counter1 outright with the event's timeout value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(resetEvent: TimeoutHolder) {
        counter1 = resetEvent.timeout
        updateBadges()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(holder: SingleMessageHolder) {
        counter1++
        updateBadges()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(holder: MessageHolder) {
        // Decrement then floor at zero: from 0 the count goes to -1 and back to 0, so repeated
        // events never leave a negative count.
        counter1--
        counter1 = max(counter1, 0)
        updateBadges()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(reset: UnreadClearEvent) {
        counter1 = 0
        updateBadges()
    }

    /**
     * Forces the PERSONAL badge on regardless of the counters; the next updateBadges call
     * recomputes it from them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(count: ProfileRefreshEvent) {
        setTabBadge(true, Tab.PERSONAL)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(holder: LimitHolder) {
        counter2 = holder.limit
        updateBadges()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(holder: FeedbackEvent) {
        counter2++
        updateBadges()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(holder: BadgeResetEvent) {
        counter2 = 0
        updateBadges()
    }

    /**
     * Exit needs two presses within 3000 ms: a press at t shows the toast, a second at t + 2000
     * finishes, one at t + 4000 shows the toast again.
     */
    override fun onBackPressed() {
        if (System.currentTimeMillis() - beforeExitTime > 3000) {
            Toast.makeText(this, getString(R.string.please_press_once_again), Toast.LENGTH_SHORT)
                .show()
            beforeExitTime = System.currentTimeMillis()
        } else {
            finishActivity()
        }
    }

    override fun finishActivity() {
        try {
            // Logs the tab shown by the navigation at exit; any failure while logging is swallowed
            // so finish still runs.
            Analytics.logEvent("action_exit_app_from_" + tabs[navigation.currentItem].name)
        } catch (e: java.lang.Exception) {
        }

        finish()
    }

    /**
     * Shows the panel, fades the dim layer from 0 to 0.6 alpha over the 240 ms slide-in, and only
     * then attaches listeners, so taps during the animation do nothing.
     */
    private fun showFontSettings() {
        Analytics.logEvent("action_font_click_horoscope")

        main_font_setting_dark.alpha = 0f
        main_font_setting_layout.visibility = View.VISIBLE

        val inAnimation = AnimationUtils.loadAnimation(this, R.anim.horoscope_menu_in)
        inAnimation.duration = 240L
        main_font_setting_visible.startAnimation(inAnimation)

        val animationSequence = AnimationSequence()
        animationSequence.next(
            ObjectAnimator.ofFloat(main_font_setting_dark, "alpha", 0f, 0.6f)
        )
        animationSequence.waitFor(240L)
        animationSequence.next {
            main_font_setting_dark.setOnClickListener { hideFontSettings() }
            main_font_setting_close.setOnClickListener { hideFontSettings() }
            // Places the highlight on the saved size without posting an event, since nothing has
            // changed yet.
            applyFontSize(UserPrefs.fontSize, false)

            font_setting_normal_dot.setOnClickListener {
                applyFontSize(FontSize.NORMAL, true)
            }
            font_setting_normal_text.setOnClickListener {
                applyFontSize(FontSize.NORMAL, true)
            }

            font_setting_large_dot.setOnClickListener {
                applyFontSize(FontSize.LARGE, true)
            }
            font_setting_large_text.setOnClickListener {
                applyFontSize(FontSize.LARGE, true)
            }

            font_setting_xlarge_dot.setOnClickListener {
                applyFontSize(FontSize.XLARGE, true)
            }
            font_setting_xlarge_text.setOnClickListener {
                applyFontSize(FontSize.XLARGE, true)
            }

            // Steps down one size; at NORMAL nothing happens.
            font_setting_decrease.setOnClickListener {
                when (UserPrefs.fontSize) {
                    FontSize.LARGE -> applyFontSize(FontSize.NORMAL, true)
                    FontSize.XLARGE -> applyFontSize(FontSize.LARGE, true)
                    else -> {
                    }
                }
            }

            // Steps up one size; at XLARGE nothing happens.
            font_setting_increase.setOnClickListener {
                when (UserPrefs.fontSize) {
                    FontSize.NORMAL -> applyFontSize(FontSize.LARGE, true)
                    FontSize.LARGE -> applyFontSize(FontSize.XLARGE, true)
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Saves the size and moves the highlight to start, centre or end for NORMAL, LARGE and XLARGE;
     * when commit is true it also posts CHANGE_SIZE so other screens can apply it.
     */
    private fun applyFontSize(size: FontSize, commit: Boolean) {
        UserPrefs.fontSize = size

        when (size) {
            FontSize.NORMAL -> {
                val layoutParams =
                    font_setting_highlight.layoutParams as RelativeLayout.LayoutParams
                // The two other position rules are removed before adding the new one, because
                // RelativeLayout would otherwise combine leftover rules from an earlier size.
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END)
                layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT)
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
                font_setting_highlight.layoutParams = layoutParams
            }
            FontSize.LARGE -> {
                val layoutParams =
                    font_setting_highlight.layoutParams as RelativeLayout.LayoutParams
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END)
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START)
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                font_setting_highlight.layoutParams = layoutParams
            }
            FontSize.XLARGE -> {
                val layoutParams =
                    font_setting_highlight.layoutParams as RelativeLayout.LayoutParams
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START)
                layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT)
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                font_setting_highlight.layoutParams = layoutParams
            }
            else -> {
            }
        }

        // This activity also receives the CHANGE_SIZE event but only acts on SHOW_MENU.
        if (commit) EventBus.getDefault().post(FontSizeEvent(FontSizeEvent.MenuAction.CHANGE_SIZE))
    }

    /**
     * Logs either the new size or an abandon by comparing against the snapshot, then reverses the
     * show animation over 180 ms.
     */
    private fun hideFontSettings() {
        // Updating the snapshot here means the next close compares against this size, not the size
        // at activity start.
        if (fontSize != UserPrefs.fontSize) {
            fontSize = UserPrefs.fontSize
            Analytics.logEvent("action_font_change_" + UserPrefs.fontSize.name)
        } else {
            Analytics.logEvent("action_font_change_abandon")
        }

        val outAnimation = AnimationUtils.loadAnimation(this, R.anim.horoscope_menu_out)
        outAnimation.duration = 180L
        main_font_setting_visible.startAnimation(outAnimation)

        val animationSequence = AnimationSequence()
        animationSequence.next(
            ObjectAnimator.ofFloat(main_font_setting_dark, "alpha", 0.6f, 0f)
        )
        animationSequence.waitFor(180L)
        // Listeners are removed and the layout is hidden only after the fade ends, so the dim
        // layer stops taking taps once it is gone.
        animationSequence.next {
            main_font_setting_dark.setOnClickListener(null)
            main_font_setting_close.setOnClickListener(null)
            main_font_setting_layout.visibility = View.GONE
        }
    }

    /**
     * Any screen can open the font panel by posting SHOW_MENU.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(holder: FontSizeEvent) {
        val action = holder.action
        when (action) {
            FontSizeEvent.MenuAction.SHOW_MENU -> showFontSettings()
            else -> {
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(holder: HolderEvent) {
        // Only impressions and clicks from the main ad holder are logged; events from other
        // holders are ignored.
        if (holder.holder == AdUnits.instance.mainHolder) {
            when (holder.action) {
                HolderEvent.EventType.IMPRESSION -> Analytics.logEvent("action_ad_impression_" + holder.holder.name)
                HolderEvent.EventType.CLICK -> Analytics.logEvent("action_ad_click_" + holder.holder.name)
                else -> {
                }
            }
        }
    }

    /**
     * A single space makes the navigation draw a badge with no visible text; an empty string
     * clears it.
     */
    private fun setTabBadge(active: Boolean, tab: Tab) {
        navigation.setNotification(if (active) " " else "", tabs.indexOf(tab))
    }

    // behavior 1: only the current fragment is resumed
    private inner class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, 1) {
        /**
         * Fragments are kept in insertion order and looked up by position; getCount is the list
         * size, so an index at or beyond it throws.
         */
        private val fragments = ArrayList<BaseFragment>()

        override fun getItem(position: Int): Fragment {
            return getFragment(position)
        }

        fun addFragment(fragment: BaseFragment) {
            fragments.add(fragment)
        }

        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * Throws IndexOutOfBoundsException for a position that was never added.
         */
        fun getFragment(position: Int): BaseFragment {
            return fragments[position]
        }
    }

    companion object

}
