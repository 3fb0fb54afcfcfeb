/*
 * Builds the product and exit dialogs and fills them from a remote product list, adding banner and
 * feed ads when the stored "csj_switch" value is 1. getData fetches the list on an io thread and
 * handles the response on the main thread. Depending on the type, it refreshes the product
 * dialog's adapter or opens one of the two exit dialogs. The list and adapter fields are shared
 * between the request and the dialogs. Leaving an exit dialog through its exit or cancel button
 * hands the type back through the constructor's init callback.
 */
package cn.selmedor.eyefocus.tool

import android.app.Activity
import android.os.CountDownTimer
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.app.MyApp
import cn.selmedor.eyefocus.bean.Bean
import cn.selmedor.eyefocus.bean.ProductBean
import cn.selmedor.eyefocus.net.RetrofitUtil
import cn.selmedor.eyefocus.self_view.FeedFrameLayout
import cn.selmedor.eyefocus.tool.csj.AdHalfScreenTool
import cn.selmedor.eyefocus.tool.csj.BannerTool
import cn.selmedor.eyefocus.tool.csj.FeedTool
import cn.selmedor.eyefocus.view.ProductsActivity
import cn.selmedor.eyefocus.view.Web3Activity
import common.ui.core.dialog.PrivacyDialog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.random.Random
import lib.base.ui.common.RecyclerAdapter
import org.jetbrains.anko.internals.AnkoInternals

/**
 * init receives the dialog type when the user presses tvExit in displayExit2 or tvCancel in
 * displayExit3.
 */
class ProductTool(val init: (Int) -> Unit) {
    /**
     * Null until displayProduct builds it, so adapter?.setData in getData has no effect before
     * that dialog has been shown.
     */
    private var adapter: RecyclerAdapter<ProductBean.DataBean>? = null
    /**
     * getData assigns a new list object instead of changing this one, so holders of the old
     * reference do not see the new data unless it is passed to them again.
     */
    var list: MutableList<ProductBean.DataBean> = mutableListOf()
    /**
     * Opens displayExit2 straight away without a request, so this dialog does not depend on what
     * list holds.
     */
    fun displayExit(type: Int, activity: Activity) {
        displayExit2(type, activity)
    }

    /**
     * Types outside 2..6 keep the layout's texts and show only the second step, unselected.
     */
    fun displayExit2(type: Int, activity: Activity) {
        PrivacyDialog(activity, R.layout.activity_dialog_ad1) { bbb ->
            val ivClose = bbb.findViewById<ImageView>(R.id.iv_close)
            val ivSk1 = bbb.findViewById<ImageView>(R.id.iv_pro_1)
            val ivSk2 = bbb.findViewById<ImageView>(R.id.iv_pro_2)
            val ivSk3 = bbb.findViewById<ImageView>(R.id.iv_pro_3)
            val flDialog = bbb.findViewById<FrameLayout>(R.id.fl_dialog)
            val feedLayout = bbb.findViewById<FeedFrameLayout>(R.id.feed_layout)
            val tvTip = bbb.findViewById<TextView>(R.id.tv_tip)
            val tvExit = bbb.findViewById<TextView>(R.id.tv_exit)
            ivSk2.visibility = View.VISIBLE
            // the type decides which steps are shown and selected
            if (type == 2) {
                tvTip.text = activity.resources.getString(R.string.pump2)
            } else if (type == 3) {
                ivSk1.isSelected = true
                tvTip.text = activity.resources.getString(R.string.pump1)
            } else if (type == 4) {
                ivSk3.visibility = View.VISIBLE
                tvTip.text = activity.resources.getString(R.string.pump3)
                tvExit.text = "立即注销"
            } else if (type == 5) {
                ivSk3.visibility = View.VISIBLE
                ivSk1.isSelected = true
                tvTip.text = activity.resources.getString(R.string.pump2)
                tvExit.text = "立即注销"
            } else if (type == 6) {
                ivSk3.visibility = View.VISIBLE
                ivSk1.isSelected = true
                ivSk2.isSelected = true
                tvTip.text = activity.resources.getString(R.string.pump1)
                tvExit.text = "立即注销"
            }
            ivClose.clickWithTrigger {
                bbb.dismiss()
            }
            // The default of 1 means ads are shown whenever no value has been stored under this
            // key.
            val status = SPUtils.getData("csj_switch", 1, "key") as Int
            if (status == 1) {
                flDialog.visibility = View.VISIBLE
                // The banner is requested at 300 by 60 and the feed at 300 by 180, both inside
                // this dialog.
                BannerTool.setBanner(flDialog, activity, 300, 60)
                FeedTool.setFeedRecycler(feedLayout, activity, 300, 180)
            }
            // The dialog is dismissed before init(type) runs, so the callback works with the
            // dialog already closed.
            tvExit.clickWithTrigger {
                bbb.dismiss()
                init(type)
            }
        }.show()
    }


