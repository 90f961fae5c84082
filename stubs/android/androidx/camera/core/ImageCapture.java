// Stand-in for CameraX (androidx.camera:camera-core 1.0.0-alpha), which can't be had here: the
// still-capture use case. This camera has no sensor; what is in front of it is the picture file
// named by the system property "zodiac.camera.picture". A capture copies that file into the
// requested file on a camera thread and reports on the main thread; without a picture, or before
// the camera is open, the capture fails.
package androidx.camera.core;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageCapture extends UseCase {
    /** System property naming the picture file the camera sees. */
    public static final String PICTURE_PROPERTY = "zodiac.camera.picture";

    private volatile boolean open;

    /**
     * The config is ignored here, whereas CameraX takes capture settings from it.
     */
    public ImageCapture(ImageCaptureConfig config) {
    }

    @Override
    void onCameraOpened() {
        open = true;
    }

    @Override
    void onCameraClosed() {
        open = false;
    }

    public void takePicture(final File file, final OnImageSavedListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (!open) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(UseCaseError.UNKNOWN_ERROR, "Camera is not open", null);
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String scene = System.getProperty(PICTURE_PROPERTY);
                try {
                    if (scene == null || !new File(scene).isFile()) {
                        throw new IOException("Nothing in front of the camera: " + scene);
                    }
                    copy(new File(scene), file);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onImageSaved(file);
                        }
                    });
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(UseCaseError.FILE_IO_ERROR, e.getMessage(), e);
                        }
                    });
                }
            }
        }, "CameraX-capture").start();
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    public enum UseCaseError {
        UNKNOWN_ERROR,
        FILE_IO_ERROR
    }

    public interface OnImageSavedListener {
        void onImageSaved(File file);

        void onError(UseCaseError useCaseError, String message, Throwable cause);
    }
}
