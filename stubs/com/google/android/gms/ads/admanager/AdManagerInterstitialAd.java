// Stand-in for the Google Mobile Ads SDK's AdManagerInterstitialAd. A load hands back an ad for
// the unit at once; show() reports through the FullScreenContentCallback that the ad was shown
// and then dismissed. No network is used and nothing is drawn.
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.FullScreenContentCallback;

public class AdManagerInterstitialAd {
    private final String adUnitId;
    private final AdManagerAdRequest request;
    private FullScreenContentCallback callback;

    private AdManagerInterstitialAd(String adUnitId, AdManagerAdRequest request) {
        this.adUnitId = adUnitId;
        this.request = request;
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            AdManagerInterstitialAdLoadCallback loadCallback) {
        loadCallback.onAdLoaded(new AdManagerInterstitialAd(adUnitId, request));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdDismissedFullScreenContent();
        }
    }
}
