/*
 * Sells unlimited access through a PurchaseManager and offers a rewarded ad as a free alternative,
 * reporting every step on a shared status overlay. onCreate sizes the banner, creates the billing
 * manager with billingListener, fills up to two product buttons from sequential availability
 * queries, and starts loading a rewarded ad. Billing and ad callbacks move StatusPanel.status, and
 * onBackAction reads that status to decide whether back closes the screen, dismisses the overlay
 * or is ignored. lastClickTime throttles purchase taps and is reset to 0 on failures so a retry is
 * accepted at once. isRewardRequested marks a user tap that is waiting for the ad load to finish.
 */
package com.mivelor.zodiac.view.activity

import android.os.Bundle
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.cardview.widget.CardView

import com.android.billingclient.api.Purchase
import com.budiyev.android.circularprogressbar.CircularProgressBar
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.mivelor.zodiac.R
import com.mivelor.zodiac.model.billing.UnlimitedAccess
import com.mivelor.zodiac.view.custom.typeface.BoldTextView
import com.mivelor.zodiac.view.custom.typeface.MediumTextView

import unnamed.AccessPeriod
import unnamed.AdManager
import unnamed.AdUnits
import unnamed.Analytics
import unnamed.AppPrefs
import unnamed.AppUtils
import unnamed.BillingListener
import unnamed.DateGate
import unnamed.PurchaseManager
import unnamed.PurchaseState
import unnamed.RestrictionManager
import unnamed.RestrictionManager.AccessTier
import unnamed.SubscriptionManager
import unnamed.UnlockSource
import unnamed.ZodiacBaseActivity
import unnamed.size

class PurchaseActivity : ZodiacBaseActivity() {

    protected lateinit var mBillingManager: PurchaseManager

    private var pendingSku: String? = null

    protected var enterFrom: UnlockSource? = null
        private set

    protected var lastClickTime = 0L

    private var rewardAd: RewardedAd? = null
    protected var rewardAdLoading = false
    protected var isRewardRequested = false
    protected var isRewardEarned = false

    protected val statusPanel = StatusPanel()

    /**
     * Billing callbacks: each one maps a stage of the purchase to a PurchaseState and message, and
     * the tap callback passed to showStatus decides what tapping the mask does in that state.
     */
    private val billingListener = object : BillingListener {

        override fun onConnectionFailed() {
            // Clearing the throttle stamp lets startPurchase accept the next tap without waiting
            // 3000 ms.
            lastClickTime = 0L
            statusPanel.showStatus(PurchaseState.FAILED,
                getString(R.string.status_network_failure)) { statusPanel.hideOverlay() }
        }

        override fun onPurchaseCanceled() {
            // Resetting to NOT_STARTED means a later back press closes the screen instead of being
            // ignored as mid-purchase.
            statusPanel.status = PurchaseState.NOT_STARTED
            statusPanel.hideOverlay()
            Toast.makeText(this@PurchaseActivity,
                getString(R.string.dialog_purchase_disconnected_text), Toast.LENGTH_LONG).show()
        }

        override fun onPurchasePaid(purchase: Purchase) {
            statusPanel.showStatus(PurchaseState.PAID, getString(R.string.status_payment_verify))
        }

        override fun onPurchasePending() {
            statusPanel.showStatus(PurchaseState.PENDING,
                getString(R.string.status_payment_pending)) { finish() }
        }

        override fun onAcknowledgeFailed(purchase: Purchase) {
            statusPanel.showStatus(PurchaseState.FAILED,
                getString(R.string.status_payment_failure)) { statusPanel.hideOverlay() }
        }

        // acknowledged successfully
        override fun onAcknowledged() {
            statusPanel.showStatus(PurchaseState.ACKNOWLEDGED,
                getString(R.string.status_payment_success)) { finish() }
            // Bucket example: openDays holding 4 entries gives 4 - 1 = 3, which yields the key
            // billing_test__open_days_4; 10 entries give 9 and the suffix 8p. The !! expects
            // openDays to be set.
            if (DateGate.isSeptember2019Reached()) {
                var key = "billing_test__open_days_"
                key += when (AppPrefs.instance.openDays!!.size - 1) {
                    0, 1 -> "1"
                    2 -> "2"
                    3, 4 -> "4"
                    5, 6, 7, 8 -> "8"
                    else -> "8p"
                }
                Analytics.logEvent(key)

                // A null enterFrom skips this event, as does NON_BILLING_MODULE.
                enterFrom?.let {
                    if (it != UnlockSource.NON_BILLING_MODULE) {
                        Analytics.logEvent("billing_ack_succ__$it")
                    }
                }
            }
        }

        override fun onVerified() {
            statusPanel.showStatus(PurchaseState.VERIFIED, getString(R.string.status_payment_verify))
        }

        override fun onVerificationFailed(purchase: Purchase) {
            statusPanel.showStatus(PurchaseState.FAILED, getString(R.string.status_payment_failure)) { statusPanel.hideOverlay() }
        }

        override fun onPurchaseFailed() {
            lastClickTime = 0L
            statusPanel.showStatus(PurchaseState.FAILED, getString(R.string.status_payment_failure)) { statusPanel.hideOverlay() }
        }

    }

