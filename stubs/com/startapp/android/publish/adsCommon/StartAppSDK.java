/*
 * Stand-in for the ad SDK, an ad service that isn't rebuilt here: shows no ads.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {

    public static void init(Context context, String appId) {
    }
}
