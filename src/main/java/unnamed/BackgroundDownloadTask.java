/*
 * Runnable that fetches one module image into the local cache on a worker thread, using the
 * default attempts and discarding the result.
 */
package unnamed;

final class BackgroundDownloadTask implements Runnable {

    final String filename;

    BackgroundDownloadTask(final String filename) {
        this.filename = filename;
    }

    @Override
    public final void run() {
        ModuleImageCache.downloadModule$default(ModuleImageCache.INSTANCE, filename, 0, 2, null);
    }
}
