// Stand-in for the Google Mobile Ads SDK's AdManagerInterstitialAd. A load hands back at once an
// ad that keeps its request; show() reports through the FullScreenContentCallback that the ad was
// shown and then dismissed. No network is used and nothing is drawn.
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.FullScreenContentCallback;

public class AdManagerInterstitialAd {
    private final AdManagerAdRequest request;
    private FullScreenContentCallback callback;

    private AdManagerInterstitialAd(AdManagerAdRequest request) {
        this.request = request;
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            AdManagerInterstitialAdLoadCallback loadCallback) {
        loadCallback.onAdLoaded(new AdManagerInterstitialAd(request));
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
