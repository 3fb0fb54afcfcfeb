/*
 * Loads and shows a full-screen video ad through the ad SDK, and reports how each showing ended.
 * setFullScreen starts an asynchronous load whose callback stores the ad in a shared static field
 * and attaches the interaction listener. startFullScreen shows that stored ad if there is one,
 * then starts the next load. Outcomes go two ways: a code written to the "callback_status"
 * preference and the same code passed to the registered OnListener. A load started by
 * setFullScreen has to finish before startFullScreen can show anything.
 */
package cn.selmedor.eyefocus.tool.csj;

import android.app.Activity;

import cn.selmedor.eyefocus.app.MyApp;
import cn.selmedor.eyefocus.tool.SPUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

public class AdFullScreenTool {
    /**
     * Receives 1 when the video completes, 2 when it is skipped and 5 when the ad closes; with no
     * listener set, 1 and 2 still reach the preference, and 5 goes nowhere.
     */
    public static OnListener mListener;
    /**
     * Assigned an ad only in the load callback and cleared by startFullScreen after showing, so a
     * non-null value means a loaded ad not yet shown.
     */
    private static TTFullScreenVideoAd mttFullVideoAd;
    private static boolean mHasShowDownloadActive = false;
    private static AdSlot adSlot;
    private static TTAdNative mTTAdNative;
    private static boolean mIsLoaded;

    /**
     * Returns right after starting the load, with the ad field as it stands; the field is filled
     * only inside the load callback, so the result may be null or an ad from an earlier load. Each
     * call replaces the shared native client and slot.
     */
    public static TTFullScreenVideoAd setFullScreen() {
        mTTAdNative = TTAdManagerHolder.get().createAdNative(MyApp.Companion.getInstance());
        // The code id comes from the "key_csj" store and defaults to an empty string when none was
        // saved.
        String codeid = SPUtils.Companion.getData("full_screen_codeid", "", "key_csj");
        adSlot = new AdSlot.Builder()
                .setCodeId(codeid)
                .setAdLoadType(TTAdLoadType.LOAD)
                .setExpressViewAcceptedSize(500, 500)
                .build();
        SPUtils.Companion.logE(codeid + "---------2", "12345");

        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                SPUtils.Companion.logE(code + message, "12345");
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                SPUtils.Companion.logE("FullVideoAd loaded  广告类型：", "12345");
                mttFullVideoAd = ad;
                // The cached flag is cleared for each new ad and set again only when the SDK
                // reports that ad's video cached.
                mIsLoaded = false;
                mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        SPUtils.Companion.logE("FullVideoAd 显示", "12345");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        SPUtils.Companion.logE("FullVideoAd bar click", "12345");
                    }

                    // Closing is reported with code 5 but, unlike completion and skipping, writes
                    // no status.
                    @Override
                    public void onAdClose() {
                        SPUtils.Companion.logE("FullVideoAd 关闭", "12345");
                        if ( mListener != null) {
                            mListener.onClick(5);
                        }
                    }

                    // The status is stored before the listener runs, so a listener that reads
                    // "callback_status" already sees 1.
                    @Override
                    public void onVideoComplete() {
                        SPUtils.Companion.logE("FullVideoAd 完成", "12345");
                        setSp(1);
                        if ( mListener != null) {
                            mListener.onClick(1);
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        SPUtils.Companion.logE("FullVideoAd 跳过", "12345");
                        setSp(2);
                        if ( mListener != null) {
                            mListener.onClick(2);
                        }
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                SPUtils.Companion.logE("---------onFullScreenVideoCached", "12345");
                mIsLoaded = true;
            }

            @Override
            public void onFullScreenVideoCached() {
            }
        });

        return mttFullVideoAd;
    }

    public static void setOnListener(OnListener listener) {
        mListener = listener;
    }

    /**
     * Writes to a preference store named after the app's package name, a different store from the
     * "key_csj" one the code id is read from.
     */
    private static void setSp(int type){
        SPUtils.Companion.putData("callback_status", type, MyApp.Companion.getInstance().getPackageName());
    }


    public interface OnListener {
        void onClick(int type);
    }

    /**
     * Resetting to 0 first means a later read gives 1 or 2 only if this showing completed or was
     * skipped; a close without either leaves 0.
     */
    public static void startFullScreen(Activity activity){
        SPUtils.Companion.putData("callback_status",0, MyApp.Companion.getInstance().getPackageName());

        if (mttFullVideoAd != null) {
            //展示广告
            mttFullVideoAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
            // Clearing the ad before reloading keeps one ad from being shown twice, and
            // setFullScreen then prepares the ad for the following call.
            mttFullVideoAd = null;
            mTTAdNative = null;
            adSlot = null;
            setFullScreen();
        } else {
            // With no ad ready nothing is shown on this call; the load started here can only serve
            // a later call.
            SPUtils.Companion.logE("请先加载广告", "12345");
            setFullScreen();
        }
    }
}
