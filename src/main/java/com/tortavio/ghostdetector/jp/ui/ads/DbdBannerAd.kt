/*
 * Loads banner ads into an AdManagerAdView with a request whose personalisation follows the npa
 * flag fixed at construction. DbdInterAd also uses the companion's buildRequest, so banners and
 * interstitials ask for ads the same way. With npa false the request carries no AdMob extras
 * bundle at all.
 */
package com.tortavio.ghostdetector.jp.ui.ads

import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView

class DbdBannerAd(private val npa: Boolean) {

    fun showAd(adView: AdManagerAdView) {
        adView.loadAd(buildRequest(npa))
    }

    companion object {
        /**
         * With npa, the request asks for non-personalised ads through the extra npa = "1".
         */
        fun buildRequest(npa: Boolean): AdManagerAdRequest {
            val builder = AdManagerAdRequest.Builder()
            if (npa) {
                val extras = Bundle()
                extras.putString("npa", "1")
                builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            }
            return builder.build()
        }
    }
}
