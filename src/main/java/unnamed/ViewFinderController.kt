/*
 * Builds a CameraX Preview whose output is shown in a TextureView, and keeps that view's transform
 * matrix matched to the display rotation, view size and buffer size. Three sources feed
 * applyTransform: new preview output, layout changes of the view, and rotation changes of its
 * display reported by DisplayManager. applyTransform caches the last rotation and both sizes, and
 * it rebuilds the matrix only when one of them changes and both sizes are non-zero. The view is
 * held weakly, so each callback returns early once the view has been collected.
 */
package unnamed

import android.content.Context
import android.graphics.Matrix
import android.hardware.display.DisplayManager
import android.util.Size
import android.view.Display
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.camera.core.Preview
import androidx.camera.core.PreviewConfig
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

class ViewFinderController private constructor(
        config: PreviewConfig,
        viewFinderRef: WeakReference<TextureView>
) {

    private val displayListener: DisplayManager.DisplayListener
    private lateinit var displayManager: DisplayManager

    /**
     * Both start at 0x0, so no matrix is applied until each has been given a non-zero size.
     */
    private var viewSize: Size = Size(0, 0)
    private var bufferSize: Size = Size(0, 0)

    private var rotation: Int? = null
    private var displayRotation: Int = 0
    /**
     * The display the view was on at creation; display changes for any other id are ignored.
     */
    private var displayId: Int = -1

    val preview: Preview

    companion object {

        /**
         * Maps the Surface.ROTATION_* constant to degrees, e.g. ROTATION_90 to 90; returns null
         * for a null display or an unknown value.
         */
        fun getDisplayRotationDegrees(display: Display?): Int? {
            val rotation = display?.rotation

            return when (rotation) {
                Surface.ROTATION_0 -> 0
                Surface.ROTATION_90 -> 90
                Surface.ROTATION_180 -> 180
                Surface.ROTATION_270 -> 270
                else -> null
            }
        }

        /**
         * Only the Preview is returned; the controller stays in use through the listeners it
         * registers on the preview, the view and the display manager.
         */
        fun createPreview(config: PreviewConfig, viewFinder: TextureView): Preview {
            val previewController = ViewFinderController(config, WeakReference(viewFinder))
            return previewController.preview
        }
    }

    init {
        displayListener = object : DisplayManager.DisplayListener {
            override fun onDisplayAdded(displayId: Int) {}

            override fun onDisplayRemoved(displayId: Int) {}

            override fun onDisplayChanged(displayId: Int) {
                val viewFinder = viewFinderRef.get()?: return
                if (displayId == this@ViewFinderController.displayId) {
                    val display = displayManager.getDisplay(displayId)
                    val rotation = getDisplayRotationDegrees(display)
                    applyTransform(viewFinder, rotation, viewSize, bufferSize)
                }
            }
        }

        // Throws if the view has already been collected.
        val viewFinder = viewFinderRef.get()?: throw IllegalArgumentException("Invalid reference to view finder used")
        displayId = viewFinder.display.displayId
        rotation = getDisplayRotationDegrees(viewFinder.display) ?: 0
        preview = Preview(config)
        preview.setOnPreviewOutputUpdateListener(object : Preview.OnPreviewOutputUpdateListener {
            override fun onUpdated(output: Preview.PreviewOutput) {
                val viewFinder = viewFinderRef.get()?: return
                val parent = viewFinder.parent as ViewGroup

                // 移除后重新添加到父布局的第一个位置
                val transparentView = viewFinder
                // Index 0 is drawn first, so the view ends up beneath its siblings.
                parent.removeView(transparentView)
                parent.addView(transparentView, 0)

                viewFinder.surfaceTexture = output.surfaceTexture

                displayRotation = output.rotationDegrees
                val rotation = getDisplayRotationDegrees(viewFinder.display)
                val newBufferSize = output.textureSize
                applyTransform(viewFinder, rotation, newBufferSize, bufferSize)
            }
        })

        viewFinder.addOnLayoutChangeListener {
            view: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            _: Int,
            _: Int,
            _: Int,
            _: Int ->
            val newViewFinderSize = Size(right - left, bottom - top)
            val rotation = getDisplayRotationDegrees((view as TextureView).display)
            applyTransform(view, rotation, viewSize, newViewFinderSize)
        }

        displayManager = viewFinder.context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        // Registered here once and again on each attach, and removed on each detach.
        displayManager.registerDisplayListener(displayListener, null)

        viewFinder.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
                displayManager.registerDisplayListener(displayListener, null)
            }

            override fun onViewDetachedFromWindow(view: View) {
                displayManager.unregisterDisplayListener(displayListener)
            }
        })
    }

    private fun applyTransform(viewFinder: TextureView, newRotation: Int?, newViewSize: Size, newBufferSize: Size) {
        if (newRotation == rotation && newViewSize == viewSize && newBufferSize == bufferSize) {
            return
        }

        // A null rotation leaves everything unchanged. The rotation is stored before the size
        // checks, so a call with a zero size still records it.
        newRotation ?: return
        rotation = newRotation
        if (newViewSize.width != 0 && newViewSize.height != 0) {
            viewSize = newViewSize
        } else {
            return
        }

        if (newBufferSize.width != 0 && newBufferSize.height != 0) {
            bufferSize = newBufferSize
        } else {
            return
        }

        val matrix = Matrix()

        // 根据旋转角度补偿方向
        val centerX = bufferSize.width / 2f
        val centerY = bufferSize.height / 2f
        // Rotates against the display rotation around the buffer centre, e.g. 90 gives -90 around
        // (640, 360) for a 1280x720 buffer.
        val rotationDegrees = -newRotation
        matrix.postRotate(rotationDegrees.toFloat(), centerX, centerY)

        // 根据Buffer大小与View大小的比例关系放大
        val viewAspectRatio = viewSize.height.toFloat() / viewSize.width.toFloat()
        var scaleX = 1f
        var scaleY = 1f
        // Example: a 1280x720 buffer and a 1080x1920 view give a ratio of 1.7778. Then scaleX =
        // round(2275.6) / 1280 = 2276 / 1280 = 1.7781 and scaleY = 1280 / 720 = 1.7778, both
        // scaled about the buffer centre.
        if (bufferSize.width > bufferSize.height) {
            scaleX = (bufferSize.width.toFloat() * viewAspectRatio).roundToInt() / bufferSize.width.toFloat()
            scaleY = bufferSize.width.toFloat() / bufferSize.height.toFloat()
            matrix.preScale(scaleX, scaleY, centerX, centerY)
        } else {
            scaleX = (bufferSize.height.toFloat() * viewAspectRatio).roundToInt() / bufferSize.width.toFloat()
            scaleY = bufferSize.height.toFloat() / bufferSize.height.toFloat()
            matrix.preScale(scaleX, scaleY, centerX, centerY)
        }

        viewFinder.setTransform(matrix)
    }
}
