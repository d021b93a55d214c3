/*
 * Stand-in for the ad SDK, an ad service that isn't rebuilt here: the interstitial settings, which
 * nothing shows.
 */
package com.startapp.android.publish.adsCommon;

public class AutoInterstitialPreferences {

    public AutoInterstitialPreferences setSecondsBetweenAds(int seconds) {
        return this;
    }
}
