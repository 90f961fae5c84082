/*
 * Decodes an image from a Uri on a background thread for a CropImageView, rotates it using
 * rotateBitmapByExif, and returns the result to the view on the main thread. The decode target
 * size comes from the screen size, scaled down on dense screens. loadBitmap wraps the outcome or
 * any exception in a LoadResult. deliverResult passes it on, or recycles the bitmap if the task
 * was cancelled or the view is gone.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.theartofdev.edmodo.cropper.BitmapUtils;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.lang.ref.WeakReference;

public final class LoadBitmapTask extends AsyncTask {
   private final Uri uri;
   private final WeakReference<CropImageView> viewRef;
   private final Context context;
   private final int reqWidth;
   private final int reqHeight;

   @Override
   protected Object doInBackground(Object[] params) {
      return this.loadBitmap((Void[])params);
   }

   @Override
   protected void onPostExecute(Object result) {
      this.deliverResult((LoadResult)result);
   }

   public LoadBitmapTask(CropImageView cropImageView, Uri uri) {
      this.uri = uri;
      this.viewRef = new WeakReference<>(cropImageView);
      this.context = cropImageView.getContext();
      DisplayMetrics metrics = cropImageView.getResources().getDisplayMetrics();
      // decode at screen size in dp on high density screens
      double densityAdj;
      // Example: a 1080 x 1920 screen at density 3.0 gives 360 x 640. At density 1.0 or below, the
      // pixel size is used unchanged.
      if(metrics.density > 1.0F) {
         densityAdj = 1.0F / metrics.density;
      } else {
         densityAdj = 1.0;
      }

      this.reqWidth = (int)(metrics.widthPixels * densityAdj);
      this.reqHeight = (int)(metrics.heightPixels * densityAdj);
   }

   public Uri getUri() {
      return this.uri;
   }

   /**
    * Checks cancellation before decoding and again before rotating. Either check returns null,
    * which deliverResult ignores.
    */
   protected LoadBitmapTask.LoadResult loadBitmap(Void... params) {
      try {
         if(!this.isCancelled()) {
            BitmapUtils.BitmapSampled decodeResult = BitmapUtils.decodeSampledBitmap(this.context, this.uri, this.reqWidth, this.reqHeight);
            if(!this.isCancelled()) {
               BitmapUtils.RotateBitmapResult orientResult = BitmapUtils.rotateBitmapByExif(decodeResult.bitmap, this.context, this.uri);
               return new LoadResult(this.uri, orientResult.bitmap, decodeResult.sampleSize, orientResult.degrees);
            }
         }
      } catch (Exception e) {
         // The error form still carries the Uri; its sample size and degrees are 0.
         return new LoadResult(this.uri, e);
      }

      return (LoadResult)null;
   }

   protected void deliverResult(LoadResult result) {
      if(result != null) {
         boolean delivered = false;
         if(!this.isCancelled()) {
            CropImageView cropImageView = this.viewRef.get();
            if(cropImageView != null) {
               delivered = true;
               cropImageView.onSetImageUriAsyncComplete(result);
            }
         }

         // nobody took the bitmap, free it
         if(!delivered && result.bitmap != null) {
            result.bitmap.recycle();
         }

      }
   }

   /**
    * Holds either a bitmap with its sampleSize and degrees, or an error, depending on the
    * constructor used. The uri is set in both cases.
    */
   public static final class LoadResult {
      public final Uri uri;
      public final Bitmap bitmap;
      public final Exception error;
      public final int degrees;
      public final int sampleSize;

      LoadResult(Uri uri, Bitmap bitmap, int sampleSize, int degrees) {
         this.uri = uri;
         this.bitmap = bitmap;
         this.sampleSize = sampleSize;
         this.degrees = degrees;
         this.error = (Exception)null;
      }

      LoadResult(Uri uri, Exception error) {
         this.uri = uri;
         this.bitmap = (Bitmap)null;
         this.sampleSize = 0;
         this.degrees = 0;
         this.error = error;
      }
   }
}
