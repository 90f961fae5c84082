package com.mivelor.zodiac.view.activity.palm.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Size
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.camera.core.CameraX
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureConfig
import androidx.camera.core.PreviewConfig
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.mivelor.zodiac.R
import org.greenrobot.eventbus.EventBus
import unnamed.ImageFileHolder
import unnamed.PalmBaseFragment
import unnamed.PhotoUtils
import unnamed.SizeHolder
import unnamed.ViewExtKt
import unnamed.ViewFinderController
import java.io.File

/**
 * The camera step of the palm scan: shows the preview under the hand outline and takes the
 * picture on the shutter or on the volume-down key (sent by PalmV2Activity as a local broadcast).
 * The picture goes to temp_photo.jpg; its shown size and file are posted for the activity's
 * background, and the confirm step follows.
 */
class CameraFragment : PalmBaseFragment() {

    private var imageCapture: ImageCapture? = null
    private var capturing = false

    private val keyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only volume-down takes a picture. A missing extra reads 0 and matches no key.
            if (intent.getIntExtra("key_event_extra", 0) == KeyEvent.KEYCODE_VOLUME_DOWN) {
                takePicture()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_palm_camera, container, false)
    }

    override fun setupView(view: View) {
        view.findViewById<View>(R.id.palm_camera_mask).scaleX = palmType.mirrorScale()
        view.findViewById<View>(R.id.palm_camera_shutter).setOnClickListener { takePicture() }
        // Unregistered in onDestroyView, so the receiver lives only as long as the view.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(keyReceiver, IntentFilter("key_event_action"))
        val viewFinder = view.findViewById<TextureView>(R.id.palm_camera_view_finder)
        // The preview reads the view's display and size, so it starts once the view is laid out.
        ViewExtKt.runOnNextLayout(viewFinder) { startCamera(viewFinder) }
    }

    private fun startCamera(viewFinder: TextureView) {
        // This is a requested size. The camera may use a close size it supports.
        val previewConfig = PreviewConfig.Builder()
            .setTargetResolution(Size(viewFinder.width, viewFinder.height))
            .build()
        val preview = ViewFinderController.createPreview(previewConfig, viewFinder)
        val capture = ImageCapture(ImageCaptureConfig.Builder().build())
        imageCapture = capture
        // Bound to the view's lifecycle, so the camera stops with the view rather than with the
        // fragment.
        CameraX.bindToLifecycle(viewLifecycleOwner, preview, capture)
    }

    private fun takePicture() {
        // Before the camera has started, the shutter and the volume key do nothing.
        val capture = imageCapture ?: return
        // One picture at a time: a second press while saving is ignored.
        if (capturing) {
            return
        }
        capturing = true
        // The same file name every time, so each new picture replaces the last.
        capture.takePicture(PhotoUtils.getPalmFile("temp_photo.jpg"), object : ImageCapture.OnImageSavedListener {
            override fun onImageSaved(file: File) {
                // Cleared before the view check, so a later press works even if this one ends
                // early.
                capturing = false
                // With the view gone, nothing is posted and there is no navigation, though the
                // file is already saved.
                val root = view ?: return
                val viewFinder = root.findViewById<TextureView>(R.id.palm_camera_view_finder)
                // The picture is shown at the preview's size, so the next steps line up with it.
                snapshotSize = Size(viewFinder.width, viewFinder.height)
                EventBus.getDefault().post(SizeHolder(snapshotSize))
                EventBus.getDefault().post(ImageFileHolder(file))
                returnResult(R.id.action_camera_to_confirm)
            }

            override fun onError(error: ImageCapture.UseCaseError, message: String, cause: Throwable?) {
                capturing = false
                // A null cause is wrapped with the message, so reportError always receives a
                // throwable.
                reportError(cause ?: RuntimeException(message))
            }
        })
    }

    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(keyReceiver)
        // unbindAll releases every CameraX use case in the process, not only this fragment's.
        CameraX.unbindAll()
        // From here on takePicture returns at once.
        imageCapture = null
        super.onDestroyView()
    }
}
