/*
 * Runs GraphicUtils and CalcUtils under Robolectric's native graphics, which the pixel reads need:
 * the dot bitmap must place its dot at the row set by the latest distance, and the angle must stay
 * in range for a missing and a known location.
 */
package com.tortavio.ghostdetector.jp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;

import com.tortavio.ghostdetector.jp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsAndCalcUtilsTest {

    @Test
    public void dotIsDrawnCentredAtTheRowOfTheLatestDistance() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        GraphicUtils.init(res);
        int size = (int) res.getDimension(R.dimen.dot_size), dot = size / 10;
        for (float distance : new float[]{0.2f, 0.9f}) {
            // The test relies on this call recording the distance that the following getDotBitmap
            // draws.
            GraphicUtils.getY(distance, res.getInteger(R.integer.scale_factor));
            Bitmap bitmap = GraphicUtils.getDotBitmap();
            assertEquals(size, bitmap.getWidth());
            // Expected dot top: with a size of 100, dot is 10, so distance 0.2 gives 50 * 0.2 - 5
            // = 5 and the checked centre row is 10.
            int top = (int) (size / 2f * distance - dot / 2f);
            assertTrue(Color.alpha(bitmap.getPixel(size / 2, top + dot / 2)) > 0);
            // The edge far from the dot, the bottom row for 0.2 and the top row for 0.9, must stay
            // transparent.
            assertEquals(0, Color.alpha(bitmap.getPixel(size / 2, distance < 0.5f ? size - 1 : 0)));
            assertEquals(0, Color.alpha(bitmap.getPixel(0, top + dot / 2)));
        }
        GraphicUtils.cleanUp();
    }

    @Test
    public void angleStaysWithinATurnTimesTheMultipliers() {
        Location tokyo = new Location("gps");
        tokyo.setLatitude(35.68);
        tokyo.setLongitude(139.69);
        for (Location location : new Location[]{null, tokyo}) {
            for (int i = 0; i < 50; i++) {
                double angle = CalcUtils.getAngleToAdd(location);
                // Every one of the 50 results per input must lie in [0, 547.2), that is 360 *
                // 1.52.
                assertTrue(angle >= 0 && angle < 360 * 1.52);
            }
        }
    }
}
