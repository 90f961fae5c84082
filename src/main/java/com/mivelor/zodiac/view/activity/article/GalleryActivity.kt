/*
 * Shows a loaded post as a swipeable gallery. Its pages are a banner page, one page for each
 * paragraph that has an image, and, when an ad is ready and the user has no subscription, an ad
 * page at the end. The PostActivity overrides switch the screen between loading, failed and loaded
 * states. onPostReady fills GalleryPagerAdapter, wires the ViewPager listener and installs a
 * CommentBar. Page changes update the header counter and the caption. EventBus events toggle the
 * header and footer, retry ad loading and log ad analytics, sharing the header-hidden, pending-ad
 * and ad-loaded flags with showAd and updatePage.
 */
package com.mivelor.zodiac.view.activity.article

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.mivelor.zodiac.model.Comment
import com.mivelor.zodiac.model.article.Post
import com.mivelor.zodiac.view.activity.comment.CommentListActivity
import com.mivelor.zodiac.view.custom.typeface.MediumTextView
import com.mivelor.zodiac.view.custom.typeface.RegularTextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.MaskShowEvent
import unnamed.CommentBarListener
import unnamed.ViewCache
import unnamed.AdFragment
import unnamed.TipsDismissStartEvent
import unnamed.AdModuleManager
import unnamed.AdUnits
import unnamed.AnimationSequence
import unnamed.Analytics
import unnamed.AppUtils
import unnamed.PostActivity
import unnamed.BaseScreen
import unnamed.BillingStore
import unnamed.CommentBar
import unnamed.FontProvider
import unnamed.HolderEvent
import unnamed.ImageTipsFragment
import unnamed.ModuleType
import unnamed.TipsDismissedEvent
import unnamed.PostSession
import unnamed.QueueEvent
import com.mivelor.zodiac.R
import androidx.fragment.app.FragmentPagerAdapter
import unnamed.NativeAdSlot

class GalleryActivity : PostActivity() {

    /**
     * True while the header is slid up, the caption faded out and the footer slid down; only
     * toggleHeader flips it.
     */
    private var isHeaderHidden = false
    /**
     * Makes sure the post-done analytics event and markDone run at most once per activity
     * instance.
     */
    private var actionDoneSent = false
    /**
     * Set once loadAd appends an ad page. While it is false, showAd logs and returns; once it is
     * true, the QueueEvent handler stops retrying.
     */
    private var adLoaded = false
    /**
     * Records that showAd hid the header, so updatePage can bring it back when the user returns to
     * the last content page.
     */
    private var pendingAd = false

    /**
     * Recreated on each onPostReady and null before then, so every use checks for null.
     */
    private var bottomActionBar: CommentBar? = null

    /**
     * Built with the activity's fragment manager; onPostReady and loadAd append pages in display
     * order.
     */
    private val pagerAdapter = GalleryPagerAdapter(supportFragmentManager)

