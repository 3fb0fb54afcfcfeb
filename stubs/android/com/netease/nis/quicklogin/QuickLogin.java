// Stand-in for the one-click login SDK (com.netease.nis.quicklogin, a sign-in service, not rebuilt):
// the members the app calls. The SIM's number comes from a setting: system property quicklogin.simNumber,
// else env QUICKLOGIN_SIM_NUMBER. Without it, reading the number fails as on a device with no SIM card, so
// the app falls back to SMS-code login. With it, onePass shows a plain authorisation page over the activity
// the config was built for, and its login button hands back a token naming the number ("onepass:<number>"),
// which the API server replacement resolves. Answers are posted on the main looper like the SDK's.
package com.netease.nis.quicklogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.ActivityLifecycleCallbacks;
import com.netease.nis.quicklogin.listener.PrefetchListener;
import com.netease.nis.quicklogin.listener.TokenListener;

import java.util.UUID;

public class QuickLogin {

    private static QuickLogin instance;

    private Context context;
    private String businessId;
    private UnifyUiConfig unifyUiConfig;
    private Dialog page;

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

    /** The SIM's number given to this machine, or null: no SIM card. */
    private static String simNumber() {
        String number = System.getProperty("quicklogin.simNumber", System.getenv("QUICKLOGIN_SIM_NUMBER"));
        return number == null || number.trim().isEmpty() ? null : number.trim();
    }

    private static String masked(String number) {
        return number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** Reads the SIM's phone number: onSuccess with the masked number, or onError without a SIM. */
    public void prefetchMobileNumber(final PrefetchListener listener) {
        final String number = simNumber();
        final String message = context == null ? "QuickLogin is not initialised" : "no SIM card: the phone number cannot be read";
        post(() -> {
            if (context != null && number != null) {
                listener.onSuccess(businessId, masked(number));
            } else {
                listener.onError(businessId == null ? "" : businessId, message);
            }
        });
    }

    /**
     * Shows the authorisation page: the masked number, the config's login button and custom views. The
     * config's lifecycle callbacks hear the page open and close; its button answers onSuccess.
     */
    public void onePass(final TokenListener listener) {
        final String number = simNumber();
        post(() -> {
            if (number == null || unifyUiConfig == null) {
                listener.onError(businessId == null ? "" : businessId, "no phone number was prefetched");
                return;
            }
            Activity activity = (Activity) unifyUiConfig.context;
            UnifyUiConfig.Builder ui = unifyUiConfig.values;
            LinearLayout content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setGravity(Gravity.CENTER);
            TextView maskedNumber = new TextView(activity);
            maskedNumber.setText(masked(number));
            maskedNumber.setTextSize(30);
            content.addView(maskedNumber);
            Button login = new Button(activity);
            login.setText(ui.loginBtnText);
            login.setOnClickListener(v -> listener.onSuccess("onepass:" + number, UUID.randomUUID().toString()));
            content.addView(login);
            for (UnifyUiConfig.CustomView custom : ui.customViews) {
                if (custom.listener != null) custom.view.setOnClickListener(v -> custom.listener.onClick(activity, v));
                content.addView(custom.view);
            }
            ActivityLifecycleCallbacks callbacks = ui.activityLifecycleCallbacks;
            page = new Dialog(activity, android.R.style.Theme_Material_Light_NoActionBar);
            page.setContentView(content);
            page.setOnDismissListener(d -> {
                if (callbacks == null) return;
                callbacks.onPause(activity);
                callbacks.onStop(activity);
                callbacks.onDestroy(activity);
            });
            page.show();
            if (callbacks == null) return;
            callbacks.onCreate(activity);
            callbacks.onStart(activity);
            callbacks.onResume(activity);
        });
    }

    /** Closes the authorisation page, if one is open. */
    public void quitActivity() {
        if (page != null) {
            Dialog open = page;
            page = null;
            open.dismiss();
        }
    }
}
