/*
 * Crops an image on a background thread for a CropImageView and returns the outcome to it on the
 * main thread. The source is either an in-memory bitmap or a content Uri, chosen by which
 * constructor built the task; the other source field stays null. doInBackground runs cropImage,
 * which crops, resizes and optionally writes to saveUri, wrapping the outcome or any exception in
 * a Result. onPostExecute then hands that Result to deliverResult. The view is held through a
 * WeakReference, so a pending task does not keep it reachable.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.theartofdev.edmodo.cropper.BitmapUtils;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.lang.ref.WeakReference;

public final class CropBitmapTask extends AsyncTask {
   private final WeakReference<CropImageView> viewRef;
   private final Context context;
   private final Bitmap bitmap;
   private final float[] cropPoints;
   private final Uri uri;
   private final int degrees;
   private final boolean fixAspectRatio;
   private final int aspectX;
   private final int aspectY;
   private final int reqWidth;
   private final int reqHeight;
   private final boolean flipHorizontally;
   private final boolean flipVertically;
   private final CropImageView.RequestSizeOptions options;
   private final Uri saveUri;
   private final Bitmap.CompressFormat saveFormat;
   private final int saveQuality;
   /**
    * Only the Uri constructor sets these. They feed cropBitmap's decode and are 0 for the bitmap
    * source.
    */
   private final int sampleWidth;
   private final int sampleHeight;

   /**
    * Runs on the main thread from onPostExecute. A null result, returned when the task was already
    * cancelled before work began, is dropped. Delivery needs both a live task and a view that
    * still exists.
    */
   protected void deliverResult(Result result) {
      if(result != null) {
         boolean delivered = false;
         if(!this.isCancelled()) {
            CropImageView cropImageView = this.viewRef.get();
            if(cropImageView != null) {
               delivered = true;
               cropImageView.onImageCroppingAsyncComplete(result);
            }
         }

         // nobody took the bitmap, free it
         if(!delivered && result.bitmap != null) {
            result.bitmap.recycle();
         }

      }
   }

   /**
    * Cancellation is checked once, at the start. A cancel after that still produces a Result,
    * which deliverResult then discards, recycling any bitmap it holds.
    */
   protected Result cropImage(Void... params) {
      try {
         if(!this.isCancelled()) {
            BitmapUtils.BitmapSampled cr;
            if(this.uri != null) {
               cr = BitmapUtils.cropBitmap(this.context, this.uri, this.cropPoints, this.degrees, this.sampleWidth, this.sampleHeight, this.fixAspectRatio, this.aspectX, this.aspectY, this.reqWidth, this.reqHeight, this.flipHorizontally, this.flipVertically);
            } else {
               if(this.bitmap == null) {
                  // Neither source is set, so this returns a bitmap-form Result with a null bitmap
                  // and sample size 1, not an error.
                  return new Result((Bitmap)null, 1);
               }

               cr = BitmapUtils.cropBitmapObjectHandleOOM(this.bitmap, this.cropPoints, this.degrees, this.fixAspectRatio, this.aspectX, this.aspectY, this.flipHorizontally, this.flipVertically);
            }

            // Both sources are resized with reqWidth, reqHeight and options before the save
            // decision.
            Bitmap bitmap = BitmapUtils.resizeBitmap(cr.bitmap, this.reqWidth, this.reqHeight, this.options);
            if(this.saveUri == null) {
               return new Result(bitmap, cr.sampleSize);
            }

            // The bitmap is written and then recycled here. A save result therefore carries only
            // saveUri and the sample size, never a bitmap.
            BitmapUtils.writeBitmapToUri(this.context, bitmap, this.saveUri, this.saveFormat, this.saveQuality);
            if(bitmap != null) {
               bitmap.recycle();
            }

            return new Result(this.saveUri, cr.sampleSize);
         }

         return null;
      } catch (Exception ex) {
         // Any failure, including one while writing the file, becomes an error Result. savedToUri
         // records whether a save target was set.
         return new Result(ex, this.saveUri != null);
      }
   }

   @Override
   protected Object doInBackground(Object[] params) {
      return this.cropImage((Void[])params);
   }

   @Override
   protected void onPostExecute(Object result) {
      this.deliverResult((Result)result);
   }

   /**
    * Bitmap source: uri stays null so cropImage takes the in-memory branch, and the sample sizes
    * are 0. A null view fails at getContext().
    */
   public CropBitmapTask(CropImageView cropImageView, Bitmap bitmap, float[] cropPoints, int degrees, boolean fixAspectRatio, int aspectX, int aspectY, int reqWidth, int reqHeight, boolean flipHorizontally, boolean flipVertically, CropImageView.RequestSizeOptions options, Uri saveUri, Bitmap.CompressFormat saveFormat, int saveQuality) {
      this.viewRef = new WeakReference<>(cropImageView);
      this.context = cropImageView.getContext();
      this.bitmap = bitmap;
      this.cropPoints = cropPoints;
      this.uri = (Uri)null;
      this.degrees = degrees;
      this.fixAspectRatio = fixAspectRatio;
      this.aspectX = aspectX;
      this.aspectY = aspectY;
      this.reqWidth = reqWidth;
      this.reqHeight = reqHeight;
      this.flipHorizontally = flipHorizontally;
      this.flipVertically = flipVertically;
      this.options = options;
      this.saveUri = saveUri;
      this.saveFormat = saveFormat;
      this.saveQuality = saveQuality;
      this.sampleWidth = 0;
      this.sampleHeight = 0;
   }

   public CropBitmapTask(CropImageView cropImageView, Uri uri, float[] cropPoints, int degrees, int sampleWidth, int sampleHeight, boolean fixAspectRatio, int aspectX, int aspectY, int reqWidth, int reqHeight, boolean flipHorizontally, boolean flipVertically, CropImageView.RequestSizeOptions options, Uri saveUri, Bitmap.CompressFormat saveFormat, int saveQuality) {
      this.viewRef = new WeakReference<>(cropImageView);
      this.context = cropImageView.getContext();
      this.uri = uri;
      this.cropPoints = cropPoints;
      this.degrees = degrees;
      this.fixAspectRatio = fixAspectRatio;
      this.aspectX = aspectX;
      this.aspectY = aspectY;
      this.sampleWidth = sampleWidth;
      this.sampleHeight = sampleHeight;
      this.reqWidth = reqWidth;
      this.reqHeight = reqHeight;
      this.flipHorizontally = flipHorizontally;
      this.flipVertically = flipVertically;
      this.options = options;
      this.saveUri = saveUri;
      this.saveFormat = saveFormat;
      this.saveQuality = saveQuality;
      this.bitmap = (Bitmap)null;
   }

   /**
    * At most one of bitmap, uri and error is non-null, fixed by which constructor built the
    * Result. The error form sets sampleSize to 1.
    */
   public static final class Result {
      public final Bitmap bitmap;
      public final Uri uri;
      public final Exception error;
      public final int sampleSize;
      /**
       * True for the Uri form, and for the error form only when saveUri was non-null.
       */
      final boolean savedToUri;

      Result(Bitmap bitmap, int sampleSize) {
         this.bitmap = bitmap;
         this.uri = (Uri)null;
         this.error = (Exception)null;
         this.savedToUri = false;
         this.sampleSize = sampleSize;
      }

      Result(Uri uri, int sampleSize) {
         this.bitmap = (Bitmap)null;
         this.uri = uri;
         this.error = (Exception)null;
         this.savedToUri = true;
         this.sampleSize = sampleSize;
      }

      Result(Exception error, boolean savedToUri) {
         this.bitmap = (Bitmap)null;
         this.uri = (Uri)null;
         this.error = error;
         this.savedToUri = savedToUri;
         this.sampleSize = 1;
      }
   }
}
