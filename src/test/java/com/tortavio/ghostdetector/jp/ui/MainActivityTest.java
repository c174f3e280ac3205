/*
 * Exercises MainActivity from start to end. It covers the theme and fragment at start, npa on both
 * ad requests, and the location-permission path to DetectorActivity. It also covers the colour and
 * info dialogs with their dark overlay, sharing, the more menu and the stored sound switch. The
 * static helpers read private fields by reflection and are shared with the other test classes,
 * which rely on the same dbdInterAd field name. Most tests begin with start, which runs the
 * activity through setup with the given npa extra.
 */
package com.tortavio.ghostdetector.jp.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tortavio.ghostdetector.jp.R;
import com.tortavio.ghostdetector.jp.ui.detector.DetectorActivity;
import com.tortavio.ghostdetector.jp.utils.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Builds the activity with only npa set and takes it through setup, which creates, starts and
     * resumes it, so its views and ads are in place.
     */
    private static ActivityController<MainActivity> start(boolean npa) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("npa", npa);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** The colour behind the screen's content, which its theme gives. */
    public static int background(Activity activity) {
        // The parent of fragment_container carries the window colour. A background that is not a
        // plain ColorDrawable throws on the cast.
        return ((ColorDrawable) ((View) activity.findViewById(R.id.fragment_container).getParent()).getBackground()).getColor();
    }

    static Object interstitial(Activity activity) {
        // Reads dbdInterAd from the activity and then the ad that it holds; the result is null
        // while no ad is loaded.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "dbdInterAd"), "interstitialAd");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenTakesTheStoredThemeAndLoadsAdsWithNpa() {
        // Clears the cached analytics instance, so the instance read at the end is made during
        // this start and its properties come from this start.
        ReflectionHelpers.setStaticField(FirebaseAnalytics.class, "instance", null);
        MainActivity activity = start(true).get();
        // No theme is stored in this test, so the green theme is expected.
        assertEquals(activity.getColor(R.color.theme_green_dark), background(activity));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MainFragment);
        AdManagerAdRequest banner = ReflectionHelpers.getField(activity.findViewById(R.id.adManagerAdView), "request");
        assertEquals("1", banner.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        // The interstitial keeps its own request, which must carry the same npa extra as the
        // banner request.
        AdManagerAdRequest inter = ReflectionHelpers.getField(interstitial(activity), "request");
        assertEquals("1", inter.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        Map<String, String> properties = ReflectionHelpers.getField(FirebaseAnalytics.getInstance(activity), "userProperties");
        assertEquals("pizza", properties.get("favorite_food"));
    }

    @Test
    public void startAsksForLocationThenOpensTheDetectorOrExplainsTheDenial() {
        MainActivity activity = start(true).get();
        activity.findViewById(R.id.start).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        // A denied result must bring up an explanation dialog instead of opening the detector.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_required), shadowOf(alert).getTitle().toString());
        assertEquals(activity.getString(R.string.permission_message), shadowOf(alert).getMessage().toString());

        // A fresh activity is started, so the second permission request begins clean.
        activity = start(true).get();
        activity.findViewById(R.id.start).performClick();
        request = shadowOf(activity).getLastRequestedPermission();
        // Drops everything started so far, so the next started activity is the one that the grant
        // causes.
        shadowOf(activity).clearNextStartedActivities();
        // The permission is granted in the app as well as in the result array, so a fresh
        // permission check also succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        Intent detector = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetectorActivity.class.getName(), detector.getComponent().getClassName());
        // With no stored colour, green goes to the detector, together with the default sound
        // setting of on and the npa given to start.
        assertEquals(R.style.StyleThemeGreen, detector.getIntExtra(MainActivity.KEY_THEME_ID, 0));
        assertTrue(detector.getBooleanExtra(MainActivity.KEY_SOUND, false));
        assertTrue(detector.getBooleanExtra("npa", false));
    }

    @Test
    public void tappedColourIsStoredAndTheScreenIsRecreatedInItsTheme() {
        ActivityController<MainActivity> controller = start(false);
        MainActivity activity = controller.get();
        View dark = activity.findViewById(R.id.dark);
        // Opening the colour dialog must show the dark overlay behind it.
        RecyclerView colours = openColours(activity).requireView().findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, dark.getVisibility());
        // Six colours are laid out in two columns, which gives three rows.
        assertEquals(6, colours.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) colours.getLayoutManager()).getSpanCount());
        // THEME_RED serves as the adapter position, so the order of the colour list must match the
        // theme constants.
        colours.findViewHolderForAdapterPosition(SharedPrefUtils.THEME_RED).itemView.performClick();
        idle();
        assertEquals(View.GONE, dark.getVisibility());
        // A different colour recreates the activity: the controller now holds a new instance,
        // drawn in the red theme.
        assertNotSame(activity, controller.get());
        assertEquals(activity.getColor(R.color.theme_red_dark), background(controller.get()));
    }

    /**
     * Taps the colour button and, once the looper has run the fragment transaction, returns the
     * dialog found by its tag.
     */
    private static ColorSelectionDialogFragment openColours(MainActivity activity) {
        activity.findViewById(R.id.color).performClick();
        idle();
        return (ColorSelectionDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ColorSelectionDialogFragment.TAG);
    }

    @Test
    public void colourDialogClosedOrTheSameColourTappedKeepsTheScreen() {
        ActivityController<MainActivity> controller = start(false);
        MainActivity activity = controller.get();
        View dark = activity.findViewById(R.id.dark);
        // Dismissing the dialog without a choice must still hide the overlay.
        openColours(activity).dismiss();
        idle();
        assertEquals(View.GONE, dark.getVisibility());
        RecyclerView colours = openColours(activity).requireView().findViewById(R.id.recyclerView);
        // Green is the current theme, so tapping it changes nothing and the same activity stays.
        colours.findViewHolderForAdapterPosition(SharedPrefUtils.THEME_GREEN).itemView.performClick();
        idle();
        assertEquals(View.GONE, dark.getVisibility());
        assertSame(activity, controller.get());
    }

    @Test
    public void infoDialogShowsTheTextAndItsCloseHidesTheOverlayAndShowsAnInterstitial() {
        MainActivity activity = start(false).get();
        activity.findViewById(R.id.info).performClick();
        idle();
        View dark = activity.findViewById(R.id.dark);
        assertEquals(View.VISIBLE, dark.getVisibility());
        InfoDialogFragment dialog = (InfoDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(InfoDialogFragment.TAG);
        // The dialog's text view is the first child of its root view.
        TextView text = (TextView) ((android.view.ViewGroup) dialog.requireView()).getChildAt(0);
        assertEquals(activity.getString(R.string.info_text), text.getText().toString());
        Object ad = interstitial(activity);
        // Closing through OK must hide the overlay and take the held interstitial, so the field
        // changes.
        dialog.requireView().findViewById(R.id.ok).performClick();
        idle();
        assertEquals(View.GONE, dark.getVisibility());
        assertNotSame(ad, interstitial(activity));
    }

    @Test
    public void shareSendsTheMessageWithTheStoreLink() {
        MainActivity activity = start(false).get();
        activity.findViewById(R.id.shareButton).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the share message, directly followed by the store link and two
        // newlines.
        assertEquals(activity.getString(R.string.share_app_message)
                + "https://play.google.com/store/apps/details?id=com.tortavio.ghostdetector.jp\n\n", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void privacyItemOfTheMoreMenuOpensThePolicy() {
        MainActivity activity = start(false).get();
        activity.findViewById(R.id.moreButton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The consent item must be present in the menu, but the privacy item is the one that gets
        // clicked.
        assertEquals(activity.getString(R.string.action_gdpr), popup.getMenu().findItem(R.id.action_gdpr).getTitle().toString());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_privacy));
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void soundSwitchIsStoredAndReachesTheNextScreenAndTheDetector() {
        Switch sound = start(false).get().findViewById(R.id.sound);
        assertTrue(sound.isChecked());
        // The click turns the switch off and stores the new value, so the next start reads it
        // back.
        sound.performClick();

        MainActivity next = start(false).get();
        assertFalse(((Switch) next.findViewById(R.id.sound)).isChecked());
        // The permission is granted beforehand, so start goes straight to the detector without a
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        next.findViewById(R.id.start).performClick();
        assertFalse(shadowOf(next).getNextStartedActivity().getBooleanExtra(MainActivity.KEY_SOUND, true));
    }

    @Test
    public void showInterShowsTheLoadedInterstitialAndLoadsTheNext() {
        MainActivity main = start(false).get();
        Object ad = interstitial(main);
        main.showInter();
        assertNotSame(ad, interstitial(main));

        // The detector is only created, not resumed; the test expects its interstitial to be
        // loaded at that point.
        DetectorActivity detector = Robolectric.buildActivity(DetectorActivity.class).create().get();
        ad = interstitial(detector);
        detector.showInter();
        assertNotSame(ad, interstitial(detector));
    }
}
