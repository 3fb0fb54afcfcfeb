// Stand-in for the Umeng analytics SDK (com.umeng.commonsdk, an analytics service, not rebuilt):
// the members the app calls; nothing is collected or sent.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    /** Starts analytics for the given device type; does nothing here. */
    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
