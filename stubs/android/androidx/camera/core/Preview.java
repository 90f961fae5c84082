// Stand-in for CameraX (androidx.camera:camera-core 1.0.0-alpha), which can't be had here: the
// preview use case. When the camera opens it hands its listener a surface texture of the asked
// resolution (640x480 when none was asked), unrotated; no frames are drawn into it.
package androidx.camera.core;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

public class Preview extends UseCase {
    private final PreviewConfig config;
    private OnPreviewOutputUpdateListener listener;
    private SurfaceTexture surfaceTexture;

    public Preview(PreviewConfig config) {
        this.config = config;
    }

    public void setOnPreviewOutputUpdateListener(OnPreviewOutputUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    void onCameraOpened() {
        Size size = config.getTargetResolution();
        if (size == null || size.getWidth() <= 0 || size.getHeight() <= 0) {
            size = new Size(640, 480);
        }
        surfaceTexture = new SurfaceTexture(0);
        surfaceTexture.setDefaultBufferSize(size.getWidth(), size.getHeight());
        final PreviewOutput output = new PreviewOutput(surfaceTexture, size, 0);
        // Outputs are delivered on the main thread, where the listener updates its view.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUpdated(output);
                }
            }
        });
    }

    @Override
    void onCameraClosed() {
        surfaceTexture = null;
    }

    public interface OnPreviewOutputUpdateListener {
        void onUpdated(PreviewOutput output);
    }

    public static final class PreviewOutput {
        private final SurfaceTexture surfaceTexture;
        private final Size textureSize;
        private final int rotationDegrees;

        PreviewOutput(SurfaceTexture surfaceTexture, Size textureSize, int rotationDegrees) {
            this.surfaceTexture = surfaceTexture;
            this.textureSize = textureSize;
            this.rotationDegrees = rotationDegrees;
        }

        public SurfaceTexture getSurfaceTexture() {
            return surfaceTexture;
        }

        public Size getTextureSize() {
            return textureSize;
        }

        public int getRotationDegrees() {
            return rotationDegrees;
        }
    }
}
