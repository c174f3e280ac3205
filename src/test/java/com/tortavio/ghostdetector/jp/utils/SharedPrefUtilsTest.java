/*
 * Checks SharedPrefUtils against the preferences of an unstarted activity: fresh defaults, the
 * index-to-style mapping of setTheme and getTheme, setTheme's changed flag, and the fallback for
 * an unknown index.
 */
package com.tortavio.ghostdetector.jp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.tortavio.ghostdetector.jp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefUtilsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    @Test
    public void defaultsAreGreenAndSoundOn() {
        assertEquals(R.style.StyleThemeGreen, SharedPrefUtils.getTheme(activity));
        assertTrue(SharedPrefUtils.isSound(activity));
        // setTheme reports false when the stored theme already equals the one given, here the
        // green default.
        assertFalse(SharedPrefUtils.setTheme(activity, SharedPrefUtils.THEME_GREEN));
    }

    @Test
    public void eachStoredIndexMapsToTheThemeOfItsColourCircle() {
        int[] styles = {R.style.StyleThemeMain, R.style.StyleThemeOrange, R.style.StyleThemeGreen,
                R.style.StyleThemeBlue, R.style.StyleThemeRed, R.style.StyleThemeGrey};
        for (int index = 0; index < styles.length; index++) {
            SharedPrefUtils.setTheme(activity, index);
            assertEquals(styles[index], SharedPrefUtils.getTheme(activity));
        }
        // After the loop the stored index is 5, grey, so storing red is a change and the repeat is
        // not.
        assertTrue(SharedPrefUtils.setTheme(activity, SharedPrefUtils.THEME_RED));
        assertFalse(SharedPrefUtils.setTheme(activity, SharedPrefUtils.THEME_RED));
        // Writing the "theme" key directly stores an index outside 0 to 5; getTheme must then fall
        // back to the main style.
        activity.getPreferences(Context.MODE_PRIVATE).edit().putInt("theme", 9).commit();
        assertEquals(R.style.StyleThemeMain, SharedPrefUtils.getTheme(activity));
    }
}
