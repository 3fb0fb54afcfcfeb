/*
 * Wraps the bindAlipay endpoint for binding an Alipay name and account. Both network calls run the
 * request on the IO scheduler and deliver on the main thread. Each calls its callback once, with
 * the returned TxBindBean or with null. The Activity overload shows a dialog that collects the two
 * fields and checks them. It then calls the network overload and closes only when the reply
 * message reports success.
 */
package cn.selmedor.eyefocus.tool

import android.app.Activity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.bean.TxBindBean
import cn.selmedor.eyefocus.net.RetrofitUtil
import cn.selmedor.eyefocus.self_view.FeedFrameLayout
import cn.selmedor.eyefocus.tool.csj.BannerTool
import cn.selmedor.eyefocus.tool.csj.FeedTool
import common.ui.core.dialog.PrivacyDialog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import unnamed.ResponseObserver

object ZFBTool {

    /**
     * 绑定
     */
    fun bindZFB(name: String, account: String, init: (bean: TxBindBean?) -> Unit) {
        // Sends the entered values in "edit" mode. The first observer handler forwards the parsed
        // bean and the second sends null, so callers treat null as failure.
        RetrofitUtil.retrofitService.bindAlipay(name, account, "edit")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResponseObserver({
                init(it)
            }) {
                init(null)
            })
    }

    fun isZFB(init: (bean: TxBindBean?) -> Unit) {
        // Uses the same endpoint in "view" mode with an empty name and account, so it reads the
        // current binding without changing it. The result arrives the same way as in the edit
        // call.
        RetrofitUtil.retrofitService.bindAlipay("", "", "view")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResponseObserver({
                init(it)
            }) {
                init(null)
            })
    }

    fun bindZFB(activity: Activity,init: (bean: TxBindBean?) -> Unit) {
        PrivacyDialog(activity, R.layout.w_dialog_bind_zfb) { bbb ->
            val close = bbb.findViewById<ImageView>(R.id.close)
            val etName = bbb.findViewById<EditText>(R.id.etName)
            val etAccount = bbb.findViewById<EditText>(R.id.etAccount)
            val btBind = bbb.findViewById<TextView>(R.id.btBind)
            val flBanner = bbb.findViewById<FrameLayout>(R.id.flBanner)
            val flFeeds = bbb.findViewById<FeedFrameLayout>(R.id.flFeeds)
            BannerTool.setBanner(flBanner, activity, 300, 120)
            FeedTool.setFeedRecycler(flFeeds, activity, 300, 210)
            // The change listeners copy the field text into these locals, so the bind button
            // checks the latest input without reading the EditTexts.
            var name = ""
            var account = ""
            etName.setChangeListener {
                name = it
            }
            etAccount.setChangeListener {
                account = it
            }
            close.clickWithTrigger {
                bbb.dismiss()
            }
            btBind.clickWithTrigger {
                if (name.isEmpty()) {
                    SPUtils.toastShort2("输入真实姓名")
                } else if (account.isEmpty()) {
                    SPUtils.toastShort2("输入支付宝账号")
                } else {
                    bindZFB(name, account) {
                        // Success needs a non-null bean whose msg contains the success text.
                        // Anything else, including a network error, reports null and keeps the
                        // dialog open for another try.
                        if (it != null && it.msg.contains("成功")) {
                            SPUtils.toastShort2("绑定成功")
                            init(it)
                            bbb.dismiss()
                        } else {
                            init(null)
                            SPUtils.toastShort2("绑定失败")
                        }
                    }
                }
            }
        }.show()

    }
}
