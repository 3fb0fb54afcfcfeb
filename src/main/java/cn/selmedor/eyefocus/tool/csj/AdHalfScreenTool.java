/*
 * Loads and shows a full-screen video ad for the "half_screen_codeid" slot, and reports outcomes
 * through the "callback_status" preference and a listener. setHalfScreen requests SDK permissions,
 * builds a one-off native client and slot, and starts an asynchronous load whose callback keeps
 * the ad in a static field. startHalfScreen shows that ad and then starts the next load. Failures
 * are reported here: a load error sends 4 to both the preference and the listener, and
 * startHalfScreen with nothing loaded sends 4 to the listener. The codes are 1 for completed, 2
 * for skipped, 4 for a failure or nothing ready, and 5 for closed.
 */
package cn.selmedor.eyefocus.tool.csj;

import android.app.Activity;
import android.util.Log;

import cn.selmedor.eyefocus.app.MyApp;
import cn.selmedor.eyefocus.tool.SPUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

public class AdHalfScreenTool {
    /**
     * Receives 1, 2, 4 or 5; with no listener registered, only the preference writes for 1, 2 and
     * a load error's 4 remain.
     */
    public static OnListener mListener;
    /**
     * Static, so the ad loaded by one setHalfScreen call is the one a later startHalfScreen shows;
     * null before any load finishes and after the last ad was shown.
     */
    private static TTFullScreenVideoAd mttFullVideoAd;
    private static boolean mHasShowDownloadActive = false;
    private static boolean mIsLoaded;

    /**
     * Maps ad type numbers to labels for the load log: 0 to 3 each get their own label with the
     * number appended, so 3 yields a label ending in "type=3", and any other number, such as 7,
     * gets the fallback label ending in "type=7".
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
     * Returns right after starting the load with the ad field as it stands, so the returned value
     * is never the ad requested by this call unless the SDK calls back before returning.
     */
    public static TTFullScreenVideoAd setHalfScreen() {
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        // The permission request runs before every load, including each reload triggered by
        // startHalfScreen.
        TTAdManagerHolder.get().requestPermissionIfNecessary(MyApp.Companion.getInstance());
        //创建TTAdNative对象,用于调用广告请求接口
        TTAdNative mTTAdNative = ttAdManager.createAdNative(MyApp.Companion.getInstance());
        // The code id defaults to an empty string when the "key_csj" store holds none.
        String codeid = SPUtils.Companion.getData("half_screen_codeid", "","key_csj");

        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setAdLoadType(TTAdLoadType.LOAD)
                .setCodeId(codeid)
                .build();
        //请求广告
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

            // A failed load writes 4 and notifies the listener; mttFullVideoAd keeps its previous
            // value, so an earlier unshown ad stays available.
            @Override
            public void onError(int code, String message) {
                setSp(4);
                if (mListener != null) {
                    mListener.onClick(4);
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                SPUtils.Companion.logE("FullVideoAd loaded  广告类型："+getAdType(ad.getFullVideoAdType()),"12345");
                // Storing the ad makes it the one the next startHalfScreen shows; the cached flag
                // is reset until this ad's video is reported cached.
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

                    // Closing sends 5 without touching the stored status, which therefore still
                    // holds the 0, 1 or 2 written for the same showing.
                    @Override
                    public void onAdClose() {
                        SPUtils.Companion.logE("FullVideoAd 关闭","12345");
                        if (mListener != null) {
                            mListener.onClick(5);
                        }
                    }

                    // The status is stored before the listener runs, so a listener reading
                    // "callback_status" already sees 1; skipping follows the same order with 2.
                    @Override
                    public void onVideoComplete() {
                        SPUtils.Companion.logE("FullVideoAd 完成","12345");
                        setSp(1);
                        if (mListener != null) {
                            mListener.onClick(1);
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        SPUtils.Companion.logE("FullVideoAd 跳过","12345");
                        setSp(2);
                        if (mListener != null) {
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
                        // The flag changes only on the first active callback of a download; later
                        // progress callbacks find it already true, and onIdle clears it again.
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
     * Writes to a preference store named after the package, separate from the "key_csj" store that
     * holds the code id.
     */
    private static void setSp(int type) {
        SPUtils.Companion.putData("callback_status", type, MyApp.Companion.getInstance().getPackageName());
    }

    public interface OnListener {
        void onClick(int type);
    }

    /**
     * Resetting the status to 0 first means the stored value describes only this showing or this
     * attempt.
     */
    public static void startHalfScreen(Activity activity) {
        SPUtils.Companion.putData("callback_status", 0, MyApp.Companion.getInstance().getPackageName());

        if (mttFullVideoAd != null) {
            mttFullVideoAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
            // Clearing the ad keeps it from being shown twice, and the reload prepares a fresh ad
            // for the next call.
            mttFullVideoAd = null;
            setHalfScreen();
        } else {
            // With no ad ready nothing is shown. The listener gets 4 at once while the stored
            // status stays 0, unless the load started here fails and writes 4; in that case the
            // listener is notified with 4 a second time.
            SPUtils.Companion.logE("请先加载广告", "12345");
            setHalfScreen();
            if (mListener != null) {
                mListener.onClick(4);
            }
        }
    }
}
