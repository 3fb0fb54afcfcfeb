// Stand-in for the one-click login SDK (com.netease.nis.quicklogin, a sign-in service, not rebuilt):
// the click callback of a custom view added to the authorisation page (UnifyUiConfig.Builder.addCustomView).
package com.netease.nis.quicklogin.listener;

import android.content.Context;
import android.view.View;

public interface CustomViewListener {
    void onClick(Context context, View view);
}
