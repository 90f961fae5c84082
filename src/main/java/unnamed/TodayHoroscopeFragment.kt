package unnamed

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import com.mivelor.zodiac.R
import com.mivelor.zodiac.ZodiacApp
import com.mivelor.zodiac.model.article.Post
import com.mivelor.zodiac.model.horoscope.Horoscope
import com.mivelor.zodiac.view.activity.article.ArticleActivity
import com.mivelor.zodiac.view.activity.article.GalleryActivity
import com.mivelor.zodiac.view.activity.wish.WishFountainActivity
import java.text.SimpleDateFormat
import java.util.Locale
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TodayHoroscopeFragment : BaseHoroscopeFragment() {

    /**
     * Shared downloader. setupWishCard points it at the wishing module, and the stop-preload event
     * cancels its download.
     */
    private val wishState: ModuleImageCache.ModuleDownloader = ModuleImageCache.ModuleDownloader.INSTANCE
    private var rootView7: View? = null
    /**
     * Set once showPosts starts adding cards. Later post lists are ignored until onCreateView
     * clears it.
     */
    private var postsLoaded = false
    /**
     * Set only after an ad is attached, so later queue events and onStart calls do not attach a
     * second one.
     */
    private var adLoaded = false
    
    /**
     * Maps each post key to the card built for it. showPosts clears it before rebuilding, and
     * createPostView fills it. The like and comment events look cards up here.
     */
    private val postCards = mutableMapOf<String, ArticleHolder>()
    override val period = HoroscopePeriod.TODAY

    private var viewCache32: HashMap<Any, Any>? = null
    

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        rootView7 = inflater.inflate(R.layout.layout_horoscope_today, group, false)

        // The fragment can outlive its view, so a new view must start with both sections unfilled,
        // or they would stay empty.
        postsLoaded = false
        adLoaded = false

        updateContent()
        return rootView7!!
    }

    /**
     * Null until onCreateView runs. Every view-touching method goes through pageView?.let and does
     * nothing without a view.
     */
    override val pageView
        get() = rootView7

    override fun updateLayout() {
        super.updateLayout()

        // Icon sizes scale with dpUnit. For example, if dpUnit is 2 px, each icon becomes 146 by
        // 134 px.
        pageView?.let { root ->
            val dp54 = 73 * dpUnit
            val dp50 = 67 * dpUnit

            val iconLove = root.findViewById<View>(R.id.icon_match_love)
            val iconCareer = root.findViewById<View>(R.id.icon_match_career)
            val iconFriendship = root.findViewById<View>(R.id.icon_match_friendship)

            AppUtils.setSize(iconLove, dp54, dp50)
            AppUtils.setSize(iconCareer, dp54, dp50)
            AppUtils.setSize(iconFriendship, dp54, dp50)
        }
    }

    override fun showHoroscope(horoscope: Horoscope) {
        pageView?.let { root ->
            val ratingLabel = root.findViewById<TextView>(R.id.daily_rating_label)
            ratingLabel.text = getString(R.string.txt_general)

            // Each RatingType finds its bar and drawable by name, "daily_rating_" plus the
            // lowercase enum name, so a new type needs matching id and drawable resources. The bar
            // is 12 dp per score point, so a score of 3 gives 36 dp. Only a score of 5 uses the
            // "_full" background; every other score uses "_half".
            RatingType.values().forEach { type ->
                val context = this.context ?: ZodiacApp.instance.applicationContext
                val score = HoroscopeRepository.getRating(horoscope, type, period)
                val typeName = type.name.lowercase()

                val bar = root.findViewById<View>(AppUtils.getResourceId("daily_rating_$typeName", "id"))
                AppUtils.setSize(bar, height = AppUtils.dpToPx(12.0f * score))

                val suffix = if (score == 5) "_full" else "_half"
                val resName = "bg_rating_$typeName$suffix"

                bar.background = context.getDrawable(AppUtils.getResourceId(resName, "drawable"))
            }

            val lucky = root.findViewById<TextView>(R.id.txt_luckynumber)
            val lucky2 = root.findViewById<TextView>(R.id.txt_luckynumber2)
            // Used when the data is missing or does not split into exactly two parts. "7,21" shows
            // 7 and 21, while "7" or "1,2,3" throws, is logged and shows these defaults. split
            // does not trim, so "7, 21" shows " 21".
            val defaultLuckyNumbers = listOf("40", "4")
            try {
                val luckyNumbers = horoscope.today?.lucky_numbers?.split(',') ?: defaultLuckyNumbers
                if (luckyNumbers.size == 2) {
                    lucky.text = luckyNumbers[0]
                    lucky2.text = luckyNumbers[1]
                } else throw IllegalStateException("invalid lucky numbers")
            } catch (e: Exception) {
                Analytics.logException(e)
                lucky.text = defaultLuckyNumbers[0]
                lucky2.text = defaultLuckyNumbers[1]
            }

            val luckyColorView = root.findViewById<View>(R.id.txt_luckycolor)
            val luckyColor = root.findViewById<TextView>(R.id.txt_luckycolorname)

            // The background is reset to the shape drawable first, because both branches below
            // cast it to GradientDrawable. If Color.parseColor rejects the code, the catch uses
            // the accent color and the blue name, even when the data has a name.
            luckyColorView.setBackgroundResource(R.drawable.horoscope_lucky_color_bg)
            try {
                val luckyColorCode = horoscope.today?.lucky_color_code ?: "#FFFFFF"
                val color = Color.parseColor(luckyColorCode)
                (luckyColorView.background as GradientDrawable).setColor(color)

                val luckName = horoscope.today?.lucky_color_name ?: getString(R.string.lucky_color_name_blue)
                luckyColor.text = luckName
            } catch (e: Exception) {
                Analytics.logException(e)
                val color = ContextCompat.getColor(ZodiacApp.instance.applicationContext, R.color.colorAccent)
                (luckyColorView.background as GradientDrawable).setColor(color)
                luckyColor.text = getString(R.string.lucky_color_name_blue)
            }

            val generalText = horoscope.today?.general

            // Each match is capitalized when present and otherwise falls back to its own fixed
            // sign.
            val selectedLove = horoscope.today?.match_love?.let { AppUtils.capitalize(it) } ?: "Gemini"
            root.findViewById<TextView>(R.id.best_matches_love_text).text = selectedLove

            val selectedCareer = horoscope.today?.match_career?.let { AppUtils.capitalize(it) } ?: "Taurus"
            root.findViewById<TextView>(R.id.best_matches_career_text).text = selectedCareer

            val selectedFriendship = horoscope.today?.match_friendship?.let { AppUtils.capitalize(it) } ?: "Virgo"
            root.findViewById<TextView>(R.id.best_matches_friendship_text).text = selectedFriendship

            setTextOrDefault(R.id.txt_general2, generalText)

            try {
                val txtDate = root.findViewById<TextView>(R.id.period_fragment_date)
                val sdf = SimpleDateFormat("MMM.dd, EEEE", Locale.getDefault())
                // today!! throws when today is null. The catch logs the error and leaves the date
                // text as the layout set it.
                txtDate.text = sdf.format(horoscope.today!!.date)
            } catch (e: Exception) {
                Analytics.logException(e)
            }

            val copyrightText = horoscope.today?.copyright ?: getString(R.string.horoscope_data_source)
            val txtCopyright = root.findViewById<TextView>(R.id.period_fragment_copyright)
            txtCopyright.text = getString(R.string.horoscope_copyright, copyrightText)

            // Either shows posts already held by the session or starts a load. A loaded list
            // arrives later through the PostListHolder event.
            getContentScrollView()

            setupWishCard(root.findViewById<ViewGroup>(R.id.today_wish_card))
        }
    }

    /**
     * Once the card has been clicked, it stays hidden for good. If the wishing module is not
     * enabled, the card is hidden and a download starts. The second callback runs this method
     * again, so the card can appear once the module check passes.
     */
    private fun setupWishCard(b: ViewGroup) {
        if (ModuleStatus.INSTANCE.isWishClickedCard()) {
            hideView(b)
            return
        }

        if (!ModuleImageCache.isModuleEnabled(ModuleType.WISHING)) {
            hideView(b)

            wishState.setCurrentModule(ModuleType.WISHING)
            wishState.startDownload(
                { },
                { setupWishCard(b) },
                { }
            )

            return
        }

        showView(b)

        // A 16:9 card with integer division. On a 1080 px screen where 12 dp is 36 px, the card is
        // 1044 by 587 px.
        val cardWidth = AppUtils.getScreenWidth() - AppUtils.dpToPx(12f)
        val cardHeight = cardWidth * 9 / 16

        val cardLayout = b.findViewById<View>(R.id.today_wish_card_layout)
        AppUtils.setSize(cardLayout, cardWidth, cardHeight)

        val cardBanner = b.findViewById<View>(R.id.today_wish_card_banner)
        AppUtils.setSize(cardBanner, cardWidth, cardHeight)

        b.setOnClickListener {
            // The flag is recorded before navigating, so the card is hidden on the next setup.
            ModuleStatus.INSTANCE.setWishClickedCard(true)
            navigateTo(WishFountainActivity::class.java)
        }
    }

    override fun onStart() {
        super.onStart()

        // Retries attaching the ad each time the fragment starts, in case none was ready earlier.
        getVisibleTarget()
    }

    private fun getContentScrollView() {
        if (session.settings.isLoaded) {
            showPosts(session.settings.postKeys.mapNotNull { key -> 
                session.settings.getPost(key) 
            }.toTypedArray())
        } else {
            if (!session.settings.isLoading) {
                session.settings.loadList()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(horoscopeQueue: QueueEvent) {
        // A queue change may mean an ad is now ready, so the attach is tried again.
        getVisibleTarget()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(postList: PostListHolder) {
        showPosts(postList.posts)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(loadError: PositionHolder) {
        // On a list load error, the whole articles section is hidden.
        pageView?.let { hideView(it.findViewById<View>(R.id.period_fragment_articles_layout)) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(postLike: ApiKeyHolder) {
        // Only a card that is on screen is refreshed, and only when the session still holds the
        // post. The liked flag comes from the key being in UserPrefs.liked.
        postCards[postLike.key]?.let { card ->
            session.settings.getPost(postLike.key)?.let {
                card.setLike(it.like_count, postLike.key in UserPrefs.liked!!)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(pollDeleted: PollDeletedEvent) {
        // Reloads the comment count for that post's card, if it is shown.
        postCards[pollDeleted.key]?.loadCommentCount(pollDeleted.key)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(stopPreload: StopImagePreloadEvent) {
        logScreen("EventStopImagePreload")
        wishState.cancelDownload()
    }

    /**
     * An empty list hides the section but leaves postsLoaded false, so a later non-empty list can
     * still fill it. At most four cards are built. Each card has its own try block, so one bad
     * post skips only its own card.
     */
    private fun showPosts(posts: Array<Post>) {
        if (postsLoaded) return

        pageView?.let { root ->
            val cardScroll = root.findViewById<View>(R.id.period_fragment_articles_layout)

            if (posts.isEmpty()) {
                cardScroll.visibility = View.GONE
                return
            }
            cardScroll.visibility = View.VISIBLE

            postsLoaded = true

            val scrollContainer = root.findViewById<ViewGroup>(R.id.horoscope_cards_container)
            scrollContainer.removeAllViews()
            postCards.clear()

            for (i in 0 until minOf(4, posts.size)) {
                try {
                    val post = posts[i]
                    val postView = createPostView(post, scrollContainer)
                    scrollContainer.addView(postView)
                } catch (e: Exception) {
                    Analytics.logException(e)
                }
            }
        }
    }

    /**
     * The free tier gets a different card layout. The card width is the screen width minus the
     * large margin on both sides. The new card is registered in postCards under its key.
     */
    private fun createPostView(post: Post, parent: ViewGroup): View {
        val layoutMarginPx = resources.getDimension(R.dimen.horoscope_margin_large).toInt()
        val isFreeTier = RestrictionManager.getInstance().tier == RestrictionManager.AccessTier.FREE
        
        val resourceId = if (isFreeTier) {
            R.layout.comment_scroll_free_post
        } else {
            R.layout.comment_scroll_post
        }
        
        val postView = LayoutInflater.from(context).inflate(resourceId, parent, false)
        
        val itemWidth = AppUtils.getScreenWidth() - (layoutMarginPx * 2)
        val card = ArticleHolder(postView, itemWidth)
        
        card.setDisplaySize(ArticleHolder.DisplaySize.SMALL)
        card.setDividerVisible(false)
        card.setFavoriteMode(false)
        card.setTitle(post.title)
        card.setSubtitle(post.subtitle)
        card.setImage(post.banner)
        card.setAuthor(post.author)
        card.setAvatar(post.avatar)
        card.loadCommentCount(post.key)
        card.setLike(post.like_count, post.key in UserPrefs.liked!!)
        card.setGallery(post.gallery, PostSession.countParagraphs(post.paragraphs))
        // Records the view and logs four events. A gallery post opens GalleryActivity and any
        // other post opens ArticleActivity, passing "post_key". The host activity must be a
        // ZodiacBaseActivity for the cast to succeed.
        card.setClickCallback {
            session.settings.viewPost(post.key)
            Analytics.logEvent("action_post_click")
            Analytics.logEvent("action_content_click")
            Analytics.logEvent("action_post_click_from_horoscope")
            Analytics.logEvent("action_content_from_horoscope")

            val bundle = Bundle()
            bundle.putString("post_key", post.key)
            var cls: Class<*> = ArticleActivity::class.java
            if (post.gallery) {
                cls = GalleryActivity::class.java
            }
            (activity as ZodiacBaseActivity).navigateWithParams(cls, bundle)
        }
        
        postCards[post.key] = card
        return postView
    }

    /**
     * Stops when an ad is already attached or remote config disables horoscope ads. adLoaded is
     * set only when the holder returns an ad that has content; otherwise onStart or the next
     * QueueEvent tries again.
     */
    private fun getVisibleTarget() {
        if (adLoaded) {
            return
        }

        if (!RemoteConfigManager.getBoolean(RemoteConfigManager.RemoteConfigKey.AD_HOROSCOPE_ENABLE)) return

        pageView?.let { root ->
            val context = root.context ?: ZodiacApp.instance.applicationContext
            val ad = AdUnits.instance.mainHolder.getAd(context) as NativeAdSlot?
            if (ad != null && ad.hasAd()) {
                adLoaded = true

                val cardAd = root.findViewById<View>(R.id.period_fragment_ad_holder)
                cardAd.visibility = View.VISIBLE

                val container = root.findViewById<ViewGroup>(R.id.horoscope_ad_container)
                container.removeAllViews()

                ad.attachTo(container, EmptyStateLayout(context))
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(subscriptionActivated: SubscriptionActivatedEvent) {
        // After a subscription starts, the ad holder is hidden.
        pageView?.let { hideView(it.findViewById<View>(R.id.period_fragment_ad_holder)) }
    }

    override fun applyTextSize(size: FontSize) {
        super.applyTextSize(size)
        
        pageView?.let { view ->
            val textViewIds = listOf(
                    R.id.daily_rating_label,
                    R.id.today_lucky_title,
                    R.id.today_articles_title
            )

            // Three headings take a size from FontSize. TextViews missing from the layout are
            // skipped by the safe call.
            val sizeSp = when (size) {
                FontSize.NORMAL -> 18f
                FontSize.LARGE -> 24f
                FontSize.XLARGE -> 27f
            }

            textViewIds.forEach { id ->
                val textView = view.findViewById<TextView>(id)
                // COMPLEX_UNIT_DIP is used, so these sizes do not follow the system font scale.
                textView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeSp)
            }
        }
    }

    override fun clearCache() {
        viewCache32?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Empties viewCache32 after the view is destroyed.
        clearCache()
    }
}
