// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk, an ad service, not rebuilt): a splash ad.
// Its view is the plain placeholder box filling the container, with a "跳过" (skip) button; it
// reports skip when that is tapped, otherwise time over after three seconds.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TTSplashAd {

    private final Context context;
    private SplashInteractionListener listener;

    TTSplashAd(Context context) {
        this.context = context;
    }

    public void setSplashInteractionListener(SplashInteractionListener listener) {
        this.listener = listener;
    }

    /** Adds the ad to the container and starts its three seconds. */
    public void showSplashView(ViewGroup container) {
        FrameLayout splash = new FrameLayout(context);
        splash.addView(AdPlaceholder.box(context, 0, 0), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        TextView skip = new TextView(context);
        skip.setText("跳过");
        skip.setTextColor(Color.WHITE);
        skip.setBackgroundColor(Color.parseColor("#88000000"));
        skip.setPadding(2 * padding, padding, 2 * padding, padding);
        Handler main = new Handler(Looper.getMainLooper());
        Runnable timeOver = () -> {
            skip.setOnClickListener(null);
            listener.onAdTimeOver();
        };
        skip.setOnClickListener(v -> {
            main.removeCallbacks(timeOver);
            skip.setOnClickListener(null);
            listener.onAdSkip();
        });
        FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        skipParams.setMargins(padding, 3 * padding, padding, padding);
        splash.addView(skip, skipParams);
        container.addView(splash, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        main.postDelayed(timeOver, 3000);
    }

    public interface SplashInteractionListener {
        void onAdSkip();

        void onAdTimeOver();
    }
}
