/*
 * Starts PrivacyPolicyActivity under several default locales and reads the HTML its WebView was
 * last given through loadDataWithBaseURL. Each page must contain the title expected for its
 * language, and none may contain the STATS_ID token. French is expected to get the English title.
 */
package com.tortavio.ghostdetector.jp.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {
    /**
     * Holds the JVM-wide default locale from before the test. It is put back after each test so
     * that later tests do not run in the last locale set here.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void policyIsShownInTheDeviceLanguageWithoutTheStatsId() {
        String[][] cases = {{"fr", "Privacy policy"}, {"de", "Datenschutzerklärung"}, {"hi", "गोपनीयता नीति"}};
        for (String[] c : cases) {
            Locale.setDefault(new Locale(c[0]));
            PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
            WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
            assertTrue(html.contains(c[1]));
            assertFalse(html.contains("STATS_ID"));
        }
    }
}
