/*
 * Runs the app's network-facing flows: phone-code login through a dialog, visit reporting, and
 * opening the sign-in and drinking-water web pages. goLogin2 shows the dialog, and its text fields
 * write into the shared phone and code fields. The code button calls sendCode, which on an "ok"
 * reply stores verification_key and sms and starts a 60 s countdown. The login button calls
 * checkCode, which sends those values to bindPhone and, once a token comes back, stores it and
 * rebuilds the shared service. Every request subscribes on the io scheduler and delivers its reply
 * on the main thread.
 */
package cn.selmedor.eyefocus.net

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.CountDownTimer
import android.widget.EditText
import android.widget.TextView

import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.app.MyApp
import cn.selmedor.eyefocus.bean.Bean
import cn.selmedor.eyefocus.bean.DailyBean
import cn.selmedor.eyefocus.bean.PhoneCodeBean
import cn.selmedor.eyefocus.bean.ShanYanLoginBean
import cn.selmedor.eyefocus.manager.UserTool
import cn.selmedor.eyefocus.tool.ChannelTool
import cn.selmedor.eyefocus.tool.SPUtils.Companion.getData
import cn.selmedor.eyefocus.tool.SPUtils.Companion.logE
import cn.selmedor.eyefocus.tool.SPUtils.Companion.putData
import cn.selmedor.eyefocus.tool.SPUtils.Companion.toastLong
import cn.selmedor.eyefocus.tool.SPUtils.Companion.toastShort
import cn.selmedor.eyefocus.tool.SPUtils.Companion.toastShortCenter2
import cn.selmedor.eyefocus.tool.TimeTool
import cn.selmedor.eyefocus.tool.clickWithTrigger
import cn.selmedor.eyefocus.tool.setChangeListener
import cn.selmedor.eyefocus.view.LoginPhoneActivity
import cn.selmedor.eyefocus.view.Web3Activity

import common.ui.core.dialog.PrivacyDialog

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import org.jetbrains.anko.internals.AnkoInternals

import unnamed.ApiService
import unnamed.ResponseObserver

object NetTool {

    /**
     * Set by goLogin2 when its dialog is built; while it is non-null goLogin2 returns without
     * showing another. Only goLogin's else branch sets it back to null.
     */
    var dialog: PrivacyDialog? = null
    var phone = ""
    /**
     * Filled from a successful sendCode reply; checkCode sends it back with the typed code, so it
     * stays empty if no code was sent.
     */
    var verification_key = ""
    var code = ""
    /**
     * Message text from the sendCode reply, which startTime shows as centered toasts; checkCode
     * clears it after a login that returns a token.
     */
    var sms = ""

    /**
     * Both this and startWebView2 open Web3Activity with the url passed as the KEY_URL extra;
     * their bodies are the same.
     */
    fun startWebView(activity: Activity, url: String): Unit {
        AnkoInternals.internalStartActivity(activity, Web3Activity::class.java, arrayOf<Pair<String, Any?>>(Web3Activity.KEY_URL to url))
    }

    fun startWebView2(activity: Activity, url: String): Unit {
        AnkoInternals.internalStartActivity(activity, Web3Activity::class.java, arrayOf<Pair<String, Any?>>(Web3Activity.KEY_URL to url))
    }

    //访问过的所有人数
    fun postUv(code: Int) {
        // The code goes out as a string; a reply only logs its msg and an error only logs the
        // error, so no state changes either way.
        RetrofitUtil.retrofitService.reportCensusUv(code.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(ResponseObserver<Bean>({
                logE(it.msg)
            }, {
                logE(it)
            }))
    }


    fun sendCode(phone: String, view: TextView) {
        // 发送验证码
        if (phone.isEmpty() || phone.length != 11 || !phone.startsWith("1")) {
            // Only the length and the first character are checked, so any 11-character input
            // starting with "1" passes.
            toastLong("请输入正确的手机号")
            return
        }
        // 获取 unionid
        val unId = getData("unionid", "") as String
        // The stored unionid, or an empty string if none is stored, goes with the phone. On any
        // reply msg other than "ok" only a toast appears and the button stays enabled.
        RetrofitUtil.retrofitService.sendPhoneCode(phone, unId)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResponseObserver<PhoneCodeBean>({
                //                请求成功才倒计时
                if (it.msg == "ok") {
                    // Both values must be set before startTime, which shows sms at once and sends
                    // verification_key back later through checkCode.
                    verification_key = it.data.verification_key
                    sms = it.data.smsMsg
                    startTime(view)
                } else {
                    toastShort("获取失败")
                }

            }, {
                logE(it)
            }))
    }

