/*
 * Standalone screen that shows a banner ad and lets a button show an interstitial, using its own
 * layout and no fragments. Like MainActivity, it reads the npa extra from the launching Intent,
 * passes it to both ad objects and then starts analytics. The interstitial is loaded in startAds
 * before the button listener that shows it is attached.
 */
package com.tortavio.ghostdetector.jp.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tortavio.ghostdetector.jp.R;
import com.tortavio.ghostdetector.jp.ui.ads.DbdBannerAd;
import com.tortavio.ghostdetector.jp.ui.ads.DbdInterAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MainActivityJava extends AppCompatActivity {

    private FirebaseAnalytics mFirebaseAnalytics;

    DbdBannerAd dbdBannerAd;
    DbdInterAd dbdInterAd;

    Boolean npa = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        npa = getIntent().getBooleanExtra("npa", false);

        setContentView(R.layout.activity_main_java);

        startAds();
        startFirebase();
    }

    private void startAds() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        dbdBannerAd = new DbdBannerAd(npa);
        dbdBannerAd.showAd(findViewById(R.id.adManagerAdView));

        dbdInterAd = new DbdInterAd("/6499/example/interstitial", npa);
        dbdInterAd.loadInterstitial(this);

        // Each tap asks dbdInterAd to show the interstitial loaded just above; the field is
        // assigned before this listener is set.
        findViewById(R.id.interButton).setOnClickListener(view -> dbdInterAd.showInterstitial(MainActivityJava.this, () -> null));
    }

    private void startFirebase() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setUserProperty("favorite_food", "pizza");
    }

    /**
     * Opens the privacy policy screen.
     */
    private void privacyPolicyActivity() {
        Intent intent = new Intent(getBaseContext(), PrivacyPolicyActivity.class);
        startActivity(intent);
    }

    private void consentActivity() {
        Intent intent = new Intent(this, ConsentActivity.class);
        // The same resetConsent extra and value are sent from MainFragment's more-menu consent
        // item.
        intent.putExtra("resetConsent", true);
        startActivity(intent);
    }


}
