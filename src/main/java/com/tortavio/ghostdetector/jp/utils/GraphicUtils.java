/*
 * Keeps shared static bitmaps for drawing one dot on a square canvas. init sizes the canvas from
 * the dot_size dimension and makes the dot a tenth of that, so it must run first. getY stores the
 * dot's vertical offset and getDotBitmap redraws the dot at that offset onto the reused canvas
 * bitmap. cleanUp recycles both bitmaps, so init is needed again before the next draw.
 */
package com.tortavio.ghostdetector.jp.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.tortavio.ghostdetector.jp.R;

public class GraphicUtils {

    private static final String TAG = "GraphicUtils";
    private static float y;
    private static Bitmap dotBitmap, bitmap;
    private static int size;
    private static int dotSize;

    public static void init(Resources res) {
        size = (int) res.getDimension(R.dimen.dot_size);
        dotSize = size / 10;

        bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        if (res == null)
            return;

        Bitmap dotB = BitmapFactory.decodeResource(res, R.drawable.dot4);
        dotBitmap = Bitmap.createScaledBitmap(dotB, dotSize, dotSize, true);
    }

    public static float getY(float percentDistance, int scaleFactor) {
        // Example: size 200, dotSize 20, percentDistance 0.5 gives y = 50 - 10 = 40, the value
        // getDotBitmap will use.
        y = size / 2f * percentDistance - dotSize / 2f;

        float step = size / 24f * scaleFactor;
        float halfWidth = size * step / 2f;
        float halfDot = dotSize * step / 2f;
        // The returned value comes from step and halfWidth, not from the stored y.
        return halfWidth + halfDot - (percentDistance / step * halfWidth - halfDot);
    }

    public static Bitmap getDotBitmap() {
        // x puts the dot in the horizontal centre, e.g. 100 - 10 = 90 for size 200.
        float x = size / 2f - dotSize / 2f;

        Canvas canvas = new Canvas(bitmap);
        // Every call draws into the same bitmap, so the old dot is cleared first; callers get that
        // same instance each time, and the next call overwrites it.
        bitmap.eraseColor(Color.TRANSPARENT);
        if (dotBitmap != null)
            canvas.drawBitmap(dotBitmap, x, y, null);

        return bitmap;
    }

    public static void cleanUp() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (dotBitmap != null) {
            dotBitmap.recycle();
            dotBitmap = null;
        }
    }
}
