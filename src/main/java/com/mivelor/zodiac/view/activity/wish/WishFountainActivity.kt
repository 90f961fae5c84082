/*
 * Runs the wishing-fountain screen, where the lanes of wish bullets are filled from
 * CoinWishesHolder events and the user buys or earns one coin, writes a wish and a name, posts it,
 * and watches the coin fly into the fountain. The screen field acts as a small state machine: each
 * show and hide method checks and sets it, and handleBack dispatches on it. Paid coins go through
 * PurchaseManager and its results in billingListener, while tiers other than billing earn the
 * copper coin through a rewarded ad, with adLoading and adRequested coordinating load and show.
 * The owned coin and the draft text are kept in ModuleStatus rather than in fields. Overlays blur
 * the fountain and pause the lanes through returnToFountainBlur, and returnToFountainCleanup
 * undoes both.
 */
package com.mivelor.zodiac.view.activity.wish

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Path
import android.graphics.PathMeasure
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.jaredrummler.android.device.DeviceName
import com.mivelor.zodiac.model.billing.BillingProduct
import com.mivelor.zodiac.model.billing.Wish
import com.mivelor.zodiac.view.activity.FullscreenAdActivity
import com.mivelor.zodiac.view.activity.module.DownloadActivity
import com.mivelor.zodiac.view.custom.ImeDetectiveEditText
import com.mivelor.zodiac.view.custom.typeface.BoldTextView
import com.mivelor.zodiac.view.custom.typeface.MediumTextView
import com.mivelor.zodiac.view.custom.typeface.RegularTextView
import de.hdodenhof.circleimageview.CircleImageView
import jp.wasabeef.blurry.Blurry
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AdManager
import unnamed.AdModuleManager
import unnamed.AdUnits
import unnamed.Analytics
import unnamed.AnimationSequence
import unnamed.AppUtils
import unnamed.BillingListener
import unnamed.BulletQueue
import unnamed.CoinWishesHolder
import unnamed.EntranceOverlay
import unnamed.ImageLoader
import unnamed.KeyboardVisibilityDetector
import unnamed.ModuleImageCache
import unnamed.ModuleStatus
import unnamed.ModuleType
import unnamed.PurchaseManager
import unnamed.PurchaseState
import com.mivelor.zodiac.R
import unnamed.DefaultTextWatcher
import unnamed.RestrictionManager
import unnamed.UnlockSource
import unnamed.UserPrefs
import unnamed.WishBulletView
import unnamed.CoinType
import unnamed.ZodiacBaseActivity
import unnamed.fadeIn
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Locale

class WishFountainActivity : ZodiacBaseActivity() {

    //
    // Page
    //
    private val feature: ModuleType = ModuleType.WISHING

    /**
     * Owns the loading and failure overlay, and remembers the PurchaseState and back-press
     * callback that handleBack reads while the PURCHASE screen is up.
     */
    protected val statusPanel = StatusPanel()

    /**
     * Assigned in onCreate only after the module check passes, so code reached after the early
     * finish must not touch it.
     */
    protected lateinit var mBillingManager: PurchaseManager
    /**
     * Latest purchase reported by queryWishPurchases or onPurchasePaid; consumeCoin hands it to
     * consumePurchase once a wish has been posted.
     */
    protected var pendingPurchase: Purchase? = null

    /**
     * Read once when the activity is constructed; showPurchase and loadRewardAd branch on it,
     * whereas purchaseSelectedCoin reads the tier again at tap time.
     */
    private val purchaseMode = RestrictionManager.getInstance().tier

    //
    // Wish
    //
    private lateinit var mWishQueueGold: BulletQueue
    private lateinit var mWishQueueSilver: BulletQueue
    private lateinit var mWishQueueCopper: BulletQueue
    /**
     * Holds all three lanes in gold, silver, copper order, so each pause and resume loop reaches
     * every lane in one pass.
     */
    private val wishQueueSet = LinkedHashSet<BulletQueue>()

    /**
     * Time of the last accepted purchase tap in epoch milliseconds; the initial zero lets the
     * first tap through.
     */
    private var lastPurchaseTime: Long = 0

    // Coins
    private val coinProducts: MutableMap<CoinType, BillingProduct> = LinkedHashMap()
    /**
     * Coin chosen on the purchase sheet. showPurchase resets it to null, onCoinPurchased needs it
     * non-null, and handleBack uses null to tell a cancel with no choice apart.
     */
    private var selectedCoin: CoinType? = null


    /**
     * Which layer is in front. Each show method returns early if its screen is already current,
     * which absorbs double taps, and WISH_SEND has no branch in handleBack, so back does nothing
     * while a wish is being posted.
     */
    enum class Screen {
        ENTRANCE,
        FOUNTAIN,
        PURCHASE,
        WISH_EDIT,
        WISH_NAME,
        WISH_SEND,
        WISH_INFO
    }

    /**
     * Starts at ENTRANCE, so a back press before enterFountain runs simply finishes the activity.
     */
    internal var screen = Screen.ENTRANCE


    /**
     * Drives one overlay with a spinner part and a failure part. showStatus picks the part from
     * the state, and showStatusView and hideStatusView toggle the whole overlay, each guarded by
     * statusShown and by the view's visibility so repeated calls do not repeat showAll or fadeIn.
     */
    inner class StatusPanel {
        /**
         * True from a showStatusView that acted until the next hideStatusView that acts.
         */
        private var statusShown = false
        var status: PurchaseState =
            PurchaseState.NOT_STARTED
        /**
         * Back-press action used by the else branch of handleBack, such as for PENDING and FAILED.
         * The setter is private, so only showStatus replaces it, and until the first showStatus it
         * is hideStatusView.
         */
        var callback: () -> Unit = { hideStatusView() }
            private set

        /**
         * The state and callback are stored before any view changes. The callback parameter
         * defaults to a no-op, so a call without one leaves the mask tap and that back-press
         * branch doing nothing. The message goes into the failure text view for every state,
         * spinner states included.
         */
        fun showStatus(status: PurchaseState, message: String, callback: () -> Unit = {}) {
            this.status = status
            this.callback = callback
            findViewById<BoldTextView>(
                R.id.wish_status_failure_message
            ).text = message
            // NOT_STARTED, STARTED and LOADING_REWARD_AD show the spinner, PENDING and FAILED show
            // the failure part, PAID calls hideStatusView, and any other state changes neither
            // part.
            when (status) {
                PurchaseState.NOT_STARTED -> {
                    showAll(
                        findViewById<LinearLayout>(
                            R.id.wish_status_spinner
                        )
                    )
                    hideAll(
                        findViewById<LinearLayout>(
                            R.id.wish_status_failure
                        )
                    )
                }
                PurchaseState.STARTED -> {
                    showAll(
                        findViewById<LinearLayout>(
                            R.id.wish_status_spinner
                        )
                    )
                    hideAll(
                        findViewById<LinearLayout>(
                            R.id.wish_status_failure
                        )
                    )
                }
                PurchaseState.LOADING_REWARD_AD -> {
                    showAll(
                        findViewById<LinearLayout>(
                            R.id.wish_status_spinner
                        )
                    )
                    hideAll(
                        findViewById<LinearLayout>(
                            R.id.wish_status_failure
                        )
                    )
                }
                PurchaseState.PENDING -> {
                    hideAll(
                        findViewById<LinearLayout>(
                            R.id.wish_status_spinner
                        )
                    )
                    showAll(
                        findViewById<LinearLayout>(
                            R.id.wish_status_failure
                        )
                    )
                }
                PurchaseState.FAILED -> {
                    hideAll(
                        findViewById<LinearLayout>(
                            R.id.wish_status_spinner
                        )
                    )
                    showAll(
                        findViewById<LinearLayout>(
                            R.id.wish_status_failure
                        )
                    )
                }
                PurchaseState.PAID -> {
                    hideStatusView()
                }
                else -> {
                }
            }
            // A tap on the mask runs the same callback a back press reaches through handleBack's
            // else branch.
            findViewById<View>(R.id.wish_status_mask).setOnClickListener { callback() }

            showStatusView()
        }

        /**
         * Acts only when the flag says hidden and the view is not already VISIBLE. If the two
         * disagree, for example the view is visible while the flag is false, nothing happens and
         * the flag stays false.
         */
        fun showStatusView() {
            if (!statusShown) {
                // animate
                if (findViewById<LinearLayout>(
                        R.id.wish_status_view
                    ).visibility != View.VISIBLE
                ) {
                    statusShown = true
                    this@WishFountainActivity.showAll(
                        findViewById<LinearLayout>(
                            R.id.wish_status_view
                        )
                    )
                    findViewById<View>(R.id.wish_status_mask).fadeIn()
                }
            }
        }

        /**
         * Mirror of showStatusView: acts only when the flag is set and the view is not GONE, then
         * passes the mask and the panel to hideAll and clears the flag.
         */
        fun hideStatusView() {
            if (statusShown) {
                if (findViewById<LinearLayout>(
                        R.id.wish_status_view
                    ).visibility != View.GONE
                ) {
                    statusShown = false
                    this@WishFountainActivity.hideAll(
                        findViewById<View>(R.id.wish_status_mask)
                    )
                    this@WishFountainActivity.hideAll(
                        findViewById<LinearLayout>(
                            R.id.wish_status_view
                        )
                    )
                }
            }
        }
    }