    /**
     * Both load outcomes go through setupRewardButton, which puts back the click listener removed
     * in onRewardClicked and clears rewardAdLoading so loadRewardAd can run again.
     */
    private val rewardListener = object : RewardedAdLoadCallback() {

        override fun onRewardedAdLoaded() {
            setupRewardButton()
            // Shows the ad only if the user tapped while it was still loading; a background load
            // just leaves it ready.
            if (isRewardRequested) {
                showRewardAd()
            }

            Analytics.logEvent("ad_reward_load_succ")
        }

        override fun onRewardedAdFailedToLoad(errorCode: Int) {
            setupRewardButton()
            if (isRewardRequested) {
                Toast.makeText(this@PurchaseActivity,
                    getString(R.string.loading_ad_fail_text), Toast.LENGTH_LONG).show()
            }

            Analytics.logEvent("ad_reward_load_fail")
        }

        private fun setupRewardButton() {
            findViewById<CardView>(R.id.purchase_button_reward).setOnClickListener {
                onRewardClicked()
            }

            // The overlay is only up when the user asked for the ad, so it is hidden only in that
            // case.
            if (isRewardRequested) statusPanel.hideOverlay()
            rewardAdLoading = false
            statusPanel.status = PurchaseState.NOT_STARTED
        }

    }

    // region: lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_purchase)

        val padding = resources.getDimension(R.dimen.dialog_purchase_natal_chart_padding)
        // Example: a 1080 px screen with 30 px padding gives a 1020 px wide banner and a height of
        // 16 * 1020 / 102 = 160 px.
        val bannerWidth = AppUtils.getScreenWidth() - padding * 2
        AppUtils.setSize(findViewById<ImageView>(R.id.purchase_banner), bannerWidth.toInt(),
            (16 * bannerWidth / 102).toInt())

        mBillingManager = PurchaseManager(this, PurchaseManager.ProductType.UNLIMITED_ACCESS, billingListener)

        findViewById<LinearLayout>(R.id.purchase_close).setOnClickListener { onBackAction() }

        setupPurchaseLayout()

        try {
            // A missing extra makes the cast throw; it is logged and enterFrom stays null, which
            // only skips the source analytics event.
            enterFrom = intent.getSerializableExtra("enter_from") as UnlockSource
        } catch (e: Exception) {
            Analytics.logException(e)
        }

        // Loading starts here so that a later tap usually finds the ad ready.
        loadRewardAd()
        findViewById<CardView>(R.id.purchase_button_reward).setOnClickListener {
            onRewardClicked()
        }
        val rewardLayout = findViewById<RelativeLayout>(R.id.purchase_reward_layout)
        // The reward dialog stays hidden until showRewardDialog reveals it after a reward is
        // earned.
        rewardLayout.hide()

