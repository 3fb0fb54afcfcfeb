package cn.selmedor.eyefocus.tool

import android.app.Activity
import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.bean.ShanYanLoginBean
import cn.selmedor.eyefocus.bean.UserBean
import cn.selmedor.eyefocus.manager.UserTool
import cn.selmedor.eyefocus.net.Constant
import cn.selmedor.eyefocus.net.RetrofitUtil
import cn.selmedor.eyefocus.tool.wangyi.UiConfigs
import cn.selmedor.eyefocus.view.LoginPhoneActivity
import com.netease.nis.quicklogin.QuickLogin
import com.netease.nis.quicklogin.listener.PrefetchListener
import com.netease.nis.quicklogin.listener.TokenListener
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import org.jetbrains.anko.internals.AnkoInternals
import unnamed.ApiService
import unnamed.ResponseObserver

/**
 * Opens the login flow: one-click login with the SIM's number (page styled by UiConfigs), and the
 * SMS-code login page (LoginPhoneActivity) when the number cannot be read.
 */
class GetPhoneTool {

    /**
     * A null activity does nothing. init and the UI config must come before prefetch, since the
     * one-click page is built from them.
     */
    fun initPhonePager(activity: Activity?) {
        if (activity == null) return
        val businessId = activity.getString(R.string.quick_login_business_id)
        val quickLogin = QuickLogin.getInstance()
        quickLogin.init(activity, businessId)
        quickLogin.setUnifyUiConfig(UiConfigs.getCConfig(activity, quickLogin))
        quickLogin.prefetchMobileNumber(object : PrefetchListener {
            // The number could be read, so the one-click page opens. Its outcome arrives in the
            // token listener below.
            override fun onSuccess(token: String, maskedNumber: String) {
                quickLogin.onePass(object : TokenListener {
                    override fun onSuccess(token: String, accessToken: String) {
                        // The page is closed whether or not the token exchange below succeeds.
                        quickLogin.quitActivity()
                        oneClickLogin(activity, token, accessToken, businessId)
                    }

                    // On error the page only closes. Nothing here falls back to the SMS-code page.
                    override fun onError(token: String, message: String) {
                        SPUtils.logE(message)
                        quickLogin.quitActivity()
                    }
                })
            }

            override fun onError(token: String, message: String) {
                // No number to offer (e.g. no SIM card): log in with an SMS code instead.
                SPUtils.logE(message)
                AnkoInternals.internalStartActivity(activity, LoginPhoneActivity::class.java, arrayOf())
            }
        })
    }

    /**
     * Exchanges the one-click token for the app's token. The reply carries no phone, so it is read
     * from the user info once the token is stored and the service rebuilt with it.
     */
    private fun oneClickLogin(activity: Activity, token: String, accessToken: String, businessId: String) {
        RetrofitUtil.retrofitService.oneClickLogin(
            token, accessToken, businessId,
            "cn.selmedor.eyefocus", ChannelTool.getChannelName(activity)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResponseObserver<ShanYanLoginBean>({
                // A reply without a token is a failed login. Its msg, or a default text when msg
                // is null, is shown and nothing is stored.
                if (it.token.isNullOrEmpty()) {
                    SPUtils.toastShort(it.msg ?: "登录失败")
                    return@ResponseObserver
                }
                // Order matters: getService reads the stored token, so it must be saved before the
                // rebuild. savePhone must run after the rebuild to send it.
                SPUtils.putData("token", it.token)
                RetrofitUtil.retrofitService = RetrofitUtil.getService(Constant.base_url, ApiService::class.java)
                savePhone()
            }, {
                SPUtils.logE(it)
            }))
    }

    private fun savePhone() {
        RetrofitUtil.retrofitService.getUserInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResponseObserver<UserBean>({
                // The phone is stored only when present, so an empty reply leaves any earlier
                // value.
                val phone = it.data?.phone
                if (!phone.isNullOrEmpty()) {
                    SPUtils.putData("phone", phone)
                    UserTool.addNewUser(phone)
                }
            }, {
                SPUtils.logE(it)
            }))
    }
}
