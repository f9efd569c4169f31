/*
 * Stand-in for me.pqpo.smartcropperlib.SmartCropper (the SmartCropper library's Java front to its
 * native image code), which no Maven registry serves. Only the members the app calls, in plain Java:
 * crop() is a perspective crop with bilinear sampling, getArgbData() an NV21 to ARGB_8888 conversion.
 */
package me.pqpo.smartcropperlib;

import android.graphics.Bitmap;
import android.graphics.Point;

public class SmartCropper {

    /**
     * Cuts the quad given by points (top-left, top-right, bottom-right, bottom-left) out of the bitmap
     * and straightens it into a rectangle as wide and high as the quad's longer opposite sides.
     */
    public static Bitmap crop(Bitmap srcBmp, Point[] points) {
        // Nothing checks the arguments here, so a null array or one with fewer than four points
        // fails with the JVM's own exception, and points past the fourth are ignored. The
        // library's crop throws IllegalArgumentException for a null bitmap, null points or a
        // length other than four.
        Point p0 = points[0], p1 = points[1], p2 = points[2], p3 = points[3];
        int outW = (int) Math.round(Math.max(dist(p0, p1), dist(p3, p2)));
        int outH = (int) Math.round(Math.max(dist(p0, p3), dist(p1, p2)));
        outW = Math.max(1, outW);
        outH = Math.max(1, outH);
        // Map of the unit square onto the quad (Heckbert's square-to-quad projection).
        double dx1 = p1.x - p2.x, dx2 = p3.x - p2.x, dx3 = p0.x - p1.x + p2.x - p3.x;
        double dy1 = p1.y - p2.y, dy2 = p3.y - p2.y, dy3 = p0.y - p1.y + p2.y - p3.y;
        double det = dx1 * dy2 - dx2 * dy1;
        double g = 0, h = 0;
        if ((dx3 != 0 || dy3 != 0) && det != 0) {
            g = (dx3 * dy2 - dx2 * dy3) / det;
            h = (dx1 * dy3 - dx3 * dy1) / det;
        }
        double a = p1.x - p0.x + g * p1.x, b = p3.x - p0.x + h * p3.x, c = p0.x;
        double d = p1.y - p0.y + g * p1.y, e = p3.y - p0.y + h * p3.y, f = p0.y;

        int srcW = srcBmp.getWidth(), srcH = srcBmp.getHeight();
        int[] src = new int[srcW * srcH];
        srcBmp.getPixels(src, 0, srcW, 0, 0, srcW, srcH);
        int[] out = new int[outW * outH];
        for (int oy = 0; oy < outH; oy++) {
            double v = (oy + 0.5) / outH;
            for (int ox = 0; ox < outW; ox++) {
                double u = (ox + 0.5) / outW;
                double w = g * u + h * v + 1;
                double x = (a * u + b * v + c) / w - 0.5;
                double y = (d * u + e * v + f) / w - 0.5;
                out[oy * outW + ox] = sample(src, srcW, srcH, x, y);
            }
        }
        Bitmap result = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, outW, 0, 0, outW, outH);
        return result;
    }

    /**
     * Converts an NV21 frame (width x height luma, then interleaved V/U at half resolution) into
     * ARGB_8888 pixels in the byte order of Bitmap.copyPixelsToBuffer: R, G, B, A.
     */
    public static void getArgbData(byte[] nv21, int width, int height, byte[] argb) {
        int frame = width * height;
        for (int y = 0; y < height; y++) {
            int uv = frame + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int lum = Math.max(0, (nv21[y * width + x] & 0xff) - 16);
                int vu = uv + (x & ~1);
                int vv = (nv21[vu] & 0xff) - 128;
                int uu = (nv21[vu + 1] & 0xff) - 128;
                int y1192 = 1192 * lum;
                int i = (y * width + x) * 4;
                argb[i] = clamp((y1192 + 1634 * vv) >> 10);
                argb[i + 1] = clamp((y1192 - 833 * vv - 400 * uu) >> 10);
                argb[i + 2] = clamp((y1192 + 2066 * uu) >> 10);
                argb[i + 3] = (byte) 0xff;
            }
        }
    }

    private static byte clamp(int v) {
        return (byte) (v < 0 ? 0 : Math.min(v, 255));
    }

    private static double dist(Point p, Point q) {
        return Math.hypot(p.x - q.x, p.y - q.y);
    }

    private static int sample(int[] src, int w, int h, double x, double y) {
        x = Math.min(Math.max(x, 0), w - 1);
        y = Math.min(Math.max(y, 0), h - 1);
        int x0 = (int) x, y0 = (int) y;
        int x1 = Math.min(x0 + 1, w - 1), y1 = Math.min(y0 + 1, h - 1);
        double fx = x - x0, fy = y - y0;
        int c00 = src[y0 * w + x0], c10 = src[y0 * w + x1], c01 = src[y1 * w + x0], c11 = src[y1 * w + x1];
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            double top = ((c00 >>> shift) & 0xff) * (1 - fx) + ((c10 >>> shift) & 0xff) * fx;
            double bottom = ((c01 >>> shift) & 0xff) * (1 - fx) + ((c11 >>> shift) & 0xff) * fx;
            result |= ((int) Math.round(top * (1 - fy) + bottom * fy)) << shift;
        }
        return result;
    }
}
