/*
 * Runs after an app-index update succeeds and starts a "ViewAction" user action for the title and
 * URL. ShareHelper passes the plain URL here, without the source and app query parameters that it
 * adds to the indexed URL.
 */
package unnamed;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;

import org.jetbrains.annotations.Nullable;

final class ShareCallback<TResult> implements OnSuccessListener<Void> {

    final String title;
    final String url;

    @Override
    public final void onSuccess(@Nullable Void aVoid) {
        FirebaseUserActions.getInstance().start(new Action.Builder("ViewAction")
                .setObject(title, url)
                .build());
    }

    ShareCallback(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
