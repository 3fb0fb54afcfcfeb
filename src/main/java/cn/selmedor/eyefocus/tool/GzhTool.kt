/*
 * Fetches promotional content from the app's backend and either shows it in a dialog or opens it
 * as a web page. showGZH(activity) and showGZHWZ(activity) run their requests on the io scheduler,
 * deliver results on the main thread and use only the first list item; empty lists and errors show
 * nothing. The dialog overload fills a layout with the text and image, and its copy button calls
 * copyString. copyString puts the text on the clipboard and then launches another app through
 * getWechatApi.
 */
package cn.selmedor.eyefocus.tool

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.net.RetrofitUtil
import cn.selmedor.eyefocus.view.Web3Activity
import common.ui.core.dialog.PrivacyDialog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import org.jetbrains.anko.internals.AnkoInternals
import unnamed.ResponseObserver

object GzhTool {

    /**
     * Starts the launcher activity of the package named below. If startActivity throws, for
     * example ActivityNotFoundException when that package is not installed, a short toast is shown
     * instead.
     */
    private fun getWechatApi(activity: Activity) {
        try {
            val intent = Intent(Intent.ACTION_MAIN)
            //启动的包名 ；准备前往的界面名
            val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
            intent.addCategory(Intent.CATEGORY_LAUNCHER)//添加操作类别
            // Needed so the external app opens in its own task rather than on this activity's back
            // stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.component = cmp
            activity.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(activity, "检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Every step is inside one try with an empty catch. If the clipboard call throws, the toast
     * and the app launch are both skipped and nothing is reported.
     */
    fun copyString(activity: Activity, copyStr: String) {
        try {
            val cm: ClipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 将文本内容放到系统剪贴板里。
            cm.setPrimaryClip(ClipData.newPlainText("Label", copyStr))
            SPUtils.toastShort("复制完成")
            getWechatApi(activity)
        } catch (e: Exception) {
        }
    }

    fun showGZH(activity: Activity) {
        RetrofitUtil.retrofitService.getWechatImage()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResponseObserver({ bean ->
                //处理返回结果
                if (bean.data != null && bean.data.size > 0) {
                    // Only index 0 is used. A null or empty data list leaves the screen unchanged,
                    // and so does a request error, which goes to the empty second lambda.
                    val mGzhBean = bean.data[0]
                    showGZH(activity, mGzhBean.word, mGzhBean.img)
                }
            }, {

            }))
    }

    fun showGZHWZ(activity: Activity) {
        RetrofitUtil.retrofitService.getGzhLink()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResponseObserver({
                //处理返回结果
                if (it.data != null && it.data.size > 0) {
                    val mGzhBean = it.data[0]
                    // Anko puts each pair into the Intent as an extra: the first item's url and
                    // title, with KEY_SHOW set to true.
                    AnkoInternals.internalStartActivity(
                        activity,
                        Web3Activity::class.java,
                        arrayOf(
                            Web3Activity.KEY_URL to mGzhBean.url,
                            Web3Activity.KEY_SHOW to true,
                            Web3Activity.KEY_TITLE to mGzhBean.title,
                        )
                    )
                }
            }, {

            }))
    }

    /**
     * Both text views get the same copyStr.
     */
    fun showGZH(activity: Activity, copyStr: String, img: String) {
        PrivacyDialog(activity, R.layout.dialog_gzh) { bbb ->
            val iv_close = bbb.findViewById<ImageView>(R.id.iv_close)
            val iv_img = bbb.findViewById<ImageView>(R.id.iv_img)
            val tv_name1 = bbb.findViewById<TextView>(R.id.tv_name1)
            val tv_name2 = bbb.findViewById<TextView>(R.id.tv_name2)
            val tv_copy = bbb.findViewById<TextView>(R.id.tv_copy)
            tv_name1.text = copyStr
            tv_name2.text = copyStr
            //加载图片
            iv_img.loadDefaultImage(img)
            iv_close.clickWithTrigger {
                bbb.dismiss()
            }
            tv_copy.clickWithTrigger {
                copyString(activity, copyStr)
                // By this point copyString has already tried to open the other app, so the dialog
                // closes behind it.
                bbb.dismiss()
            }
        }.show()

    }
}
