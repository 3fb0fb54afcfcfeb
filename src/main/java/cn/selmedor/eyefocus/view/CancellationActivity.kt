/*
 * Runs the account cancellation screen: it loads the product list, optionally shows ads, and keeps
 * the cancel button disabled until a ten-second countdown ends. When the "csj_switch" preference
 * is 1, the countdown starts only once the half-screen ad listener fires; otherwise it starts at
 * once. Each button click goes through setSub, which counts watched ads in clickCount and
 * re-enters itself from ad listeners until postU sends the logout request. The timer field is
 * shared with onDestroy, which cancels it.
 */
package cn.selmedor.eyefocus.view

import android.os.CountDownTimer
import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.app.MyApp
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.bean.Bean
import cn.selmedor.eyefocus.bean.ProductBean
import cn.selmedor.eyefocus.net.RetrofitUtil
import cn.selmedor.eyefocus.tool.ActivityStack
import cn.selmedor.eyefocus.tool.ChannelTool
import cn.selmedor.eyefocus.tool.ProductTool
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.clickWithTrigger
import cn.selmedor.eyefocus.tool.csj.AdHalfScreenTool
import cn.selmedor.eyefocus.tool.csj.BannerTool
import cn.selmedor.eyefocus.tool.csj.RewardTool
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_cancellation.*
import org.jetbrains.anko.startActivity
import unnamed.ResponseObserver

class CancellationActivity : BaseActivity() {


    override fun getLayoutId(): Int {
        return R.layout.activity_cancellation
    }

    override fun initData() {
        super.initData()
        loadProducts()
        // A value of 1, which is also the default when nothing is stored, turns on the banner,
        // half-screen and reward ad setup; any other value goes straight to the countdown.
        if (SPUtils.getData("csj_switch", 1, "key") == 1) {
            BannerTool.setBanner(express_container33, this, 0, 0)
            AdHalfScreenTool.startHalfScreen(this)
            // The countdown waits for the half-screen ad callback, and the stored callback status
            // is reset to 0 after each callback.
            AdHalfScreenTool.setOnListener { _ ->
                startCountDown()
                SPUtils.putData("callback_status", 0)
            }
            RewardTool.setReward()
        } else startCountDown()

        // Only the countdown's onFinish enables the button, so clicks are ignored for the first
        // ten seconds.
        tv_sub.isEnabled = false
        tv_sub.clickWithTrigger { setSub() }
    }

    //产品列表
    var products: List<ProductBean.DataBean> = mutableListOf()
    private fun loadProducts() {
        val myApp = MyApp.instance
        val channelName =
            ChannelTool.getChannelName(
                myApp
            )
        val api = RetrofitUtil.retrofitService
        api.getProductList("cn.selmedor.eyefocus", channelName, myApp.getVersionCode(myApp))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<ProductBean> {
                // The previous list is kept unless the message is "ok"; request errors go to the
                // empty consumer and change nothing.
                if (it.msg == "ok") products = it.data
            }, Consumer<Throwable> { })
    }

    //注销账号
    private fun postU() {
        // On success, the whole activity stack is closed and all stored preferences are cleared
        // before MainActivity opens with loginKey set to true; on error, only a log entry is
        // written.
        RetrofitUtil.retrofitService.logout()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResponseObserver<Bean>({
                ActivityStack.getScreenManager().clearAllActivity()
                SPUtils.clearData()
                startActivity<MainActivity>(MainActivity.loginKey to true)
            }, {
                SPUtils.logE(
                    it
                )
            }))
    }

    private var clickCount = 0
    private var retryCount = 0
    private var timer: CountDownTimer? = null

    //点击注销：先看广告，看完后再注销
    private fun setSub() {
        // With ads on, the first click shows the half-screen ad, and a callback status of 4 or 5
        // jumps clickCount to 4 and re-enters setSub; the clickCount == 0 check stops a repeated
        // callback from doing this twice.
        if (clickCount == 0) {
            if (SPUtils.getData("csj_switch", 1, "key") == 1) {
                AdHalfScreenTool.startHalfScreen(this)
                AdHalfScreenTool.setOnListener { callbackStatus ->
                    if ((callbackStatus == 4 || callbackStatus == 5) && clickCount == 0) {
                        clickCount = 4
                        setSub()
                    }
                    SPUtils.putData("callback_status", 0)
                }
            } else {
                // With ads off, the first click only shows a toast, and the second click logs out.
                if (retryCount == 0) {
                    ++retryCount
                    SPUtils.toastShort("再次点击注销用户")
                } else postU()
            }
            return
        }
        when {
            SPUtils.getData("csj_switch", 1, "key") == 1 -> {
                // From clickCount 4, each reward callback with status 4 or 5 adds one and
                // re-enters here, so 4, 5 and 6 lead to 7 and then postU; ProductTool receives
                // clickCount and the block that starts the reward ad.
                if (clickCount < 7) ProductTool {
                    RewardTool.startReward(this)
                    RewardTool.setOnListener { callbackStatus ->
                        if (callbackStatus == 5 || callbackStatus == 4) {
                            ++clickCount
                            setSub()
                        }
                        SPUtils.putData("callback_status", 0)
                    }
                }.displayExit(clickCount, this) else postU()
            }
            else -> postU()
        }
    }





    private fun startCountDown() {
        //倒计时10秒，每秒刷新一次按钮文字
        timer = object : CountDownTimer(10000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                //millisUntilFinished倒计时的值
                tv_sub.isEnabled = false
                tv_sub.isSelected = false
                // Integer division drops the remainder, so 9400 ms left shows as 9s.
                val secondsLeft = millisUntilFinished / 1000
                tv_sub.text = "我同意以上条款，并申请注销(${secondsLeft}s)"
            }

            override fun onFinish() {
                tv_sub.isEnabled = true
                tv_sub.isSelected = true
                tv_sub.text = "我同意以上条款，并申请注销"
            }
        }.start()
    }

    override fun onDestroy() {
        // Cancelling stops pending ticks from touching tv_sub after the activity is destroyed.
        timer?.cancel()
        super.onDestroy()
    }


}
