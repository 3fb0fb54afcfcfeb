package cn.selmedor.eyefocus.tool

import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.WebView
import cn.selmedor.eyefocus.tool.csj.AdFullScreenTool

/***
 * The page's bridge, "android" in Web3Activity: the page asks for a full-screen video ad, and its
 * outcome comes back to the page through "callback_status" and getStatus, as Web3Activity.onResume
 * forwards it.
 * */
class JsInteraction(private val activity: Activity, private val webView: WebView) {

    @JavascriptInterface
    fun showAd() {
        // Called on the bridge's thread; the ad and the page are driven from the main thread.
        activity.runOnUiThread {
            // Ads show only when csj_switch is 1, which is also the default when it is unset.
            if (SPUtils.getData("csj_switch", 1, "key") == 1) {
                AdFullScreenTool.setOnListener { type ->
                    // Closing is the last report: the stored 1 or 2 goes to the page.
                    if (type == 5) {
                        // 0 means there is nothing to report. It is reset to 0 after sending so
                        // the same status is not sent twice.
                        val statusCode = SPUtils.getData("callback_status", 0)
                        if (statusCode != 0) {
                            webView.loadUrl("javascript:getStatus('$statusCode')")
                            SPUtils.putData("callback_status", 0)
                        }
                    }
                }
                AdFullScreenTool.startFullScreen(activity)
            }
        }
    }
}
