/*
 * Holds at most one loaded interstitial for an ad unit. loadInterstitial starts an asynchronous
 * load, and only onAdLoaded fills the field, so a failed load leaves the field as it was.
 * showInterstitial takes the ad and shows it; after dismissal it calls onDone and loads the next
 * one. Requests come from DbdBannerAd.buildRequest, so npa applies as it does for banners.
 */
package com.tortavio.ghostdetector.jp.ui.ads

import android.app.Activity
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

class DbdInterAd(private val adUnitId: String, private val npa: Boolean) {

    private var interstitialAd: AdManagerInterstitialAd? = null

    fun loadInterstitial(activity: Activity) {
        AdManagerInterstitialAd.load(activity, adUnitId, DbdBannerAd.buildRequest(npa),
            object : AdManagerInterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                    this@DbdInterAd.interstitialAd = interstitialAd
                }
            })
    }

    /**
     * Shows the loaded ad; once it is dismissed, calls onDone and loads the next one. Without a
     * loaded ad it only calls onDone.
     */
    fun showInterstitial(activity: Activity, onDone: () -> Unit) {
        val ad = interstitialAd ?: return onDone()
        // The field is cleared before showing, so a call made while this ad is on screen finds no
        // ad and only runs its onDone.
        interstitialAd = null
        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                onDone()
                loadInterstitial(activity)
            }
        })
        ad.show(activity)
    }
}
