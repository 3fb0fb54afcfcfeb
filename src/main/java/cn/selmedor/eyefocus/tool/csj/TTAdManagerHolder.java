package cn.selmedor.eyefocus.tool.csj;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Starts the ad SDK once (MyApp.onCreate) and hands its manager to the ad tools.
 */
public class TTAdManagerHolder {
    private static boolean sInit;

    public static void init(Context context) {
        // Later calls do nothing, and get() is meant for use after the first call.
        if (!sInit) {
            TTAdSdk.init(context);
            sInit = true;
        }
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
