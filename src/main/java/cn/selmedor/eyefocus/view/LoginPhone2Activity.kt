/*
 * Runs the second step of phone login: the user types a four-digit SMS code, which is sent to the
 * server either as a plain phone login or as a phone binding for a stored union id. The launching
 * screen passes the phone, verification key, SMS message and a wx flag as intent extras, which
 * initData copies into fields. Once four characters are in, the code view's listener fires the
 * check. On success the token and phone are saved, the shared Retrofit service is rebuilt and the
 * page closes. A 60-second countdown gates the resend button, and sendCode replaces the key and
 * message and restarts it.
 */
package cn.selmedor.eyefocus.view

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.widget.TextView

import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.app.MyApp
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.manager.UserTool
import cn.selmedor.eyefocus.net.Constant
import cn.selmedor.eyefocus.net.RetrofitUtil
import cn.selmedor.eyefocus.tool.ChannelTool
import cn.selmedor.eyefocus.tool.PhoneCodeView
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.clickWithTrigger
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import unnamed.ApiService
import unnamed.ResponseObserver

class LoginPhone2Activity : BaseActivity() {
    /**
     * The extra names are private vars exposed only through read-only getters, so callers read
     * extraKey and the others to put matching extras on the intent.
     */
    companion object {
        private var EXTRA_KEY_NAME = "key"
        private var EXTRA_PHONE = "phone"
        private var EXTRA_SMS_MSG = "sms"
        private var EXTRA_WX_LOGIN = "wx"
        val extraKey get() = EXTRA_KEY_NAME
        val extraPhone get() = EXTRA_PHONE
        val extraSmsMsg get() = EXTRA_SMS_MSG
        val extraWxLogin get() = EXTRA_WX_LOGIN
    }

    /**
     * Shared page state: initData fills it from the intent, sendCode overwrites verificationKey
     * and smsMessage, and code holds the latest input from the code view.
     */
    var isWxLogin = false
    var phone = ""
    var code = ""
    var smsMessage = ""
    var verificationKey = ""
    private var timer: CountDownTimer? = null

    /**
     * Raises the soft keyboard for the code view every time the page comes back to the front.
     */
    override fun onResume() {
        super.onResume()
        findViewById<PhoneCodeView>(R.id.pcv_code).showSoftInputFromWindow(this)
    }

    override fun initData() {
        super.initData()
        // getStringExtra gives null for a missing extra, and toString on that null yields the text
        // "null", not an empty string.
        phone = intent.getStringExtra(EXTRA_PHONE).toString()
        isWxLogin = intent.getBooleanExtra(EXTRA_WX_LOGIN, false)
        smsMessage =
            intent.getStringExtra(EXTRA_SMS_MSG).toString()
        verificationKey =
            intent.getStringExtra(EXTRA_KEY_NAME).toString()
        findViewById<TextView>(R.id.tv_phone).text = "短信验证码至 $phone"
        findViewById<PhoneCodeView>(R.id.pcv_code).setOnInputListener(object :
            PhoneCodeView.OnInputListener {
            override fun onInput(s: String) {
                code = s
                // Only a full four-character input triggers a check: typing "123" does nothing,
                // and the fourth digit sends the request. The wx flag picks binding over plain
                // login.
                if (code.isNotEmpty() && code.length == 4) {
                    if (isWxLogin) {
                        checkCode2()
                    } else {
                        checkCode()
                    }
                }
            }
        })
        // Started once when the page opens, so the resend button stays disabled for the first 60
        // seconds.
        startCountDown()
        findViewById<TextView>(R.id.tv_send).clickWithTrigger {
            sendCode()
        }
    }

