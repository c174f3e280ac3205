/*
 * Keeps the chosen theme index and the sound switch in the calling activity's private preferences.
 * It also maps a theme index to a style resource or to a short name. getPreferences is per
 * activity, so values written through one activity are not seen from another. getTheme and
 * setTheme share THEME_GREEN as the default for a missing key.
 */
package com.tortavio.ghostdetector.jp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.tortavio.ghostdetector.jp.R;

public class SharedPrefUtils {
    /**
     * Preference keys; changing them makes earlier saved values unreachable, so the defaults
     * return.
     */
    private static final String KEY_THEME = "theme";
    private static final String KEY_SOUND = "sound";

    public static final int THEME_MAIN = 0;
    public static final int THEME_ORANGE = 1;
    public static final int THEME_GREEN = 2;
    public static final int THEME_BLUE = 3;
    public static final int THEME_RED = 4;
    public static final int THEME_GREY = 5;

    public static int getTheme(final Activity activity) {
        SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
        // With nothing stored the green style is used, and any stored number outside 1–5 falls
        // through to the main style.
        int theme = pref.getInt(KEY_THEME, THEME_GREEN);

        switch (theme) {
            case THEME_ORANGE:
                return R.style.StyleThemeOrange;
            case THEME_GREEN:
                return R.style.StyleThemeGreen;
            case THEME_BLUE:
                return R.style.StyleThemeBlue;
            case THEME_GREY:
                return R.style.StyleThemeGrey;
            case THEME_RED:
                return R.style.StyleThemeRed;
            default:
                return R.style.StyleThemeMain;
        }
    }

    public static boolean setTheme(final Activity activity, final int theme) {
        SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
        // Because the same default is used here, choosing green before anything was saved counts
        // as no change: nothing is written and false is returned.
        if (pref.getInt(KEY_THEME, THEME_GREEN) != theme) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(KEY_THEME, theme);
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so a following getTheme already sees the new value.
            editor.apply();
            // true tells the caller the stored theme actually changed.
            return true;
        }
        return false;
    }

    public static boolean isSound(final Activity activity) {
        SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
        // Sound is treated as on until setSound stores false.
        return pref.getBoolean(KEY_SOUND, true);
    }

    public static void setSound(final Activity activity, final boolean isSound) {
        SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_SOUND, isSound);
        editor.apply();
    }

    public static String getThemeColorString(int theme) {
        switch (theme) {
            case THEME_MAIN:
                return "main";
            case THEME_ORANGE:
                return "orange";
            case THEME_GREEN:
                return "green";
            case THEME_BLUE:
                return "blue";
            case THEME_GREY:
                return "grey";
            case THEME_RED:
                return "red";
        }
        // Any index outside 0–5 gets this name.
        return "unknown";
    }
}
