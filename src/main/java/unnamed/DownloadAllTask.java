/*
 * Downloads every image of the current module on a worker thread, one file after another, and
 * marks the module ready at the end. The file list is read once from ModuleDownloader. A local
 * step function then walks it by index, skipping files that already pass the checksum check and
 * posting weighted progress after each one. Progress, success and failure callbacks are all posted
 * to the main thread, not run on the worker. The shared cancel flag stops the walk before the next
 * file, and a cancelled run posts no final callback.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import org.greenrobot.eventbus.EventBus;

import com.mivelor.zodiac.ZodiacApp;

final class DownloadAllTask implements Runnable {

    /**
     * Runs once on the main thread, after the last file is valid and the module's ready flag is
     * stored.
     */
    final Function0<Unit> success;
    /**
     * Receives the share of the module's total weight finished so far, reaching 1 after the last
     * file.
     */
    final Function1<? super Float, Unit> progress;
    /**
     * Runs on the main thread when a file is neither valid nor downloadable; the walk stops at
     * that file.
     */
    final Function0<Unit> failure;

    DownloadAllTask(final Function0<Unit> success, final Function1<? super Float, Unit> progress, final Function0<Unit> failure) {
        this.success = success;
        this.progress = progress;
        this.failure = failure;
    }

    @Override
    public final void run() {
        // loadFileNames throws for ARTICLE, so this task must only run while another module is
        // current.
        final String[] fileNames = ModuleImageCache.ModuleDownloader.getFileNames(ModuleImageCache.ModuleDownloader.INSTANCE);

        // Downloads the images one after another, reporting progress by accumulated size.
        final class DownloadStep extends Lambda implements Function2 {

            DownloadStep() {
                super(2);
            }

            @Override
            public Object invoke(Object images, Object pos) {
                download((String[]) images, ((Number) pos).intValue());
                return Unit.INSTANCE;
            }

            public final void download(final String[] images, final int pos) {
                // Past the last file: the module's ready flag is set first, so the module opened on
                // success finds it, then success is posted and a refresh event is sent. For ARTICLE
                // it returns without either.
                if (pos >= images.length) {
                    final ModuleType currentModule = ModuleImageCache.ModuleDownloader.INSTANCE.getCurrentModule();
                    switch (currentModule) {
                        case TAROT:
                            ModuleImageCache.ImageStatusStore.INSTANCE.setTarotReady(true);
                            break;
                        case COOKIE:
                            ModuleImageCache.ImageStatusStore.INSTANCE.setCookieReady(true);
                            break;
                        case MAGIC8:
                            ModuleImageCache.ImageStatusStore.INSTANCE.setBallReady(true);
                            break;
                        case COMPATIBLE:
                            ModuleImageCache.ImageStatusStore.INSTANCE.setCompatibleReady(true);
                            break;
                        case PALM:
                            // PALM has no ready flag but still posts success and the refresh
                            // event.
                            break;
                        case ARTICLE:
                            return;
                        case WISHING:
                            ModuleImageCache.ImageStatusStore.INSTANCE.setWishingReady(true);
                            break;
                    }

                    ZodiacApp.Companion.getMainThread().post(new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            success.invoke();
                            return Unit.INSTANCE;
                        }
                    });
                    EventBus.getDefault().post(new ModuleRefreshEvent());
                    return;
                }

                // Checked only between files, so a file that is already downloading completes
                // first.
                if (ModuleImageCache.ModuleDownloader.isCancelled(ModuleImageCache.ModuleDownloader.INSTANCE)) {
                    return;
                }

                final String filename = images[pos];

                // Float holders let the posted lambda read the sums built in the loop below.
                final Ref.FloatRef totalSize = new Ref.FloatRef();
                totalSize.element = 0.0F;

                final Ref.FloatRef completedSize = new Ref.FloatRef();
                completedSize.element = 0.0F;

                // Sizes act as weights and are summed again for each file. The completed sum
                // includes pos itself because progress is posted only after that file is valid.
                // With weights 100, 200 and 300 the posts are 100/600, 300/600 and 600/600. A
                // listed name missing from the size map makes getValue throw.
                for (int i = 0; i < images.length; i++) {
                    final int size = ((Number) MapsKt.getValue(ModuleImageCache.ModuleDownloader.getModuleSizes(ModuleImageCache.ModuleDownloader.INSTANCE), images[i])).intValue();
                    totalSize.element = totalSize.element + size;
                    if (i <= pos) {
                        completedSize.element += size;
                    }
                }

                // A file that already matches its checksum is not fetched again, so a rerun after
                // a failure or a cancel passes quickly over finished files.
                if (ModuleImageCache.INSTANCE.isModuleFileValid(filename) || ModuleImageCache.downloadModule$default(ModuleImageCache.INSTANCE, filename, 0, 2, null)) {
                    ZodiacApp.Companion.getMainThread().post(new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            progress.invoke(completedSize.element / totalSize.element);
                            return Unit.INSTANCE;
                        }
                    });
                    // Recursion, so stack depth grows with the module's file count.
                    download(images, pos + 1);
                } else {
                    ZodiacApp.Companion.getMainThread().post(new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            failure.invoke();
                            return Unit.INSTANCE;
                        }
                    });
                }
            }
        }
        // An empty list goes straight to the completion branch and reports success at once.
        new DownloadStep().download(fileNames, 0);
    }
}
