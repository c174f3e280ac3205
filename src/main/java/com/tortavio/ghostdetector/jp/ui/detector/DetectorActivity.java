/*
 * Runs the detector screen full-screen with the display kept on, configured by extras from the
 * launching intent. onCreate reads the "npa" flag, theme and sound setting, places
 * DetectorFragment in fragment_container, then starts ads and analytics. The npa field is set
 * before startAds runs because both the banner and the interstitial are built from it. The
 * fragment calls back through showInter to display the interstitial loaded in startAds.
 */
package com.tortavio.ghostdetector.jp.ui.detector;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tortavio.ghostdetector.jp.R;
import com.tortavio.ghostdetector.jp.ui.ads.DbdBannerAd;
import com.tortavio.ghostdetector.jp.ui.ads.DbdInterAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;

public class DetectorActivity extends AppCompatActivity implements DetectorFragment.DetectorFragmentListener {

    DbdBannerAd dbdBannerAd;
    DbdInterAd dbdInterAd;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Stays false when the intent carries no "npa" extra; it is passed unchanged to both ad
     * wrappers.
     */
    Boolean npa = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        Intent intent = getIntent();
        npa = intent.getBooleanExtra("npa", false);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN); //Uが消える
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // Applied before setContentView so the layout inflates with the caller's theme, falling
        // back to StyleThemeMain when no extra is given.
        setTheme(getIntent().getIntExtra("themeColorId", R.style.StyleThemeMain)); //遷移元からの情報からテーマ色を得る。
        setContentView(R.layout.activity_main);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // DetectorFragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // After a recreation such as rotation, the fragment manager may already hold a restored
        // fragment, so it is reused instead of building a new one; the sound extra defaults to
        // true.
        DetectorFragment fragment = (DetectorFragment) fragmentManager.findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = DetectorFragment.getInstance(getIntent().getBooleanExtra("sound", true));
        }
        fragmentTransaction.replace(R.id.fragment_container, fragment, DetectorFragment.TAG);
        fragmentTransaction.commit();

        //広告を初期化
        startAds();

        //FirebaseAnalyticsを初期化
        startFirebase();
    }

    private void startAds() {
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
            }
        });

        //バナーの出現
        dbdBannerAd = new DbdBannerAd(npa);
        // The banner view comes from activity_main, so this relies on setContentView having
        // already run in onCreate.
        AdManagerAdView adManagerAdView = findViewById(R.id.adManagerAdView);
        dbdBannerAd.showAd(adManagerAdView);

        //インタースティシャルの準備
        dbdInterAd = new DbdInterAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", npa);
        // Loaded now so that showInter can display it later without waiting.
        dbdInterAd.loadInterstitial(this);
    }

    private void startFirebase() {
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setUserProperty("favorite_food", "pizza");
    }

    @Override
    public void finish() {
        super.finish();

        // Called right after finish so the closing uses a fade instead of the default transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }



    @Override
    public void showInter() {
        // The field is only assigned in startAds, so this guards calls made before then; the
        // completion callback does nothing.
        if (dbdInterAd != null){
            dbdInterAd.showInterstitial(this,
                    () -> {
                        return null;
                    });
        }
    }


}
