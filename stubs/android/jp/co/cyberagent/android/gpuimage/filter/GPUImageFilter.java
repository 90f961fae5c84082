// Stand-in for GPUImage (jp.co.cyberagent.android:gpuimage), whose filtering needs OpenGL ES, which
// this host lacks: the base filter, which leaves the picture as it is. Subclasses work per pixel on
// the CPU, on colour channels scaled to 0..1.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageFilter {

    public GPUImageFilter() {
    }

    /**
     * Filters ARGB pixels of a width x height picture in place (the CPU path of this stand-in).
     */
    public void applyTo(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            float[] rgb = {(p >> 16 & 0xff) / 255f, (p >> 8 & 0xff) / 255f, (p & 0xff) / 255f};
            applyToPixel(rgb);
            pixels[i] = (p & 0xff000000) | channel(rgb[0]) << 16 | channel(rgb[1]) << 8 | channel(rgb[2]);
        }
    }

    /** Changes one pixel's red, green and blue (0..1); the base filter changes nothing. */
    void applyToPixel(float[] rgb) {
    }

    static int channel(float value) {
        return Math.round(Math.max(0f, Math.min(1f, value)) * 255f);
    }
}
