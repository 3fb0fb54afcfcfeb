// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk, an ad service, not rebuilt): the plain view
// that takes the place of an ad's creative: a solid grey box with the word "广告" on it.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

class AdPlaceholder {

    /** Width and height in dp; 0 fills the width, or wraps the word in height. */
    static TextView box(Context context, float width, float height) {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        TextView box = new TextView(context);
        box.setText("广告");
        box.setTextSize(16);
        box.setTextColor(Color.parseColor("#444444"));
        box.setBackgroundColor(Color.parseColor("#DDDDDD"));
        box.setGravity(Gravity.CENTER);
        box.setPadding(padding, padding, padding, padding);
        box.setLayoutParams(new ViewGroup.LayoutParams(
                width > 0 ? (int) (width * density) : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? (int) (height * density) : ViewGroup.LayoutParams.WRAP_CONTENT));
        return box;
    }
}
