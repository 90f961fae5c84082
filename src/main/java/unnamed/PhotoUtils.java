/*
 * Bundles static helpers for the palm photo flow: loading images rotated by their EXIF
 * orientation, saving bitmaps and rendered views, locating files in the app's private palm folder,
 * and staging resized copies in an upload folder. prepareUpload reads the three saved palm images
 * through getPalmFile and loadRotatedBitmap, shrinks them with scaleToFit and writes them with
 * saveBitmap into the upload folder, which uploadPending drains. The angle and offset helpers
 * share one convention: degrees counterclockwise from the positive x axis, with the screen's
 * downward y flipped. luminance weighs the channels of a packed colour.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.Size;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import com.mivelor.zodiac.ZodiacApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PhotoUtils {
    public static final Bitmap loadRotatedBitmap(final File file) {
        Intrinsics.checkNotNullParameter(file, "file");
        try {
            // Orientation is the EXIF tag, defaulting to 1 (normal) when absent; 3, 6 and 8 are
            // the pure rotations, and any other value, mirrored ones included, gets no rotation.
            int orientation = new ExifInterface(file.getPath()).getAttributeInt("Orientation", 1);
            float degree;
            switch (orientation) {
                default:
                    degree = 0.0F;
                    break;
                case 3:
                    degree = 180.0F;
                    break;
                case 6:
                    degree = 90.0F;
                    break;
                case 8:
                    degree = 270.0F;
            }

            // postRotate on an identity matrix rotates about the origin, and createBitmap shifts
            // the result into positive bounds, so a 4000x3000 photo with orientation 6 comes back
            // 3000x4000.
            Matrix mMatrix = new Matrix();
            mMatrix.postRotate(degree);
            // A failed decode returns null, which falls through to the null result; any thrown
            // exception, such as a missing file or unreadable EXIF data, is logged and also yields
            // null.
            Bitmap it = BitmapFactory.decodeStream((InputStream) new FileInputStream(file), null, null);
            if (it != null) {
                Intrinsics.checkNotNullExpressionValue(it, "it");
                return Bitmap.createBitmap(it, 0, 0, it.getWidth(), it.getHeight(), mMatrix, true);
            }
        } catch (Exception e) {
            Analytics.INSTANCE.logException((Throwable) e);
        }

        return null;
    }

    /**
     * Renders the view's current drawing into a new bitmap, writes it at quality 100 and recycles
     * it, so the view must already be laid out; exceptions are only printed, and the file may then
     * be absent or partly written.
     */
    public static final void saveViewImage(final View view, final File file, final Bitmap.CompressFormat format) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(file, "file");
        Intrinsics.checkNotNullParameter(format, "format");

        try {
            Bitmap mBitmap = ViewExtKt.toBitmap(view);
            mBitmap.compress(format, 100, (OutputStream) new FileOutputStream(file));
            mBitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes at quality 75, which PNG ignores; the caller still owns bitmap and must recycle it.
     * Failures are only printed.
     */
    public static final void saveBitmap(final Bitmap bitmap, final File file, final Bitmap.CompressFormat format) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        Intrinsics.checkNotNullParameter(file, "file");
        Intrinsics.checkNotNullParameter(format, "format");

        try {
            bitmap.compress(format, 75, (OutputStream) new FileOutputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a File in <files dir>/palm, creating that single folder on first use; the named file
     * itself is not created. If mkdir fails, the failure is logged and the path is still returned.
     */
    public static final File getPalmFile(final String filename) {
        Intrinsics.checkNotNullParameter(filename, "filename");
        Context context = ZodiacApp.Companion.getInstance().getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(context, "ZodiacApp.instance.applicationContext");
        File root = context.getFilesDir();
        Intrinsics.checkNotNullExpressionValue(root, "root");
        String palmFolder = root.getAbsolutePath() + File.separator + "palm";
        File pictureFile = new File(palmFolder);
        if (!pictureFile.exists() && !pictureFile.mkdir()) {
            Analytics.INSTANCE.logException((Throwable) (new RuntimeException("storage failure")));
        }

        return new File(pictureFile, filename);
    }

    /**
     * Runs on a new cached thread pool, so the call returns at once and complete is later invoked
     * on that worker thread, not the UI thread; callers must switch threads before touching views.
     */
    public static final void prepareUpload(final Function0<Unit> complete) {
        Intrinsics.checkNotNullParameter(complete, "complete");
        ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.execute(new Runnable() {
            @Override
            public final void run() {
                Context context = ZodiacApp.Companion.getInstance().getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(context, "ZodiacApp.instance.applicationContext");
                File floder = context.getFilesDir();
                Intrinsics.checkNotNullExpressionValue(floder, "root");
                String palmFolder = floder.getAbsolutePath() + File.separator + "upload";
                File pictureFile = new File(palmFolder);
                if (!pictureFile.exists() && !pictureFile.mkdir()) {
                    Analytics.INSTANCE.logException((Throwable) (new RuntimeException("storage failure")));
                }

                final AppUtils instance = AppUtils.INSTANCE;
                // One prefix, epoch milliseconds plus AppUtils.randomAlphanumeric(8), is shared by
                // every file staged in this call, so the group can be told apart in the upload
                // folder.
                String uname = System.currentTimeMillis() + "_" + instance.randomAlphanumeric(8);
                for (Iterator iterator = ((Iterable) ArraysKt.asList(new String[]{"save_photo.jpg", "save_lines.png",
                        "save_diy.png"})).iterator(); iterator.hasNext();) {
                    String name = (String) iterator.next();
                    File file = getPalmFile(name);
                    // Missing source files are skipped silently, so complete also runs when
                    // nothing was staged.
                    if (file.exists()) {
                        String fileName = file.getName();
                        Intrinsics.checkNotNullExpressionValue((Object) fileName, "file.name");
                        // Keeps only the part after the last underscore, behind a unique prefix.
                        String targetPath = uname + "_" + (String) CollectionsKt.last(StringsKt.split((CharSequence) fileName, new char[]{'_'}, false, 0));
                        // E.g. save_lines.png becomes <prefix>_lines.png in the upload folder,
                        // keeping its extension.
                        File png = new File(pictureFile, targetPath);
                        Bitmap mBitmap = loadRotatedBitmap(file);
                        if (mBitmap != null) {
                            int width = mBitmap.getWidth();
                            int height = mBitmap.getHeight();
                            // Caps the longer side at 1080 pixels, e.g. a rotated 3000x4000 photo
                            // becomes 810x1080; images with both sides below 1080 keep their size.
                            Size cmp = scaleToFit(new Size(width, height), 1080);
                            Bitmap mProcessed = Bitmap.createScaledBitmap(mBitmap, cmp.getWidth(), cmp.getHeight(), false);
                            Intrinsics.checkNotNullExpressionValue(mProcessed, "resized");
                            // The format follows the source extension, compared
                            // case-insensitively, so the PNGs stay lossless and the photo is
                            // re-encoded as JPEG at quality 75.
                            saveBitmap(mProcessed, png,
                                    StringsKt.equals(FilesKt.getExtension(file), "png", true) ? Bitmap.CompressFormat.PNG
                                    : Bitmap.CompressFormat.JPEG);
                            mBitmap.recycle();
                        }
                    }
                }
                complete.invoke();
            }
        });
    }

    /**
     * Hands each regular file in <files dir>/upload to StorageUploader.instance.uploadPalm, in
     * listFiles order; subfolders are skipped, and a missing folder or a null listing does
     * nothing.
     */
    public static final void uploadPending() {
        Context context = ZodiacApp.Companion.getInstance().getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(context, "ZodiacApp.instance.applicationContext");
        File root = context.getFilesDir();
        Intrinsics.checkNotNullExpressionValue(root, "root");
        String floder = root.getAbsolutePath() + File.separator + "upload";
        File folder = new File(floder);
        if (folder.exists()) {
            File[] files = folder.listFiles();
            if (files != null) {
                int length = files.length;

                for (int i = 0; i < length; ++i) {
                    final File file = files[i];
                    Intrinsics.checkNotNullExpressionValue(file, "file");
                    if (!file.isFile()) {
                        continue;
                    }

                    // Each iteration gets its own callback bound to that iteration's file; when
                    // uploadPalm invokes it, that file is deleted and the String argument is not
                    // used, so a file stays pending until then.
                    final class DeleteFileAction extends Lambda implements Function1 {
                        public final void deleteFile(String it) {
                            Intrinsics.checkNotNullParameter(it, "it");
                            file.delete();
                        }


                        DeleteFileAction() {
                            super(1);
                        }

                        @Override
                        public Object invoke(Object value) {
                            deleteFile((String) value);
                            return Unit.INSTANCE;
                        }
                    }

                    StorageUploader.instance.uploadPalm(file, new DeleteFileAction());
                }
            }
        }
    }

    /**
     * Leaves the size unchanged only when both sides are below maxSize; otherwise the longer side
     * becomes maxSize and the other scales with integer truncation, e.g. 4000x3000 at 1080 gives
     * 1080x810 and 500x2000 gives 270x1080. Equal sides take the last branch, and since the longer
     * side is then at least maxSize, a size never grows.
     */
    public static final Size scaleToFit(final Size size, final int maxSize) {
        Intrinsics.checkNotNullParameter(size, "size");
        Size result;
        if (size.getWidth() < maxSize && size.getHeight() < maxSize) {
            result = size;
        } else if (size.getWidth() > size.getHeight()) {
            result = new Size(maxSize, size.getHeight() * maxSize / size.getWidth());
        } else {
            result = new Size(size.getWidth() * maxSize / size.getHeight(), maxSize);
        }

        return result;
    }

    public static final double toDegrees(final double $this$toDegrees) {
        return $this$toDegrees * 180 / 3.141592653589793;
    }

    public static final double toRadians(final int $this$toRadians) {
        return $this$toRadians * 3.141592653589793 / 180;
    }

    /**
     * Direction from (x1,y1) to (x2,y2) in degrees within [0,360), counterclockwise from the
     * positive x axis, with y1 - y2 flipping screen y so that 90 points up. Adding pi and then 180
     * degrees makes a full turn and only wraps atan2's result into range: a target straight below
     * gives -90, then 270. Identical points give 0.
     */
    public static final double angleBetween(final int x1, final int y1, final int x2, final int y2) {
        double atan2 = Math.atan2(y1 - y2, x2 - x1);
        atan2 += 3.141592653589793;
        double mAngle = (toDegrees(atan2) + 180) % 360;
        return mAngle;
    }

    public static final double angleBetween(final Point p1, final Point p2) {
        Intrinsics.checkNotNullParameter(p1, "p1");
        Intrinsics.checkNotNullParameter(p2, "p2");
        return angleBetween(p1.x, p1.y, p2.x, p2.y);
    }

    /**
     * Inverse of angleBetween: steps distance pixels from from in the given direction, subtracting
     * the sine because screen y grows downward; the int casts truncate toward zero, e.g.
     * (100,100), 10, 90 gives (100,90) and angle 45 gives (107,92).
     */
    public static final Point offsetPoint(final Point from, final int distance, final int angle) {
        Intrinsics.checkNotNullParameter(from, "from");
        double radians = toRadians(angle);
        int x = (int) ((double) from.x + Math.cos(radians) * (double) distance);
        int y = (int) ((double) from.y - (double) distance * Math.sin(radians));
        Point mPoint = new Point(x, y);
        return mPoint;
    }

    /**
     * Weights the red, green and blue bytes of a packed ARGB colour with the Rec. 709
     * coefficients, which sum to 1, and scales the result to 0..1; alpha is ignored, e.g.
     * 0xFFFFFFFF gives 1.0 and pure green about 0.715.
     */
    public static final float luminance(int $this$luminance) {
        return ((float) ($this$luminance >>> 16 & 255) * 0.2126f + (float) ($this$luminance >>> 8 & 255) * 0.7152f + (float) ($this$luminance >>> 0 & 255) * 0.0722f) / (float) 255;
    }
}