        statusPanel.hideOverlay()
    }

    override fun onPause() {
        super.onPause()
        statusPanel.hideOverlay()
    }

    // endregion

    // region: user actions

    protected fun onRewardClicked() {
        // Nothing happens while rewardAd is null. The listener is removed so repeated taps are
        // blocked until a load callback or the ad closing restores it.
        if (rewardAd != null) {
            findViewById<CardView>(R.id.purchase_button_reward).setOnClickListener(null)
            isRewardRequested = true
            if (rewardAd!!.isLoaded) {
                showRewardAd()
            } else {
                statusPanel.showStatus(PurchaseState.LOADING_REWARD_AD, getString(R.string.label_loading))
                // If a load is already running, loadRewardAd returns at once and the pending load
                // callback shows the ad, because isRewardRequested is now true.
                loadRewardAd()
            }
        }
    }

    // endregion

    // region: reward ad

    private fun loadRewardAd() {
        // Prevents overlapping loads; the flag is cleared by setupRewardButton in either load
        // callback.
        if (rewardAdLoading) return
        rewardAdLoading = true

        val ad = RewardedAd(this, AdUnits.instance.rewardUnitId)
        ad.loadAd(AdManager.obtain().createAdRequest(), rewardListener)
        rewardAd = ad
    }

    private fun setupPurchaseLayout() {
        // BILLING tier puts the product buttons block under the left button and shrinks the reward
        // card to 100 dp without its text; other tiers place the reward card under purchase_button
        // at 147 dp with the text shown.
        if (RestrictionManager.getInstance().tier == AccessTier.BILLING) {
            val buttonLayout = findViewById<LinearLayout>(R.id.purchase_billing_buttons_layout)
            val layoutParams = buttonLayout.layoutParams as RelativeLayout.LayoutParams
            layoutParams.addRule(RelativeLayout.BELOW, R.id.purchase_button_left)
            buttonLayout.layoutParams = layoutParams
            findViewById<ImageView>(R.id.purchase_button_reward_bg)
                .size(height = AppUtils.dpToPx(100f))
            findViewById<View>(R.id.purchase_button_reward_text_holder).hide()
        } else {
            findViewById<CardView>(R.id.purchase_button_reward).apply {
                val layoutParams = layoutParams as RelativeLayout.LayoutParams
                layoutParams.addRule(RelativeLayout.BELOW, R.id.purchase_button)
                this.layoutParams = layoutParams
            }
            findViewById<ImageView>(R.id.purchase_button_reward_bg)
                .size(height = AppUtils.dpToPx(147f))
            findViewById<View>(R.id.purchase_button_reward_text_holder).show()
        }

        // 1 fills the left button, 2 the right one; later items are ignored
        var buttonIndex = 1

        // Only indexes 1 and 2 bind a button; any later item returns before the increment, so
        // buttonIndex stays at 3.
        fun bindProductButton(item: UnlimitedAccess) {
            val realPrice = getString(R.string.purchase_price, item.real.toString())
            val fullPrice = getString(R.string.purchase_price, item.full.toString())
            val periodLabel = SubscriptionManager.INSTANCE.periodLabel(item.period)

            when (buttonIndex) {

                1 -> {
                    findViewById<CardView>(R.id.purchase_button_left).show()

                    findViewById<CardView>(R.id.purchase_button_left).setOnClickListener {
                        startPurchase(item.sku)
                    }

                    findViewById<BoldTextView>(R.id.purchase_button_left_real_price).apply {
                        text = realPrice
                    }

                    findViewById<MediumTextView>(R.id.purchase_button_left_full_price).apply {
                        text = fullPrice
                    }

                    findViewById<MediumTextView>(R.id.purchase_button_left_period).apply {
                        text = periodLabel
                    }

                }

                2 -> {
                    findViewById<View>(R.id.purchase_button_separate).show()

                    findViewById<CardView>(R.id.purchase_button_right).apply {
                        show()
                        setOnClickListener { startPurchase(item.sku) }
                    }

                    findViewById<BoldTextView>(R.id.purchase_button_right_real_price).apply {
                        text = realPrice
                    }

                    findViewById<MediumTextView>(R.id.purchase_button_right_full_price).apply {
                        text = fullPrice
                    }

                    findViewById<MediumTextView>(R.id.purchase_button_right_period).apply {
                        text = periodLabel
                    }

                }

                else -> return
            }
            // Advanced only after a button was filled, so skipped periods do not use up a slot.
            buttonIndex++
        }

        // List order decides placement: the first activated period takes the left button and the
        // second takes the right.
        val periods = listOf(AccessPeriod.YEARLY, AccessPeriod.QUARTERLY, AccessPeriod.MONTHLY, AccessPeriod.WEEKLY)

        // Queries the periods one after another; each activated one takes the next free button
        fun bindPeriod(index: Int) {
            // Stops the chain once every period has been queried.
            val period = periods.getOrNull(index) ?: return

            // The next query starts only from this callback, so queries run one at a time and fill
            // buttons in list order whatever the response timing. Example: YEARLY not activated,
            // QUARTERLY and MONTHLY activated gives QUARTERLY on the left and MONTHLY on the
            // right, and WEEKLY is dropped even if activated.
            PurchaseManager.checkUnlimitedAvailability(period, true) { success, data ->
                if (success && data != null && data.activated) {
                    bindProductButton(data)
                }

                // The chain continues after a failed or inactive result, so one bad period does
                // not stop the rest.
                bindPeriod(index + 1)
            }
        }

        bindPeriod(0)
    }

    protected fun startPurchase(sku: String?) {
        if (sku == null) {
            Toast.makeText(this, getString(R.string.pick_premium_toast), Toast.LENGTH_SHORT).show()
            return
        }

        val now = System.currentTimeMillis()
        // Example: taps at 1000 ms and 2500 ms are 1500 ms apart, so the second is ignored; a tap
        // at 4100 ms is accepted. Failure paths reset the stamp to 0.
        if (now - lastClickTime < 3000) return
        lastClickTime = now

        when (RestrictionManager.getInstance().tier) {
            AccessTier.FREE -> {
                // Reaching this screen in FREE tier is treated as a programming error and crashes.
                throw IllegalStateException("should never see purchase view in FREE mode.")
            }
            AccessTier.REWARD -> {
                // REWARD tier only shows a warning; no billing query is made.
                Toast.makeText(this, getString(R.string.basic_mode_reward_warning), Toast.LENGTH_LONG).show()
            }
            AccessTier.BILLING -> {
                pendingSku = sku
                // Hiding first clears overlayVisible, so showOverlay runs its fade-in again
                // instead of returning early.
                statusPanel.hideOverlay()
                statusPanel.showStatus(PurchaseState.STARTED, getString(R.string.label_loading))

                mBillingManager.querySkuDetails(sku) { succ, skuDetails ->
                    if (succ && skuDetails != null) {
                        // The status stays STARTED, so back presses are ignored until a billing
                        // callback moves it on.
                        statusPanel.hideOverlay()
                        mBillingManager.launchBillingFlow(skuDetails)
                    } else {
                        lastClickTime = 0L
                        statusPanel.showStatus(PurchaseState.FAILED,
                            getString(R.string.status_network_failure)) { statusPanel.hideOverlay() }
                    }
                }
            }
        }

    }

    protected fun showRewardAd() {
        if (rewardAd == null) return
        if (!rewardAd!!.isLoaded) return

        // Showing an ad over a closing activity is skipped; the request flag is left set in that
        // case.
        if (isFinishing || isDestroyed) return

        // Cleared before showing so a later load callback does not open the ad a second time.
        isRewardRequested = false

        rewardAd!!.show(this, object : RewardedAdCallback() {
            override fun onUserEarnedReward(reward: RewardItem) {
                isRewardEarned = true

                Analytics.logEvent("ad_reward_earned")
                // The reward is granted as soon as it is earned, even if the user then leaves
                // without seeing the dialog.
                RestrictionManager.getInstance().grantReward()
            }

            override fun onRewardedAdClosed() {
                // Restores the listener that onRewardClicked removed, so the user can watch
                // another ad.
                findViewById<CardView>(R.id.purchase_button_reward).setOnClickListener {
                    onRewardClicked()
                }

                if (isRewardEarned) {
                    showRewardDialog()
                } else {
                    Analytics.logEvent("ad_reward_abandon")
                }
            }

            override fun onRewardedAdFailedToShow(errorCode: Int) {
                Analytics.logEvent("ad_reward_error")
                Toast.makeText(this@PurchaseActivity,
                    getString(R.string.loading_ad_fail_text), Toast.LENGTH_LONG).show()
            }
        })
    }

    protected fun showRewardDialog() {
        // After a 320 ms delay the layout fades in from alpha 0 while the dialog grows from scale
        // 0 with an overshoot. Tapping to finish is attached only when the scale animation ends,
        // so an early tap does nothing.
        AppUtils.postDelayed(320L) {

            findViewById<RelativeLayout>(R.id.purchase_reward_layout).alpha = 0f
            findViewById<LinearLayout>(R.id.purchase_reward_dialog).scaleX = 0f
            findViewById<LinearLayout>(R.id.purchase_reward_dialog).scaleY = 0f
            findViewById<RelativeLayout>(R.id.purchase_reward_layout).show()

            findViewById<RelativeLayout>(R.id.purchase_reward_layout).animate()
                .alpha(1f)
                .start()

            findViewById<LinearLayout>(R.id.purchase_reward_dialog).animate()
                .scaleX(1f)
                .scaleY(1f)
                .setInterpolator(OvershootInterpolator())
                .withEndAction {
                    findViewById<RelativeLayout>(R.id.purchase_reward_layout).setOnClickListener {
                        finish()
                    }
                }
                .start()
        }
    }

    // endregion

    // region: system callbacks

    override fun onBackPressed() {
        onBackAction()
    }

    /**
     * STARTED, PAID and VERIFIED are ignored so back cannot leave mid-purchase. FAILED and
     * LOADING_REWARD_AD only dismiss the overlay. LOADING_REWARD_AD also clears the request so a
     * late load does not pop the ad up.
     */
    private fun onBackAction() {
        when (statusPanel.status) {
            PurchaseState.NOT_STARTED -> {
                Analytics.logEvent("billing_purchase_cancel_${PurchaseManager.ProductType.UNLIMITED_ACCESS}")
                finish()
            }
            PurchaseState.PENDING, PurchaseState.ACKNOWLEDGED -> finish()
            PurchaseState.FAILED -> {
                statusPanel.hideOverlay()
                statusPanel.status = PurchaseState.NOT_STARTED
            }
            PurchaseState.LOADING_REWARD_AD -> {
                isRewardRequested = false
                statusPanel.hideOverlay()
                statusPanel.status = PurchaseState.NOT_STARTED
            }
            PurchaseState.STARTED, PurchaseState.PAID, PurchaseState.VERIFIED -> {
                // do nothing
            }
        }
    }

    // endregion

    inner class StatusPanel {

        /**
         * Tracked along with the layout's real visibility; showOverlay and hideOverlay each return
         * early if either says the overlay is already in the wanted state.
         */
        private var overlayVisible = false

        /**
         * Read by onBackAction and written directly by callbacks that reset the screen without
         * showing a message.
         */
        var status = PurchaseState.NOT_STARTED

        fun showStatus(status: PurchaseState, message: String, onTapCallback: (() -> Unit)? = null) {
            this.status = status

            findViewById<BoldTextView>(R.id.purchase_status_message).text = message
            // The mask listener is replaced on every call, and a null callback leaves taps with no
            // effect. This is what makes a tap finish the screen after PENDING or ACKNOWLEDGED but
            // only dismiss the overlay after FAILED.
            findViewById<View>(R.id.purchase_mask).setOnClickListener { onTapCallback?.invoke() }

            // In-progress states show the spinner; final states show an icon, a green check only
            // for ACKNOWLEDGED and a red cross for PENDING and FAILED.
            when (status) {
                PurchaseState.NOT_STARTED, PurchaseState.STARTED, PurchaseState.PAID,
                PurchaseState.LOADING_REWARD_AD, PurchaseState.VERIFIED -> {
                    findViewById<CircularProgressBar>(R.id.purchase_status_spinner).show()
                    findViewById<ImageView>(R.id.purchase_status_icon).hide()
                }
                PurchaseState.PENDING, PurchaseState.ACKNOWLEDGED, PurchaseState.FAILED -> {
                    findViewById<CircularProgressBar>(R.id.purchase_status_spinner).hide()
                    findViewById<ImageView>(R.id.purchase_status_icon).show()
                    findViewById<ImageView>(R.id.purchase_status_icon).setImageResource(
                        if (status == PurchaseState.ACKNOWLEDGED)
                            R.drawable.ic_check_green_24dp else R.drawable.ic_close_red_24dp)
                }
            }

            showOverlay()
        }

        fun showOverlay() {
            if (overlayVisible) return
            if (findViewById<LinearLayout>(R.id.purchase_status_layout).visibility == View.VISIBLE) return
            overlayVisible = true

            findViewById<View>(R.id.purchase_mask).apply {
                // The mask starts transparent and fades to full opacity, while the status layout
                // appears at once.
                alpha = 0f
                show()
            }.animate().alpha(1f).start()

            findViewById<LinearLayout>(R.id.purchase_status_layout).show()
        }

        fun hideOverlay() {
            if (!overlayVisible) return
            if (findViewById<LinearLayout>(R.id.purchase_status_layout).visibility == View.GONE) return
            overlayVisible = false

            // Both views are hidden immediately with no fade-out, and status is left unchanged;
            // callers reset it themselves when needed.
            findViewById<View>(R.id.purchase_mask).hide()
            findViewById<LinearLayout>(R.id.purchase_status_layout).hide()
        }

    }

    companion object

}
