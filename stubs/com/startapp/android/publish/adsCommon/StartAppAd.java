/*
 * Stand-in for the ad SDK, an ad service that isn't rebuilt here: shows no interstitials.
 */
package com.startapp.android.publish.adsCommon;

public class StartAppAd {

    public static void setAutoInterstitialPreferences(AutoInterstitialPreferences preferences) {
    }
}
