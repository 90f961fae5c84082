/*
 * Fills one horoscope page for a single category and period from the session's cached horoscope,
 * then adds up to two poll cards below it. Subclasses supply the root view and the category, and
 * the period comes from setPeriod or, after recreation, from the fragment arguments. onStart does
 * the binding: prediction text, date, icon, font size and polls, or it posts a CloseEvent when
 * data or period is missing. EventBus subscribers keep the page in step with font size changes,
 * poll lists and vote updates while the fragment exists, and the bindingStarted flag stops the
 * poll cards from being rebuilt.
 */
package unnamed

import android.os.Bundle
import android.text.format.DateUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.mivelor.zodiac.R
import com.mivelor.zodiac.ZodiacApp
import com.mivelor.zodiac.model.horoscope.Horoscope
import com.mivelor.zodiac.model.poll.Poll
import com.mivelor.zodiac.view.activity.poll.PollActivity
import java.text.SimpleDateFormat
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class PredictionFragment : BaseScreen() {

    /**
     * Root of the inflated page. Every binder returns without touching views while it is null, so
     * calls made before the view exists do nothing.
     */
    abstract val pageView: View?
    abstract val category: HoroscopeCategory

    /**
     * Fallback text shown when a horoscope section or field is null. It is read from the
     * application context at construction, so it is ready before the fragment is attached.
     */
    private val emptyText: String
    private var period: HoroscopePeriod? = null
    /**
     * Becomes true only after a non-empty poll list is bound. An empty list leaves it false, so a
     * later list can still fill the cards.
     */
    private var bindingStarted = false

    init {
        emptyText = ZodiacApp.instance.applicationContext.getString(R.string.content_not_available)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // A page restored after recreation gets its period back from the arguments setPeriod wrote.
        if (period == null) period = arguments?.getString("horoscope_period")?.let { HoroscopePeriod.valueOf(it) }
        // Registered in onCreate and unregistered in onDestroy, so a page swiped away and back
        // still gets font, poll and ChipCache events.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Writes the enum name into the arguments, reusing an existing bundle rather than replacing
     * it, so onCreate can restore the period after the fragment is recreated.
     */
    fun setPeriod(period: HoroscopePeriod) {
        this.period = period
        arguments = (arguments ?: Bundle()).apply { putString("horoscope_period", period.name) }
    }

    override fun onStart() {
        super.onStart()
        // Both the cached horoscope and a period are required. If either is missing, nothing is
        // bound and only a CloseEvent is posted.
        if (session.analytics.data.horoscope != null && period != null) {
            val horoscope = session.analytics.data.horoscope!!
            val currentPeriod = period!!
            bindPrediction(currentPeriod, horoscope)
            bindDate(currentPeriod, horoscope)
            applyCategoryIcon()
            applyTextSize(UserPrefs.fontSize)
            loadPolls()
        } else {
            requestRefresh()
        }
    }

    /**
     * The when covers all five categories, so a new category added without a drawable here fails
     * to compile.
     */
    private fun applyCategoryIcon() {
        val v = pageView
        if (v != null) {
            val iconView = v.findViewById<ImageView>(R.id.horo_logo)
            val resId = when (category) {
                HoroscopeCategory.LOVE -> R.drawable.ic_tab_love
                HoroscopeCategory.CAREER -> R.drawable.ic_tab_career
                HoroscopeCategory.WELLNESS -> R.drawable.ic_tab_health
                HoroscopeCategory.MONEY -> R.drawable.ic_tab_money
                HoroscopeCategory.PLANETS -> R.drawable.ic_tab_planets
            }
            iconView.setImageResource(resId)
        }
    }

    /**
     * True only for LOVE on WEEK or MONTH when the session data reports that period as its primary
     * source. For example, LOVE with TODAY or CAREER with WEEK returns false and gets the single
     * text card.
     */
    private fun showsLoveCards(): Boolean {
        val period = this.period
        if (category === HoroscopeCategory.LOVE &&
            (period === HoroscopePeriod.WEEK || period === HoroscopePeriod.MONTH)) {
            val accessor = session.analytics.data
            // The non-null assertion holds here because period was just matched against WEEK or
            // MONTH.
            if (accessor.isPrimarySource(period!!)) {
                return true
            }
        }
        return false
    }

    /**
     * Open so subclasses can replace it. Switches between the single-text card and the two love
     * cards (single and couple), then sets the source line in both cases.
     */
    open fun bindPrediction(period: HoroscopePeriod, horoscope: Horoscope) {
        val v = pageView
        if (v != null) {
            val cardGroup = v.findViewById<ViewGroup>(R.id.horo_card_group)
            val loveGroup = v.findViewById<ViewGroup>(R.id.horo_love_group)

            if (showsLoveCards()) {
                loveGroup.visibility = View.VISIBLE
                cardGroup.visibility = View.GONE
                v.findViewById<TextView>(R.id.prediction_love_single).text =
                    when (period) {
                        // Only MONTH reads the month section. WEEK, the only other period that
                        // reaches this branch, reads the week section.
                        HoroscopePeriod.MONTH -> horoscope.month?.love_single
                        else -> horoscope.week?.love_single
                    } ?: emptyText
                v.findViewById<TextView>(R.id.prediction_love_couple).text =
                    when (period) {
                        HoroscopePeriod.MONTH -> horoscope.month?.love_couple
                        else -> horoscope.week?.love_couple
                    } ?: emptyText
            } else {
                loveGroup.visibility = View.GONE
                cardGroup.visibility = View.VISIBLE

                val textView = v.findViewById<TextView>(R.id.prediction_content)
                // TOMORROW, WEEK and MONTH each pick their own section, and every other period,
                // TODAY included, falls to the today section. A null section or field shows
                // emptyText.
                textView.text = when (period) {
                    HoroscopePeriod.TOMORROW -> when (category) {
                        HoroscopeCategory.LOVE -> horoscope.tomorrow?.love
                        HoroscopeCategory.CAREER -> horoscope.tomorrow?.career
                        HoroscopeCategory.WELLNESS -> horoscope.tomorrow?.wellness
                        HoroscopeCategory.MONEY -> horoscope.tomorrow?.money
                        HoroscopeCategory.PLANETS -> horoscope.tomorrow?.planets
                    }
                    HoroscopePeriod.WEEK -> when (category) {
                        HoroscopeCategory.LOVE -> horoscope.week?.love
                        HoroscopeCategory.CAREER -> horoscope.week?.career
                        HoroscopeCategory.WELLNESS -> horoscope.week?.wellness
                        HoroscopeCategory.MONEY -> horoscope.week?.money
                        HoroscopeCategory.PLANETS -> horoscope.week?.planets
                    }
                    HoroscopePeriod.MONTH -> when (category) {
                        HoroscopeCategory.LOVE -> horoscope.month?.love
                        HoroscopeCategory.CAREER -> horoscope.month?.career
                        HoroscopeCategory.WELLNESS -> horoscope.month?.wellness
                        HoroscopeCategory.MONEY -> horoscope.month?.money
                        HoroscopeCategory.PLANETS -> horoscope.month?.planets
                    }
                    else -> when (category) {
                        HoroscopeCategory.LOVE -> horoscope.today?.love
                        HoroscopeCategory.CAREER -> horoscope.today?.career
                        HoroscopeCategory.WELLNESS -> horoscope.today?.wellness
                        HoroscopeCategory.MONEY -> horoscope.today?.money
                        HoroscopeCategory.PLANETS -> horoscope.today?.planets
                    }
                } ?: emptyText
            }

            val source = when (period) {
                HoroscopePeriod.TOMORROW -> horoscope.tomorrow?.copyright
                HoroscopePeriod.WEEK -> horoscope.week?.copyright
                HoroscopePeriod.MONTH -> horoscope.month?.copyright
                else -> horoscope.today?.copyright
            } ?: getString(R.string.horoscope_data_source)
            v.findViewById<TextView>(R.id.prediction_copyright).text =
                getString(R.string.horo_source, source)
        }
    }

    /**
     * Formats the date by period in the default locale: a day with its weekday for TOMORROW and
     * the fallback branch, a start ~ stop range for WEEK, and month with year for MONTH.
     */
    private fun bindDate(period: HoroscopePeriod, horoscope: Horoscope) {
        val v = pageView
        if (v != null) {
            // A null section fails its non-null assertion inside the try. The exception is then
            // logged and the date label is set to an empty string, so onStart carries on.
            v.findViewById<TextView>(R.id.prediction_date).text = try {
                when (period) {
                    HoroscopePeriod.TOMORROW ->
                        SimpleDateFormat("MMM.dd, EEEE", Locale.getDefault())
                            .format(horoscope.tomorrow!!.date)
                    HoroscopePeriod.WEEK -> {
                        val sdf = SimpleDateFormat("MMM.dd", Locale.getDefault())
                        "${sdf.format(horoscope.week!!.date_start)} ~ ${
                            sdf.format(horoscope.week!!.date_stop)
                        }"
                    }
                    HoroscopePeriod.MONTH ->
                        SimpleDateFormat("MMMM, yyyy", Locale.getDefault())
                            .format(horoscope.month!!.month)
                    else -> SimpleDateFormat("MMM.dd, EEEE", Locale.getDefault())
                        .format(horoscope.today!!.date)
                }
            } catch (ex: Exception) {
                Analytics.logException(ex)
                ""
            }
        }
    }

    /**
     * Only prediction_content is resized, so the love single and couple texts keep their layout
     * size. NORMAL maps to 16sp, LARGE to 20sp and XLARGE to 24sp.
     */
    private fun applyTextSize(fontSize: FontSize) {
        val v = pageView
        if (v != null) {
            v.findViewById<TextView>(R.id.prediction_content).setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                when (fontSize) {
                    FontSize.NORMAL -> 16f
                    FontSize.LARGE -> 20f
                    FontSize.XLARGE -> 24f
                })
        }
    }

    /**
     * Acts only on CHANGE_SIZE actions, and it rereads the size from UserPrefs rather than taking
     * it from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(fontEvent: FontSizeEvent) {
        if (fontEvent.action === FontSizeEvent.MenuAction.CHANGE_SIZE) {
            applyTextSize(UserPrefs.fontSize)
        }
    }

    /**
     * Posts a CloseEvent on the bus; what happens next depends on its subscribers.
     */
    private fun requestRefresh() {
        EventBus.getDefault().post(CloseEvent())
    }

    /**
     * When the query API is loaded, polls are gathered in pollKeys order and keys with no poll are
     * skipped, so the first two found become the banner and the suggestion. Otherwise a list load
     * is started unless one is already running, and nothing is bound now.
     */
    private fun loadPolls() {
        if (session.preferences.queryApi.isLoaded()) {
            val v = ArrayList<Poll>()
            for (pollUrl in session.preferences.queryApi.pollKeys) {
                val poll = session.preferences.queryApi.getPoll(pollUrl)
                if (poll != null) {
                    v.add(poll)
                }
            }
            bindPolls(v.toTypedArray())
        } else if (!session.preferences.listLoader.isLoading()) {
            session.preferences.listLoader.loadList()
        }
    }

    /**
     * Binds a poll list posted on the bus; bindPolls ignores it once bindingStarted is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(pollListHolder: PollListHolder) {
        bindPolls(pollListHolder.polls)
    }

    /**
     * Any ChipCache event hides the whole poll block, cards already bound included. bindingStarted
     * stays as it is, so cards that were bound are not rebuilt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(chipCache: ChipCache) {
        val root = pageView
        if (root != null) {
            hideView(root.findViewById(R.id.prediction_fragment_poll_layout))
        }
    }

    /**
     * Updates only the first card's button label for the posted poll, whose voted state
     * setPollButtonText checks in PollVoteStore.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(pollHolder: PollHolder) {
        setPollButtonText(pollHolder.poll)
    }

    /**
     * Hides the block first, so an empty list leaves nothing visible. The block is shown again
     * only when a first poll exists.
     */
    private fun bindPolls(polls: Array<Poll>) {
        if (bindingStarted) {
            return // polls are bound only once
        }
        val root = pageView
        if (root != null) {
            val pollBlock = root.findViewById<View>(R.id.prediction_fragment_poll_layout)
            hideView(pollBlock)
            if (polls.isEmpty()) {
                return
            }

            // Builds a full-width banner in a 3:2 ratio. If the screen is 1080px wide and
            // dpToPx(4f) returns 12, the width is 1080 - 24 = 1056 and the height is 1056 * 2 / 3
            // = 704.
            val bindBanner = { poll: Poll ->
                val bannerHeightMargin = AppUtils.dpToPx(4f)
                val bannerWidth = AppUtils.getScreenWidth() - bannerHeightMargin * 2
                val bannerHeight = bannerWidth * 2 / 3

                val foregroundContainer = root.findViewById<ViewGroup>(R.id.poll_1st_card_container)
                AppUtils.setSize(foregroundContainer, height = bannerHeight)

                val bannerContainer = root.findViewById<ViewGroup>(R.id.poll_1st_card_image)
                bannerContainer.removeAllViews()
                val bannerView = ImageCardView(bannerContainer.context,
                    bannerWidth, bannerHeight,
                    ImageCardView.CornerStyle.NONE, false, false) { openPoll(poll) }
                bannerContainer.addView(bannerView)
                bannerView.load(poll.banner)
                (root.findViewById<View>(R.id.poll_1st_card_title) as TextView).setText(poll.title)
                (root.findViewById<View>(R.id.poll_1st_card_duration) as TextView).setText(
                    if (poll.offline.time > System.currentTimeMillis()) {
                        // Before the offline time, the label shows the time left at minute
                        // resolution. After it, the label shows the finished text with AppUtils'
                        // relative time.
                        getString(R.string.poll_coming_soon,
                            DateUtils.getRelativeTimeSpanString(poll.offline.time,
                                System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
                                .toString())
                    } else {
                        getString(R.string.poll_finished,
                            AppUtils.getRelativeTime(poll.offline.time))
                    }
                )
                foregroundContainer.setOnClickListener { openPoll(poll) }
                setPollButtonText(poll)
            }

            // getOrNull returns null instead of throwing on a short array. polls is non-empty at
            // this point, so index 0 is present.
            val optionalPoll = polls.getOrNull(0)
            if (optionalPoll != null) {
                // Set before the cards are built, so any poll list bound later is ignored.
                bindingStarted = true
                showView(pollBlock)
                bindBanner(optionalPoll)

                // Second, smaller poll card
                val bindSuggestion = { poll: Poll ->
                    val foregroundContainer = root.findViewById<ViewGroup>(R.id.poll_2nd_card_container)
                    showView(foregroundContainer)
                    val bannerWidth = AppUtils.getScreenWidth() / 3 - AppUtils.dpToPx(15f)
                    val bannerHeight = bannerWidth * 2 / 3
                    val bannerContainer = root.findViewById<ViewGroup>(R.id.poll_2nd_card_image)
                    AppUtils.setSize(bannerContainer, bannerWidth, bannerHeight)
                    bannerContainer.removeAllViews()
                    val bannerView = ImageCardView(bannerContainer.context, bannerWidth, bannerHeight,
                        ImageCardView.CornerStyle.SMALL, false, false) { openPoll(poll) }
                    bannerContainer.addView(bannerView)
                    bannerView.load(poll.banner)
                    (root.findViewById<View>(R.id.poll_2nd_card_title) as TextView)
                        .setText(poll.title)
                    foregroundContainer.setOnClickListener { openPoll(poll) }
                }

                // The second card is hidden first and shown again by bindSuggestion only when a
                // second poll exists, so a one-poll list leaves it hidden. Its width is a third of
                // the screen minus dpToPx(15f): 1080 / 3 = 360, minus 45, gives 315, and the
                // height is 315 * 2 / 3 = 210.
                root.findViewById<View>(R.id.poll_2nd_card_container).let {
                    hideView(it)
                    val optionalRelatedPoll = polls.getOrNull(1)
                    if (optionalRelatedPoll != null) bindSuggestion.invoke(optionalRelatedPoll)
                }
            }
        }
    }

    /**
     * Shows the will-vote label only while the poll is before its offline time and its key is not
     * in PollVoteStore's voted map. A voted or expired poll gets the vote label.
     */
    private fun setPollButtonText(poll: Poll) {
        val root = pageView
        if (root != null) {
            (root.findViewById<View>(R.id.poll_1st_card_button_text) as TextView)
                .setText(if (poll.offline.time > System.currentTimeMillis() &&
                    !PollVoteStore.getPollVoted().containsKey(poll.key))
                    getString(R.string.action_poll_will_vote) else getString(R.string.action_poll_vote))
        }
    }

    /**
     * Logs two click events, then passes only the poll key to PollActivity under "poll_key".
     */
    private fun openPoll(poll: Poll) {
        Analytics.logEvent("action_poll_click")
        Analytics.logEvent("action_content_click")
        val bundle = Bundle()
        bundle.putString("poll_key", poll.key)
        navigateWithParams(PollActivity::class.java, bundle)
    }
}
