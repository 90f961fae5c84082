// Stand-in for CameraX (androidx.camera:camera-core 1.0.0-alpha), which can't be had here: no
// alpha build is served and there is no camera device. Base of the stand-in's use cases.
package androidx.camera.core;

/**
 * A use of the camera (preview or capture) that CameraX binds to a lifecycle.
 */
public abstract class UseCase {
    /** Called when the bound lifecycle starts: the camera is open for this use. */
    void onCameraOpened() {
    }

    /** Called when the use is unbound or its lifecycle is destroyed. */
    void onCameraClosed() {
    }
}
