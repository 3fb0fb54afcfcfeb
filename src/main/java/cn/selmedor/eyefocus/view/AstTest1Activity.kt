/*
 * Runs the first screen of a three-screen test flow: its start button opens AstTest2Activity and
 * closes this screen. When the stored switch allows it, it also sets up banner, feed and
 * half-screen ads. In every case it requests a product list over Retrofit with RxJava.
 * GetDataConsumer turns the first product into a tappable entry in ll_p_2, and
 * ErrorIgnoringConsumer discards any failure.
 */
package cn.selmedor.eyefocus.view

import android.view.View
import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.app.MyApp
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.bean.ProductBean
import cn.selmedor.eyefocus.net.RetrofitUtil
import cn.selmedor.eyefocus.tool.ChannelTool
import cn.selmedor.eyefocus.tool.GetPhoneTool
import cn.selmedor.eyefocus.tool.ProductTool
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.clickWithTrigger
import cn.selmedor.eyefocus.tool.loadCircleImage
import cn.selmedor.eyefocus.tool.csj.AdHalfScreenTool
import cn.selmedor.eyefocus.tool.csj.BannerTool
import cn.selmedor.eyefocus.tool.csj.FeedTool
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.ast_test_1.*
import org.jetbrains.anko.startActivity
import unnamed.ApiService

class AstTest1Activity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.ast_test_1

    override fun initData() {
        super.initData()

        tv_start.clickWithTrigger {
            startActivity<AstTest2Activity>()
            // Finishing here keeps this screen out of the back stack, so backing out of the next
            // step does not return to it.
            finish()
        }

        // Ads are only shown when the "csj_switch" flag is on
        if (SPUtils.getData("csj_switch", 1, "key") == 1) {
            BannerTool.setBanner(express_container, this, 0, 0)
            FeedTool.setFeedRecycler(ff_1, this)
            //总入口
            AdHalfScreenTool.setHalfScreen()
            AdHalfScreenTool.startHalfScreen(this)
        }

        getData()
    }

    /**
     * Requests products for this package, tagged with the install channel and the app version
     * code. The call runs on the IO scheduler and delivers on the main thread, which
     * GetDataConsumer needs because it changes views.
     */
    fun getData() {
        val channel = ChannelTool.getChannelName(MyApp.instance)
        val apiService: ApiService = RetrofitUtil.retrofitService
        apiService.getProductList(
            "cn.selmedor.eyefocus",
            channel,
            MyApp.instance.getVersionCode(MyApp.instance)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(GetDataConsumer(this), ErrorIgnoringConsumer.instance)
    }

    /**
     * Changes the UI only when msg is "ok"; any other msg leaves ll_p_2 as it was. An empty list
     * hides the entry. Otherwise only data[0] is used, so a response with three products shows
     * just the first one.
     */
    class GetDataConsumer(private val activity: AstTest1Activity) :
        Consumer<ProductBean> {
        @Throws(Exception::class)
        override fun accept(bean: ProductBean) {
            if (bean.msg == "ok") {
                val data = bean.data
                if (data.isEmpty() || data.size <= 0) {
                    activity.ll_p_2.visibility = View.GONE
                    return
                }
                activity.ll_p_2.visibility = View.VISIBLE
                val product = data[0]
                activity.iv_p_2.loadCircleImage(product.img)
                activity.ll_p_2.clickWithTrigger {
                    // The token is read when the entry is tapped, not when the list loads, so
                    // signing in after the entry appears takes effect on the next tap.
                    val token = SPUtils.getData("token", "")
                    if (token.isNullOrEmpty()) {
                        GetPhoneTool().initPhonePager(activity)
                    } else {
                        ProductTool{}.postUV(product.id)
                        activity.startActivity<ProductsActivity>()
                        // Web3Activity is started after ProductsActivity, so it opens on top and
                        // backing out of it lands on ProductsActivity.
                        activity.startActivity<Web3Activity>(
                            Web3Activity.KEY_URL to product.url,
                            Web3Activity.KEY_TITLE to product.title
                        )

                    }
                }
            }


        }
    }

    /**
     * Serves as the error callback, so a failed request or parse error is consumed without
     * touching any view. One shared instance serves every call.
     */
    private class ErrorIgnoringConsumer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(e: Throwable) {
        }

        companion object {
            val instance = ErrorIgnoringConsumer()
        }
    }
}
