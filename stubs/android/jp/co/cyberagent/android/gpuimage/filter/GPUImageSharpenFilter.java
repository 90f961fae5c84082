// Stand-in for GPUImage (jp.co.cyberagent.android:gpuimage), whose filtering needs OpenGL ES, which
// this host lacks: sharpening by a Laplacian kernel (each pixel pushed away from the mean of its four
// neighbours by the given strength; 0 = none), worked out on the CPU.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageSharpenFilter extends GPUImageFilter {
    private final float sharpness;

    public GPUImageSharpenFilter(float sharpness) {
        this.sharpness = sharpness;
    }

    @Override
    public void applyTo(int[] pixels, int width, int height) {
        int[] source = pixels.clone();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = source[y * width + x];
                int up = source[Math.max(y - 1, 0) * width + x];
                int down = source[Math.min(y + 1, height - 1) * width + x];
                int left = source[y * width + Math.max(x - 1, 0)];
                int right = source[y * width + Math.min(x + 1, width - 1)];
                int result = p & 0xff000000;
                for (int shift = 16; shift >= 0; shift -= 8) {
                    float centre = (p >> shift & 0xff) / 255f;
                    float around = ((up >> shift & 0xff) + (down >> shift & 0xff)
                            + (left >> shift & 0xff) + (right >> shift & 0xff)) / 255f;
                    result |= channel(centre * (1 + 4 * sharpness) - around * sharpness) << shift;
                }
                pixels[y * width + x] = result;
            }
        }
    }
}
