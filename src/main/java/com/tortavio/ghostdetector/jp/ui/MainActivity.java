/*
 * Hosts the main screen: it applies the saved theme, attaches a single MainFragment, and starts
 * ads and analytics. The npa extra read at start is passed to both ad objects and is read again
 * later by MainFragment when it starts detection. MainFragment calls back through showInter to
 * show the interstitial that startAds loaded.
 */
package com.tortavio.ghostdetector.jp.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tortavio.ghostdetector.jp.R;
import com.tortavio.ghostdetector.jp.ui.ads.DbdBannerAd;
import com.tortavio.ghostdetector.jp.ui.ads.DbdInterAd;
import com.tortavio.ghostdetector.jp.utils.SharedPrefUtils;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MainActivity extends AppCompatActivity implements MainFragment.MainFragmentListener {

    public static final String KEY_THEME_ID = "themeColorId";
    public static final String KEY_SOUND = "sound";

    private FirebaseAnalytics mFirebaseAnalytics;

    DbdBannerAd dbdBannerAd;
    DbdInterAd dbdInterAd;

    /**
     * Taken from the launching Intent's "npa" extra, and false when that extra is absent;
     * MainFragment reads this field directly.
     */
    Boolean npa = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        npa = getIntent().getBooleanExtra("npa", false);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Must come before setContentView so the inflated layout picks up the saved theme; applied
        // afterwards, the views would keep the previous theme.
        setTheme(SharedPrefUtils.getTheme(this));

        setContentView(R.layout.activity_main);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Reuses a fragment that the FragmentManager restored under MainFragment.TAG, so a
        // recreate (such as after a theme change) keeps the existing instance instead of building
        // a new one from the saved sound setting.
        MainFragment fragment = (MainFragment) fm.findFragmentByTag(MainFragment.TAG);
        if (fragment == null) {
            fragment = MainFragment.getInstance(SharedPrefUtils.isSound(this));
        }
        ft.replace(R.id.fragment_container, fragment, MainFragment.TAG);
        ft.commit();

        startAds();
        startFirebase();
    }

    private void startAds(){
        // The initialization status is ignored; the banner and interstitial are requested right
        // after, without waiting for it.
        MobileAds.initialize(this, initializationStatus -> {
        });

        dbdBannerAd = new DbdBannerAd(npa);
        dbdBannerAd.showAd(findViewById(R.id.adManagerAdView));

        dbdInterAd = new DbdInterAd("ca-app-pub-0000000000000000/0000000000", npa);
        dbdInterAd.loadInterstitial(this);
    }

    private void startFirebase(){
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setUserProperty("favorite_food", "pizza");
    }

    @Override
    public void showInter() {
        // Does nothing until startAds has created dbdInterAd; the callback passed has no effect.
        if (dbdInterAd != null) dbdInterAd.showInterstitial(this, () -> null);
    }
}
