/*
 * Sets a MediaView's layout size to the given width, with height = width / ratio.
 */
package unnamed

import com.google.android.gms.ads.formats.MediaView

internal object MediaAspectRatio {
    operator fun invoke(mediaView: MediaView, width: Int, ratio: Float = 0f) {
        if (width == 0) return
        var mediaAspectRatio = ratio
        // The negated test also catches NaN, so 0, negative and NaN ratios all fall back to 1.91.
        if (!(mediaAspectRatio > 0)) {

            // Applies a default aspect ratio to the media component.
            mediaAspectRatio = 1.91f
        }
        val params = mediaView.layoutParams
        params.width = width
        // For example, 1000 px at 1.91 gives 523 px.
        params.height = (width / mediaAspectRatio).toInt()
        mediaView.layoutParams = params
    }
}