    /**
     * Shows one product picked from list, with a button that opens it and a cancel button that
     * passes the type back through init.
     */
    fun displayExit3(type: Int, activity: Activity) {
        PrivacyDialog(activity, R.layout.activity_dialog_ad2) { bbb ->
            val ivIcon = bbb.findViewById<ImageView>(R.id.iv_icon)
            val tvName = bbb.findViewById<TextView>(R.id.tv_name)
            val tvSlogan = bbb.findViewById<TextView>(R.id.tv_slogin)
            val tvCancel = bbb.findViewById<TextView>(R.id.tv_cancel)
            val tvGo = bbb.findViewById<TextView>(R.id.tv_go)
            val flDialog = bbb.findViewById<FrameLayout>(R.id.fl_dialog)

            // a random product from the list is offered
            var dataBean = ProductBean.DataBean()
            if (list.size > 0) {
                // Random.nextInt(size) returns an index from 0 to size - 1, for example 0..3 when
                // list holds four products.
                dataBean = list[Random.nextInt(list.size)]
                tvName.text = dataBean.title
                tvSlogan.text = dataBean.introduce
                ivIcon.loadRoundCornerImage2(dataBean.img)
            }
            // ProductsActivity is started before Web3Activity, so the web page opens on top and
            // going back from it reaches the product list.
            tvGo.clickWithTrigger {
                postUV(dataBean.id)
                AnkoInternals.internalStartActivity(activity, ProductsActivity::class.java, arrayOf())
                AnkoInternals.internalStartActivity(activity, Web3Activity::class.java, arrayOf(Pair(Web3Activity.KEY_URL, dataBean.url), Pair(Web3Activity.KEY_TITLE, dataBean.title)))
                bbb.dismiss()
            }
            // Unlike displayExit2, init runs here before the dialog is dismissed.
            tvCancel.clickWithTrigger {
                init(type)
                bbb.dismiss()
            }

            val status = SPUtils.getData("csj_switch", 1, "key") as Int
            if (status == 1) {
                flDialog.visibility = View.VISIBLE
                // This dialog requests a 300 by 70 banner and no feed.
                BannerTool.setBanner(flDialog, activity, 300, 70)
            }
        }.show()
    }

    /**
     * Shows a list of up to four products with buttons for closing and for the full
     * ProductsActivity, and requests the list itself with type 1.
     */
    fun displayProduct(activity: Activity) {
        PrivacyDialog(activity, R.layout.activity_dialog_ad3) { bbb ->
            val rvProducts = bbb.findViewById<RecyclerView>(R.id.rv_products)
            val tvMore = bbb.findViewById<TextView>(R.id.tv_more)
            val tvClose = bbb.findViewById<TextView>(R.id.tv_close)
            val flDialog = bbb.findViewById<FrameLayout>(R.id.fl_dialog)
            val status = SPUtils.getData("csj_switch", 1, "key") as Int
            if (status == 1) {
                flDialog.visibility = View.VISIBLE
                BannerTool.setBanner(flDialog, activity, 300, 70)
            }
            tvClose.clickWithTrigger {
                bbb.dismiss()
            }
            tvMore.clickWithTrigger {
                AnkoInternals.internalStartActivity(activity, ProductsActivity::class.java, arrayOf())
                bbb.dismiss()
            }
            // The request starts before the adapter is built. The adapter is handed the current
            // list, and a later response refreshes it through adapter?.setData(list).
            getData(1, activity)
            // The adapter starts with the list object held at this moment; later data reaches it
            // only through setData.
            adapter = RecyclerAdapter<ProductBean.DataBean>(activity, R.layout.activity_dialog_ad2_item, list) { view, _, item ->
                val tvName = view.findViewById<TextView>(R.id.tv_name)
                val tvSlogan = view.findViewById<TextView>(R.id.tv_introduce)
                val ivIcon = view.findViewById<ImageView>(R.id.iv_icon)
                tvName.text = item.title
                tvSlogan.text = item.introduce
                ivIcon.loadRoundCornerImage2(item.img)
                view.clickWithTrigger {
                    // The switch is read again at click time, so a value stored after the dialog
                    // opened still decides the path.
                    val status = SPUtils.getData("csj_switch", 1, "key") as Int
                    if (status == 1) {
                        // the product page opens once the half-screen ad is clicked
                        AdHalfScreenTool.startHalfScreen(activity)
                        // Each click registers a new listener after starting the half-screen ad;
                        // the index passed to onClick is not used.
                        AdHalfScreenTool.setOnListener(object : AdHalfScreenTool.OnListener {
                            override fun onClick(index: Int) {
                                postUV(item.id)
                                AnkoInternals.internalStartActivity(activity, Web3Activity::class.java, arrayOf(Pair(Web3Activity.KEY_URL, item.url), Pair(Web3Activity.KEY_TITLE, item.title)))
                                // After the page is opened, "callback_status" is stored as 0.
                                SPUtils.putData("callback_status", 0)
                            }
                        })
                    } else {
                        postUV(item.id)
                        AnkoInternals.internalStartActivity(activity, Web3Activity::class.java, arrayOf(Pair(Web3Activity.KEY_URL, item.url), Pair(Web3Activity.KEY_TITLE, item.title)))
                    }
                }
            }

            RecyclerViewTool.setAdapterRv1(adapter, activity, rvProducts)
        }.show()
    }