    private val actionBarListener = object : CommentBarListener {
        override fun onExpandChanged(visible: Boolean) {
            // The caption is hidden while the bar reports it is expanded and shown again when it
            // collapses.
            if (visible) {
                (findViewCached(R.id.gallery_message_layout) as LinearLayout).hide()
            } else {
                (findViewCached(R.id.gallery_message_layout) as LinearLayout).show()
            }
        }

        override fun onCommentClick() {
            overrideSlideTransition()
        }

        override fun onComposeChanged(active: Boolean) {
            if (active) {
                // The start and end of composing are announced to other subscribers as
                // MaskShowEvent and ViewCache respectively.
                EventBus.getDefault().post(MaskShowEvent())
            } else {
                EventBus.getDefault().post(ViewCache())
            }
        }

        override fun onCommentSent(content: Any) {
            // Only a sent Comment opens the comment list; any other content is ignored.
            if (content !is Comment) {
                return
            }
            overrideSlideTransition()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the statusBarColor set next to take
        // effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.statusBarColor = AppUtils.getColor(R.color.colorPrimaryDark);
    }

    override fun showLoadingState() {
        // Loading state: the status panel with its spinner is shown, while the content, footer,
        // header button and reload icon are hidden.
        var views = arrayOf<View>(
            findViewCached(R.id.gallery_status)!!,
            findViewCached(R.id.gallery_loader)!!
        )
        showAll(*views)

        views = arrayOf<View>(
            findViewCached(R.id.gallery_loaded)!!, findViewCached(R.id.gallery_footer)!!,
            findViewCached(R.id.header_right_button)!!, findViewCached(R.id.gallery_reload)!!
        )
        hideAll(*views)

        (findViewCached(R.id.gallery_status_text) as RegularTextView).text =
            getString(R.string.gallery_post_loading)
    }

    override fun onPostKeyLoaded(key: String) {
        // Failed state: the status panel shows the reload icon and the failure text, and the
        // spinner and content are hidden.
        var views = arrayOf<View>(
            findViewCached(R.id.gallery_status)!!,
            findViewCached(R.id.gallery_reload)!!
        )
        showAll(*views)

        views = arrayOf<View>(
            findViewCached(R.id.gallery_loaded)!!, findViewCached(R.id.gallery_footer)!!,
            findViewCached(R.id.header_right_button)!!, findViewCached(R.id.gallery_loader)!!
        )
        hideAll(*views)

        (findViewCached(R.id.gallery_status_text) as RegularTextView).text =
            getString(R.string.gallery_post_failed)

        (findViewCached(R.id.gallery_reload) as ImageView).setOnClickListener {
            // Reloading goes back through the loading state before asking for the same key again;
            // each failure replaces the click listener instead of adding another.
            showLoadingState()
            loadPost(key)
        }
    }

    protected fun overrideSlideTransition() {
        // Does nothing until a post is loaded, because the comment list is opened with that post's
        // key.
        if (post != null) {
            val params = Bundle()
            params.putString("post_key", post!!.key)
            navigateWithParams(CommentListActivity::class.java, params)
        }
    }

    override fun onPostReady(post: Post) {
        super.onPostReady(post)

        val views1 = arrayOf<View>(
            findViewCached(R.id.gallery_loaded)!!, findViewCached(R.id.header_right_button)!!,
            findViewCached(R.id.gallery_footer)!!
        )
        showAll(*views1)

        val views2 = arrayOf<View>(
            findViewCached(R.id.gallery_status)!!
        )
        hideAll(*views2)

        // The header starts at "1" of pageCount, and the listener below treats position pageCount
        // as the ad page.
        val pageCount = PostSession.countPages(post.paragraphs)
        (findViewCached(R.id.header_title) as MediumTextView).text =
            getString(R.string.comment_list_paging, "1", pageCount.toString())

        var fragment: ImageTipsFragment

        var params = Bundle()
        // The first page is the banner at full screen width and 16:9 height; for example, a width
        // of 1080 gives 1080 * 9 / 16 = 607 after integer division.
        params.putString("image_url", post.banner)
        params.putInt("image_width", AppUtils.getScreenWidth())
        params.putInt(
            "image_height",
            AppUtils.getScreenWidth() * 9 / 16
        )
        fragment = ImageTipsFragment()
        fragment.arguments = params
        pagerAdapter.addFragment(fragment)

        // The first page's caption is set here; later captions come from the page listener.
        updateMessage(0, post)

        for (p in post.paragraphs) {
            // A paragraph whose image has no width or height throws on the !!, is logged and is
            // skipped, so the paragraphs after it still get pages.
            try {
                // Paragraphs without an image get no page.
                if (p.image != null) {
                    params = Bundle()
                    params.putString("image_url", p.image)
                    params.putInt("image_width", p.image_width!!)
                    params.putInt("image_height", p.image_height!!)
                    fragment = ImageTipsFragment()
                    fragment.arguments = params
                    pagerAdapter.addFragment(fragment)
                }
            } catch (e: Exception) {
                Analytics.logException(e)
            }

        }

        // The ad must be added after every image fragment so it is the last pager page. If it is
        // not ready now, the QueueEvent (ad loaded) handler retries later.
        loadAd()

        (findViewCached(R.id.gallery_pager) as ViewPager).clearOnPageChangeListeners()
        (findViewCached(R.id.gallery_pager) as ViewPager).setAdapter(pagerAdapter)
        (findViewCached(R.id.gallery_pager) as ViewPager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Every page change posts TipsDismissedEvent, whichever page is selected.
                EventBus.getDefault().post(TipsDismissedEvent())
                // the page after the last content page holds the ad
                if (position == pageCount) {
                    showAd()
                } else {
                    updatePage(position, post, pageCount)
                }
            }
        })

