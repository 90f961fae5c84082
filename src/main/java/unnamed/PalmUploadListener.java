package unnamed;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.UploadTask;

import kotlin.jvm.functions.Function1;

final class PalmUploadListener<TResult> implements OnSuccessListener<UploadTask.TaskSnapshot> {

    final String path;
    final Function1 success;

    @Override
    public final void onSuccess(UploadTask.TaskSnapshot snapshot) {
        this.success.invoke("gs://" + this.path);
    }

    PalmUploadListener(Function1 success, String path) {
        this.path = path;
        this.success = success;
    }
}
