// Stand-in for the one-click login SDK (com.netease.nis.quicklogin, a sign-in service, not rebuilt):
// the members the app calls. Reading the phone number fails as on a device with no SIM card, reported
// asynchronously on the main looper, so the app falls back to SMS-code login.
package com.netease.nis.quicklogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.PrefetchListener;
import com.netease.nis.quicklogin.listener.TokenListener;

public class QuickLogin {

    private static QuickLogin instance;

    private Context context;
    private String businessId;
    private UnifyUiConfig unifyUiConfig;

    public static synchronized QuickLogin getInstance() {
        if (instance == null) {
            instance = new QuickLogin();
        }
        return instance;
    }

    public void init(Context context, String businessId) {
        this.context = context.getApplicationContext();
        this.businessId = businessId;
    }

    /** The look of the authorisation page shown by onePass. */
    public void setUnifyUiConfig(UnifyUiConfig config) {
        this.unifyUiConfig = config;
    }

    /**
     * Reads the SIM's phone number from the carrier. This machine has no SIM card, so the listener
     * always gets onError, posted on the main looper like the SDK's network answer.
     */
    public void prefetchMobileNumber(final PrefetchListener listener) {
        final String message = context == null ? "QuickLogin is not initialised" : "no SIM card: the phone number cannot be read";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(businessId == null ? "" : businessId, message);
            }
        });
    }

    /**
     * Shows the authorisation page built from the UnifyUiConfig and asks the carrier for a one-click
     * token. No number can be prefetched here, so there is no page to show: the listener gets onError
     * on the main looper.
     */
    public void onePass(final TokenListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(businessId == null ? "" : businessId, "no phone number was prefetched");
            }
        });
    }

    /** Closes the authorisation page; none is open in this stand-in. */
    public void quitActivity() {
    }
}