        // A fresh bar replaces any earlier one; the holder is emptied first so repeated loads
        // leave a single bar.
        bottomActionBar = CommentBar(this, post, true, actionBarListener)
        (findViewCached(R.id.gallery_bottom_actionbar_holder) as LinearLayout).removeAllViews()
        (findViewCached(R.id.gallery_bottom_actionbar_holder) as LinearLayout).addView(
            bottomActionBar
        )
    }

    /**
     * Null until the first onPostReady.
     */
    override fun getOverlayController(): CommentBar? = bottomActionBar

    protected fun showAd() {
        // Reaching the ad page without a loaded ad is logged as an exception and otherwise
        // ignored.
        if (!adLoaded) {
            Analytics.logException(IllegalStateException("gallery tries to show ad without ad loaded"))
            return
        }

        // An open composer is closed before the ad page is shown.
        val bar = bottomActionBar
        if (bar != null && bar.isEditing()) {
            bar.closeComposer()
        }
        // Hides the header only if it is visible, and sets pendingAd so updatePage can undo
        // exactly that toggle.
        if (!isHeaderHidden) {
            pendingAd = true
            toggleHeader()
        }
        // Enables the ARTICLE ad module through the shared AdModuleManager each time the ad page
        // is selected.
        AdModuleManager.instance.setModuleEnabled(ModuleType.ARTICLE, true)
    }

    /**
     * Page numbers are shown 1-based; for example, pageIndex 2 with postSize 5 shows "3" and "5".
     */
    protected fun updatePage(pageIndex: Int, post: Post, postSize: Int) {
        (findViewCached(R.id.header_title) as MediumTextView).text =
            getString(R.string.comment_list_paging, (pageIndex + 1).toString(), postSize.toString())

        updateMessage(pageIndex, post)

        // The last content page is both where a header hidden for the ad is restored and where the
        // post counts as finished.
        if (pageIndex == postSize - 1) {
            if (pendingAd) {
                pendingAd = false
                toggleHeader()
            }
            // The first time the last page is reached, logs action_post_done with the post key and
            // marks the post done in settings.
            if (!actionDoneSent) {
                actionDoneSent = true

                val params = Bundle()
                params.putString("key", post.key)
                Analytics.logEvent("action_post_done", params)

                appState.settings.markDone(post.key)
            }
        }
    }

    private fun loadAd() {
        // Users with a subscription get no ad page.
        if (BillingStore.subscription != null) {
            return
        }

        val holder = AdUnits.instance.articleGalleryHolder
        val ad = holder.getAd(mContext)
        // When no ready ad is available, no page is added and adLoaded stays false, so a later
        // QueueEvent (ad loaded) can still trigger loading.
        if (ad == null || !ad.hasAd()) {
            return
        }

        adLoaded = true
        val adFragment = AdFragment()
        // The ad fragment's callback finishes the activity. The adapter is notified because this
        // can run from the QueueEvent handler after the pager already holds the adapter.
        adFragment.bindAd(ad as NativeAdSlot) { finishActivity() }
        pagerAdapter.addFragment(adFragment)
        pagerAdapter.notifyDataSetChanged()
    }

    /**
     * Page 0 shows the title, with the subtitle on a second line when it isn't blank. Page n shows
     * the body of paragraphs[n - 1], and the caption is hidden when there is no such paragraph or
     * body.
     */
    protected fun updateMessage(pageIndex: Int, post: Post) {
        val newMessage: String?
        if (pageIndex == 0) {
            newMessage =
                if (post.subtitle.isNullOrBlank()) post.title else post.title + "\n" + post.subtitle
        } else {
            val p = post.paragraphs.getOrNull(pageIndex - 1)
            newMessage = p?.body

        }

        val message = findViewCached(R.id.gallery_message_text) as RegularTextView
        val oldMessage = message.text

        (findViewCached(R.id.gallery_message_layout) as LinearLayout).visibility =
            if (newMessage == null) View.GONE else View.VISIBLE

        // If building or starting the animation throws, the catch sets the text at once and logs
        // the exception, so the caption still updates.
        try {
            // The caption height animates from the old text's measured height to the new one over
            // 300 ms, and the text is swapped at 150 ms, halfway through.
            val anim = ValueAnimator.ofInt(
                measureTextHeight(oldMessage),
                measureTextHeight(newMessage)
            )
            anim.addUpdateListener { animator ->
                AppUtils.setSize(
                    findViewCached(R.id.gallery_message_text) as RegularTextView,
                    height = animator.animatedValue as Int
                )
            }
            anim.duration = 300
            anim.start()

            AppUtils.postDelayed(150) { (findViewCached(R.id.gallery_message_text) as RegularTextView).text = newMessage }
        } catch (e: Exception) {
            (findViewCached(R.id.gallery_message_text) as RegularTextView).text = newMessage
            Analytics.logException(e)
        }

    }

    /**
     * Measures text in a throwaway TextView using the regular typeface, 16 dip and the line cap
     * from R.integer.five. Its width is at most the screen width minus the padding on both sides,
     * and its height is unconstrained. Null text measures 0.
     */
    private fun measureTextHeight(text: CharSequence?): Int {
        if (text == null) {
            return 0
        }

        // create temp text view to measure the height
        val tv = TextView(mContext)
        tv.maxLines = resources.getInteger(R.integer.five)
        tv.typeface = FontProvider.INSTANCE.getTypeface(FontProvider.FontStyle.REGULAR)
        tv.setText(text, TextView.BufferType.SPANNABLE)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)

        val padding = resources.getDimension(R.dimen.comment_body_padding_left).toInt()
        tv.measure(
            View.MeasureSpec.makeMeasureSpec(
                AppUtils.getScreenWidth() - padding * 2,
                View.MeasureSpec.AT_MOST
            ),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        return tv.measuredHeight
    }

    /**
     * Hiding fades the caption out and slides the header up and the comment bar down, both by
     * comment_bar_height. Showing returns all three to alpha 1 and translation 0. The bar is left
     * in place while its composer is open.
     */
    private fun toggleHeader() {
        val message = findViewCached(R.id.gallery_message_layout) as LinearLayout?
        val header = findViewCached(R.id.gallery_header) as RelativeLayout?
        val height: Float = resources.getDimension(R.dimen.comment_bar_height)

        val seq = AnimationSequence()

        if (isHeaderHidden) {
            var anim = ObjectAnimator.ofFloat(
                message,
                "alpha", 1f
            )
            seq.add(anim)

            anim = ObjectAnimator.ofFloat(
                header,
                "translationY", 0f
            )
            seq.add(anim)

            // expand footer if it's not editing
            val actionbar = bottomActionBar
            if (actionbar != null && !actionbar.isEditing()) {
                anim = ObjectAnimator.ofFloat(
                    actionbar,
                    "translationY", 0f
                )
                seq.add(anim)
            }

        } else {
            var anim = ObjectAnimator.ofFloat(
                message,
                "alpha", 0f
            )
            seq.add(anim)

            anim = ObjectAnimator.ofFloat(
                header,
                "translationY", -height
            )
            seq.add(anim)

            // hide footer if it's not editing
            val actionbar = bottomActionBar
            if (actionbar != null && !actionbar.isEditing()) {
                anim = ObjectAnimator.ofFloat(
                    actionbar,
                    "translationY", height
                )
                seq.add(anim)
            }
        }

        seq.start()

        // The flag flips right after the animations start, so it already describes the state they
        // are heading to.
        isHeaderHidden = !isHeaderHidden
    }

    /**
     * A tips tap closes an open composer first and toggles the header only when no composer is
     * open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: TipsDismissStartEvent) {
        val bar = bottomActionBar
        if (bar != null && bar.isEditing()) {
            bar.closeComposer()
        } else {
            toggleHeader()
        }
    }

    /**
     * Retries loadAd only when all of these hold: the gallery ad holder is enabled, no ad page
     * exists yet, content pages are already in the adapter so the ad lands last, and the event is
     * for the gallery holder's ad unit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: QueueEvent) {
        if (!AdUnits.instance.articleGalleryHolder.isDisabled() && !adLoaded && pagerAdapter.count > 0 &&
            event.queue.id == AdUnits.instance.articleGalleryHolder.adUnit.id
        ) {
            loadAd()
        }
    }

    /**
     * Logs clicks and impressions for the gallery holder only, appending its name to the event
     * name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: HolderEvent) {
        if (event.holder == AdUnits.instance.articleGalleryHolder) {
            if (event.action == HolderEvent.EventType.CLICK) {
                Analytics.logEvent("action_ad_click_" + event.holder.name)
            } else if (event.action == HolderEvent.EventType.IMPRESSION) {
                Analytics.logEvent("action_ad_impression_" + event.holder.name)
            }
        }
    }

    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Builds the id-to-view cache lazily. A stored null counts as a miss, so a view that isn't
     * found is looked up again on every call.
     */
    override fun findViewCached(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var v = viewCache!![viewId]
        if (v == null) {
            v = findViewById(viewId)
            viewCache!![viewId] = v
        }
        return v
    }

    // behavior 1 resumes only the current fragment
    inner class GalleryPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, 1) {

        /**
         * List order is page order; getItem casts each BaseScreen to Fragment, so every entry must
         * be a Fragment subclass.
         */
        private val fragments = ArrayList<BaseScreen>()

        override fun getItem(position: Int): Fragment {
            return getFragment(position) as Fragment
        }

        /**
         * Adding doesn't notify the adapter; callers either set the adapter afterwards or call
         * notifyDataSetChanged.
         */
        fun addFragment(newFragment: BaseScreen) {
            fragments.add(newFragment)
        }

        override fun getCount(): Int {
            return fragments.size
        }

        fun getFragment(pageIndex: Int): BaseScreen {
            return fragments[pageIndex]
        }

    }
}
