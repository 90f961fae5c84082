// Stand-in for GPUImage (jp.co.cyberagent.android:gpuimage), whose filtering needs OpenGL ES, which
// this host lacks: grey scale by Rec. 709 luma, worked out on the CPU.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageGrayscaleFilter extends GPUImageFilter {

    public GPUImageGrayscaleFilter() {
    }

    @Override
    void applyToPixel(float[] rgb) {
        // These weights differ slightly from the library's shader (0.2125, 0.7154, 0.0721).
        float luma = 0.2126f * rgb[0] + 0.7152f * rgb[1] + 0.0722f * rgb[2];
        rgb[0] = luma;
        rgb[1] = luma;
        rgb[2] = luma;
    }
}
