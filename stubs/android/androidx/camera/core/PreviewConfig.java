// Stand-in for CameraX (androidx.camera:camera-core 1.0.0-alpha), which can't be had here: the
// configuration of a preview, holding the resolution the caller asks for.
package androidx.camera.core;

import android.util.Size;

public final class PreviewConfig {
    private final Size targetResolution;

    private PreviewConfig(Size targetResolution) {
        this.targetResolution = targetResolution;
    }

    public Size getTargetResolution() {
        return targetResolution;
    }

    public static final class Builder {
        private Size targetResolution = new Size(0, 0);

        public Builder setTargetResolution(Size resolution) {
            this.targetResolution = resolution;
            return this;
        }

        public PreviewConfig build() {
            return new PreviewConfig(targetResolution);
        }
    }
}
