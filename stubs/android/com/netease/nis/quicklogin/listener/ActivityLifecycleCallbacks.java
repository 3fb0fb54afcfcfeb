// Stand-in for the one-click login SDK (com.netease.nis.quicklogin, a sign-in service, not rebuilt):
// the authorisation page's lifecycle callbacks the app implements (tool/wangyi/UiConfigs.kt).
package com.netease.nis.quicklogin.listener;

import android.app.Activity;

public interface ActivityLifecycleCallbacks {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);
}
