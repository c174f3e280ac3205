// Stand-in for the Google Mobile Ads SDK's AdManagerAdView: a plain View that keeps the request
// that it was asked to load. It fetches and shows no ad.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdManagerAdView extends View {
    private AdManagerAdRequest request;

    public AdManagerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdManagerAdRequest request) {
        this.request = request;
    }
}
