/*
 * Runnable that downloads one module image into the cache with the default attempts; the outcome
 * is not reported.
 */
package unnamed;

final class ImageDownloadTask implements Runnable {

    final String filename;

    ImageDownloadTask(final String filename) {
        this.filename = filename;
    }

    @Override
    public final void run() {
        ModuleImageCache.downloadModule$default(ModuleImageCache.INSTANCE, filename, 0, 2, null);
    }
}
