// Stand-in for GPUImage (jp.co.cyberagent.android:gpuimage), whose filtering needs OpenGL ES, which
// this host lacks: contrast, stretching each channel away from mid grey by the factor (1 = none),
// worked out on the CPU.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageContrastFilter extends GPUImageFilter {
    private final float contrast;

    public GPUImageContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    void applyToPixel(float[] rgb) {
        for (int i = 0; i < 3; i++) {
            rgb[i] = (rgb[i] - 0.5f) * contrast + 0.5f;
        }
    }
}
