/*
 * Builds the NetEase QuickLogin UnifyUiConfig that styles the one-key login authorization page and
 * returns it to the caller. A custom bottom layout adds three other entries, and each one closes
 * the QuickLogin page through the passed QuickLogin before anything else happens. The two
 * agreement links are read from SPUtils. Lifecycle callbacks clear MyApp.instance.csjEnabled
 * whenever the page resumes and set it again when the page is destroyed.
 */
package cn.selmedor.eyefocus.tool.wangyi

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.app.MyApp
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.view.LoginPhoneActivity
import cn.selmedor.eyefocus.wxapi.WXEntryActivity
import com.netease.nis.quicklogin.QuickLogin
import com.netease.nis.quicklogin.helper.UnifyUiConfig
import com.netease.nis.quicklogin.listener.ActivityLifecycleCallbacks
import org.jetbrains.anko.internals.AnkoInternals

object UiConfigs {


    /**
     * Only the click handlers below use the login instance. When it is null they skip
     * quitActivity, but the phone and WeChat entries still start their activities.
     */
    fun getCConfig(activity: Activity, login: QuickLogin?): UnifyUiConfig {
        //授权页checkbox勾选样式图标
        val checkedimgDrawable = activity.resources
            .getDrawable(R.mipmap.ic_login_cb_checked)

        //授权页checkbox未勾选样式图标
        val unCheckedimgDrawable = activity.resources
            .getDrawable(R.mipmap.ic_login_check)

        //                         自定义view
        val customView =
            LayoutInflater.from(activity).inflate(
                R.layout.one_key_open_bottom_layout,
                null
            ) as RelativeLayout
        // Inflating with a null parent leaves the view without layout params from its XML root.
        // Full-width, wrap-height params are therefore set here before the view goes to the
        // builder.
        customView.layoutParams =
            RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        val otherLogin = customView.findViewById<ImageView>(R.id.ivOtherTypeType)
        val wxLogin = customView.findViewById<ImageView>(R.id.ivWxType)
        val phoneLogin = customView.findViewById<TextView>(R.id.phone_login)
        otherLogin.setOnClickListener {
            login?.quitActivity()
        }
        phoneLogin.setOnClickListener {
            login?.quitActivity()
            // The page is quit first, and the phone login screen is then started from the passed
            // activity rather than from the authorization page.
            AnkoInternals.internalStartActivity(activity, LoginPhoneActivity::class.java, arrayOf())
        }
        wxLogin.setOnClickListener {
            login?.quitActivity()
            AnkoInternals.internalStartActivity(activity, WXEntryActivity::class.java, arrayOf())
        }

        // Agreement URLs are read from SPUtils with an empty default and become the two protocol
        // links below.
        val userAgreement =
            SPUtils.getData("user_agreement", "", "key")
        val privacyAgreement = SPUtils.getData(
            "privacy_agreement", "", "key"
        )
        // Vertical offsets place the masked number at 255, the slogan at 302 and the login button
        // at 350 from the top. The privacy line sits 130 from the bottom. setPrivacyState(false)
        // makes the agreement checkbox start unchecked.
        return UnifyUiConfig.Builder()
            .setStatusBarColor(android.R.color.transparent)
            .setStatusBarDarkColor(true)
            .setBackgroundImage("shanyan_bg")
            .setSloganSize(12)
            .setSloganColor(Color.parseColor("#8D9296"))
            .setSloganTopYOffset(302)
            .setMaskNumberColor(Color.parseColor("#383C60"))
            .setMaskNumberSize(35)
            .setMaskNumberTypeface(Typeface.SERIF)
            .setMaskNumberTopYOffset(255)
            .setLoginBtnText("本机号码一键登录")
            .setLoginBtnTextColor(Color.parseColor("#5B659E"))
            .setLoginBtnBackgroundRes("shape_login_btn_3")
            .setLoginBtnWidth(300)
            .setLoginBtnHeight(48)
            .setLoginBtnTextSize(18)
            .setLoginBtnTopYOffset(350)
            .setPrivacyState(false)
            .setPrivacyTextStart("我已阅读并同意")
            .setProtocolText("《注册协议》")
            .setProtocolLink(userAgreement)
            // 隐私条款2名称
            .setProtocol2Text("《用户隐私政策》")
            .setProtocol2Link(privacyAgreement)
            .setPrivacyTextEnd("")
            .setPrivacyTextColor(Color.parseColor("#BFBFBF"))
            .setPrivacyProtocolColor(Color.parseColor("#383C60"))
            .setPrivacySize(13)
            .setPrivacyBottomYOffset(130)
            .setPrivacyMarginLeft(28)
            .setPrivacyMarginRight(28)
            .setPrivacyTextMarginLeft(8)
            .setPrivacyCheckBoxWidth(14)
            .setPrivacyCheckBoxHeight(14)
            .setHidePrivacySmh(true)
            .setCheckedImageDrawable(checkedimgDrawable)
            .setUnCheckedImageDrawable(unCheckedimgDrawable)
            .setProtocolPageNavTitle("移动服务及隐私协议", "联通服务及隐私协议", "电信服务及隐私协议")
            .setProtocolPageNavColor(Color.parseColor("#FFFFFF"))
            .addCustomView(
                customView,
                "close_btn",
                0,
                null
            )
            .setActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
                override fun onCreate(activity: Activity) {
                }

                override fun onStart(activity: Activity) {
                }

                // Cleared on every resume, so the flag stays false while the page is in front and
                // again each time it comes back.
                override fun onResume(activity: Activity) {
                    MyApp.instance.csjEnabled = false
                }

                override fun onPause(activity: Activity) {
                }

                override fun onStop(activity: Activity) {
                }

                override fun onDestroy(activity: Activity) {
                    // Restored only on destroy. Pausing or stopping the page leaves the flag
                    // false.
                    MyApp.instance.csjEnabled = true
                }
            })
            .build(activity)
    }

}
