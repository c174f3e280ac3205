/*
 * Checks that MainActivityJava turns the npa extra into banner extras and that its inter button
 * takes the loaded interstitial, reading private SDK fields by reflection. With npa true, the
 * banner request holds an AdMob bundle with npa "1". Without the extra it holds no bundle, as
 * buildRequest adds one only for npa.
 */
package com.tortavio.ghostdetector.jp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.tortavio.ghostdetector.jp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityJavaTest {

    /**
     * Returns the banner's last request, read from the AdManagerAdView's private request field.
     */
    private static AdManagerAdRequest banner(MainActivityJava activity) {
        return ReflectionHelpers.getField(activity.findViewById(R.id.adManagerAdView), "request");
    }

    @Test
    public void bannerCarriesNpaAndTheButtonShowsTheInterstitial() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivityJava.class);
        intent.putExtra("npa", true);
        MainActivityJava activity = Robolectric.buildActivity(MainActivityJava.class, intent).setup().get();
        assertEquals("1", banner(activity).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        Object ad = MainActivityTest.interstitial(activity);
        activity.findViewById(R.id.interButton).performClick();
        // showInterstitial clears the held ad, so a different value shows that the ad was taken
        // for display.
        assertNotSame(ad, MainActivityTest.interstitial(activity));

        MainActivityJava personalised = Robolectric.buildActivity(MainActivityJava.class).setup().get();
        assertNull(banner(personalised).getNetworkExtrasBundle(AdMobAdapter.class));
    }
}
