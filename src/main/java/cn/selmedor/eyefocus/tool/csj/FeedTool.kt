package cn.selmedor.eyefocus.tool.csj

import android.app.Activity
import android.view.View
import cn.selmedor.eyefocus.self_view.FeedFrameLayout
import cn.selmedor.eyefocus.tool.SPUtils
import com.bytedance.sdk.openadsdk.AdSlot

/***
 * 穿山甲 express feed: loads one feed ad into the FeedFrameLayout's frame when "csj_switch" is 1
 * (the layout's own hide button closes it). Sizes are in dp; 0 fills the frame's width or fits
 * the ad's height.
 * */
object FeedTool {
    /**
     * The defaults of 0 and 0 let the ad fill the frame's width and fit its own height.
     */
    fun setFeedRecycler(container: FeedFrameLayout?, activity: Activity?, width: Int = 0, height: Int = 0) {
        if (container == null || activity == null || SPUtils.getData("csj_switch", 1, "key") != 1) {
            return
        }
        val adSlot = AdSlot.Builder()
            .setExpressViewAcceptedSize(width.toFloat(), height.toFloat())
            .build()
        TTAdManagerHolder.get().createAdNative(activity).loadNativeExpressAd(adSlot) { ad ->
            container.frameLayout.removeAllViews()
            container.frameLayout.addView(ad.expressAdView)
            // The layout is shown only once an ad arrives, so a failed load leaves it as it was.
            container.setLinearLayoutVisibility(View.VISIBLE)
        }
    }
}
