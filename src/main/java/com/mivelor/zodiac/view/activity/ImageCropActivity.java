/*
 * Lets the user crop an image into a custom avatar. onCreate starts loading the URI from the
 * arg_image_uri extra into the CropImageView asynchronously, and wires cancel to finish and save
 * to saveCroppedImage. Saving shows a status panel, takes the cropped bitmap, scales it through
 * downscaleBitmap, hands it to ImageLoader.saveCustomAvatar and finishes. An exception while
 * saving hides the panel again and shows a long toast, leaving the activity open.
 */
package com.mivelor.zodiac.view.activity;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivelor.zodiac.view.custom.typeface.MediumTextView;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.HashMap;

import unnamed.Analytics;
import unnamed.ImageLoader;
import unnamed.ZodiacBaseActivity;
import com.mivelor.zodiac.R;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ImageCropActivity extends ZodiacBaseActivity {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private HashMap _$_findViewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_image_crop);

        try {
            // A missing extra gives null, and throw null raises a NullPointerException. That case,
            // and any exception while starting the load, reach the catch, which shows a long toast
            // (1 is Toast.LENGTH_LONG) and finishes.
            Uri imageUri = (Uri) this.getIntent().getParcelableExtra("arg_image_uri");
            CropImageView cropView = (CropImageView) this.findViewCached(R.id.image_crop_widget);
            if (imageUri == null) {
                throw null;
            }
            cropView.setImageUriAsync(imageUri);
        } catch (Exception e) {
            Toast.makeText((Context) this, (CharSequence) "failed to load image, please try again.", 1).show();
            this.finish();
        }

        ((LinearLayout) this.findViewCached(R.id.image_crop_cancel))
                .setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        finish();
                    }
                }));
        ((LinearLayout) this.findViewCached(R.id.image_crop_save))
                .setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        saveCroppedImage();
                    }
                }));
    }

    /**
     * On success the status panel stays up because the activity finishes; on failure showError
     * hides it again.
     */
    private final void saveCroppedImage() {
        String status = this.getString(R.string.saving);
        Intrinsics.checkNotNullExpressionValue((Object) status, "getString(R.string.saving)");
        this.showStatus(status);

        try {
            CropImageView cropView = (CropImageView) this.findViewCached(R.id.image_crop_widget);
            Intrinsics.checkNotNullExpressionValue(cropView, "image_crop_widget");
            // The cropped bitmap goes to downscaleBitmap, which recycles it when it scales, so it
            // is not used after that call.
            Bitmap it = cropView.getCroppedImage();
            Intrinsics.checkNotNullExpressionValue(it, "image_crop_widget.croppedImage");
            Bitmap scaled = this.downscaleBitmap(it);
            ImageLoader.INSTANCE.saveCustomAvatar(scaled);
            this.finishAfterSave();
        } catch (Exception e) {
            Analytics.INSTANCE.logException((Throwable) e);
            String message = this.getString(R.string.saving_image_failed);

            Intrinsics.checkNotNullExpressionValue((Object) message, "getString(R.string.saving_image_failed)");
            this.showError(message);
        }

    }

    /**
     * Bitmaps 320 or fewer wide come back unchanged. Wider ones are scaled on each axis separately
     * to 320, so 800 by 600 uses factors 0.4 and about 0.533 and becomes 320 by 320, and the
     * source is then recycled. If scaling throws, the error is logged and shown, and null is
     * returned.
     */
    private final Bitmap downscaleBitmap(Bitmap bitmap) {
        Bitmap scaled = null;
        if ((float) bitmap.getWidth() <= 320.0F) {
            return bitmap;
        } else {
            try {
                Matrix matrix = new Matrix();
                matrix.postScale(320.0F / (float) bitmap.getWidth(), 320.0F / (float) bitmap.getHeight());
                scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                bitmap.recycle();
            } catch (Exception e) {
                Analytics.INSTANCE.logException(e);
                String msg = this.getString(R.string.saving_image_failed);
                Intrinsics.checkNotNullExpressionValue((Object) msg, "getString(R.string.saving_image_failed)");
                this.showError(msg);
            }

            return scaled;
        }
    }

    /**
     * Shows the status panel with the given text; showError is the counterpart that hides it.
     */
    private final void showStatus(String status) {
        LinearLayout statusLayout = (LinearLayout) this.findViewCached(R.id.image_crop_status_layout);
        Intrinsics.checkNotNullExpressionValue(statusLayout, "image_crop_status_layout");
        this.show((View) statusLayout);
        MediumTextView statusText = (MediumTextView) this.findViewCached(R.id.image_crop_status_text);
        Intrinsics.checkNotNullExpressionValue(statusText, "image_crop_status_text");
        statusText.setText((CharSequence) status);
    }

    private final void finishAfterSave() {
        Analytics.INSTANCE.logEvent("action_personal_custom_avatar");
        this.finish();
    }

    /**
     * Hides the status panel and shows the message as a long toast; the activity stays open so the
     * user can try again.
     */
    private final void showError(String message) {
        LinearLayout statusLayout = (LinearLayout) this.findViewCached(R.id.image_crop_status_layout);
        Intrinsics.checkNotNullExpressionValue(statusLayout, "image_crop_status_layout");
        this.hide((View) statusLayout);
        Toast.makeText((Context) this, (CharSequence) message, 1).show();
    }

    /**
     * Lazy id-to-view cache: a null from findViewById is stored but reads as a miss, so that id is
     * looked up again next call.
     */
    @Override
    public View findViewCached(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view;
        if ((view = (View) this._$_findViewCache.get(id)) == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    /**
     * Holds no members; the public constructor only delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
