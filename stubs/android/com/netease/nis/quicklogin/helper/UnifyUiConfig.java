// Stand-in for the one-click login SDK (com.netease.nis.quicklogin, a sign-in service, not rebuilt):
// the look of the authorisation page. The builder keeps every value it is given and returns itself;
// build(Context) hands the kept values to the config. Written from tool/wangyi/UiConfigs.kt.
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

    /** The values the builder was given. */
    public final Builder values;

    private UnifyUiConfig(Builder values) {
        this.values = values;
    }

    /** A view added to the authorisation page: its view, id name, position type and click listener. */
    public static class CustomView {
        public final View view;
        public final String viewId;
        public final int type;
        public final CustomViewListener listener;

        CustomView(View view, String viewId, int type, CustomViewListener listener) {
            this.view = view;
            this.viewId = viewId;
            this.type = type;
            this.listener = listener;
        }
    }

    public static class Builder {
        int statusBarColor;
        boolean statusBarDarkColor;
        String backgroundImage;
        int sloganSize;
        int sloganColor;
        int sloganTopYOffset;
        int maskNumberColor;
        int maskNumberSize;
        Typeface maskNumberTypeface;
        int maskNumberTopYOffset;
        String loginBtnText;
        int loginBtnTextColor;
        String loginBtnBackgroundRes;
        int loginBtnWidth;
        int loginBtnHeight;
        int loginBtnTextSize;
        int loginBtnTopYOffset;
        boolean privacyState;
        String privacyTextStart;
        String protocolText;
        String protocolLink;
        String protocol2Text;
        String protocol2Link;
        String privacyTextEnd;
        int privacyTextColor;
        int privacyProtocolColor;
        int privacySize;
        int privacyBottomYOffset;
        int privacyMarginLeft;
        int privacyMarginRight;
        int privacyTextMarginLeft;
        int privacyCheckBoxWidth;
        int privacyCheckBoxHeight;
        boolean hidePrivacySmh;
        Drawable checkedImageDrawable;
        Drawable unCheckedImageDrawable;
        int protocolPageNavColor;
        String[] protocolPageNavTitles;
        final List<CustomView> customViews = new ArrayList<>();
        ActivityLifecycleCallbacks activityLifecycleCallbacks;

        public Builder setStatusBarColor(int value) { statusBarColor = value; return this; }
        public Builder setStatusBarDarkColor(boolean value) { statusBarDarkColor = value; return this; }
        public Builder setBackgroundImage(String value) { backgroundImage = value; return this; }
        public Builder setSloganSize(int value) { sloganSize = value; return this; }
        public Builder setSloganColor(int value) { sloganColor = value; return this; }
        public Builder setSloganTopYOffset(int value) { sloganTopYOffset = value; return this; }
        public Builder setMaskNumberColor(int value) { maskNumberColor = value; return this; }
        public Builder setMaskNumberSize(int value) { maskNumberSize = value; return this; }
        public Builder setMaskNumberTypeface(Typeface value) { maskNumberTypeface = value; return this; }
        public Builder setMaskNumberTopYOffset(int value) { maskNumberTopYOffset = value; return this; }
        public Builder setLoginBtnText(String value) { loginBtnText = value; return this; }
        public Builder setLoginBtnTextColor(int value) { loginBtnTextColor = value; return this; }
        public Builder setLoginBtnBackgroundRes(String value) { loginBtnBackgroundRes = value; return this; }
        public Builder setLoginBtnWidth(int value) { loginBtnWidth = value; return this; }
        public Builder setLoginBtnHeight(int value) { loginBtnHeight = value; return this; }
        public Builder setLoginBtnTextSize(int value) { loginBtnTextSize = value; return this; }
        public Builder setLoginBtnTopYOffset(int value) { loginBtnTopYOffset = value; return this; }
        public Builder setPrivacyState(boolean value) { privacyState = value; return this; }
        public Builder setPrivacyTextStart(String value) { privacyTextStart = value; return this; }
        public Builder setProtocolText(String value) { protocolText = value; return this; }
        public Builder setProtocolLink(String value) { protocolLink = value; return this; }
        public Builder setProtocol2Text(String value) { protocol2Text = value; return this; }
        public Builder setProtocol2Link(String value) { protocol2Link = value; return this; }
        public Builder setPrivacyTextEnd(String value) { privacyTextEnd = value; return this; }
        public Builder setPrivacyTextColor(int value) { privacyTextColor = value; return this; }
        public Builder setPrivacyProtocolColor(int value) { privacyProtocolColor = value; return this; }
        public Builder setPrivacySize(int value) { privacySize = value; return this; }
        public Builder setPrivacyBottomYOffset(int value) { privacyBottomYOffset = value; return this; }
        public Builder setPrivacyMarginLeft(int value) { privacyMarginLeft = value; return this; }
        public Builder setPrivacyMarginRight(int value) { privacyMarginRight = value; return this; }
        public Builder setPrivacyTextMarginLeft(int value) { privacyTextMarginLeft = value; return this; }
        public Builder setPrivacyCheckBoxWidth(int value) { privacyCheckBoxWidth = value; return this; }
        public Builder setPrivacyCheckBoxHeight(int value) { privacyCheckBoxHeight = value; return this; }
        public Builder setHidePrivacySmh(boolean value) { hidePrivacySmh = value; return this; }
        public Builder setCheckedImageDrawable(Drawable value) { checkedImageDrawable = value; return this; }
        public Builder setUnCheckedImageDrawable(Drawable value) { unCheckedImageDrawable = value; return this; }
        public Builder setProtocolPageNavColor(int value) { protocolPageNavColor = value; return this; }
        public Builder setProtocolPageNavTitle(String mobileTitle, String unicomTitle, String telecomTitle) {
            protocolPageNavTitles = new String[]{mobileTitle, unicomTitle, telecomTitle};
            return this;
        }

        public Builder addCustomView(View view, String viewId, int type, CustomViewListener listener) {
            customViews.add(new CustomView(view, viewId, type, listener));
            return this;
        }

        public Builder setActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks) {
            activityLifecycleCallbacks = callbacks;
            return this;
        }

        /** The config; the context (the activity opening the page) is not kept. */
        public UnifyUiConfig build(Context context) {
            return new UnifyUiConfig(this);
        }
    }
}
