/*
 * Runs the first page of a fatigue test, which has three answer rows and an optional product row.
 * Each answer row opens FatigueTest2Activity with choice 1, 2 or 3 under
 * FatigueTest2Activity.extraKey, then closes this page. initData sets up the ads when a stored
 * switch allows it, wires the answer rows, and then calls getData. getData fetches a product list
 * on an IO thread and returns to the main thread. An "ok" reply with items shows and wires the
 * first product in ll_p_2, and any error goes to ErrorConsumer.
 */
package cn.selmedor.eyefocus.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.app.MyApp
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.bean.ProductBean
import cn.selmedor.eyefocus.net.RetrofitUtil
import cn.selmedor.eyefocus.self_view.FeedFrameLayout
import cn.selmedor.eyefocus.tool.ChannelTool
import cn.selmedor.eyefocus.tool.GetPhoneTool
import cn.selmedor.eyefocus.tool.ProductTool
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.clickWithTrigger
import cn.selmedor.eyefocus.tool.csj.AdHalfScreenTool
import cn.selmedor.eyefocus.tool.csj.FeedTool
import cn.selmedor.eyefocus.tool.loadCircleImage

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

import org.jetbrains.anko.internals.AnkoInternals

class FatigueTest1Activity : BaseActivity() {


    override fun getLayoutId(): Int {
        return R.layout.activity_fatigue_test1
    }

    override fun initData() {
        super.initData()
        // Ads are set up only when the "csj_switch" value read through SPUtils equals 1. Any other
        // value skips all three ad calls.
        if(SPUtils.getData("csj_switch", 1, "key") == 1){
            FeedTool.setFeedRecycler(findViewById<FeedFrameLayout>(R.id.ff_1), this)//设置信息流数据和监听
            AdHalfScreenTool.setHalfScreen()//设置半屏广告
            AdHalfScreenTool.startHalfScreen(this)//加载半屏广告
        }
        // Calling finish() after the launch removes this page from the back stack, so Back on the
        // result page does not return here.
        findViewById<LinearLayout>(R.id.ll_a).clickWithTrigger {
            AnkoInternals.internalStartActivity(this, FatigueTest2Activity::class.java,
                arrayOf(FatigueTest2Activity.extraKey to 1))
            finish()
        }
        findViewById<LinearLayout>(R.id.ll_b).clickWithTrigger {
            AnkoInternals.internalStartActivity(this, FatigueTest2Activity::class.java,
                arrayOf(FatigueTest2Activity.extraKey to 2))
            finish()
        }
        findViewById<LinearLayout>(R.id.ll_c).clickWithTrigger {
            AnkoInternals.internalStartActivity(this, FatigueTest2Activity::class.java,
                arrayOf(FatigueTest2Activity.extraKey to 3))
            finish()
        }
        getData()
    }

    /**
     * The request sends the package name, channel name and version code. Results are observed on
     * the main thread because the callback changes views directly.
     */
    fun getData(){
        val channelName = ChannelTool.getChannelName(MyApp.instance)
        RetrofitUtil.retrofitService.getProductList("cn.selmedor.eyefocus",
            channelName,
            MyApp.instance.getVersionCode(MyApp.instance))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ bean: ProductBean ->
            if (bean.msg == "ok") {
                // Any msg other than "ok" changes nothing, so ll_p_2 keeps the visibility set in
                // the layout.
                val data = bean.data
                // Only data[0] is shown. A null or empty list hides the row.
                if (!data.isNullOrEmpty() && data.size > 0){
                    val pBean = data[0]
                    findViewById<LinearLayout>(R.id.ll_p_2).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_p_2).loadCircleImage(pBean.img)
                    findViewById<LinearLayout>(R.id.ll_p_2).clickWithTrigger {
                        // If the stored token is missing or empty, a tap opens the GetPhoneTool
                        // page instead of the product.
                        if (SPUtils.getData("token", "").isNullOrEmpty()) {
                            GetPhoneTool().initPhonePager(this)
                        }else{
                            // ProductTool is built with an empty callback, so nothing here reacts
                            // to the result of postUV.
                            val productTool = ProductTool {  }
                            productTool.postUV(pBean.id)
                            // ProductsActivity and Web3Activity start back to back. Web3Activity,
                            // started second, sits on top with the product's url and title, and
                            // ProductsActivity lies beneath it.
                            AnkoInternals.internalStartActivity(this, ProductsActivity::class.java,
                                arrayOf())
                            AnkoInternals.internalStartActivity(this, Web3Activity::class.java,
                                arrayOf(Web3Activity.KEY_URL to pBean.url
                                    ,Web3Activity.KEY_TITLE to pBean.title))
                        }
                    }
                }else{
                    findViewById<LinearLayout>(R.id.ll_p_2).visibility = View.GONE
                }
            }
        }, ErrorConsumer)
    }

    /** 请求失败时不做处理 */
    object ErrorConsumer : Consumer<Throwable?> {
        /**
         * Because errors are dropped, a failed request leaves ll_p_2 as the layout defines it, and
         * no message is shown.
         */
        override fun accept(t: Throwable?) {
        }
    }
}
