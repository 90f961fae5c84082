/*
 * Wraps a Google Mobile Ads unified native ad as an AdSlot. load() starts the request and reports
 * its progress through the base class notify calls. The timestamp field measures load time and is
 * reset on failure. attachTo can only show something after onAdLoaded has stored the ad. It waits
 * for the container's next layout pass, so the real width is known, then replaces the container's
 * children with a NativeAdView built from the AdCallback layout.
 */
package unnamed

import com.mivelor.zodiac.R

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

class NativeAdSlot(private val placementId: String, private val context: Context, private val choice: ChoicePosition) : AdSlot() {
    private var ad: UnifiedNativeAd? = null

    override fun load() {
        val option = VideoOptions.Builder().setStartMuted(true).build()
        // AdChoices corner: 0 top left, 1 top right, 2 bottom right, 3 bottom left
        val addChoicePosition = when (choice) {
            ChoicePosition.TOP_LEFT -> 0
            ChoicePosition.TOP_RIGHT -> 1
            // The SDK's corner numbers go clockwise, so bottom left is 3 and bottom right is 2.
            ChoicePosition.BOTTOM_LEFT -> 3
            ChoicePosition.BOTTOM_RIGHT -> 2
        }
        val opts = NativeAdOptions.Builder()
                .setVideoOptions(option)
                .setAdChoicesPlacement(addChoicePosition)
                .build()
        val admobLoader = AdLoader.Builder(context, placementId)
                .forUnifiedNativeAd(this::onAdLoaded)
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(error: Int) {
                        // Clearing the timestamp marks that no request is pending.
                        timestamp = 0
                        this@NativeAdSlot.notifyRequestFailed()
                    }

                    override fun onAdImpression() {
                        super.onAdImpression()
                        this@NativeAdSlot.notifyImpression()
                    }

                    override fun onAdClicked() {
                        super.onAdClicked()
                        this@NativeAdSlot.notifyClicked()
                    }

                    override fun onAdLoaded() {}
                })
                .withNativeAdOptions(opts)
                .build()
        // Set just before the request so onAdLoaded can report latency: sent at 10000 ms and
        // loaded at 10450 ms reports 450.
        timestamp = System.currentTimeMillis()
        notifyRequestSent()
        admobLoader.loadAd(AdManager.obtain().createAdRequest())
    }

    override fun hasAd(): Boolean = ad != null

    private fun onAdLoaded(ad: UnifiedNativeAd) {
        this.ad = ad
        val current = System.currentTimeMillis()
        notifyLoaded(current - timestamp)
        // From here on the timestamp holds the time the ad was loaded, not when it was requested.
        timestamp = current
    }

    @JvmOverloads
    fun attachTo(container: ViewGroup, layout: AdCallback, callback: () -> Unit = {}) {
        // Without a loaded ad, nothing is attached and the callback never runs.
        if (ad == null) return
        val temp = container.context
        container.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed first so the ad is built only once per attachTo call, even though layout
                // passes repeat.
                container.viewTreeObserver.removeOnGlobalLayoutListener(this)
                container.removeAllViews()
                // container.width is read inside the layout callback, where it has been measured;
                // before layout it could be 0, and MediaAspectRatio would then skip sizing.
                container.addView(NativeAdView(ad!!, temp, layout, container.width))
                callback()
            }
        })
    }

    /**
     * Hosts a UnifiedNativeAdView whose child is the caller's AdCallback layout, with every ad
     * asset bound to that layout's views.
     */
    class NativeAdView(ad: UnifiedNativeAd, context: Context, layout: AdCallback, width: Int) : LinearLayout(context) {

        val holder = LayoutInflater.from(context)
                .inflate(R.layout.native_content_ad_view, null, false) as UnifiedNativeAdView

        private fun createView(layout: AdCallback, ad: UnifiedNativeAd, width: Int) {
            layout.let {
                // A view can have only one parent, so a layout reused from an earlier ad is
                // detached by clearing its old parent.
                if (it.parent != null) (it.parent as ViewGroup).removeAllViews()
            }
            holder.addView(layout)

            // Each asset view is registered on the holder so the SDK can track clicks on it; the
            // casts need TextView and ImageView types in the layout.
            holder.iconView = layout.iconView
            if (ad.icon == null) layout.hideIconHolder()
            else (holder.iconView as ImageView).setImageDrawable(ad.icon.drawable)

            holder.headlineView = layout.headlineView
            (holder.headlineView as TextView).text = ad.headline

            holder.bodyView = layout.bodyView
            (holder.bodyView as TextView).text = ad.body

            holder.callToActionView = layout.callToActionView
            (holder.callToActionView as TextView).text = ad.callToAction
            (holder.callToActionView as TextView).typeface = layout.callToActionTypeface

            val mediaView = layout.mediaView
            val controller = ad.videoController
            if (controller.hasVideoContent()) mediaView.apply {
                // An aspect-ratio error gives 0, and MediaAspectRatio then uses its default ratio.
                val aspectRatio = try {
                    controller.aspectRatio
                } catch (e: Exception) {
                    0f
                }
                MediaAspectRatio(this, width, aspectRatio)
                controller.apply {
                    try {
                        // Video is muted before play starts, matching the startMuted option set in
                        // load().
                        mute(true)
                        play()
                    } catch (e: Exception) {
                    }
                }
            }
            else mediaView.apply { MediaAspectRatio(this, width) }
            holder.mediaView = mediaView
            // Images the SDK inserts into the media view then keep their aspect ratio.
            holder.mediaView.setOnHierarchyChangeListener(ImageAdjustListener())
            // Called after all asset views are set, so the SDK finds them registered.
            holder.setNativeAd(ad)
        }

        init {
            createView(layout, ad, width)
            holder.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            this.addView(holder)
        }
    }
}