    /**
     * Sets up in a fixed order: module check, event registration, coin price lookup, billing, the
     * three lanes, then the wish loads. If the module is not enabled, it hands off to
     * DownloadActivity and returns before any lateinit field is assigned.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(
            R.layout.activity_wish_fountain
        )

        // download the module first
        if (!ModuleImageCache.isModuleEnabled(
                feature
            )
        ) {
            // The module is recorded on the downloader before DownloadActivity starts, then this
            // activity finishes.
            ModuleImageCache.ModuleDownloader.INSTANCE.setCurrentModule(
                feature
            )
            navigateTo(
                DownloadActivity::class.java
            )
            finish()
            return
        }

        // Registered only on this path, before the wish loads that start at the end of onCreate.
        EventBus.getDefault().register(
            this
        )

        Analytics.logEvent("action_wish_enter")
        Analytics.logEvent("action_feature_enter")

        // The argument counts the retries left after this attempt, so with 3 there can be four
        // attempts in all.
        loadWishCoins(3)

        // billingListener is a property initialized during construction, so it already exists when
        // this runs.
        mBillingManager =
            PurchaseManager(this, PurchaseManager.ProductType.WISH, billingListener
            )
        // A purchase reported here is kept so that it is consumed after the next posted wish.
        mBillingManager.queryWishPurchases { purchase ->
            pendingPurchase = purchase
        }

        // Each lane wraps its layout and its coin type; getWishQueue returns them by coin.
        mWishQueueGold = BulletQueue(
            findViewById<LinearLayout>(
                R.id.wish_queue_gold
            ), CoinType.GOLD
        )
        mWishQueueSilver = BulletQueue(
            findViewById<LinearLayout>(
                R.id.wish_queue_silver
            ), CoinType.SILVER
        )
        mWishQueueCopper = BulletQueue(
            findViewById<LinearLayout>(
                R.id.wish_queue_copper
            ), CoinType.COPPER
        )

        wishQueueSet.add(mWishQueueGold)
        wishQueueSet.add(mWishQueueSilver)
        wishQueueSet.add(mWishQueueCopper)

        // Runs last, so the lanes and wishQueueSet exist before any load callback or event can use
        // them.
        loadCoinProducts()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // onCreate may have finished the activity for the module download.
        if (isFinishing) return
        // Screen size in pixels as floats, shared by the background and anchor math in
        // enterFountain.
        val sw = AppUtils.getScreenWidth().toFloat()
        val sh = AppUtils.getScreenHeight().toFloat()
        val deviceName = DeviceName.getDeviceName()
        // Devices not on the device list get the overlay, which runs the entrance and only then
        // calls enterFountain, without the fountain background. Listed devices enter the fountain
        // at once with the background.
        if (!AppUtils.isInAnyList(
                deviceName
            )
        ) {
            val container = findViewById<FrameLayout>(
                R.id.wish_fountain_root_view
            )
            EntranceOverlay(
                container,
                sw,
                sh
            ) { this.enterFountain(sw, sh, showBackground = false) }
        } else {
            enterFountain(sw, sh, showBackground = true)
        }
    }

    /**
     * Also reached after the early finish in onCreate, where register was not called.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(
            this
        )

        super.onDestroy()
    }

    //
    // Ads
    //

    protected var adRequested = false
    /**
     * Most recent ad object. loadRewardAd replaces it on each load, and requestRewardAd returns
     * early while it is null, which stays so on the billing tier because no load is started there.
     */
    private var rewardAd: RewardedAd? = null
    /**
     * Blocks overlapping loads; loadRewardAd sets it, and adListener's shared runnable clears it
     * on both load outcomes.
     */
    protected var adLoading = false
    /**
     * Read when the ad closes to choose between granting the copper coin and going back to the
     * purchase view; only onUserEarnedReward sets it.
     */
    protected var rewardEarned = false


    /**
     * Starts a load only when none is running and the tier is not BILLING. The result arrives in
     * adListener, which shows the ad only if adRequested has been set by then.
     */
    private fun loadRewardAd() {
        if (!this.adLoading) {
            if (purchaseMode != RestrictionManager.AccessTier.BILLING) {
                adLoading = true
                val reward = RewardedAd(
                    this,
                    AdUnits.instance.getRewardUnitId()
                )
                reward.loadAd(
                    AdManager.getInstance().createAdRequest(),
                    adListener
                )
                rewardAd = reward
            }
        }
    }


