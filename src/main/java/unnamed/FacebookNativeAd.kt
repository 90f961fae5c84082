/*
 * Extends the Audience Network NativeAd so it can fill a NativeAdLayout with the app's own ad
 * view. bindLayout first drops any earlier view registration. It then inflates the layout, adds
 * the AdChoices control and sizes the media to the screen width minus the side margins. Last, it
 * fills the text views and registers the clickable views with the SDK.
 */
package unnamed

import com.mivelor.zodiac.R

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.mivelor.zodiac.ZodiacApp

class FacebookNativeAd(context: Context, placementId: String) : NativeAd(context, placementId) {
    var registered = false

    fun bindLayout(nativeAdLayout: NativeAdLayout) {
        val context = nativeAdLayout.context
        unregisterView()
        nativeAdLayout.visibility = View.VISIBLE
        val adView = LayoutInflater.from(context).inflate(R.layout.native_ad_layout, nativeAdLayout, false) as LinearLayout
        nativeAdLayout.addView(adView)
        val adChoicesContainer = adView.findViewById<LinearLayout>(R.id.ad_choices_container)
        adChoicesContainer.removeAllViews()
        val adOptionsView = AdOptionsView(context, this, nativeAdLayout)
        adChoicesContainer.addView(adOptionsView, 0)
        val nativeAdIcon = adView.findViewById<MediaView>(R.id.native_ad_icon)
        val nativeAdMedia = adView.findViewById<MediaView>(R.id.native_ad_media)
        // The margin is applied on both sides; for example, a 1080 px screen with a 24 px margin
        // gives 1080 - 48 = 1032 px.
        val width = ZodiacApp.instance.applicationContext
                .resources.getDimension(R.dimen.native_ad_media_margin_horizontal).toInt()
                .let { AppUtils.getScreenWidth() - it * 2 }
        // Carousel creatives get a square slot; other creatives get 16:9, so 1032 px wide gives
        // 1032 * 9 / 16 = 580 px high after integer division.
        nativeAdMedia.size(width, when (adCreativeType) {
            NativeAd.AdCreativeType.CAROUSEL -> width
            else -> width * 9 / 16
        })
        nativeAdMedia.gravity = when (adCreativeType) {
            NativeAd.AdCreativeType.CAROUSEL -> Gravity.CENTER
            else -> Gravity.TOP
        }
        val nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdBody = adView.findViewById<TextView>(R.id.native_ad_body)
        val nativeAdCallToAction = adView.findViewById<TextView>(R.id.native_ad_call_to_action)
        // Falls back to the headline when the advertiser name is null or empty.
        nativeAdTitle.text = if (!advertiserName.isNullOrEmpty()) advertiserName else adHeadline
        nativeAdBody.text = adBodyText
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // there is no call to action.
        nativeAdCallToAction.visibility = if (hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdCallToAction.text = adCallToAction
        // Only the listed views respond to clicks; the body text is not in the list.
        registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, listOf(nativeAdIcon, nativeAdTitle, nativeAdMedia, nativeAdCallToAction))
    }
}
