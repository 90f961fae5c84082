/*
 * Stateless failure listener for palm uploads that forwards the exception to Analytics; one shared
 * instance serves every palm upload.
 */
package unnamed;

import com.google.android.gms.tasks.OnFailureListener;

import org.jetbrains.annotations.NotNull;

final class PalmUploadErrorLogger implements OnFailureListener {

    public static final PalmUploadErrorLogger instance = new PalmUploadErrorLogger();

    @Override
    public final void onFailure(@NotNull final Exception error) {
        Analytics.INSTANCE.logException(error);
    }
}
