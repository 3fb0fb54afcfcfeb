package cn.selmedor.eyefocus.tool.csj

import android.app.Activity
import android.widget.FrameLayout
import cn.selmedor.eyefocus.tool.SPUtils
import com.bytedance.sdk.openadsdk.AdSlot

/***
 * 穿山甲 express banner: loads one banner into the container when "csj_switch" is 1.
 * Sizes are in dp; width 0 takes the screen width stored by MainActivity, height 0 fits the ad.
 * */
object BannerTool {
    fun setBanner(container: FrameLayout?, activity: Activity?, width: Int, height: Int) {
        if (container == null || activity == null || SPUtils.getData("csj_switch", 1, "key") != 1) {
            return
        }
        // Width 0 turns the stored screen width from px into dp: 1080 px at density 3 gives 360
        // dp. With no stored value it is 0.
        val adWidth = if (width == 0) {
            (SPUtils.getData("screen_width", 0, "key") as Int) / activity.resources.displayMetrics.density
        } else {
            width.toFloat()
        }
        val adSlot = AdSlot.Builder()
            .setExpressViewAcceptedSize(adWidth, height.toFloat())
            .build()
        // Each load replaces whatever the container held before.
        TTAdManagerHolder.get().createAdNative(activity).loadBannerExpressAd(adSlot) { ad ->
            container.removeAllViews()
            container.addView(ad.expressAdView)
        }
    }
}
