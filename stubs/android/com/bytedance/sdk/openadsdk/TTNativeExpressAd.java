// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk, an ad service, not rebuilt): an express
// (banner or feed) ad, whose view is the plain placeholder box.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public class TTNativeExpressAd {

    private final View expressAdView;

    TTNativeExpressAd(View expressAdView) {
        this.expressAdView = expressAdView;
    }

    public View getExpressAdView() {
        return expressAdView;
    }
}
