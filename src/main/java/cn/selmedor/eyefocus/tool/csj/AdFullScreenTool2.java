/*
 * Follows the same load-then-show flow as AdFullScreenTool for the same "full_screen_codeid" slot,
 * with three behavioural differences: the load log names the ad type, closing the ad is only
 * logged, and a download listener tracks whether the ad's app download has become active.
 * startFullScreen here starts no new load after showing. The next call therefore finds no ad,
 * starts a load and shows nothing, and another ad becomes ready only through that empty call or a
 * direct setFullScreen call. Completion and skip codes go both to the "callback_status" preference
 * and to a listener typed as AdFullScreenTool's OnListener.
 */
package cn.selmedor.eyefocus.tool.csj;

import android.app.Activity;
import android.util.Log;

import cn.selmedor.eyefocus.app.MyApp;
import cn.selmedor.eyefocus.tool.SPUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

public class AdFullScreenTool2 {
    /**
     * Uses AdFullScreenTool's OnListener type, so one listener implementation can be registered
     * with both classes; from this class it receives only 1 (completed) and 2 (skipped).
     */
    public static AdFullScreenTool.OnListener mListener;
    /**
     * Non-null only between a finished load and the next showing, because startFullScreen clears
     * it as soon as it shows the ad.
     */
    private static TTFullScreenVideoAd mttFullVideoAd;
    /**
     * Becomes true on the first active-download callback and returns to false when the SDK reports
     * the download idle.
     */
    private static boolean mHasShowDownloadActive = false;
    private static AdSlot adSlot;
    private static TTAdNative mTTAdNative;
    private static boolean mIsLoaded;

    /**
     * Turns the SDK's ad type number into a label for the load log: 0 to 3 each get their own
     * label with the number appended, so 1 yields a label ending in "type=1", and any other
     * number, such as 9, falls through to the fallback label ending in "type=9".
     */
    private static String getAdType(int type) {
        switch (type) {
            case 0:
                return "普通全屏视频，type=" + type;
            case 1:
                return "Playable全屏视频，type=" + type;
            case 2:
                return "纯Playable，type=" + type;
            case 3:
                return "直播流，type=" + type;

        }
        return "未知类型+type=" + type;
    }

    /**
     * Builds a fresh native client and slot on each call, starts an asynchronous load and returns
     * the ad field as it stands at that moment; the load callback has not yet filled it for this
     * request, so the value may be null or an earlier ad.
     */
    public static TTFullScreenVideoAd setFullScreen() {
        mTTAdNative = TTAdManagerHolder.get().createAdNative(MyApp.Companion.getInstance());
        // The code id defaults to an empty string when the "key_csj" store holds none.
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
                SPUtils.Companion.logE("FullVideoAd loaded  广告类型："+getAdType(ad.getFullVideoAdType()),"12345");
                // Storing the ad here is what lets startFullScreen show it; the cached flag is
                // reset so that it turns true only when this ad's video is reported cached.
                mttFullVideoAd = ad;
                mIsLoaded = false;
                mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        SPUtils.Companion.logE("FullVideoAd 显示","12345");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        SPUtils.Companion.logE("FullVideoAd bar click","12345");
                    }

                    // Closing is logged but not passed to the listener, so a listener registered
                    // here hears nothing when the user closes the ad without finishing or skipping
                    // it.
                    @Override
                    public void onAdClose() {
                        SPUtils.Companion.logE("FullVideoAd 关闭","12345");

                    }

                    // The status is written before the listener runs, so a listener reading
                    // "callback_status" already sees 1; skipping follows the same order with 2.
                    @Override
                    public void onVideoComplete() {
                        SPUtils.Companion.logE("FullVideoAd 完成","12345");
                        setSp(1);
                        if(mListener!=null) {
                            mListener.onClick(1);
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        SPUtils.Companion.logE("FullVideoAd 跳过","12345");
                        setSp(2);
                        if(mListener!=null) {
                            mListener.onClick(2);
                        }
                    }
                });

                // Download events are logged under the "DML" tag with byte counts and names; only
                // the idle and active callbacks change state.
                ad.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                        // The check makes the flag change only on the first active callback of a
                        // download; later progress callbacks find it already true.
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName);

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        Log.d("DML", "onInstalled==" + ",fileName=" + fileName + ",appName=" + appName);

                    }
                });
            }

            // The cached flag becomes true only here, when the SDK reports the loaded ad's video
            // cached.
            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                SPUtils.Companion.logE("---------onFullScreenVideoCached","12345");
                mIsLoaded = true;
            }

            @Override
            public void onFullScreenVideoCached() {
            }
        });

        return mttFullVideoAd;
    }

    public static void setOnListener(AdFullScreenTool.OnListener listener) {
        mListener = listener;
    }

    /**
     * Writes to a preference store named after the package, separate from the "key_csj" store that
     * holds the code id.
     */
    private static void setSp(int type){
        SPUtils.Companion.putData("callback_status", type, MyApp.Companion.getInstance().getPackageName());
    }

    /**
     * Resetting the status to 0 before showing means a later read gives 1 or 2 only for this
     * showing; 0 remains if the ad closes without completing or skipping.
     */
    public static void startFullScreen(Activity activity){
        SPUtils.Companion.putData("callback_status",0, MyApp.Companion.getInstance().getPackageName());

        if (mttFullVideoAd != null) {
            //展示广告
            mttFullVideoAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
            // Clearing the ad keeps it from being shown twice, but no reload follows, so the next
            // call takes the else branch.
            mttFullVideoAd = null;
            mTTAdNative = null;
            adSlot = null;
        } else {
            // With no ad ready, the call only starts a load: nothing is shown, no status other
            // than 0 is written and the listener is not told.
            SPUtils.Companion.logE("请先加载广告","12345");
            setFullScreen();
        }
    }
    public interface OnListener {
        void onClick(int type);
    }
}
