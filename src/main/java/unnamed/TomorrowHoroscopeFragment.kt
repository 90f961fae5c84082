package unnamed

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.mivelor.zodiac.R
import com.mivelor.zodiac.ZodiacApp
import com.mivelor.zodiac.model.horoscope.Horoscope
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.SimpleDateFormat
import java.util.Locale

class TomorrowHoroscopeFragment : BaseHoroscopeFragment() {

    /**
     * Inflated page root, exposed through pageView; while it is null, every method that reads
     * pageView returns early.
     */
    private var rootView8: View? = null
    /**
     * Set only once an ad has actually been attached, so each inflated view receives at most one
     * ad.
     */
    private var adShown: Boolean = false

    override val period: HoroscopePeriod = HoroscopePeriod.TOMORROW
    override val pageView: View?
        get() = rootView8

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        rootView8 =
            inflater.inflate(R.layout.fragment_horoscope2, container, false)
        // A recreated view starts without an ad, so the flag must be cleared here or the new view
        // would never get one.
        adShown = false

        updateContent()
        return rootView8!!
    }

    override fun updateLayout() {
        super.updateLayout()

        val view = pageView ?: return

        val imageLoveMatch = view.findViewById<View>(R.id.image_love_match)
        val imageCareerMatch = view.findViewById<View>(R.id.image_career_match)
        val imageFriendshipMatch = view.findViewById<View>(R.id.image_friendship_match)

        // All three match images get the same fixed size, 73 by 67 multiples of dpUnit.
        AppUtils.setSize(imageLoveMatch, dpUnit * 73, dpUnit * 67)
        AppUtils.setSize(imageCareerMatch, dpUnit * 73, dpUnit * 67)
        AppUtils.setSize(imageFriendshipMatch, dpUnit * 73, dpUnit * 67)
    }

    override fun showHoroscope(horoscope: Horoscope) {
        val view = pageView ?: return

        val textGeneralTitle = view.findViewById<TextView>(R.id.daily_rating_label)
        textGeneralTitle.text = getString(R.string.tomorrow)

        // Each rating type maps to ids built from its lowercased name: for a type named LOVE with
        // rating 3, the view daily_rating_love gets height dpToPx(36f) and drawable
        // bg_rating_love_half; only a rating of 5 selects the _full drawable.
        for (type in RatingType.values()) {
            // Falls back to the application context when the fragment is no longer attached.
            val context = context ?: ZodiacApp.instance.applicationContext
            val rating = HoroscopeRepository.getRating(horoscope, type, period)

            val typeName = type.name.lowercase()
            val ratingView = view.findViewById<View>(AppUtils.getResourceId("daily_rating_$typeName", "id"))
            // only the height follows the rating, the width keeps its default
            AppUtils.setSize(ratingView, height = AppUtils.dpToPx(rating * 12f))
            ratingView.background = context.getDrawable(AppUtils.getResourceId(
                "bg_rating_${typeName}${if (rating == 5) "_full" else "_half"}",
                "drawable"))
        }

        val textLuckyNumber1 = view.findViewById<TextView>(R.id.text_lucky_number_1)
        val textLuckyNumber2 = view.findViewById<TextView>(R.id.text_lucky_number_2)

        val defaultLuckyNumbers = listOf("11", "8")
        try {
            val list = horoscope.tomorrow?.lucky_numbers?.split(',')
                ?: defaultLuckyNumbers
            // Any count other than two parts goes to the catch block and is logged; for example,
            // "7,14,21" splits into three parts and shows the defaults. A null tomorrow or null
            // lucky_numbers uses the defaults directly, without logging.
            if (list.size != 2) throw IllegalStateException("invalid lucky numbers")

            textLuckyNumber1.text = list[0]
            textLuckyNumber2.text = list[1]
        } catch (e: Exception) {
            Analytics.logException(e)
            textLuckyNumber1.text = defaultLuckyNumbers[0]
            textLuckyNumber2.text = defaultLuckyNumbers[1]
        }

        val imageLuckyColor = view.findViewById<View>(R.id.image_lucky_color)
        val textLuckyColor = view.findViewById<TextView>(R.id.text_lucky_color)
        // The background is reset before tinting so setColor acts on this drawable; if it is not a
        // GradientDrawable, the cast throws and the catch block handles it.
        imageLuckyColor.setBackgroundResource(R.drawable.circle4_outer)
        try {
            val hexCode = horoscope.tomorrow?.lucky_color_code ?: "#FFFFFF"
            // Text that parseColor cannot read throws, so the catch block shows colour bg5 and the
            // na string.
            val colorInt = Color.parseColor(hexCode)
            val drawable: Drawable = imageLuckyColor.background as GradientDrawable
            (drawable as GradientDrawable).setColor(colorInt)
            textLuckyColor.text = horoscope.tomorrow?.lucky_color_name
                ?: getString(R.string.na)
        } catch (e: Exception) {
            Analytics.logException(e)
            val drawable: Drawable = imageLuckyColor.background as GradientDrawable
            (drawable as GradientDrawable).setColor(
                ContextCompat.getColor(
                    ZodiacApp.instance.applicationContext, R.color.bg5
                )
            )
            textLuckyColor.text = getString(R.string.na)
        }

        var textLoveMatch = view.findViewById<TextView>(R.id.best_matches_love_text)
        // Each match is capitalized when present; a missing value falls back to a fixed sign name.
        val loveMatch = horoscope.tomorrow?.match_love?.let {
            AppUtils.capitalize(it)
        } ?: "Gemini"
        textLoveMatch.text = loveMatch

        var textCareerMatch = view.findViewById<TextView>(R.id.best_matches_career_text)
        val careerMatch = horoscope.tomorrow?.match_career?.let {
            AppUtils.capitalize(it)
        } ?: "Taurus"
        textCareerMatch.text = careerMatch

        var textFriendshipMatch = view.findViewById<TextView>(R.id.best_matches_friendship_text)
        val friendshipMatch = horoscope.tomorrow?.match_friendship?.let {
            AppUtils.capitalize(it)
        } ?: "Virgo"
        textFriendshipMatch.text = friendshipMatch

        setTextOrDefault(R.id.text_tomorrow, horoscope.tomorrow?.general)

        // date
        try {
            val textTomorrowDate = view.findViewById<TextView>(R.id.period_fragment_date)
            val sdf = SimpleDateFormat("MMM.dd, EEEE", Locale.getDefault())
            // A null tomorrow makes the !! throw; the exception is logged, and the date view keeps
            // whatever text it already had.
            textTomorrowDate.text = sdf.format(horoscope.tomorrow!!.date)
        } catch (e: Exception) {
            Analytics.logException(e)
        }

        val copyright = horoscope.tomorrow?.copyright ?: getString(R.string.horoscope_data_source)

        val textCopyright = view.findViewById<TextView>(R.id.period_fragment_copyright)
        textCopyright.text = getString(R.string.copyright_, copyright)
    }

    override fun onStart() {
        super.onStart()

        // ads
        getContentScrollView()
    }

    override fun applyTextSize(size: FontSize) {
        super.applyTextSize(size)

        val view = pageView ?: return
        // Sizes are set in dip, not sp, so these labels keep fixed sizes regardless of the system
        // font scale; ids missing from the layout are skipped.
        for (id in setOf(R.id.daily_rating_label, R.id.text_general, R.id.text_lucky_title)) {
            val textView = view.findViewById<TextView>(id) ?: continue
            val fontSizeScale = when(size) {
                FontSize.NORMAL -> 18f
                FontSize.LARGE -> 24f
                FontSize.XLARGE -> 27f
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeScale)
        }
    }

    /**
     * Checks run in order: already shown, remote flag, view, ad slot, then hasAd. The flag is set
     * only after all of them pass, so a later QueueEvent can retry when no ad was ready.
     */
    private fun getContentScrollView() {
        if (adShown) return
        if (!RemoteConfigManager.getBoolean(RemoteConfigManager.RemoteConfigKey.AD_HOROSCOPE_ENABLE)) return

        val view = pageView ?: return

        val context = view.context ?: ZodiacApp.instance.applicationContext
        val slot = AdUnits.instance.mainHolder.getAd(context) as NativeAdSlot? ?: return

        if (!slot.hasAd()) return
        adShown = true

        val adHolderTop = view.findViewById<View>(R.id.period_fragment_ad_holder)
        adHolderTop.visibility = View.VISIBLE

        val adFrame = view.findViewById<ViewGroup>(R.id.frameAd)
        // Clears earlier children so the frame holds only the new ad.
        adFrame.removeAllViews()

        slot.attachTo(adFrame, EmptyStateLayout(context))
    }

    /**
     * Runs on the main thread because it changes view visibility; it does not clear adShown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: SubscriptionActivatedEvent) {
        val view = pageView ?: return

        val adHolderView = view.findViewById<View>(R.id.period_fragment_ad_holder)
        hideView(adHolderView)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: QueueEvent) {
        getContentScrollView()
    }
}
