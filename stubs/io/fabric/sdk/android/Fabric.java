/*
 * Stand-in for the crash-reporting SDK's entry point, a remote service that can't be had here:
 * starts nothing and sends nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
