// Stand-in for the Google Mobile Ads SDK's AdMobAdapter, the key of the AdMob network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
