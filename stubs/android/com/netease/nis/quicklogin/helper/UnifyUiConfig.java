// Stand-in for the one-click login SDK (com.netease.nis.quicklogin, a sign-in service, not rebuilt):
// the look of the authorisation page. The builder keeps only what the stand-in's plain page reads (the
// login button's text, the custom views, the lifecycle callbacks and the activity it is built for); the
// other setters just return the builder. Written from tool/wangyi/UiConfigs.kt.
package com.netease.nis.quicklogin.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.netease.nis.quicklogin.listener.ActivityLifecycleCallbacks;
import com.netease.nis.quicklogin.listener.CustomViewListener;

import java.util.ArrayList;
import java.util.List;

public class UnifyUiConfig {

    /** The values the builder kept. */
    public final Builder values;
    /** The activity the page shows over. */
    public final Context context;

    private UnifyUiConfig(Builder values, Context context) {
        this.values = values;
        this.context = context;
    }

    /** A view added to the authorisation page, with its click listener (may be null). */
    public static class CustomView {
        public final View view;
        public final CustomViewListener listener;

        CustomView(View view, CustomViewListener listener) {
            this.view = view;
            this.listener = listener;
        }
    }

    public static class Builder {
        public String loginBtnText = "";
        public final List<CustomView> customViews = new ArrayList<>();
        public ActivityLifecycleCallbacks activityLifecycleCallbacks;

        /**
         * In this stub these setters ignore their value and only return the builder; the SDK's
         * builder applies each one to the authorisation page.
         */
        public Builder setStatusBarColor(int value) { return this; }
        public Builder setStatusBarDarkColor(boolean value) { return this; }
        public Builder setBackgroundImage(String value) { return this; }
        public Builder setSloganSize(int value) { return this; }
        public Builder setSloganColor(int value) { return this; }
        public Builder setSloganTopYOffset(int value) { return this; }
        public Builder setMaskNumberColor(int value) { return this; }
        public Builder setMaskNumberSize(int value) { return this; }
        public Builder setMaskNumberTypeface(Typeface value) { return this; }
        public Builder setMaskNumberTopYOffset(int value) { return this; }
        public Builder setLoginBtnText(String value) { loginBtnText = value; return this; }
        public Builder setLoginBtnTextColor(int value) { return this; }
        public Builder setLoginBtnBackgroundRes(String value) { return this; }
        public Builder setLoginBtnWidth(int value) { return this; }
        public Builder setLoginBtnHeight(int value) { return this; }
        public Builder setLoginBtnTextSize(int value) { return this; }
        public Builder setLoginBtnTopYOffset(int value) { return this; }
        public Builder setPrivacyState(boolean value) { return this; }
        public Builder setPrivacyTextStart(String value) { return this; }
        public Builder setProtocolText(String value) { return this; }
        public Builder setProtocolLink(String value) { return this; }
        public Builder setProtocol2Text(String value) { return this; }
        public Builder setProtocol2Link(String value) { return this; }
        public Builder setPrivacyTextEnd(String value) { return this; }
        public Builder setPrivacyTextColor(int value) { return this; }
        public Builder setPrivacyProtocolColor(int value) { return this; }
        public Builder setPrivacySize(int value) { return this; }
        public Builder setPrivacyBottomYOffset(int value) { return this; }
        public Builder setPrivacyMarginLeft(int value) { return this; }
        public Builder setPrivacyMarginRight(int value) { return this; }
        public Builder setPrivacyTextMarginLeft(int value) { return this; }
        public Builder setPrivacyCheckBoxWidth(int value) { return this; }
        public Builder setPrivacyCheckBoxHeight(int value) { return this; }
        public Builder setHidePrivacySmh(boolean value) { return this; }
        public Builder setCheckedImageDrawable(Drawable value) { return this; }
        public Builder setUnCheckedImageDrawable(Drawable value) { return this; }
        public Builder setProtocolPageNavColor(int value) { return this; }
        public Builder setProtocolPageNavTitle(String mobileTitle, String unicomTitle, String telecomTitle) { return this; }

        public Builder addCustomView(View view, String viewId, int type, CustomViewListener listener) {
            customViews.add(new CustomView(view, listener));
            return this;
        }

        public Builder setActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks) {
            activityLifecycleCallbacks = callbacks;
            return this;
        }

        /** The config for the page shown over this context (the activity opening it). */
        public UnifyUiConfig build(Context context) {
            return new UnifyUiConfig(this, context);
        }
    }
}
