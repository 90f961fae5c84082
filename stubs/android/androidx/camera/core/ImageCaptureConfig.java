// Stand-in for CameraX (androidx.camera:camera-core 1.0.0-alpha), which can't be had here: the
// configuration of a still capture (no options are used).
package androidx.camera.core;

public final class ImageCaptureConfig {
    private ImageCaptureConfig() {
    }

    public static final class Builder {
        /**
         * There are no setters, unlike the library's builder.
         */
        public ImageCaptureConfig build() {
            return new ImageCaptureConfig();
        }
    }
}