    /**
     * Shows nothing unless an ad object exists, it is loaded, and the activity is neither
     * finishing nor destroyed. In those cases the call returns silently and adRequested keeps its
     * value.
     */
    protected fun showRewardAd() {
        val reward = rewardAd ?: return
        if (reward.isLoaded) {
            if (!isFinishing) {
                if (!isDestroyed) {
                    // Cleared before showing, so a later successful load in adListener does not
                    // show an ad a second time.
                    adRequested = false

                    reward.show(
                        this,
                        object : RewardedAdCallback() {
                            override fun onUserEarnedReward(reward: RewardItem) {
                                rewardEarned = true
                                Analytics.logEvent("ad_reward_earned")
                            }

                            // A close without an earned reward, such as the user skipping the ad,
                            // reopens the purchase view.
                            override fun onRewardedAdClosed() {
                                if (this@WishFountainActivity.rewardEarned) {
                                    onRewardAdEarnedCoin()
                                } else {
                                    showPurchaseView()
                                    Analytics.logEvent("ad_reward_abandon")
                                }
                            }

                            // On a show failure the user gets the purchase view back together with
                            // a long toast.
                            override fun onRewardedAdFailedToShow(errorCode: Int) {
                                showPurchaseView()
                                Analytics.logEvent("ad_reward_error")
                                Toast.makeText(
                                    this@WishFountainActivity,
                                    getString(R.string.error_ad_reward),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        })
                }
            }
        }
    }

    /**
     * Entry point for the copper button on tiers without billing. The purchase view's exit
     * animation runs first. A loaded ad is then shown at once; otherwise the loading status
     * appears and a load is requested, and adListener shows the ad when it arrives because
     * adRequested is now true.
     */
    protected fun requestRewardAd() {
        val reward = rewardAd ?: return
        hideStatusAnimation()
        adRequested = true
        if (reward.isLoaded) {
            showRewardAd()
        } else {
            statusPanel.showStatus(
                PurchaseState.LOADING_REWARD_AD,
                getString(R.string.label_loading)
            )
            // If a load is already running, this call does nothing, and the running load's
            // callback completes the request.
            loadRewardAd()
        }
    }


    //
    // Animations
    //

    private fun enterFountain(sw: Float, sh: Float, showBackground: Boolean) {
        // Called once, either directly from onPostCreate or from the entrance overlay's completion
        // block.
        screen = Screen.FOUNTAIN
        if (showBackground) {
            val background = findViewById<ImageView>(
                R.id.wish_fountain_entrance_background
            )
            ModuleImageCache.INSTANCE.loadBackground("wishv2_fountain_bg.webp", background)
            // The width keeps a 1440:1920 ratio at full screen height, and the image is centered
            // horizontally. With a 1080 by 1920 screen, the width is 1440 and translationX is
            // (1080 - 1440) / 2 = -180, so 180 px fall off each side.
            val width = 1440 * sh / 1920
            background.setTranslationX((sw - width) / 2)
            background.setTranslationY(0f)
            AppUtils.setSize(background, width.toInt(), sh.toInt())
        }

        findViewById<LinearLayout>(R.id.wish_header_back)
            .setOnClickListener { _ ->
                handleBack()
            }
        // The flag is only ever written as true here.
        if (!ModuleStatus.INSTANCE.isWishShowSkip()) {
            ModuleStatus.INSTANCE.setWishShowSkip(true)
        }

        refreshCoinDisplay()
        // Registers the keyboard listener and the text watcher; enterFountain runs once per
        // activity, so they are added once.
        setupWishEditListeners()

        //move anchor to center
        val r = resources.getDimension(R.dimen.wishv2_coin_icon_size)
        // Centers the anchor coin. With sw 1080 and a 120 px icon, translationX is (1080 - 120) /
        // 2 = 480.
        findViewById<ImageView>(R.id.wish_anchor_coin)
            .setTranslationX((sw - r) / 2)
        findViewById<ImageView>(R.id.wish_anchor_coin)
            .setTranslationY((sh - r) / 2)

        ModuleImageCache.loadImage(
            "wishv2_button_make_wish.webp",
            findViewById(R.id.wish_card_button)
        )

        // The main layout is set to alpha 0 before showAll and then animated to 1 over 360 ms.
        val showUi = AnimationSequence()
        findViewById<RelativeLayout>(
            R.id.wish_fountain_main_layout
        ).setAlpha(0f)
        showAll(
            findViewById<RelativeLayout>(
                R.id.wish_fountain_main_layout
            )
        )
        val anim = ObjectAnimator.ofFloat(
            findViewById<RelativeLayout>(
                R.id.wish_fountain_main_layout
            ), "alpha", 0f, 1f
        )
        showUi.add(anim)
        showUi.setDuration(360)
        // If every coin has already loaded, the reveal happens here. Otherwise the loadWishes
        // callbacks in loadCoinProducts reveal once the screen is FOUNTAIN.
        showUi.start {
            if (allCoinsAvailable()) {
                revealFountain()
            }
        }

        // Preloads the rewarded ad so requestRewardAd can show it at once when the load has
        // finished; on the billing tier the call does nothing.
        loadRewardAd()
    }

    /**
     * Once the fountain is on screen and every coin has wishes, the list icon fades in and the
     * bottom card is revealed, which fills the lanes and then opens the editor or the purchase
     * screen. Several of the callbacks above can find both ready, so this runs only once.
     */
    private var revealed = false

    /**
     * The list-icon action runs before the bottom-card action, each built fresh with this
     * activity.
     */
    private fun revealFountain() {
        if (revealed) return
        revealed = true
        ListIconAnimationAction(this).invoke()
        BottomCardRevealAction(this).invoke()
    }

    /**
     * True only if every CoinType has at least one wish in the network cache. Any empty list,
     * including before the loads finish, gives false.
     */
    internal fun allCoinsAvailable(): Boolean {
        for (coin in CoinType.values()) {
            if (appState.network
                    .queries.listByCoin(coin).isEmpty()
            ) {
                return false
            }
        }
        return true
    }


    /**
     * Opens the editor or the purchase sheet 300 ms after the call.
     */
    internal fun delayedEnterAnimation() {
        AppUtils.postDelayed(
            300
        ) { openWishEditOrPurchase() }
    }


    /**
     * Lanes are paused on every pause, whatever the screen.
     */
    override fun onPause() {
        super.onPause()

        for (queue in wishQueueSet) {
            queue.pause()
        }
    }

    /**
     * Lanes resume only on FOUNTAIN; on overlay screens they stay paused until
     * returnToFountainCleanup resumes them.
     */
    override fun onResume() {
        super.onResume()
        if (screen == Screen.FOUNTAIN) {
            for (queue in wishQueueSet) {
                queue.resume()
            }
        }
    }


    /**
     * The wish cache is cleared first, so queues are only filled by the fresh load results: the
     * reveal queues them once every coin has loaded.
     */
    private fun loadCoinProducts() {
        // clear cached wishes
        appState.network.clear()

        // load wishes from coins
        for (coin in CoinType.values()) {
            // Each per-coin completion rechecks the full set, so whichever load finishes last
            // triggers the reveal. If it finishes before enterFountain sets FOUNTAIN, the start
            // block in enterFountain makes the reveal instead.
            appState.network.actions.loadWishes(
                coin, { _ ->
                    if (screen == Screen.FOUNTAIN && allCoinsAvailable()) {
                        revealFountain()
                    }
                }
            )
        }

        // load your wish
        appState.network.actions.loadMine()
    }

    /**
     * The when has no else and lists three coins, so CoinType holds exactly these three constants.
     */
    internal fun getWishQueue(coin: CoinType): BulletQueue {
        return when (coin) {
            CoinType.GOLD -> {
                mWishQueueGold
            }
            CoinType.SILVER -> {
                mWishQueueSilver
            }
            CoinType.COPPER -> {
                mWishQueueCopper
            }
        }
    }


    /**
     * Fetches coin products, with retry counting the attempts left. With 3, up to four attempts
     * run 3 s apart. After the last failure an exception is logged and coinProducts keeps whatever
     * it held.
     */
    private fun loadWishCoins(retry: Int) {
        // The first argument is true only on the last attempt.
        PurchaseManager.checkWishAvailability(
            retry == 0,
            { success: Boolean, coins: Map<CoinType, BillingProduct> ->
                if (success) {
                    for (entry in coins.entries) {
                        // Entries are merged in, so a coin missing from a successful result keeps
                        // any product stored earlier.
                        coinProducts[entry.key] = entry.value
                    }
                } else {
                    if (retry > 0) {
                        AppUtils.postDelayed(
                            3000
                        ) {
                            loadWishCoins(retry - 1)
                        }
                    } else {
                        Analytics.logException(
                            RuntimeException("failed to load wish coins")
                        )
                    }
                }
            })
    }

    /**
     * Picks the front or back asset for the coin and loads it through ModuleImageCache;
     * animateCoinFlight calls this on every frame to swap faces.
     */
    private fun setCoinImage(
        coin: CoinType, view: ImageView, front: Boolean = true
    ) {
        val url = when (coin) {
            CoinType.GOLD -> {
                if (front)
                    "wishv2_coin_gold.png"
                else
                    "wishv2_coin_gold_back.png"
            }
            CoinType.SILVER -> {
                if (front)
                    "wishv2_coin_silver.png"
                else
                    "wishv2_coin_silver_back.png"
            }
            CoinType.COPPER -> {
                if (front)
                    "wishv2_coin_copper.png"
                else
                    "wishv2_coin_copper_back.png"
            }
        }

        ModuleImageCache.loadImage(
            url, view
        )
    }

    /**
     * The count is only ever 0 or 1. A stored coin shows its own image and 1; with none, the gold
     * image and 0 are shown.
     */
    private fun refreshCoinDisplay() {
        val coin = ModuleStatus.INSTANCE.getWishCoin()
        if (coin == null) {
            setCoinImage(CoinType.GOLD,
                findViewById<ImageView>(
                    R.id.wish_coin_icon
                )
            )
            setCoinImage(CoinType.GOLD,
                findViewById<ImageView>(
                    R.id.wish_anchor_coin
                )
            )
            findViewById<BoldTextView>(
                R.id.wish_coin_count
            ).text = "0"
        } else {
            setCoinImage(coin,
                findViewById<ImageView>(
                    R.id.wish_coin_icon
                )
            )
            setCoinImage(coin,
                findViewById<ImageView>(
                    R.id.wish_anchor_coin
                )
            )
            findViewById<BoldTextView>(
                R.id.wish_coin_count
            ).text = "1"
        }
    }

    /**
     * A bullet tap opens the detail card only on the FOUNTAIN screen, pausing every lane first;
     * taps on other screens are ignored.
     */
    internal fun createBullet(coin:
                             CoinType, wish: Wish): WishBulletView {
        return WishBulletView(
            this,
            coin,
            { bullet, clickedCoin, clickedWish ->
                if (screen == Screen.FOUNTAIN) {
                    for (queue in wishQueueSet) {
                        queue.pause()
                    }

                    showWishInfo(
                        bullet, clickedCoin, clickedWish
                    )
                }
            }, wish
        )
    }

    /**
     * A coin already owned skips the purchase sheet and goes straight to the editor.
     */
    internal fun openWishEditOrPurchase() {
        if (ModuleStatus.INSTANCE.getWishCoin() != null) {
            showWishEditor()
        } else {
            showPurchase()
        }
    }

    /**
     * Builds the purchase sheet: blurs the fountain, sets coin icons and prices from coinProducts,
     * then hands off to showPurchaseView.
     */
    private fun showPurchase() {
        screen = Screen.PURCHASE
        selectedCoin = null
        returnToFountainBlur()

        // The background tap is detached and reattached 320 ms later, so a tap inside that window
        // does not close the sheet.
        findViewById<View>(R.id.wish_purchase_empty).setOnClickListener(null)
        AppUtils.postDelayed(
            320
        ) {
            findViewById<View>(R.id.wish_purchase_empty).setOnClickListener { _ ->
                returnToFountain()
            }
        }

        setCoinImage(CoinType.GOLD,
            findViewById<ImageView>(
                R.id.wish_purchase_gold_icon
            )
        )
        setCoinImage(CoinType.SILVER,
            findViewById<ImageView>(
                R.id.wish_purchase_silver_icon
            )
        )
        setCoinImage(CoinType.COPPER,
            findViewById<ImageView>(
                R.id.wish_purchase_copper_icon
            )
        )

        // The !! lookups throw when coinProducts lacks a coin, for example before loadWishCoins
        // has succeeded, and the catch turns that into a failure title with no buttons.
        try {
            findViewById<BoldTextView>(
                R.id.wish_purchase_gold_price
            ).text = getString(
                R.string.label_coin_price,
                coinProducts[CoinType.GOLD]!!.price.toString()
            )
            findViewById<BoldTextView>(
                R.id.wish_purchase_silver_price
            ).text = getString(
                R.string.label_coin_price,
                coinProducts[CoinType.SILVER]!!.price.toString()
            )
            // Only the billing tier needs a copper price. Other tiers label copper as free, swap
            // in the video icon and show the reward hint, so a missing copper product does not
            // reach the catch there.
            if (purchaseMode == RestrictionManager.AccessTier.BILLING) {
                findViewById<BoldTextView>(
                    R.id.wish_purchase_copper_price
                ).text = getString(
                    R.string.label_coin_price,
                    coinProducts[CoinType.COPPER]!!.price.toString()
                )
                findViewById<ImageView>(
                    R.id.wish_purchase_copper_buy_icon
                ).setImageResource(R.drawable.ic_wish_buy)
                hideAll(
                    findViewById<RegularTextView>(
                        R.id.wish_reward_hint
                    )
                )
            } else {
                findViewById<BoldTextView>(
                    R.id.wish_purchase_copper_price
                ).text = getString(R.string.label_free_coin)
                findViewById<ImageView>(
                    R.id.wish_purchase_copper_buy_icon
                ).setImageResource(R.drawable.ic_wish_video)
                showAll(
                    findViewById<RegularTextView>(
                        R.id.wish_reward_hint
                    )
                )
            }
        } catch (e: Exception) {
            // All three buttons go through hideAll, even when only one price was missing.
            hideAll(
                findViewById<LinearLayout>(
                    R.id.wish_purchase_gold_button
                )
            )
            hideAll(
                findViewById<LinearLayout>(
                    R.id.wish_purchase_silver_button
                )
            )
            hideAll(
                findViewById<LinearLayout>(
                    R.id.wish_purchase_copper_button
                )
            )
            findViewById<RegularTextView>(
                R.id.wish_purchase_title
            ).text = getString(R.string.wish_failed_to_load_coin)
        }

        showPurchaseView()
    }

    /**
     * Resets the panel to NOT_STARTED, so handleBack on PURCHASE treats the next back press as
     * leaving the sheet, then replays the enter animation.
     */
    protected fun showPurchaseView() {
        statusPanel.hideStatusView()
        statusPanel.status = PurchaseState.NOT_STARTED
        showAll(
            findViewById<LinearLayout>(
                R.id.wish_purchase_view
            )
        )
        findViewById<LinearLayout>(
            R.id.wish_purchase_view
        ).startAnimation(
            AnimationUtils.loadAnimation(this, R.anim.purchase_view_enter)
        )
        // Listeners are cleared and set again after 320 ms, so a tap during the enter animation
        // cannot start a purchase. Each button stores its coin in selectedCoin before calling
        // purchaseSelectedCoin.
        findViewById<LinearLayout>(R.id.wish_purchase_gold_button).setOnClickListener(null)
        findViewById<LinearLayout>(R.id.wish_purchase_silver_button).setOnClickListener(null)
        findViewById<LinearLayout>(R.id.wish_purchase_copper_button).setOnClickListener(null)

        AppUtils.postDelayed(
            320
        ) {
            findViewById<LinearLayout>(
                R.id.wish_purchase_gold_button
            ).setOnClickListener { _ ->
                selectedCoin = CoinType.GOLD
                purchaseSelectedCoin()
            }
            findViewById<LinearLayout>(
                R.id.wish_purchase_silver_button
            ).setOnClickListener { _ ->
                selectedCoin = CoinType.SILVER
                purchaseSelectedCoin()
            }
            findViewById<LinearLayout>(
                R.id.wish_purchase_copper_button
            ).setOnClickListener { _ ->
                selectedCoin = CoinType.COPPER
                purchaseSelectedCoin()
            }
        }
    }

    /**
     * Routes a purchase tap. The billing tier goes through the billing flow, copper on other tiers
     * goes to a rewarded ad, and gold or silver on other tiers only gets a toast.
     */
    protected fun purchaseSelectedCoin() {
        val currentTimeMillis = System.currentTimeMillis()
        // ignore repeated taps within 2 seconds
        if (currentTimeMillis - lastPurchaseTime < 2000) {
            return
        }
        // The time is stored before the sku check, so a tap that fails for a missing product still
        // blocks the next 2 seconds. Example: a tap accepted at t blocks one at t + 1500, while
        // one at t + 2100 runs.
        lastPurchaseTime = currentTimeMillis

        // Null when no coin is selected or when its product has not loaded.
        val sku = selectedCoin?.let { coinProducts[it] }?.sku
        if (sku == null) {
            showToast(
                getString(R.string.wish_failed_to_load_coin)
            )
            return
        }

        // Reads the tier live rather than using purchaseMode.
        if (RestrictionManager.getInstance().tier == RestrictionManager.AccessTier.BILLING) {
            hideStatusAnimation()
            statusPanel.showStatus(
                PurchaseState.STARTED,
                getString(R.string.label_loading)
            )
            // Success hides the spinner and opens the billing flow; failure shows FAILED with
            // showPurchaseView as the mask and back action. Later results arrive through
            // billingListener.
            mBillingManager.querySkuDetails(sku) { success, details ->
                if (success && details != null) {
                    statusPanel.hideStatusView()
                    mBillingManager.launchBillingFlow(details)
                } else {
                    statusPanel.showStatus(
                        PurchaseState.FAILED,
                        getString(R.string.status_network_failure)
                    ) { showPurchaseView() }
                }
            }
        } else if (selectedCoin == CoinType.COPPER) {
            // Copper on tiers without billing is earned through the rewarded ad.
            requestRewardAd()
        } else {
            Toast.makeText(
                this,
                getString(R.string.toast_purchase_unavailable),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Grants the coin held in selectedCoin after a paid purchase. If no coin is selected, only the
     * status is reset and the screen does not change.
     */
    protected fun onCoinPurchased() {
        statusPanel.hideStatusView()
        statusPanel.status = PurchaseState.NOT_STARTED
        val coin = selectedCoin
        if (coin != null) {
            screen = Screen.FOUNTAIN
            ModuleStatus.INSTANCE.setWishCoin(coin)
            refreshCoinDisplay()
            returnToFountainCleanup()
            // Waits 300 ms after the blur is cleared before opening the editor, which blurs again.
            AppUtils.postDelayed(
                300
            ) { showWishEditor() }

            // The event name carries the coin's enum name, for example action_wish_purchase_GOLD.
            Analytics.logEvent("action_wish_purchase_" + coin.name)
        }
    }


    /**
     * Rewarded-ad counterpart of onCoinPurchased; the coin is always COPPER, whatever selectedCoin
     * holds.
     */
    protected fun onRewardAdEarnedCoin() {
        statusPanel.hideStatusView()
        statusPanel.status = PurchaseState.NOT_STARTED
        screen = Screen.FOUNTAIN
        ModuleStatus.INSTANCE.setWishCoin(CoinType.COPPER)
        refreshCoinDisplay()
        returnToFountainCleanup()
        AppUtils.postDelayed(
            300
        ) { showWishEditor() }

        Analytics.logEvent("action_wish_earned")
    }

    /**
     * Closes the sheet and the status overlay and unblurs. It is used by the empty-area tap, by
     * back on NOT_STARTED and by the PENDING callback.
     */
    protected fun returnToFountain() {
        screen = Screen.FOUNTAIN
        statusPanel.hideStatusView()
        hideStatusAnimation()
        returnToFountainCleanup()
    }

    /**
     * Starts the purchase view's exit animation and calls hideAll on the view in the same pass;
     * the callback runs when the animation ends, and all the callers shown pass none.
     */
    private fun hideStatusAnimation(callback: () -> Unit = {}) {
        val animation = AnimationUtils.loadAnimation(this, R.anim.purchase_view_exit)
        animation.setAnimationListener(AnimationEndListener(callback))
        findViewById<LinearLayout>(
            R.id.wish_purchase_view
        ).startAnimation(animation)
        hideAll(
            findViewById<LinearLayout>(
                R.id.wish_purchase_view
            )
        )
    }


    /**
     * Adapter that forwards only the end event.
     */
    private inner class AnimationEndListener(private val callback: () -> Unit) :
        Animation.AnimationListener {
        override fun onAnimationEnd(animation: Animation) {
            callback.invoke()
        }

        override fun onAnimationRepeat(animation: Animation) {}

        override fun onAnimationStart(animation: Animation) {}
    }

    // moves the edit card to the top while the keyboard is shown
    private val keyboardListener = object : KeyboardVisibilityDetector() {
        // Swaps the card between centered and top-aligned. The opposite rule is removed first, and
        // layoutParams is reassigned before the margin is set.
        override fun onKeyboardVisibilityChanged(visible: Boolean) {
            val card = findViewById<LinearLayout>(
                R.id.wish_edit_card
            )
            val params = card.layoutParams as RelativeLayout.LayoutParams
            if (visible) {
                params.removeRule(RelativeLayout.CENTER_IN_PARENT)
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                card.layoutParams = params
                val top = resources.getDimension(R.dimen.wish_edit_card_margin_top).toInt()
                AppUtils.setMargins(card, top = top)
            } else {
                params.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                params.addRule(RelativeLayout.CENTER_IN_PARENT)
                card.layoutParams = params
                AppUtils.setMargins(card, top = 0)
            }
        }
    }

    /**
     * Billing results for the purchase started in purchaseSelectedCoin. Each one ends on a status
     * overlay, on the purchase view or on the granted coin.
     */
    private val billingListener = object : BillingListener {
        // Only the purchase screen has a sheet to return to, so on other screens the failure
        // becomes a toast.
        override fun onConnectionFailed() {
            val message = getString(R.string.status_network_failure)
            if (screen == Screen.PURCHASE) {
                statusPanel.showStatus(PurchaseState.FAILED, message) { showPurchaseView() }
            } else {
                showToast(message)
            }
        }

        override fun onPurchaseCanceled() {
            showPurchaseView()
        }

        // The purchase is kept so that consumeCoin consumes it once the wish is posted.
        override fun onPurchasePaid(purchase: Purchase) {
            pendingPurchase = purchase
            onCoinPurchased()
        }

        // A pending payment grants no coin; the mask tap or back returns to the fountain.
        override fun onPurchasePending() {
            statusPanel.showStatus(
                PurchaseState.PENDING,
                getString(R.string.status_payment_pending)
            ) { returnToFountain() }
        }

        override fun onPurchaseFailed() {
            statusPanel.showStatus(
                PurchaseState.FAILED,
                getString(R.string.status_payment_failure)
            ) { showPurchaseView() }
        }

        override fun onAcknowledged() {
            // As in PurchaseActivity, the acknowledge is logged per module for billing modules.
            if (UnlockSource.WISH != UnlockSource.NON_BILLING_MODULE) {
                Analytics.logEvent("billing_ack_succ__" + UnlockSource.WISH)
            }
        }
    }

    /**
     * Saves every edit to the wish cache and updates the counter, so showWishEditor can restore
     * the draft after the editor closes. A null CharSequence counts as empty.
     */
    private val textWatcher: DefaultTextWatcher =
            object : DefaultTextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val text = s ?: ""
            updateTextCounter(text.length)
            ModuleStatus.INSTANCE.setWishCache(text.toString())
        }
    }

    /**
     * Both outcomes first run the same reset: the overlay is hidden only if the user is waiting,
     * adLoading is cleared, and the status goes back to NOT_STARTED. A waiting user then gets the
     * ad, or on failure a toast and the purchase view.
     */
    private val adListener: RewardedAdLoadCallback = object :
        RewardedAdLoadCallback() {
        override fun onRewardedAdLoaded() {
            val afterAd = getRunnable()

            afterAd.run()
            if (adRequested) {
                showRewardAd()
            }
            Analytics.logEvent("ad_reward_load_succ")
        }

        override fun onRewardedAdFailedToLoad(errorCode: Int) {
            val afterAd = getRunnable()

            afterAd.run()
            if (adRequested) {
                Toast.makeText(
                    this@WishFountainActivity,
                    getString(R.string.error_ad_reward),
                    Toast.LENGTH_LONG
                ).show()
                showPurchaseView()
            }
            Analytics.logEvent("ad_reward_load_fail")
        }

        // Built fresh on each call and run at once, so it finishes before the adRequested check
        // that follows it.
        private fun getRunnable(): Runnable {
            return Runnable {
                if (adRequested) {
                    statusPanel.hideStatusView()
                }
                adLoading = false
                statusPanel.status = PurchaseState.NOT_STARTED
            }
        }
    }


    /**
     * Called once from enterFountain. The keyboard detector watches the root view, and the header
     * tap goes through handleBack like the system back key.
     */
    private fun setupWishEditListeners() {
        keyboardListener.observeKeyboard(
            findViewById<FrameLayout>(
                R.id.wish_fountain_root_view
            )
        )
        findViewById<ImeDetectiveEditText>(
            R.id.wish_edit_input
        ).addTextChangedListener(
            textWatcher
        )
        findViewById<LinearLayout>(
            R.id.wish_edit_header
        ).setOnClickListener { _ ->
            handleBack()
        }
    }

    /**
     * Opens the wish text step. Passing animate = false, as the name step does when going back,
     * skips the blur, the overshoot scale-in and the keyboard request; true does all three.
     */
    protected fun showWishEditor(animate: Boolean = true) {
        if (screen == Screen.WISH_EDIT) return
        screen = Screen.WISH_EDIT
        if (animate) {
            returnToFountainBlur()
        }

        // Step layouts are switched here, so the name step can come back to this one by calling
        // the same method.
        showAll(
            findViewById<RelativeLayout>(
                R.id.wish_edit_edit_layout
            )
        )
        hideAll(
            findViewById<LinearLayout>(
                R.id.wish_edit_name_layout
            )
        )
        hideAll(
            findViewById<LinearLayout>(
                R.id.wish_edit_send_layout
            )
        )
        hideAll(
            findViewById<ImageView>(
                R.id.wish_edit_header_icon
            )
        )
        showAll(
            findViewById<RegularTextView>(
                R.id.wish_edit_text_counter
            )
        )
        findViewById<MediumTextView>(
            R.id.wish_edit_header_text
        ).text = getString(
            R.string.wish_next
        )
        ModuleImageCache.loadImage(
            "wishv2_button_next_long.webp",
            findViewById(R.id.wish_edit_button)
        )
        findViewById<ImageView>(
            R.id.wish_edit_button
        ).alpha = 1.0f
        // Next accepts only non-blank text; a draft of only whitespace gets the empty-wish toast.
        findViewById<ImageView>(
            R.id.wish_edit_button
        ).setOnClickListener { _ ->
            val text = findViewById<ImeDetectiveEditText>(
                R.id.wish_edit_input
            ).text
            if (text != null && !text.isBlank()) {
                showNameEditorAnimated()
            } else {
                showToast(
                    getString(R.string.toast_empty_wish)
                )
            }
        }

        if (animate) {
            findViewById<LinearLayout>(
                R.id.wish_edit_card
            ).setScaleX(0.0f)
            findViewById<LinearLayout>(
                R.id.wish_edit_card
            ).setScaleY(0.0f)
            findViewById<LinearLayout>(
                R.id.wish_edit_view
            ).alpha = (0.0f)
            showAll(
                findViewById<LinearLayout>(
                    R.id.wish_edit_view
                )
            )

            val showAnimation = AnimationSequence()
            showAnimation.add(
                ObjectAnimator.ofFloat(
                    findViewById<LinearLayout>(
                        R.id.wish_edit_card
                    ), "scaleX", 0f, 1f
                )
            )
            showAnimation.add(
                ObjectAnimator.ofFloat(
                    findViewById<LinearLayout>(
                        R.id.wish_edit_card
                    ), "scaleY", 0f, 1f
                )
            )
            showAnimation.add(
                ObjectAnimator.ofFloat(
                    findViewById<LinearLayout>(
                        R.id.wish_edit_view
                    ), "alpha", 0f, 1f
                )
            )
            showAnimation.setInterpolator(OvershootInterpolator())
            showAnimation.start()

            // Focus is requested before showSoftInput, which needs the field to hold focus.
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            findViewById<ImeDetectiveEditText>(
                R.id.wish_edit_input
            ).requestFocus()
            imm.showSoftInput(
                findViewById<ImeDetectiveEditText>(
                    R.id.wish_edit_input
                ),
                InputMethodManager.SHOW_IMPLICIT
            )
        }

        // Restores the saved draft, or leaves the counter at 0 when there is none. A draft ending
        // in \n or \r is used unchanged. Example with a limit of 100: "hello  " is trimmed to
        // "hello" and becomes "hello ", length 6, while a draft trimmed to exactly 100 characters
        // gets no space.
        var len = 0
        var cache = ModuleStatus.INSTANCE.getWishCache()
        if (cache != null && !cache.isEmpty()) {
            if (cache.last() != '\n' && cache.last() != '\r') {
                val maxLen = resources.getInteger(
                    R.integer.wishv2_length_limit
                )
                // trim and append a space while below the limit
                cache = cache.trim().toString()
                if (cache.length < maxLen) {
                    cache = "$cache "
                }
            }

            // setText fires textWatcher, which writes the adjusted text back to the cache and
            // updates the counter before the explicit update below.
            findViewById<ImeDetectiveEditText>(
                R.id.wish_edit_input
            ).setText(cache)
            // setSelection throws when the index is past the field's text; that case is logged
            // instead of crashing.
            try {
                findViewById<ImeDetectiveEditText>(
                    R.id.wish_edit_input
                ).setSelection(
                    cache.length
                )
            } catch (e: Exception) {
                Analytics.logException(e)
            }

            len = cache.length
        }
        updateTextCounter(len)
    }

    /**
     * Shows len/limit. Only at exactly the limit is the number wrapped in an HTML font color, and
     * a null from fromHtml falls back to the plain string.
     */
    protected fun updateTextCounter(len: Int) {
        val maxLen = resources.getInteger(
            R.integer.wishv2_length_limit
        )
        val counterText = getString(
            R.string.label_text_count, len, maxLen
        )
        if (len == maxLen) {
            val counterHtml =
                "<font color='#FF7953'>$len</font>/$maxLen"
            findViewById<RegularTextView>(
                R.id.wish_edit_text_counter
            ).text = AppUtils.fromHtml(counterHtml)
                ?: counterText
        } else {
            findViewById<RegularTextView>(
                R.id.wish_edit_text_counter
            ).text = counterText
        }
    }

    /**
     * Second step: shows the name layout, fills an empty author field with the display name, and
     * holds the post button at half alpha until the statement is agreed.
     */
    private fun showNameEditorAnimated() {
        if (screen == Screen.WISH_NAME) return
        screen = Screen.WISH_NAME

        hideAll(
            findViewById<RelativeLayout>(
                R.id.wish_edit_edit_layout
            )
        )
        showAll(
            findViewById<LinearLayout>(
                R.id.wish_edit_name_layout
            )
        )
        hideAll(
            findViewById<LinearLayout>(
                R.id.wish_edit_send_layout
            )
        )

        val author = findViewById<ImeDetectiveEditText>(
            R.id.wish_edit_author
        )

        // Only an empty author field is filled and focused, so a name typed earlier survives going
        // back and forth between steps.
        if (author.text == null ||
            author.text.isEmpty()
        ) {
            findViewById<ImeDetectiveEditText>(R.id.wish_edit_author).setText(
                ImageLoader.getDisplayName(false)
            )
            findViewById<ImeDetectiveEditText>(R.id.wish_edit_author).requestFocus()
        }

        // Local to this call and captured by both click listeners, so each entry to this step
        // starts unagreed, even if the user agreed before.
        var agreed = false
        findViewById<ImageView>(
            R.id.wish_edit_check
        )
            .setColorFilter(
                getColor(R.color.rgba50highlight)
            )
        findViewById<LinearLayout>(
            R.id.wish_edit_warning
        ).setOnClickListener { _ ->
            if (agreed) {
                agreed = false
                findViewById<ImageView>(
                    R.id.wish_edit_check
                ).setColorFilter(
                    getColor(
                        R.color.rgba50highlight
                    )
                )
                findViewById<ImageView>(
                    R.id.wish_edit_button
                ).alpha = 0.5f
            } else {
                agreed = true
                findViewById<ImageView>(
                    R.id.wish_edit_check
                ).setColorFilter(
                    getColor(
                        R.color.delightsPurple
                    )
                )
                findViewById<ImageView>(
                    R.id.wish_edit_button
                ).alpha = 1.0f
            }
        }

        showAll(
            findViewById<ImageView>(
                R.id.wish_edit_header_icon
            )
        )
        hideAll(
            findViewById<RegularTextView>(
                R.id.wish_edit_text_counter
            )
        )
        findViewById<MediumTextView>(
            R.id.wish_edit_header_text
        ).text = getString(
            R.string.wish_confirm
        )
        ModuleImageCache.loadImage(
            "wishv2_button_post_long.webp",
            findViewById(R.id.wish_edit_button)
        )
        // Reset to half alpha on every entry, matching agreed starting as false.
        findViewById<ImageView>(
            R.id.wish_edit_button
        ).alpha = 0.5f
        // Posting needs the agreement; sendWish then checks the text and the coin again.
        findViewById<ImageView>(
            R.id.wish_edit_button
        ).setOnClickListener { _ ->
            if (agreed) {
                sendWish()
            } else {
                showToast(
                    getString(
                        R.string.toast_wish_statement
                    )
                )
            }
        }
    }

    /**
     * Posts the wish after validation. The screen moves to WISH_SEND at once, which blocks repeat
     * taps and back presses, and fail drops it to WISH_NAME so the user can try again.
     */
    private fun sendWish() {
        if (screen == Screen.WISH_SEND) return
        screen = Screen.WISH_SEND
        showAll(
            findViewById<LinearLayout>(
                R.id.wish_edit_send_layout
            )
        )

        // Shared failure path for validation and network errors: back to the name step, a centered
        // toast, and the send layout through hideAll.
        fun fail(warning: String) {
            screen = Screen.WISH_NAME
            showToast(warning)
            hideAll(
                findViewById<LinearLayout>(
                    R.id.wish_edit_send_layout
                )
            )

        }

        val text = findViewById<ImeDetectiveEditText>(
            R.id.wish_edit_input
        ).text
        if (text == null ||
            text.isBlank()
        ) {
            fail(
                getString(
                    R.string.toast_empty_wish
                )
            )
            return
        }
        // Text and author are read now, so edits made during the one-second delay are not sent.
        // Newlines are kept here and only flattened for display in showWishInfo.
        val content = findViewById<ImeDetectiveEditText>(
            R.id.wish_edit_input
        ).text.toString()

        val author = findViewById<ImeDetectiveEditText>(
            R.id.wish_edit_author
        ).text?.toString() ?: ""

        val coin = ModuleStatus.INSTANCE.getWishCoin()
        if (coin == null) {
            fail(
                getString(
                    R.string.toast_wish_no_coin
                )
            )
            return
        }

        // Keyboards are dismissed before the one-second delay starts.
        hideKeyboards()

        // The send starts 1 s later. Success spends the coin and pushes the new wish into its
        // coin's lane with the extra true flag; failure goes through fail.
        AppUtils.postDelayed(
            1000
        ) {
            appState.network.actions.send(
                content, author, coin, { wish ->
                    hideAll(
                        findViewById<LinearLayout>(
                            R.id.wish_edit_send_layout
                        )
                    )
                    consumeCoin(coin)
                    getWishQueue(coin).enqueue(
                        createBullet(
                            coin, wish
                        ), true
                    )
                }, {
                    fail(
                        getString(
                            R.string.toast_failed_post_wish
                        )
                    )
                })
        }
    }

    /**
     * Closes only from WISH_EDIT. The blur is removed and the lanes resume first; then the card
     * shrinks over 200 ms, and the start block hides the keyboard and the view. The draft stays in
     * the cache.
     */
    protected fun hideEditor() {
        if (screen != Screen.WISH_EDIT) return
        screen = Screen.FOUNTAIN
        returnToFountainCleanup()

        val hideAnimation = AnimationSequence()
        hideAnimation.add(
            ObjectAnimator.ofFloat(
                findViewById<LinearLayout>(
                    R.id.wish_edit_card
                ), "scaleX", 1f, 0f
            )
        )
        hideAnimation.add(
            ObjectAnimator.ofFloat(
                findViewById<LinearLayout>(
                    R.id.wish_edit_card
                ), "scaleY", 1f, 0f
            )
        )
        hideAnimation.add(
            ObjectAnimator.ofFloat(
                findViewById<LinearLayout>(
                    R.id.wish_edit_view
                ), "alpha", 1f, 0f
            )
        )
        hideAnimation.setDuration(200)
        hideAnimation.start {
            hideKeyboards()
            hideAll(
                findViewById<LinearLayout>(
                    R.id.wish_edit_view
                )
            )
        }
    }

    /**
     * Clears focus and hides the input for both fields, since either may hold focus.
     */
    private fun hideKeyboards() {
        val imm = (getSystemService(INPUT_METHOD_SERVICE)) as InputMethodManager
        findViewById<ImeDetectiveEditText>(
            R.id.wish_edit_input
        ).clearFocus()
        findViewById<ImeDetectiveEditText>(
            R.id.wish_edit_author
        ).clearFocus()
        imm.hideSoftInputFromWindow(
            findViewById<ImeDetectiveEditText>(
                R.id.wish_edit_input
            ).getWindowToken(), 0
        )
        imm.hideSoftInputFromWindow(
            findViewById<ImeDetectiveEditText>(
                R.id.wish_edit_author
            ).getWindowToken(), 0
        )
    }

    /**
     * Spends the coin after a successful post: consumes any stored purchase, clears the coin, the
     * input and the cache, and animates the card out while the coin flies into the fountain.
     */
    private fun consumeCoin(coin: CoinType) {
        pendingPurchase?.let {
            mBillingManager.consumePurchase(it)
        }

        ModuleStatus.INSTANCE.setWishCoin(null)
        // Clearing the input fires textWatcher, which caches an empty string; the cache is then
        // set to null two steps later.
        findViewById<ImeDetectiveEditText>(
            R.id.wish_edit_input
        ).setText("")
        findViewById<BoldTextView>(
            R.id.wish_coin_count
        ).text = "0"
        ModuleStatus.INSTANCE.setWishCache(null)

        // The anchor coin goes through showAll here and through hideAll once animateCoinFlight has
        // placed its copy.
        showAll(
            findViewById<ImageView>(
                R.id.wish_anchor_coin
            )
        )

        val hideAnimation = AnimationSequence()
        hideAnimation.add(
            ObjectAnimator.ofFloat(
                findViewById<LinearLayout>(
                    R.id.wish_edit_card
                ), "scaleX", 1f, 0f
            )
        )
        hideAnimation.add(
            ObjectAnimator.ofFloat(
                findViewById<LinearLayout>(
                    R.id.wish_edit_card
                ), "scaleY", 1f, 0f
            )
        )
        hideAnimation.add(
            ObjectAnimator.ofFloat(
                findViewById<LinearLayout>(
                    R.id.wish_edit_view
                ), "alpha", 1f, 0f
            )
        )
        // The start block hides the edit view and then runs returnToFountainCleanup to unblur and
        // resume the lanes.
        hideAnimation.setDuration(360)
        hideAnimation.start {
            hideAll(
                findViewById<LinearLayout>(
                    R.id.wish_edit_view
                )
            )
            returnToFountainCleanup()
        }

        // The flight starts halfway through the card's hide animation, using half the duration the
        // sequence reports.
        AppUtils.postDelayed(
            hideAnimation.duration / 2
        ) { animateCoinFlight(coin) }

        // Set at once, while the lanes resume only in the start block above.
        screen = Screen.FOUNTAIN
    }

    /**
     * Animates a copy of the coin icon along a curve from the screen center down to the lower part
     * of the fountain while it flips and shrinks, then removes the copy.
     */
    private fun animateCoinFlight(coin: CoinType) {
        val midX = AppUtils.getScreenWidth()
        val coinImageRoot = findViewById<ImageView>(
            R.id.wish_coin_icon
        )
        // Uses integer math: with a 1080 px screen and a 120 px measured icon, anchorX is (1080 -
        // 120) / 2 = 480. dx comes from randomInt(32, 64) in dp converted to pixels.
        val anchorX = ((midX - coinImageRoot.getMeasuredWidth()) / 2).toFloat()
        val dx = AppUtils.dpToPx(
            AppUtils.randomInt(32, 64).toFloat()
        )
        // randomInt(1, 2) returning 2 sends the coin right; any other value sends it left.
        val coinRight: Boolean = AppUtils.randomInt(1, 2) == 2
        val desX = if (coinRight) anchorX + dx else anchorX - dx
        val midY = AppUtils.getScreenHeight()
        val coinImageRoot3 =
            findViewById<ImageView>(
                R.id.wish_coin_icon
            )
        val anchorY = ((midY - coinImageRoot3.getMeasuredHeight()) / 2).toFloat()
        // The target height is five sixths of the main layout's height, or three quarters of the
        // screen height when the layout has not been measured yet.
        val topHeight: Int =
            if (findViewById<RelativeLayout>(
                    R.id.wish_fountain_main_layout
                ).getMeasuredHeight() == 0
            ) {
                AppUtils.getScreenHeight() * 3 / 4
            } else {
                findViewById<RelativeLayout>(
                    R.id.wish_fountain_main_layout
                ).measuredHeight * 5 / 6
            }
        val desY = topHeight.toFloat()
        val cx = anchorX
        // Both control points sit above the start by half the drop, so the coin rises before it
        // falls. Example: anchorY 900 and desY 1600 give cy = 900 - 700 / 2 = 550.
        val cy: Float = anchorY - (desY - anchorY) / 2

        // The copy takes the icon's drawable and layout params and starts at the anchor inside the
        // animation layer.
        val coinImage = ImageView(
            this
        )
        coinImage.setImageDrawable(
            findViewById<ImageView>(
                R.id.wish_coin_icon
            ).drawable
        )
        coinImage.setLayoutParams(
            findViewById<ImageView>(
                R.id.wish_coin_icon
            ).getLayoutParams()
        )
        coinImage.x = anchorX
        coinImage.y = anchorY

        findViewById<FrameLayout>(
            R.id.wish_coin_animation_layer
        ).addView(coinImage)

        // From here only the flying copy is on screen in place of the anchor coin.
        hideAll(
            findViewById<ImageView>(
                R.id.wish_anchor_coin
            )
        )

        // One full turn every 240 ms, repeating until the shrink's start block cancels it.
        val flipping: ObjectAnimator = ObjectAnimator.ofFloat(coinImage, "rotationX", 0f, 360f)
        flipping.repeatCount = ValueAnimator.INFINITE
        flipping.repeatMode = ValueAnimator.RESTART
        flipping.duration = 240

        flipping.addUpdateListener { anim ->
            val value = anim.animatedValue as Float

            // The angle picks the face: 0 to 90 and 270 to 360 show the front, and the back shows
            // only strictly between 90 and 270, since the first matching range wins at both shared
            // ends.
            if (value in 0f..90f) {
                //front
                setCoinImage(coin, coinImage, true)
            } else if (value in 270f..360f) {
                //front
                setCoinImage(coin, coinImage, true)
            } else if (value in 90f..270f) {
                //back
                setCoinImage(coin, coinImage, false)
            }

        }

        flipping.start()

        val interpolator: Interpolator = LinearInterpolator()

        // Cubic path from the anchor through the control points (cx, cy) and (desX, cy) to (desX,
        // desY); PathMeasure maps a distance along it to a point.
        val path = Path()
        path.moveTo(anchorX, anchorY)
        path.cubicTo(cx, cy, desX, cy, desX, desY)

        val pathMeasure = PathMeasure(path, false)
        // Animates the distance along the path from 0 to its length over 1600 ms at a linear rate,
        // and getPosTan places the copy at each value.
        val valueAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, pathMeasure.getLength())
        valueAnimator.duration = 1600
        valueAnimator.interpolator = interpolator

        valueAnimator.addUpdateListener { animation ->
            val position = FloatArray(2)
            pathMeasure.getPosTan(animation.animatedValue as Float, position, null)
            coinImage.x = position[0]
            coinImage.y = position[1]
        }

        valueAnimator.start()

        // The shrink uses the same 1600 ms and the same interpolator as the path, so it tracks the
        // flight.
        val shrink = AnimationSequence()
        shrink.add(
            ObjectAnimator.ofFloat(
                coinImage,
                "scaleX", 1f, 0f
            )
        )
        shrink.add(
            ObjectAnimator.ofFloat(
                coinImage,
                "scaleY", 1f, 0f
            )
        )
        shrink.setDuration(1600)
        shrink.setInterpolator(interpolator)
        // The start block removes the copy from the layer and cancels the endless flip.
        shrink.start {
            findViewById<FrameLayout>(
                R.id.wish_coin_animation_layer
            )
                .removeView(coinImage)
            flipping.cancel()
        }
    }

    /**
     * Opens the detail card for a tapped bullet: blurs the fountain, dims the bottom card, fills
     * the card from the wish, and animates it in. The outside tap and the list link are armed only
     * afterwards.
     */
    private fun showWishInfo(
        bullet: WishBulletView,
        coin:
        CoinType, wish: Wish
    ) {
        if (screen == Screen.WISH_INFO) return
        screen = Screen.WISH_INFO
        Analytics.logEvent("action_wish_view")
        hideAll(
            findViewById<LinearLayout>(
                R.id.wish_info_link
            )
        )

        // The bottom card is dimmed to 0.7, and hideWishInfo restores it to 1.0.
        findViewById<LinearLayout>(
            R.id.wish_bottom_card
        ).alpha = 0.7f

        returnToFountainBlur()
        val view = findViewById<View>(R.id.wish_info_mask)
        view.alpha = 0.0f
        showAll(view)
        view.animate().alpha(1.0f).start()

        // The avatar resource name is built from the zodiac enum name lowercased with Locale.ROOT,
        // so a constant named LEO would map to zodiac_avatar_leo whatever the device language.
        val zodiacName = wish.zodiac.name.lowercase(
            Locale.ROOT
        )
        val zodiacRes: Int = AppUtils.getResourceId(
            "zodiac_avatar_$zodiacName", "drawable"
        )
        findViewById<CircleImageView>(
            R.id.wish_info_avatar
        ).setImageResource(zodiacRes)

        ModuleImageCache.loadImage(
            "wishv2_crown.webp",
            findViewById(R.id.wish_info_crown)
        )
        // Gold wishes get the crown and the schemeA5 border; silver and copper go through hideAll
        // for the crown and use schemeA10.
        if (coin == CoinType.GOLD) {
            showAll(
                findViewById<ImageView>(
                    R.id.wish_info_crown
                )
            )
            findViewById<CircleImageView>(
                R.id.wish_info_avatar
            ).setBorderColor(getColor(R.color.schemeA5))
        } else {
            hideAll(
                findViewById<ImageView>(
                    R.id.wish_info_crown
                )
            )
            findViewById<CircleImageView>(
                R.id.wish_info_avatar
            ).setBorderColor(getColor(R.color.schemeA10))
        }

        // An empty author hides the name and keeps the zodiac avatar. Otherwise the wish avatar
        // loads with the zodiac image as placeholder, and the block passed to the loader sets the
        // zodiac image again.
        if (wish.author.isEmpty()) {
            findViewById<BoldTextView>(
                R.id.wish_info_author
            ).visibility = View.GONE
        } else {
            findViewById<BoldTextView>(
                R.id.wish_info_author
            ).visibility = View.VISIBLE
            findViewById<BoldTextView>(
                R.id.wish_info_author
            ).text = wish.author
            ImageLoader.loadImageInto(
                findViewById<CircleImageView>(R.id.wish_info_avatar),
                wish.avatar, zodiacRes
            ) {
                findViewById<CircleImageView>(
                    R.id.wish_info_avatar
                ).setImageResource(zodiacRes)
            }

        }

        setCoinImage(coin, findViewById<ImageView>(
            R.id.wish_info_coin
        ))

        findViewById<RegularTextView>(
            R.id.wish_info_content
        ).text = wish.content.replace(
            '\n',
            ' '
        )

        // Likes go through the tapped bullet, which is handed this card's icon and count views.
        findViewById<LinearLayout>(
            R.id.wish_info_like
        ).setOnClickListener { _ ->
            bullet.like(
                findViewById<ImageView>(
                    R.id.wish_info_like_icon
                ), findViewById<BoldTextView>(R.id.wish_info_like_text)
            )
        }
        // The !! throws if the liked set is null; the heart is filled when wish.key is in the set.
        val likedWishSet = UserPrefs.liked!!
        findViewById<ImageView>(
            R.id.wish_info_like_icon
        ).setImageResource(
            if (likedWishSet.contains(wish.key)) R.drawable.ic_favorite_red_24dp else R.drawable.ic_favorite_border_red_24dp
        )

        // Set Content
        findViewById<RegularTextView>(
            R.id.wish_info_content
        ).text = wish.content.replace(
            '\n',
            ' '
        )
        findViewById<BoldTextView>(
            R.id.wish_info_like_text
        ).text = wish.like.toString()


        // The card starts at scale 0, and the outside-tap listener is removed while it scales in.
        findViewById<RelativeLayout>(R.id.wish_info_card).setScaleX(0.0f)
        findViewById<RelativeLayout>(R.id.wish_info_card).setScaleY(0.0f)
        findViewById<LinearLayout>(R.id.wish_info_view).setOnClickListener(null)
        findViewById<LinearLayout>(R.id.wish_info_view).alpha = 0.0f
        showAll(
            findViewById<LinearLayout>(
                R.id.wish_info_view
            )
        )

        val showAnimation = AnimationSequence()
        showAnimation.add(
            ObjectAnimator.ofFloat(
                findViewById<RelativeLayout>(
                    R.id.wish_info_card
                ), "scaleX", 0f, 1f
            )
        )
        showAnimation.add(
            ObjectAnimator.ofFloat(
                findViewById<RelativeLayout>(
                    R.id.wish_info_card
                ), "scaleY", 0f, 1f
            )
        )
        showAnimation.add(
            ObjectAnimator.ofFloat(
                findViewById<LinearLayout>(
                    R.id.wish_info_view
                ), "alpha", 0f, 1f
            )
        )
        showAnimation.setInterpolator(OvershootInterpolator())
        // The outside tap that closes the card is set 420 ms after the start block runs, and the
        // list link becomes tappable only in its fadeIn block.
        showAnimation.start {
            AppUtils.postDelayed(
                420
            ) {
                findViewById<LinearLayout>(
                    R.id.wish_info_view
                ).setOnClickListener { _ ->
                    hideWishInfo()
                }
            }

            findViewById<LinearLayout>(
                R.id.wish_info_link
            ).fadeIn {
                findViewById<LinearLayout>(R.id.wish_info_link).setOnClickListener { _ ->
                    navigateTo(
                        WishListActivity::class.java
                    )
                }
            }
        }
    }

    /**
     * Closes only from WISH_INFO. The lanes resume and the mask goes through hideAll before the
     * 200 ms shrink.
     */
    private fun hideWishInfo() {
        if (screen != Screen.WISH_INFO) return
        screen = Screen.FOUNTAIN
        returnToFountainCleanup()
        val mask = findViewById<View>(
            R.id.wish_info_mask
        )
        hideAll(
            mask
        )

        findViewById<LinearLayout>(
            R.id.wish_bottom_card
        ).alpha = 1.0f

        val hideAnimation = AnimationSequence()
        hideAnimation.add(
            ObjectAnimator.ofFloat(
                findViewById<RelativeLayout>(
                    R.id.wish_info_card
                ), "scaleX", 1f, 0f
            )
        )
        hideAnimation.add(
            ObjectAnimator.ofFloat(
                findViewById<RelativeLayout>(
                    R.id.wish_info_card
                ), "scaleY", 1f, 0f
            )
        )
        hideAnimation.add(
            ObjectAnimator.ofFloat(
                findViewById<LinearLayout>(
                    R.id.wish_info_view
                ), "alpha", 1f, 0f
            )
        )
        hideAnimation.setDuration(200)
        hideAnimation.start {
            hideAll(
                findViewById<LinearLayout>(
                    R.id.wish_info_view
                )
            )
        }
    }


    /**
     * Pauses every lane and snapshots the root view with Blurry at radius 36 and sampling 2 into
     * the blur view, which then fades in from alpha 0. Every caller later pairs it with
     * returnToFountainCleanup.
     */
    private fun returnToFountainBlur() {
        for (queue in wishQueueSet) {
            queue.pause()
        }
        Blurry.with(
            this
        )
            .radius(
                36
            )
            .sampling(
                2
            )
            .capture(
                findViewById<FrameLayout>(
                    R.id.wish_fountain_root_view
                )
            )
            .into(findViewById<ImageView>(R.id.wish_blur_view))
        val view = findViewById<ImageView>(
            R.id.wish_blur_view
        )
        view.alpha = 0.0f
        showAll(
            findViewById<ImageView>(
                R.id.wish_blur_view
            )
        )
        findViewById<ImageView>(R.id.wish_blur_view).animate().alpha(1.0f).start()
    }

    /**
     * Undoes returnToFountainBlur: the blur view goes through makeInvisibleAll and every lane
     * resumes.
     */
    private fun returnToFountainCleanup() {
        makeInvisibleAll(
            findViewById<ImageView>(
                R.id.wish_blur_view
            )
        )
        for (queue in wishQueueSet) {
            queue.resume()
        }
    }

    /**
     * Centered long toast built on mContext.
     */
    protected fun showToast(toastText: String) {
        val toast: Toast = Toast.makeText(
            mContext,
            toastText,
            Toast.LENGTH_LONG
        )
        toast.setGravity(
            Gravity.CENTER, 0, 0
        )
        toast.show()
    }

    /**
     * EventBus delivers CoinWishesHolder on the main thread. Each wish in it becomes a bullet in
     * that coin's lane, in list order, without the flag that sendWish passes.
     */
    @Subscribe(
        threadMode = ThreadMode.MAIN
    )
    fun onEventMainThread(coinWishesHolder: CoinWishesHolder) {
        val queue = getWishQueue(
            coinWishesHolder.coin
        )
        for (wish in coinWishesHolder.wishes) {
            queue.enqueue(
                createBullet(coinWishesHolder.coin, wish)
            )
        }
    }

    /**
     * System back and both header taps share handleBack.
     */
    override fun onBackPressed() {
        handleBack()
    }

    /**
     * Back depends on the screen. FOUNTAIN may open a fullscreen ad before finishing, PURCHASE
     * depends on the status panel, the edit, name and info steps close or step back, and WISH_SEND
     * ignores back.
     */
    protected fun handleBack() {
        when (screen) {
            Screen.ENTRANCE -> {
                Analytics.logEvent(
                    "action_wish_abandon"
                )
                finish()
            }
            Screen.FOUNTAIN -> {
                // The ad opens only if the ad manager is not initialized and the module is not yet
                // enabled for ads. Because it is enabled first, a later exit skips the ad. The
                // activity finishes either way.
                if (!AdManager.getInstance().isInitialized() &&
                    !AdModuleManager.instance.isModuleEnabled(
                        feature
                    )
                ) {
                    AdModuleManager.instance.setModuleEnabled(
                        feature, true
                    )
                    navigateTo(
                        FullscreenAdActivity::class.java
                    )
                }
                finish()
            }
            Screen.PURCHASE -> {
                // STARTED returns to the sheet. LOADING_REWARD_AD also drops the pending request,
                // so a late load does not show the ad. NOT_STARTED leaves the sheet and logs a
                // cancel when no coin was picked. PENDING, FAILED and the other states run the
                // panel's stored callback.
                when (statusPanel.status) {
                    PurchaseState.STARTED -> {
                        showPurchaseView()
                    }
                    PurchaseState.LOADING_REWARD_AD -> {
                        adRequested = false
                        showPurchaseView()
                    }
                    PurchaseState.NOT_STARTED -> {
                        if (selectedCoin == null) {
                            Analytics.logEvent(
                                "billing_purchase_cancel_${PurchaseManager.ProductType.WISH}"
                            )
                        }
                        returnToFountain()
                    }
                    else -> {
                        statusPanel.callback.invoke()
                    }
                }
            }
            Screen.WISH_EDIT -> {
                hideEditor()
            }
            Screen.WISH_NAME -> {
                // Steps back to the text step without animation, so the blur and the card stay as
                // they are.
                showWishEditor(false)
            }
            Screen.WISH_INFO -> {
                hideWishInfo()
            }
            else -> {
            }
        }
    }


}
