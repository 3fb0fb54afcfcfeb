/*
 * Chains four requests, each started from the previous one's success callback: the WeChat auth
 * code is traded for an access token, the token and openid fetch the profile, the profile is
 * posted to the app's wechatLogin, and the returned token is stored. Failure at any step goes
 * through fail, which logs, toasts and finishes. The IWXAPI is created and registered in initData
 * and reused by onNewIntent, so initData must run first.
 */
package cn.selmedor.eyefocus.wxapi

import android.content.Intent
import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.bean.ShanYanLoginBean
import cn.selmedor.eyefocus.bean.WX1Bean
import cn.selmedor.eyefocus.bean.WX2Bean
import cn.selmedor.eyefocus.net.Constant
import cn.selmedor.eyefocus.net.RetrofitUtil
import cn.selmedor.eyefocus.tool.ChannelTool
import cn.selmedor.eyefocus.tool.SPUtils
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import unnamed.ApiService
import unnamed.ResponseObserver

/**
 * WeChat login. Opened by the app it asks WeChat for authorisation; WeChat opens it again with the
 * answer, whose code goes: access token -> user info -> the app's wechatLogin -> token and unionid
 * stored. MainActivity's resume then asks for a phone to bind (NetTool.goLogin).
 */
class WXEntryActivity : BaseActivity(), IWXAPIEventHandler {

    /**
     * Set in initData; any use before that throws UninitializedPropertyAccessException.
     */
    private lateinit var api: IWXAPI

    override fun getLayoutId(): Int {
        return R.layout.activity_wx_entry
    }

    override fun initData() {
        super.initData()
        val appId = getString(R.string.wx_app_id)
        api = WXAPIFactory.createWXAPI(this, appId, false)
        api.registerApp(appId)
        // An intent from WeChat carries its answer; any other is the app asking to log in.
        if (!api.handleIntent(intent, this)) {
            sendAuth()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent() pointing at the latest reply instead of the intent that first created
        // the activity.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    private fun sendAuth() {
        if (!api.isWXAppInstalled) {
            SPUtils.toastShortCenter("您还未安装微信客户端")
            finish()
            return
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "eyefocus_login"
        api.sendReq(req)
        // This instance doesn't wait for the reply; the answer comes back through handleIntent
        // when WeChat starts the activity again.
        finish()
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        // Only an auth reply with ERR_OK and a non-empty code goes on. A cancel gets its own
        // message, and every other case gets the general one, including a null resp, a non-auth
        // reply, or an OK reply with an empty code.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK && !resp.code.isNullOrEmpty()) {
            getAccessToken(resp.code)
        } else if (resp?.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            fail("已取消微信登录")
        } else {
            fail("微信授权失败")
        }
    }

    fun getAccessToken(code: String) {
        // The grant type authorization_code exchanges the one-time code from onResp for an access
        // token.
        RetrofitUtil.retrofitService.getWxAccessToken(
            getString(R.string.wx_app_id), getString(R.string.wx_app_secret), code, "authorization_code"
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResponseObserver<WX1Bean>({
                // An empty access_token means WeChat answered with an error body, and its errmsg
                // is shown when present.
                if (it.access_token.isNullOrEmpty()) {
                    fail(it.errmsg ?: "微信授权失败")
                } else {
                    getUserInfo(it)
                }
            }, {
                fail(it)
            }))
    }

    fun getUserInfo(token: WX1Bean) {
        RetrofitUtil.retrofitService.getWxUserInfo(token.access_token, token.openid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResponseObserver<WX2Bean>({
                // Both ids are needed: openid and unionid go into the login map, and unionid is
                // stored afterwards.
                if (it.openid.isNullOrEmpty() || it.unionid.isNullOrEmpty()) {
                    fail("获取微信用户信息失败")
                } else {
                    wechatLogin(it)
                }
            }, {
                fail(it)
            }))
    }

    fun wechatLogin(user: WX2Bean) {
        // Nullable profile fields go out as empty strings and sex as its decimal text, so no value
        // in the map is null.
        val map = mapOf(
            "unionid" to user.unionid,
            "openid" to user.openid,
            "nickname" to (user.nickname ?: ""),
            "headimgurl" to (user.headimgurl ?: ""),
            "sex" to user.sex.toString(),
            "province" to (user.province ?: ""),
            "city" to (user.city ?: ""),
            "country" to (user.country ?: ""),
            "pkname" to "cn.selmedor.eyefocus",
            "channel" to ChannelTool.getChannelName(this)
        )
        RetrofitUtil.retrofitService.wechatLogin(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResponseObserver<ShanYanLoginBean>({
                // The unionid saved is the one from WeChat's profile, not anything read from the
                // login reply.
                saveLogin(it, user.unionid)
            }, {
                fail(it)
            }))
    }

    fun saveLogin(bean: ShanYanLoginBean, unionid: String) {
        // A reply without a token counts as a failure, and the server's msg is shown when present.
        if (bean.token.isNullOrEmpty()) {
            fail(bean.msg ?: "微信登录失败")
            return
        }
        SPUtils.putData("token", bean.token)
        SPUtils.putData("unionid", unionid)
        // Later requests carry the new token.
        RetrofitUtil.retrofitService = RetrofitUtil.getService(Constant.base_url, ApiService::class.java)
        finish()
    }

    /**
     * Every failure in the login chain ends here, so the activity never stays open after an error.
     */
    private fun fail(message: String) {
        SPUtils.logE(message)
        SPUtils.toastShortCenter(message)
        finish()
    }
}
