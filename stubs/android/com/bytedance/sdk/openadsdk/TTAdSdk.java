// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk, an ad service, not rebuilt): starting the
// SDK and handing out its manager, the members the app calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    private static TTAdManager adManager;

    /** The stand-in needs nothing from the context: it only creates the manager. */
    public static void init(Context context) {
        adManager = new TTAdManager();
    }

    /** Null until init has run. */
    public static TTAdManager getAdManager() {
        return adManager;
    }
}
