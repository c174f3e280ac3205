/*
 * Builds an angle offset from a base angle scaled by two multipliers. The base comes from the
 * location, or is a random 0–359 when there is none. It is then scaled by a day-and-hour factor
 * and a random factor between 0.71 and 1.00.
 */
package com.tortavio.ghostdetector.jp.utils;

import android.location.Location;

import java.util.Calendar;
import java.util.Random;

public class CalcUtils {

    public static double getAngleToAdd(Location currentLocation) {
        double angleToAdd = currentLocation == null ? new Random().nextInt(360) : getLocationAngle(currentLocation);
        return angleToAdd * getDateTimeMultiplier() * getRandomMultiplier();
    }

    private static double getLocationAngle(final Location currentLocation) {
        final double d = (Math.abs(currentLocation.getLongitude() * 1000f)
                + Math.abs(currentLocation.getLatitude() * 1000f)) / 2.4545454545454546d;
        // d - d/2 is half of d, and because d is never negative the modulo keeps the result within
        // 0 to under 360.
        return (d - d / 2f) % 360f;
    }

    private static double getDateTimeMultiplier() {
        final Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        // Calendar.HOUR runs 0–11; for example, Wednesday (4) at hour 2 gives 0.8 + 0.03 = 0.83.
        return dayOfWeek * 0.2d + ((calendar.get(Calendar.HOUR) + 1) * 0.01d);
    }

    private static double getRandomMultiplier() {
        final int addition = new Random().nextInt(30);
        return (71 + addition) / 100D;
    }
}