    fun checkCode() {
        var channel = ChannelTool.getChannelName(MyApp.instance)
        RetrofitUtil.retrofitService.verifyPhoneCode(
            verificationKey,
            code,
            phone,
            "cn.selmedor.eyefocus",
            channel
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResponseObserver({
                // Success is judged only by the exact message text; any other message, or an
                // error, shows the wrong-code toast.
                if ((it.msg ?: "") == "登录成功") {
                    smsMessage = ""
                    UserTool.addNewUser(phone)
                    SPUtils.toastShort(it.msg ?: "")
                    SPUtils.putData("token", it.token)
                    SPUtils.putData("phone", phone)
                    // Reassigned only after the token and phone are saved, so every later request
                    // goes through the new instance.
                    RetrofitUtil.retrofitService = RetrofitUtil.getService(
                        Constant.base_url,
                        ApiService::class.java
                    )
                    // this account turns the csj switch off
                    if (phone == "10000000000") {
                        SPUtils.putData("csj_switch", 0, "key")
                    }
                    finish()
                } else {
                    SPUtils.toastShortCenter("验证码错误，请重新输入")
                }
            }, {
                SPUtils.logE(it)
                SPUtils.toastShortCenter("验证码错误，请重新输入")
            }))
    }

    fun checkCode2() {
        var unionId = SPUtils.getData("unionid", "") ?: ""
        var channel = ChannelTool.getChannelName(MyApp.instance)
        RetrofitUtil.retrofitService.bindPhone(
            verificationKey,
            code,
            phone,
            unionId,
            "cn.selmedor.eyefocus",
            channel
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResponseObserver({
                // Here success means a non-empty token in the reply; otherwise nothing is shown,
                // and errors are only logged.
                if (!it.token.isNullOrEmpty()) {
                    smsMessage = ""
                    UserTool.addNewUser(phone)
                    SPUtils.toastShort(it.msg ?: "")
                    SPUtils.putData("token", it.token)
                    SPUtils.putData("phone", phone)
                    RetrofitUtil.retrofitService = RetrofitUtil.getService(
                        Constant.base_url,
                        ApiService::class.java
                    )
                    // this account turns the csj switch off
                    if (phone == "10000000000") {
                        SPUtils.putData("csj_switch", 0, "key")
                    }
                    finish()
                }
            }, {
                SPUtils.logE(it)
            }))
    }

    fun sendCode() {
        // Accepts only 11 characters starting with "1"; a 10-digit number or one starting with 0
        // is rejected before any request is made.
        if (phone.isEmpty() || phone.length != 11 || !phone.startsWith("1")) {
            SPUtils.toastLong("请输入正确的手机号")
            return
        }
        var unionId = SPUtils.getData("unionid", "") ?: ""
        RetrofitUtil.retrofitService.sendPhoneCode(phone, unionId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResponseObserver({
                // Only "ok" counts. The new key must replace the old one because checkCode and
                // checkCode2 send verificationKey along with the code.
                if (it.msg == "ok") {
                    verificationKey = it.data.verification_key
                    smsMessage = it.data.smsMsg
                    startCountDown()
                } else {
                    SPUtils.toastShort("获取失败")
                }
            }, { msg ->
                SPUtils.logE(msg)
            }))
    }

    @SuppressLint("SetTextI18n")
    fun startCountDown() {
        // Shows the current SMS message each time a countdown starts.
        SPUtils.toastShortCenter2(smsMessage)
        // Each call starts a new 60-second timer, ticking once per second; it is cancelled when
        // this page is destroyed.
        timer = object : CountDownTimer(60000, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onFinish() {
                // When the countdown runs out, the button is enabled again for another send.
                findViewById<TextView>(R.id.tv_send).isEnabled = true
                findViewById<TextView>(R.id.tv_send).text = "重新发送"
            }

            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, e.g. 59400 ms left gives 59.
                val remainTime = millisUntilFinished / 1000
                findViewById<TextView>(R.id.tv_send).isEnabled = false
                findViewById<TextView>(R.id.tv_send).text = "${remainTime}s后重新发送"
                // While no phone is stored, the SMS message is shown again on ticks whose second
                // count is a multiple of ten, e.g. at 50, 40 and 30.
                if ((SPUtils.getData("phone", "") ?: "").isNullOrEmpty() && remainTime.toInt() % 10 == 0) {
                    SPUtils.toastShortCenter2(smsMessage)
                }
            }
        }
        timer?.start()
    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy so no later tick touches this page's views after it is
        // destroyed.
        timer?.cancel()
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.act_login_phone2
    }
}
