package cn.selmedor.eyefocus.tool.csj

import android.app.Activity
import android.os.Handler
import android.os.Looper
import cn.selmedor.eyefocus.app.MyApp
import cn.selmedor.eyefocus.tool.SPUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd

/***
 * 穿山甲 reward video: setReward loads one ad (when "csj_switch" is 1), startReward shows it once
 * and loads the next. The listener hears 1 complete, 2 skipped, 4 no ad, 5 closed; 1, 2 and 4 are
 * also written to "callback_status" as AdFullScreenTool does.
 * */
object RewardTool {
    /**
     * There is one listener for all callers, so each setOnListener call replaces the previous
     * screen's listener.
     */
    private var mListener: OnListener? = null
    /**
     * Holds at most one loaded ad, and startReward clears it once shown, so no ad is shown twice.
     */
    private var mRewardAd: TTRewardVideoAd? = null

    fun setReward() {
        // With the switch off nothing loads, and a later startReward that finds no ad reports 4.
        if (SPUtils.getData("csj_switch", 1, "key") != 1) {
            return
        }
        TTAdManagerHolder.get().createAdNative(MyApp.instance).loadRewardVideoAd(AdSlot.Builder().build(), object : TTAdNative.RewardVideoAdListener {
            override fun onError(code: Int, message: String) {
                setSp(4)
                mListener?.onClick(4)
            }

            override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
                ad.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
                    override fun onAdShow() {
                    }

                    override fun onVideoComplete() {
                        setSp(1)
                        mListener?.onClick(1)
                    }

                    override fun onSkippedVideo() {
                        setSp(2)
                        mListener?.onClick(2)
                    }

                    override fun onAdClose() {
                        // Closing keeps the status of complete or skip.
                        mListener?.onClick(5)
                    }
                })
                // Stored only after its listener is attached, so the ad is never shown without
                // results reaching mListener.
                mRewardAd = ad
            }
        })
    }

    fun startReward(activity: Activity?) {
        // Cleared before every attempt, so an old result cannot be read as this one's.
        setSp(0)
        val ad = mRewardAd
        if (ad != null && activity != null) {
            ad.showRewardVideoAd(activity)
            mRewardAd = null
        } else {
            // Posted, so the listener that callers set right after this call hears the 4.
            Handler(Looper.getMainLooper()).post {
                setSp(4)
                mListener?.onClick(4)
            }
        }
        // The next ad is requested after every attempt, whether one was shown or not.
        setReward()
    }

    fun setOnListener(listener: OnListener) {
        mListener = listener
    }

    private fun setSp(type: Int) {
        SPUtils.putData("callback_status", type)
    }

    fun interface OnListener {
        fun onClick(type: Int)
    }
}