    /**
     * The request sends the package name, the channel from ChannelTool and the app's version code,
     * and the type decides what happens with the response.
     */
    fun getData(type: Int, activity: Activity) {
        val channel = ChannelTool.getChannelName(MyApp.instance)
        RetrofitUtil.retrofitService
            .getProductList("cn.selmedor.eyefocus", channel, MyApp.instance.getVersionCode(MyApp.instance))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Only responses whose msg equals "ok" are handled; any other response leaves list
                // and the dialogs unchanged.
                if (it.msg == "ok") {
                    // type 1 fills the product dialog, 2..6 open exit dialog 2, the rest exit dialog 3
                    if (type == 1) {
                        // Five or more items replace the list with the first four. Fewer than
                        // five replace it with the response as is, an empty list for none.
                        if (it.data != null && it.data.size >= 5) {
                            // For example, seven products keep items 0 to 3, and five products
                            // also keep items 0 to 3.
                            list = mutableListOf()
                            list.add(it.data[0])
                            list.add(it.data[1])
                            list.add(it.data[2])
                            list.add(it.data[3])
                        } else {
                            list = it.data ?: mutableListOf()
                        }
                        adapter?.setData(list)
                    } else if (type > 1 && type < 7) {
                        // For the exit types the whole response is kept, and no dialog opens when
                        // it holds no products.
                        list = it.data ?: mutableListOf()
                        if (list.size > 0) {
                            displayExit2(type, activity)
                        }
                    } else {
                        list = it.data ?: mutableListOf()
                        if (list.size > 0) {
                            // displayExit3 picks its random product from the list that was
                            // assigned just before.
                            displayExit3(type, activity)
                        }
                    }
                }
            },IgnoreErrorHandler)
    }

    /**
     * Request failures are swallowed here, so a failed request leaves list as it was and opens
     * nothing.
     */
    private object IgnoreErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {
        }
    }


    /**
     * Reports a visit for the product id; the response and any error are both discarded.
     */
    fun postUV(id: Int) {
        RetrofitUtil.retrofitService.submitOwnUv("uv", id.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(BeanIgnorer, PostUvErrorHandler)
    }

    private object BeanIgnorer : Consumer<Bean> {
        override fun accept(t: Bean) {
        }
    }

    private object PostUvErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {
        }
    }

    /**
     * Counts 6000 ms in 1000 ms steps, then hides tv and runs the init passed in, which hides the
     * class's init callback inside this method.
     */
    fun startTime(tv: TextView, init: () -> Unit) {
        object : CountDownTimer(6000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division rounds down, so 5999 ms shows 5 and 1200 ms shows 1.
                val sec = millisUntilFinished / 1000
                tv.text = "($sec" + "s后自动领取" + ")"
            }

            override fun onFinish() {
                tv.visibility = View.GONE
                init()
            }
        }.start()
    }
}
