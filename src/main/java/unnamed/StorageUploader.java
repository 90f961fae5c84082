package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import android.net.Uri;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public final class StorageUploader {

    public static final StorageUploader instance = new StorageUploader();

    private StorageUploader() {
        super();
    }

    public static final void uploadAvatar(@NotNull final File image, @NotNull final Function1<? super String, Unit> success) {
        String date = AppUtils.INSTANCE.formatCurrentDate("yyyyMMdd");
        // The millisecond time plus eight random alphanumerics makes same-day avatar names
        // unlikely to collide, e.g. user/avatar/<date>/<millis>.<random>.jpg.
        String name = System.currentTimeMillis() + "." + AppUtils.INSTANCE.randomAlphanumeric(8) + ".jpg";
        final String path = "user/avatar/" + date + "/" + name;
        try {
            FirebaseStorage storage = FirebaseStorage.getInstance("gs://storage-bucket.example/");
            StorageReference reference = storage.getReference().child(path);
            UploadTask put = reference.putFile(Uri.fromFile(image));
            put.addOnFailureListener(UploadErrorLogger.instance);
            put.addOnSuccessListener(new AvatarUploadListener(success, path));
        } catch (Exception e) {
            Analytics.INSTANCE.logException(e);
        }
    }

    public static final void uploadPalm(@NotNull final File palm, @NotNull final Function1<? super String, Unit> success) {
        // Palm objects reuse the local file name, so two uploads of files with the same name on
        // one day target the same object.
        String palmPath = "user/palm/" + AppUtils.INSTANCE.formatCurrentDate("yyyyMMdd") + "/" + palm.getName();
        final String path = palmPath;
        try {
            FirebaseStorage storage = FirebaseStorage.getInstance("gs://storage-bucket.example/");
            StorageReference reference = storage.getReference().child(path);
            UploadTask put = reference.putFile(Uri.fromFile(palm));
            put.addOnFailureListener(PalmUploadErrorLogger.instance);
            put.addOnSuccessListener(new PalmUploadListener(success, path));
        } catch (Exception e) {
            Analytics.INSTANCE.logException(e);
        }
    }

    public static final boolean isStorageUrl(@NotNull String url) {
        return StringsKt.startsWith(url, "gs://", true);
    }

    @NotNull
    public static final StorageReference getStorageReference(@NotNull String url) {
        String path = StringsKt.removePrefix(url, "gs://");
        FirebaseStorage storage = FirebaseStorage.getInstance("gs://storage-bucket.example/");
        return storage.getReference().child(path);
    }
}
