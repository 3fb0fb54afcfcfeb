/*
 * Requests an ad-info setting for this package, version code and channel, and stores its status as
 * "csj_switch" in the preference file "key", where SPUtils.getData can read it. Both the request
 * and its callbacks run on IO threads.
 */
package cn.selmedor.eyefocus.tool

import android.content.Context
import cn.selmedor.eyefocus.app.MyApp
import cn.selmedor.eyefocus.bean.CsjSwitchBean
import cn.selmedor.eyefocus.net.RetrofitUtil
import io.reactivex.rxjava3.schedulers.Schedulers
import unnamed.ResponseObserver

/***
 * 是否使用穿山甲开关
 * */
object SwitchCsjTool {
    fun setCsj(context: Context) {
        val channelName = ChannelTool.getChannelName(context)
        RetrofitUtil.retrofitService
            .getAdInfo(context.packageName, MyApp.instance.getVersionCode(context), channelName)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(ResponseObserver({ bean: CsjSwitchBean? ->
                if (bean!!.msg == "ok") {
                    val data = bean.data
                    // The server status is written first. It is then overwritten with 0 when the
                    // "phone" value from the default preference file is empty or equals the fixed
                    // value compared below.
                    SPUtils.putData("csj_switch", data.status, "key")
                    val phone = SPUtils.getData("phone", "")
                    if (phone.isNullOrEmpty() || phone == "10000000000") {
                        SPUtils.putData("csj_switch", 0, "key")
                    }
                }
            }, { msg: String ->
                // 请求失败时关闭开关
                SPUtils.putData("csj_switch", 0, "key")
                // The failure message goes to logE with its default tag.
                SPUtils.logE(msg)
            }))
    }

}
