/*
 * Checks both outcomes of ImageUtils.openImage: first it must start a view intent for the image
 * with a read grant, then, once unresolvable intents are refused, it must show a toast instead.
 */
package com.tortavio.ghostdetector.jp.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

    @Test
    public void imageGoesToAViewerWithReadPermissionOrATostSaysThereIsNone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Uri uri = Uri.parse("content://com.tortavio.ghostdetector.jp.fileprovider/files/GhostDetector/GD_20261217_101500.png");
        new ImageUtils().openImage(uri, activity);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData());
        assertEquals("image/*", view.getType());
        // The grant flag must be set, because the viewing app can read the content URI only
        // through it.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // From here the shadow application rejects intents that no registered activity handles,
        // and none is registered, so the second call takes the no-viewer branch.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        new ImageUtils().openImage(uri, activity);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No picture viewing app found on the device.\n"));
    }
}