    // 验证码登录
    fun checkCode(dialog: PrivacyDialog) {

        // Same phone rule as sendCode: 11 characters starting with "1". The code must be exactly 4
        // characters.
        if (phone.isEmpty() || phone.length != 11 || !phone.startsWith("1")) {
            toastLong("请输入正确的手机号")
            return
        }
        if (code.isEmpty() || code.length != 4) {
            toastLong("请输入正确的验证码")
            return
        }

        // verification_key comes from the last successful sendCode; the package name and the
        // channel name of MyApp.instance are sent along.
        val unionid = (getData("unionid", "")) as String
        // 检查验证码是否正确
        RetrofitUtil.retrofitService.bindPhone(
            verification_key, code, phone,
            unionid, "cn.selmedor.eyefocus", ChannelTool.getChannelName(MyApp.instance)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResponseObserver<ShanYanLoginBean>({
                //                请求成功
                if (it.token.isNullOrEmpty()) {
                    // A reply without a token ends handling silently: no toast, nothing stored,
                    // and the dialog stays open.
                    return@ResponseObserver
                }
                sms = ""
                UserTool.addNewUser(phone)
                toastShort(it.msg)
                // goLogin, startTime, postDailySign and startDrinkWater later read the token and
                // phone stored here.
                putData("token", it.token)
                putData("phone", phone)
                // Replaces the shared service with one newly built for Constant.base_url, after
                // the token and phone are stored.
                RetrofitUtil.retrofitService = RetrofitUtil.getService(Constant.base_url, ApiService::class.java)
                dialog.dismiss() // 登录成功

            }, {
                logE(it)
            }))


    }

    //    倒计时60s
    fun startTime(tv_code: TextView) {

        toastShortCenter2(sms)
        // Runs 60000 ms in 1000 ms ticks. Integer division makes the first label about "59s". Each
        // call starts its own timer on the view.
        object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val second = millisUntilFinished / 1000
                tv_code.isEnabled = false
                tv_code.text = "${second}s"

                // While no phone is stored, the sms toast repeats when the remaining seconds are a
                // multiple of ten, for example at 50, 40 and so on down to 10.
                if (getData("phone", "").isNullOrEmpty()) {
                    //                    10s 吐司出来
                    if (second.toInt() % 10 == 0) {
                        toastShortCenter2(sms)
                    }
                }

            }

