/*
 * Acts as the launch screen: after a short delay it either shows the splash through SplashTool or
 * goes straight to MainActivity. The choice starts from the stored csj_switch. When that is 1, a
 * server request refreshes it. The refreshed value is forced to 0 when no phone is stored. It then
 * decides the splash now and is saved for later launches and for the other screens that read the
 * same key.
 */
package cn.selmedor.eyefocus.view

import android.content.Intent
import android.os.Handler
import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.app.MyApp
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.bean.CsjSwitchBean
import cn.selmedor.eyefocus.net.RetrofitUtil
import cn.selmedor.eyefocus.tool.ChannelTool
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.csj.AdFullScreenTool
import cn.selmedor.eyefocus.tool.csj.SplashTool
import kotlinx.android.synthetic.main.ac_start.*
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import unnamed.ResponseObserver

class StartActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.ac_start
    }

    override fun initData() {
        super.initData()

        // The 200 ms delay moves the debug flag change and the routing until after initData has
        // returned.
        Handler().postDelayed({
            MyApp.instance.isDebugEnabled = false
            goNext()
        }, 200)
    }

    fun goToMain(){
        startActivity(Intent(getActivity(), MainActivity::class.java))
        // Finishing here drops the start screen from the back stack, so pressing back in
        // MainActivity does not return to it.
        finish()
    }

    private fun goNext(){
        //广告开关控制
        val csjSwitch =
            SPUtils.getData("csj_switch", 1, "key") as Int
        if (csjSwitch == 1) {

            val channel = ChannelTool.getChannelName(this)
            RetrofitUtil.retrofitService.getAdInfo(packageName, MyApp.instance.getVersionCode(this),channel)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(ResponseObserver({ switchBean: CsjSwitchBean ->
                    if (switchBean.msg == "ok") {
                        var adStatus = switchBean.data.status
                        SPUtils.putData("csj_switch", adStatus, "key")
                        val phone = SPUtils.getData("phone", "")
                        // Example: a server status of 1 with an empty stored phone saves 0 and
                        // skips the splash. The next launch then takes the 1200 ms branch without
                        // making a request.
                        if (phone.isNullOrEmpty() || phone == "13000000000") {
                            //没登录不展示
                            SPUtils.putData("csj_switch", 0, "key")
                            adStatus = 0
                        }
                        //开屏广告开关控制
                        if (adStatus == 1) {
                            SplashTool.loadSplashAd(this, splash_half_size_layout, splash_container_half_size, splash_container, rl_start)
                            //全屏适配
                            AdFullScreenTool.setFullScreen()
                        } else {
                            //跳转到主界面
                            goToMain()
                        }
                    } else {
                        // A reply whose msg is not "ok" leaves the stored switch as it was and
                        // just moves on, as a failed request does.
                        goToMain()
                    }
                }, onErr = { message: String ->
                    SPUtils.logE(message)
                    //跳转到主界面
                    goToMain()
                }))
        } else {
            //跳转到主界面
            Handler().postDelayed({
                // With the switch off no request is made, and the start screen stays shown for
                // 1200 ms before moving on.
                goToMain()
            }, 1200)
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        //权限回调
    }

    override fun onResume() {
        super.onResume()
    }

}
