/*
 * A card that shows a remote image inside a framed holder, with a status overlay that holds either
 * a circular progress bar or a reload area. Size and corner style are fixed in the constructor.
 * load either fetches the full image directly, or first fetches a ".p20" preview into a second
 * image view and then fetches the full image. Full-image loads register a byte-progress listener
 * keyed by URL, and ImageLoadListener unregisters it on either outcome before calling back to hide
 * the overlay or show reload. hasError and thumbnailFirst persist across loads and change what
 * later load and updateStatus calls do.
 */
package unnamed

import com.mivelor.zodiac.R

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.budiyev.android.circularprogressbar.CircularProgressBar
import com.makeramen.roundedimageview.RoundedImageView
import com.mivelor.zodiac.util.glide.ZodiacAppGlideModule
import java.lang.ref.WeakReference

/**
 * directLoad skips the preview and hides the thumbnail view. showStatusOnly suppresses the loader,
 * so the overlay appears only after a failure. clickHandler receives taps on the holder while no
 * reload is pending.
 */
class ImageCardView(context: Context, width: Int, height: Int, radius: CornerStyle,
                    private val directLoad: Boolean, private val showStatusOnly: Boolean,
                    private val clickHandler: () -> Unit = {})
    : LinearLayout(context) {

    private val root = LayoutInflater.from(context).inflate(R.layout.widget_image_card_view, this, true) as ViewGroup

    private val holder: View = root.findViewById(R.id.incv_holder)
    private val statusView: View = root.findViewById(R.id.incv_status_view)
    private val frame: View = root.findViewById(R.id.incv_frame)
    private val loader: View = root.findViewById(R.id.incv_progress_bar_holder)
    private val reloadView: View = root.findViewById(R.id.incv_reload_space)
    private val originalImage: RoundedImageView = root.findViewById(R.id.incv_image_o)
    private val thumbnailImage: RoundedImageView = root.findViewById(R.id.incv_image_t)
    private val progressBar: CircularProgressBar = root.findViewById(R.id.image_progress)

    // Set by showReload and cleared by hideStatus. In status-only mode, updateStatus reads it so a
    // retry after a failure keeps the overlay visible.
    private var hasError = false
    // Set once the preview succeeds and never reset, so every later load on this card goes
    // straight to loadOriginal.
    private var thumbnailFirst = false

    enum class CornerStyle {
        SMALL, LARGE, NONE
    }

    init {
        AppUtils.setSize(holder, width, height)
        AppUtils.setSize(statusView, width, height)
        AppUtils.setSize(originalImage, width, height)
        AppUtils.setSize(thumbnailImage, width, height)
        statusView.visibility = View.GONE
        reloadView.visibility = View.GONE
        originalImage.visibility = View.VISIBLE
        if (directLoad) {
            thumbnailImage.visibility = View.GONE
        }

        val resources: Resources = context.resources

        when {
            // Uses integer division. On a 1080-wide screen, widths below 360 get the small reload,
            // loader and progress sizes, and 360 or more gets the regular ones.
            width < AppUtils.getScreenWidth() / 3 -> {
                val reloadSize = resources.getDimension(R.dimen.image_card_small_reload_bar).toInt()
                AppUtils.setSize(reloadView, reloadSize, reloadSize)
                AppUtils.setSize(loader, reloadSize, reloadSize)

                val progressSize = resources.getDimension(R.dimen.circular_progress_bar_small).toInt()
                val strokeWidth = resources.getDimension(R.dimen.circular_progress_bar_small_stroke_width)
                AppUtils.setSize(progressBar, progressSize, progressSize)
                progressBar.setForegroundStrokeWidth(strokeWidth)
            }
            else -> {
                val reloadSize = resources.getDimension(R.dimen.image_card_reload_bar).toInt()
                AppUtils.setSize(reloadView, reloadSize, reloadSize)
                AppUtils.setSize(loader, reloadSize, reloadSize)

                val progressSize = resources.getDimension(R.dimen.circular_progress_bar).toInt()
                val strokeWidth = resources.getDimension(R.dimen.circular_progress_bar_stroke_width)
                AppUtils.setSize(progressBar, progressSize, progressSize)
                progressBar.setForegroundStrokeWidth(strokeWidth)
            }
        }

        // LARGE and SMALL pick matching frame drawables and corner radii. NONE uses flat colours
        // and square corners.
        when (radius) {
            CornerStyle.LARGE -> {
                holder.setBackgroundResource(R.drawable.img_card_frame)
                frame.setBackgroundResource(R.drawable.img_card_frame_black)
                originalImage.cornerRadius = resources.getDimension(R.dimen.text_radius)
                thumbnailImage.cornerRadius = resources.getDimension(R.dimen.text_radius)
            }
            CornerStyle.SMALL -> {
                holder.setBackgroundResource(R.drawable.img_card_frame_small)
                frame.setBackgroundResource(R.drawable.img_card_frame_black_small)
                originalImage.cornerRadius = resources.getDimension(R.dimen.text_radius_small)
                thumbnailImage.cornerRadius = resources.getDimension(R.dimen.text_radius_small)
            }
            CornerStyle.NONE -> {
                holder.setBackgroundColor(AppUtils.getColor(R.color.colorTransparent))
                frame.setBackgroundColor(AppUtils.getColor(R.color.colorFrame))
                originalImage.cornerRadius = 0f
                thumbnailImage.cornerRadius = 0f
            }
        }
    }

    fun load(uri: String) {
        if (directLoad) {
            loadOriginal(uri)
        } else {
            loadWithThumbnail(uri)
        }
    }

    private fun loadOriginal(uri: String) {
        updateStatus()
        loadImage(uri, true, { hideStatus() }, { showReload(uri) })
    }

    // Loads the small ".p20" preview first, then the full image once the preview is shown.
    private fun loadWithThumbnail(uri: String) {
        // A failed preview calls showReload with the original uri. Until thumbnailFirst is set, a
        // retry tries the preview again.
        if (thumbnailFirst) {
            loadOriginal(uri)
        } else {
            val thumbnailUri = uri + ".p20"
            // The full-image load is handed to AppUtils.postDelayed with zero delay rather than
            // started inside the Glide success callback.
            loadImage(thumbnailUri, false, { thumbnailFirst = true; AppUtils.postDelayed(0) { loadOriginal(uri) } }, { showReload(uri) })
        }
    }

    // Exposed so the progress listener, which reaches the card only through a WeakReference, can
    // update the bar.
    protected val progress: CircularProgressBar
        get() = progressBar

    private fun loadImage(path: String, isOriginal: Boolean, fSuccess: () -> Unit, fFailure: () -> Unit) {
        val target = if (isOriginal) originalImage else thumbnailImage
        val ctx = target.context
        // If the hosting ZodiacBaseActivity is destroyed or finishing, nothing is requested and no
        // callback runs, so the overlay stays as it was.
        if (ctx is ZodiacBaseActivity) {
            if (ctx.isDestroyed || ctx.isFinishing) {
                return
            }
        }

        // This exact string is also the key for registering and unregistering the progress
        // listener.
        val url = ServerConfig.instance.imageUrl + path

        if (isOriginal) {
            // The registered listener holds the card weakly, so progress updates stop once the
            // card is collected.
            val cardRef = WeakReference(this)
            ZodiacAppGlideModule.registerProgressListener(url, object: ZodiacAppGlideModule.ProgressListener {
                override fun onUpdate(bytesRead: Long, totalBytes: Long) {
                    // Percent of bytes read, with a floor of 10 to match the 10f set by
                    // updateStatus. For example, 512 of 4096 gives 12, and 100 of 4096 gives 2,
                    // which is raised to 10.
                    val progress = Math.max(10L, ((bytesRead * 100) / totalBytes))
                    cardRef.get()?.progress?.progress = progress.toFloat()
                }

                override fun getThreshold(): Float {
                    return 1f
                }
            })
        }

        // If building the request throws, the listener is unregistered and the exception is
        // logged. Neither callback runs, so the overlay keeps its current state.
        try {
            Glide.with(ctx)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .listener(ImageLoadListener(url, fFailure, fSuccess))
                    .into(if (isOriginal) originalImage else thumbnailImage)
        } catch (e: Exception) {
            if (isOriginal) {
                ZodiacAppGlideModule.unregisterProgressListener(url)
            }
            Analytics.logException(e)
        }

    }

    private fun updateStatus() {
        // Status-only mode never shows the loader. The overlay stays up only if the last attempt
        // failed.
        if (showStatusOnly) {
            statusView.visibility = if (hasError) View.VISIBLE else View.GONE
            loader.visibility = View.GONE
            reloadView.visibility = View.GONE
        } else {
            statusView.visibility = View.VISIBLE
            loader.visibility = View.VISIBLE
            reloadView.visibility = View.GONE
            progressBar.progress = 10f
        }

        // Replaces any reload listener, so taps go to clickHandler again while loading.
        holder.setOnClickListener { this@ImageCardView.clickHandler.invoke() }
    }

    private fun hideStatus() {
        hasError = false
        statusView.visibility = View.GONE
        loader.visibility = View.GONE
        reloadView.visibility = View.GONE
        holder.setOnClickListener { this@ImageCardView.clickHandler.invoke() }
    }

    private fun showReload(uri: String) {
        hasError = true
        statusView.visibility = View.VISIBLE
        loader.visibility = View.GONE
        reloadView.visibility = View.VISIBLE
        holder.isClickable = true
        holder.isFocusable = true
        // A tap on reload returns the overlay to its loading state, then calls load again after
        // 300 ms. That call again honours directLoad and thumbnailFirst.
        holder.setOnClickListener {
            updateStatus()
            AppUtils.postDelayed(300) {
                load(uri)
            }
        }
    }

    // Both outcomes unregister the progress listener for the URL before calling back. Returning
    // false leaves Glide's default handling of the target in place.
    class ImageLoadListener(
        private val url: String,
        private val onFailure: () -> Unit,
        private val onSuccess: () -> Unit
    ) : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>,
                                  isFirstResource: Boolean): Boolean {
            ZodiacAppGlideModule.unregisterProgressListener(url)
            this.onFailure.invoke()
            return false
        }

        override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>,
                                     dataSource: DataSource, isFirstResource: Boolean): Boolean {
            ZodiacAppGlideModule.unregisterProgressListener(url)
            this.onSuccess.invoke()
            return false
        }
    }
}
