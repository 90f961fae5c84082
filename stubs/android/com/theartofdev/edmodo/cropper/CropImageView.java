// Stand-in for Android-Image-Cropper's CropImageView, which can't be had here. It shows the image
// of a Uri and crops it with a square crop window, the largest one centred on the image (the
// picker is used for avatars). The image is decoded on a worker thread and shown on the main
// thread, so getCroppedImage is null until it has loaded.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

public class CropImageView extends ImageView {

    private Bitmap bitmap;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUriAsync(final Uri uri) {
        final Context context = getContext().getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap decoded = null;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                // Decoded at full size; the library samples large images down to fit.
                decoded = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                // an unreadable image leaves the view empty
            }
            final Bitmap loaded = decoded;
            main.post(() -> {
                bitmap = loaded;
                setImageBitmap(loaded);
            });
        }).start();
    }

    /** The part of the image inside the crop window, or null before an image has loaded. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - side) / 2;
        int top = (bitmap.getHeight() - side) / 2;
        return Bitmap.createBitmap(bitmap, left, top, side, side);
    }
}
