/*
 * Reads the stored csj_switch value and, when it is 1, asks the SDK's native loader for one splash
 * ad, attaching skip and time-over handlers before the ad's view goes into the container. A switch
 * saved as anything else, a load error, a skip and a time-over all call StartActivity.goToMain.
 * The halfSizeLayout, halfSizeContainer and startLayout parameters are not used here.
 */
package cn.selmedor.eyefocus.tool.csj

import android.app.Activity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.view.StartActivity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTSplashAd

/***
 * 穿山甲 splash: shows the splash ad full screen in the container (the half-size layout stays
 * hidden) and goes on to the main screen when it ends, is skipped or fails.
 * */
object SplashTool {
    fun loadSplashAd(activity: Activity, halfSizeLayout: LinearLayout, halfSizeContainer: FrameLayout, container: FrameLayout, startLayout: RelativeLayout) {
        // Only a StartActivity may be passed in; the cast throws for any other activity.
        val startActivity = activity as StartActivity
        // With nothing stored the value defaults to 1, so the ad is requested unless another value
        // has been saved, and then the SDK is never called.
        if (SPUtils.getData("csj_switch", 1, "key") != 1) {
            startActivity.goToMain()
            return
        }
        TTAdManagerHolder.get().createAdNative(activity).loadSplashAd(AdSlot.Builder().build(), object : TTAdNative.SplashAdListener {
            override fun onError(code: Int, message: String) {
                startActivity.goToMain()
            }

            override fun onSplashAdLoad(ad: TTSplashAd) {
                ad.setSplashInteractionListener(object : TTSplashAd.SplashInteractionListener {
                    override fun onAdSkip() {
                        startActivity.goToMain()
                    }

                    override fun onAdTimeOver() {
                        startActivity.goToMain()
                    }
                })
                // Old children are cleared first so that the ad's view is the container's only
                // child.
                container.removeAllViews()
                ad.showSplashView(container)
            }
        })
    }
}
