/*
 * Stateless failure listener for avatar uploads that sends the exception to Analytics; its single
 * static instance is shared across uploads.
 */
package unnamed;

import com.google.android.gms.tasks.OnFailureListener;

import org.jetbrains.annotations.NotNull;

final class UploadErrorLogger implements OnFailureListener {

    public static final UploadErrorLogger instance = new UploadErrorLogger();

    @Override
    public final void onFailure(@NotNull final Exception error) {
        Analytics.INSTANCE.logException(error);
    }
}