            // Re-enabling here lets the user request a new code after the minute.
            override fun onFinish() {
                tv_code.isEnabled = true
                tv_code.text = "获取验证码"

            }
        }.start()
    }


    // 点击登录跳转到登录页面
    fun goLogin(activity: Activity) {
        // LoginPhoneActivity opens with extraKey set to true only when a token is stored but no
        // phone. In every other case dialog is cleared, so goLogin2 can show a dialog again.
        val phone = getData("phone", "") as String
        val token = getData("token", "") as String

        if (!token.isNullOrEmpty() && phone.isEmpty()) {
            AnkoInternals.internalStartActivity(
                activity,
                LoginPhoneActivity::class.java,
                arrayOf<Pair<String, Any?>>(LoginPhoneActivity.extraKey to true)
            )
        } else {
            dialog = null
        }
    }

    /**
     * 对话框登录版
     */
    fun goLogin2(activity: Activity) {
        if (dialog != null) return
        // The lambda gets the built dialog as bbb, and it is stored in the shared field before its
        // views are wired.
        PrivacyDialog(activity, R.layout.dialog_login) { bbb ->
            dialog = bbb
            val ed_phone = bbb.findViewById<EditText>(R.id.ed_phone)
            val ed_code = bbb.findViewById<EditText>(R.id.ed_code)
            val tv_code = bbb.findViewById<TextView>(R.id.tv_code)
            val tv_login = bbb.findViewById<TextView>(R.id.tv_login)
            // Typed text goes into the shared phone and code fields, which sendCode and checkCode
            // read instead of reading the views.
            ed_phone.setChangeListener {
                phone = it
            }
            ed_code.setChangeListener {
                code = it
            }

            // The code tap passes the shared phone and this label to sendCode for the countdown.
            // The login tap passes this dialog so checkCode can dismiss it after success.
            tv_code.clickWithTrigger {
                sendCode(phone, tv_code)
            }
            tv_login.clickWithTrigger {
                checkCode(bbb)
            }
        }.show()

    }

    // 每日签到
    fun postDailySign(activity: Activity) {
        // The sign-in page url is read with the "key" argument; an empty value returns before any
        // request.
        var signUrl = getData("main_qiandao", "", "key")
        if (signUrl.isNullOrEmpty()) return
        val token = getData("token", "")
        //        未登录和关闭不能请求接口
        val swOpen = (getData("csj_switch", 1, "key") as Number).toInt() == 1
        if (token.isNullOrEmpty() || !swOpen) return
        RetrofitUtil.retrofitService.getDailyInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResponseObserver<DailyBean>({
                // The page opens only when isSign is not 1. Phone and token are read again at
                // reply time and appended as query parameters.
                if (it.isSign != 1) {
                    val phone = (getData("phone", "") as String)
                    val token = (getData("token", "") as String)
                    startWebView2(activity, "$signUrl?phone=$phone&token=$token")
                }

            }, {
                logE(it)
            }))
    }

    //    记录喝水时间
    fun startDrinkWater(activity: Activity) {
        val url = getData("main_hsdk", "", "key")
        if (url.isNullOrEmpty()) return

        // Seconds since the epoch; the same unit is stored in is_drink_water.
        val cur = System.currentTimeMillis() / 1000

        // The hour of the day as an int, for example "09" becomes 9.
        val hour = TimeTool().timestampToTime2(cur.toString(), "HH")!!.toInt()
        // With no stored time the default 0 makes this very large, so the first call passes any
        // threshold. A last record at cur minus 3600 gives 60, which fails the "> 60" test.
        val minutesSinceLast = (cur - ((getData("is_drink_water", 0L)) as Number).toLong()) / 60

        // The token defaults to "1" here instead of the empty string used elsewhere.
        var webUrl = "$url?phone=" + (getData("phone", "") as String) + "&token=" +
                (getData("token", "1") as String)
        // Hours 7, 9 and 11 give numbers 1 to 3 after more than 60 minutes; hour 12 gives 4 after
        // more than 5; hours 15 and 18 give 5 and 6 after more than 180; hours 20 and 22 give 7
        // and 8 after more than 120. Any other hour returns. Any minute within a listed hour
        // qualifies, so 9:59 still counts.
        when (hour) {
            7, 9, 11 -> {
                if (minutesSinceLast > 60) {
                    when (hour) {
                        7 -> {
                            webUrl += "&number=1"
                        }
                        9 -> {
                            webUrl += "&number=2"
                        }
                        11 -> {
                            webUrl += "&number=3"
                        }
                    }
                } else {
                    return
                }
            }
            12 -> {
                if (minutesSinceLast > 5) {
                    when (hour) {
                        12 -> {
                            webUrl += "&number=4"
                        }
                    }
                } else {
                    return
                }
            }
            15, 18 -> {
                if (minutesSinceLast > 180) {
                    when (hour) {
                        15 -> {
                            webUrl += "&number=5"
                        }
                        18 -> {
                            webUrl += "&number=6"
                        }
                    }
                } else {
                    return
                }
            }
            20, 22 -> {
                if (minutesSinceLast > 120) {
                    when (hour) {
                        20 -> {
                            webUrl += "&number=7"
                        }
                        22 -> {
                            webUrl += "&number=8"
                        }
                    }
                } else {
                    return
                }

            }
            else -> {
                return
            }
        }


        startWebView2(activity, webUrl)
        // The time is stored only after the page opens, which restarts the wait for the next slot.
        putData("is_drink_water", cur)

    }


    //判断有没有网络
    fun isNetworkAvailable(context: Context): Boolean {
        // A null activeNetworkInfo, meaning no active network, makes the result false.
        val info =
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        return info != null && info.isConnected && info.state == NetworkInfo.State.CONNECTED
    }

}
