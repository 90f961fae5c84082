package unnamed;

import kotlin.jvm.functions.Function1;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.UploadTask;

final class AvatarUploadListener<TResult> implements OnSuccessListener<UploadTask.TaskSnapshot> {

    final String path;
    final Function1 success;

    @Override
    public final void onSuccess(UploadTask.TaskSnapshot snapshot) {
        this.success.invoke("gs://" + this.path);
    }

    AvatarUploadListener(Function1 success, String path) {
        this.path = path;
        this.success = success;
    }
}
