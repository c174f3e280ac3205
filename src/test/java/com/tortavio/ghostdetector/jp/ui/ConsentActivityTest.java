/*
 * Drives ConsentActivity's dialog through its buttons and checks the intent it hands to
 * MainActivity. The first launch asks and stores the answer, a later launch reuses it without a
 * dialog, and the more menu's consent item asks again. getPreferences keeps one file per activity
 * class, so an answer stored by one instance is seen by the next instance.
 */
package com.tortavio.ghostdetector.jp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.tortavio.ghostdetector.jp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class ConsentActivityTest {

    /**
     * Checks that the latest dialog is the consent dialog, presses the given button and returns
     * the MainActivity intent that the answer produced. The consent screen must be finishing
     * behind it.
     */
    private static Intent answer(ConsentActivity activity, int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.consent_dialog_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        // AlertDialog buttons deliver their clicks through a handler message, so the listener runs
        // only once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    @Test
    public void launcherAsksOnceAndHandsTheAnswerToTheMainScreen() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ConsentActivity first = Robolectric.buildActivity(ConsentActivity.class, launch).setup().get();
        assertEquals(context.getString(R.string.welcome_message), ((TextView) first.findViewById(R.id.welcomeText)).getText().toString());
        // No means not personalised, so npa arrives as true.
        assertTrue(answer(first, DialogInterface.BUTTON_NEGATIVE).getBooleanExtra("npa", false));

        // Clears the recorded dialogs, so the null check below can only see a dialog shown by the
        // second start.
        ShadowAlertDialog.reset();
        ConsentActivity second = Robolectric.buildActivity(ConsentActivity.class, launch).setup().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The stored true is forwarded to MainActivity without asking again.
        assertTrue(shadowOf(second).getNextStartedActivity().getBooleanExtra("npa", false));
    }

    @Test
    public void adConsentItemOfTheMoreMenuAsksAgain() {
        // An answer is stored first, so the dialog shown later can only come from resetConsent.
        answer(Robolectric.buildActivity(ConsentActivity.class).setup().get(), DialogInterface.BUTTON_NEGATIVE);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.moreButton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_gdpr));
        Intent reset = shadowOf(main).getNextStartedActivity();
        assertTrue(reset.getBooleanExtra("resetConsent", false));

        ShadowAlertDialog.reset();
        ConsentActivity again = Robolectric.buildActivity(ConsentActivity.class, reset).setup().get();
        // The default of true makes a missing extra fail; Yes must give npa false.
        assertFalse(answer(again, DialogInterface.BUTTON_POSITIVE).getBooleanExtra("npa", true));
    }
}
