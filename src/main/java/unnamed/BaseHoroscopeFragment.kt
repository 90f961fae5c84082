/*
 * Base for horoscope pages: it switches one page between a loading panel, an error panel and the
 * content, based on session state and EventBus events. Subclasses supply the root view, the period
 * and how a Horoscope is drawn. Every view helper goes through pageView and does nothing while it
 * is null, because events can arrive while no view exists. Showing content also wires the category
 * cards to PredictionActivity and adds a scroll listener that fires once, when the slogan first
 * comes into view.
 */
package unnamed

import com.mivelor.zodiac.R

import android.graphics.Rect
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.mivelor.zodiac.ZodiacApp
import com.mivelor.zodiac.model.horoscope.Horoscope
import com.mivelor.zodiac.view.activity.PredictionActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseHoroscopeFragment: BaseScreen() {

    /**
     * Once runWhenVisible sets this, nothing in this class clears it. The visibility action and
     * its analytics event therefore fire at most once per fragment instance, even across repeated
     * showContent calls.
     */
    private var hasTriggeredAction = false
    /**
     * Read through the application context when the instance is built, so it does not need the
     * fragment to be attached. setTextOrDefault uses it for null text.
     */
    private val unavailableText = ZodiacApp.instance.applicationContext.getString(R.string.content_not_available)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment stays registered from onCreate to onDestroy, so handlers can run before the
        // view exists or after it is gone. That is why each handler's view work tolerates a null
        // pageView.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Layout sizes and the current font size are applied again on every start, so a font
        // change made while the page was stopped shows when it returns.
        updateLayout()
        applyTextSize(UserPrefs.fontSize)
    }

    /**
     * It can be null when there is no view; all helpers below then skip their work. The period
     * drives the event name in runWhenVisible, card navigation and PageHolder matching.
     */
    abstract val pageView: View?

    abstract val period: HoroscopePeriod

    /**
     * Called only with a non-null horoscope, and always right after showContent, from
     * updateContent or the HoroscopeLoadedEvent handler.
     */
    abstract fun showHoroscope(horoscope: Horoscope)

    private fun getContentScrollView() = pageView?.findViewById<ScrollView>(R.id.scrollView_horoscope)

    private fun getVisibleTarget() = pageView?.findViewById<View>(R.id.horoscope_slogan)

    fun updateContent() {
        // Busy always shows loading. When ready, a running load also shows loading. Loaded data
        // shows the content, and anything else starts a reload. A session that is neither busy nor
        // ready shows the error.
        when {
            session.connecting -> showLoading()
            session.initialized ->
                when {
                    session.analytics.loader.isLoading() -> showLoading()
                    session.analytics.data.isLoaded() -> {
                        val horoscope = session.analytics.data.horoscope
                        if (horoscope == null) {
                            Analytics.logException(IllegalStateException("horoscope loaded by data is still null"))
                            showError()
                        } else {
                            showContent()
                            showHoroscope(horoscope)
                        }
                    }
                    else -> reloadHoroscope()
                }
            else -> showError()
        }
    }

    open fun updateLayout() {
        pageView?.let { rootView ->
            val containerLoading = rootView.findViewById<ViewGroup>(R.id.horoscope_loading)
            val imageFailed = rootView.findViewById<ImageView>(R.id.horoscope_load_failed)
            val textLoadingStatus = rootView.findViewById<TextView>(R.id.horoscope_loading_status)
            val buttonReload = rootView.findViewById<View>(R.id.horoscope_reload_button)

            // Sizes are multiples of dpUnit. The loading container and the failed image share one
            // 240 by 173 box, so swapping them does not shift the panel. The reload button gets
            // only one dimension.
            AppUtils.setSize(imageFailed, dpUnit * 240, dpUnit * 173)
            AppUtils.setSize(containerLoading, dpUnit * 240, dpUnit * 173)
            AppUtils.setSize(buttonReload, dpUnit * 160)

            AppUtils.setMargins(containerLoading, top = dpUnit * 48)
            AppUtils.setMargins(imageFailed, top = dpUnit * 48)
            AppUtils.setMargins(textLoadingStatus, top = dpUnit * 12)
            AppUtils.setMargins(buttonReload, top = dpUnit * 32)
        }
    }

    open fun applyTextSize(textSize: FontSize) {
        pageView?.let { rootView ->
            rootView.findViewById<TextView>(R.id.horoscope_title)?.setTextSize(TypedValue.COMPLEX_UNIT_SP, when (textSize) {
                FontSize.NORMAL  -> 18f
                FontSize.LARGE   -> 24f
                FontSize.XLARGE  -> 27f
            })
            rootView.findViewById<TextView>(R.id.horoscope_content).setTextSize(TypedValue.COMPLEX_UNIT_SP, when (textSize) {
                FontSize.NORMAL  -> 16f
                FontSize.LARGE   -> 20f
                FontSize.XLARGE  -> 24f
            })
        }
    }

    private fun showLoading() {
        pageView?.let { rootView ->
            rootView.findViewById<View>(R.id.scrollView_horoscope).visibility = View.GONE
            // Loading and error use the same horoscope_status panel and differ only in which of
            // its children show. The reload button is made INVISIBLE rather than GONE, so it keeps
            // its space.
            rootView.findViewById<View>(R.id.horoscope_status).visibility = View.VISIBLE

            val textLoadingStatus = rootView.findViewById<TextView>(R.id.horoscope_loading_status)
            val containerLoading = rootView.findViewById<ViewGroup>(R.id.horoscope_loading)
            val imageFailed = rootView.findViewById<ImageView>(R.id.horoscope_load_failed)
            val buttonReload = rootView.findViewById<View>(R.id.horoscope_reload_button)

            textLoadingStatus.text = getString(R.string.alert_waiting)
            containerLoading.visibility = View.VISIBLE
            imageFailed.visibility = View.GONE
            buttonReload.visibility = View.INVISIBLE
        }
    }

    private fun showContent() {
        pageView?.let { rootView ->
            rootView.findViewById<View>(R.id.scrollView_horoscope).visibility = View.VISIBLE
            rootView.findViewById<View>(R.id.horoscope_status).visibility = View.GONE

            getContentScrollView()?.apply {
                // Every scroll asks runWhenVisible to check the slogan. The first time it is on
                // screen, this listener is swapped for NoOpScrollListener, so later scrolls do no
                // work.
                setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                    runWhenVisible { removeScrollListener() }
                }
                setupFieldButtons()
            }
        }
    }

    private fun removeScrollListener() {
        getContentScrollView()?.setOnScrollChangeListener(NoOpScrollListener)
    }

    private fun setupFieldButtons() {
        pageView?.let { rootView ->
            val period = this.period
            // YEAR and CHARACTERISTIC pages return here and get no card click listeners.
            if (period == HoroscopePeriod.YEAR || period == HoroscopePeriod.CHARACTERISTIC) {
                return
            }

            // All card listeners share this one bundle. Each click overwrites horoscope_field
            // before navigating, so the extra always matches the card tapped last.
            val params = Bundle().apply {
                putString("horoscope_period", period.name)
            }

            with(rootView) {
                findViewById<View>(R.id.horoscope_field_love).setOnClickListener {
                    params.putString("horoscope_field", HoroscopeCategory.LOVE.name)
                    navigateWithParams(PredictionActivity::class.java, params)
                }

                findViewById<View>(R.id.horoscope_field_health).setOnClickListener {
                    params.putString("horoscope_field", HoroscopeCategory.WELLNESS.name)
                    navigateWithParams(PredictionActivity::class.java, params)
                }

                findViewById<View>(R.id.horoscope_field_job).setOnClickListener {
                    params.putString("horoscope_field", HoroscopeCategory.CAREER.name)
                    navigateWithParams(PredictionActivity::class.java, params)
                }

                // Planets or Money
                val card3 = findViewById<View>(R.id.horoscope_field_planets)
                val card4 = findViewById<View>(R.id.horoscope_field_money)

                // Each period shows only one of the planets and money cards, chosen by
                // data.supports(period). The hidden card gets no listener.
                if (session.analytics.data.supports(period)) {
                    card3.visibility = View.VISIBLE
                    card4.visibility = View.GONE
                    card3.setOnClickListener {
                        params.putString("horoscope_field", HoroscopeCategory.PLANETS.name)
                        navigateWithParams(PredictionActivity::class.java, params)
                    }
                } else {
                    card3.visibility = View.GONE
                    card4.visibility = View.VISIBLE
                    card4.setOnClickListener {
                        params.putString("horoscope_field", HoroscopeCategory.MONEY.name)
                        navigateWithParams(PredictionActivity::class.java, params)
                    }
                }
            }
        }
    }

    private fun showError() {
        pageView?.let { rootView ->
            rootView.findViewById<View>(R.id.scrollView_horoscope).visibility = View.GONE
            rootView.findViewById<View>(R.id.horoscope_status).visibility = View.VISIBLE

            val textLoadingStatus = rootView.findViewById<TextView>(R.id.horoscope_loading_status)
            val containerLoading = rootView.findViewById<ViewGroup>(R.id.horoscope_loading)
            val imageFailed = rootView.findViewById<ImageView>(R.id.horoscope_load_failed)
            val buttonReload = rootView.findViewById<View>(R.id.horoscope_reload_button)

            textLoadingStatus.text = getString(R.string.alert_unable_load)
            containerLoading.visibility = View.GONE
            imageFailed.visibility = View.VISIBLE
            buttonReload.visibility = View.VISIBLE

            // Retry shows the loading panel at once and starts the load after a 300 delay through
            // AppUtils.postDelayed.
            buttonReload.setOnClickListener {
                showLoading()
                AppUtils.postDelayed(300) {
                    session.analytics.loader.load()
                }
            }
        }
    }

    private fun runWhenVisible(callback: () -> Unit) {
        pageView?.let { rootView ->
            val visibleTarget = getVisibleTarget() ?: return
            // A missing slogan or an action that has already fired ends the check before any
            // geometry is computed.
            if (hasTriggeredAction) return

            val rect = Rect()
            rootView.getHitRect(rect)
            // getLocalVisibleRect overwrites rect with the slogan's visible part and returns true
            // when any of it is on screen. The flag is set before the callback, so the action
            // cannot run twice.
            if (visibleTarget.getLocalVisibleRect(rect)) {
                hasTriggeredAction = true
                callback.invoke()
                // The event name ends in the period's enum name; for example YEAR gives
                // action_horoscope_done_YEAR.
                Analytics.logEvent("action_horoscope_done_" + period.name)
            }
        }
    }

    fun setTextOrDefault(id: Int, text: String?) {
        pageView?.let { rootView ->
            val textView = rootView.findViewById<TextView>(id)
            if (textView != null) {
                // Text is trimmed and null falls back to unavailableText. A blank string such as
                // two spaces ends up empty rather than showing the fallback.
                textView.text = text?.trim() ?: unavailableText
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: StatusHolder) {
        // Three status codes show the error panel and SUCC calls AppUtils.refreshSession. Every
        // other status is ignored.
        when (event.status) {
            ApiResponses.ErrorCode.NO_INTERNET,
            ApiResponses.ErrorCode.FAIL,
            ApiResponses.ErrorCode.DENIED -> showError()

            ApiResponses.ErrorCode.SUCC -> AppUtils.refreshSession()

            else -> { }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: HoroscopeLoadedEvent) {
        val horoscope = event.horoscope
        if (horoscope == null) {
            Analytics.logException(IllegalStateException("horoscope loaded event called by data is still null"))
            showError()
        } else {
            showContent()
            showHoroscope(horoscope)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: HoroscopeErrorEvent) {
        showError()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ToastCache) {
        reloadHoroscope()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ValueHolder) {
        // A value equal to the stored data source is ignored, so re-sending the current source
        // does not trigger a reload.
        if (event.value != UserPrefs.dataSource) {
            UserPrefs.dataSource = event.value
            reloadHoroscope()
        }
    }

    private fun reloadHoroscope() {
        // The scroll position is reset before the loading panel hides the content, so new content
        // starts at the top.
        getContentScrollView()?.scrollTo(0, 0)
        showLoading()
        // Loading state is shown first; a new load is started only if none is running.
        if (!session.analytics.loader.isLoading()) {
            session.analytics.loader.load()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: PageHolder) {
        // The identity check means only the page whose period matches the event reacts.
        if (event.page === period) {
            val scrollView = getContentScrollView()
            if (scrollView != null) {
                // Beyond 240 px of scroll, the view jumps to the top, is placed 240 px higher and
                // slides down 240 px over 240 ms. For example, scrollY 500 animates, while scrollY
                // 100 just jumps.
                if (scrollView.scrollY > 240) {
                    scrollView.scrollTo(0, 0)
                    scrollView.y = -240f
                    scrollView.animate().yBy(240f).setDuration(240).start()
                } else {
                    scrollView.scrollTo(0, 0)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: FontSizeEvent) {
        // Any other menu action leaves the text sizes unchanged.
        if (event.action === FontSizeEvent.MenuAction.CHANGE_SIZE) {
            applyTextSize(UserPrefs.fontSize)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
