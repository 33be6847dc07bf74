/*
 * Converts each pixel of the requested rectangle from NV21 to RGB with the BT.601 full-range
 * formulas, writes the rows into an ARGB array offset to the rectangle's corner, and returns
 * whatever the bitmap's compress returns.
 */
package cn.brirovia.fingerface;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * Robolectric's native graphics have no JPEG encoder for YuvImage: this shadow turns the NV21
 * frame into a bitmap and lets the bitmap's own JPEG encoder write it.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {

    @RealObject
    private YuvImage realImage;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        byte[] nv21 = realImage.getYuvData();
        int width = realImage.getWidth();
        int[] argb = new int[rectangle.width() * rectangle.height()];
        for (int y = rectangle.top; y < rectangle.bottom; y++) {
            for (int x = rectangle.left; x < rectangle.right; x++) {
                int luma = nv21[y * width + x] & 0xff;
                // In NV21 the Y plane of width*height bytes comes first, then V,U pairs at half
                // resolution. Row y/2 and even column x&~1 find the pair, so x=5 reads from column
                // 4.
                int chroma = realImage.getHeight() * width + (y / 2) * width + (x & ~1);
                int v = (nv21[chroma] & 0xff) - 128;
                int u = (nv21[chroma + 1] & 0xff) - 128;
                argb[(y - rectangle.top) * rectangle.width() + (x - rectangle.left)] = Color.rgb(
                        clamp(luma + 1.402f * v), clamp(luma - 0.344f * u - 0.714f * v), clamp(luma + 1.772f * u));
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, rectangle.width(), rectangle.height(), Bitmap.Config.ARGB_8888);
        return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(float value) {
        // Rounds, then limits to 0..255. For example, 300.4 becomes 255 and -3.2 becomes 0.
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
