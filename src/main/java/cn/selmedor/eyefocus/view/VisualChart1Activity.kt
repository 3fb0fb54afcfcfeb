/*
 * Shows the first chart screen. It has a start button that leads to VisualChart2Activity. Banner,
 * feed and half-screen content are added when the stored csj_switch is 1. One product entry is
 * fetched from the server. getData runs last and touches ll_p_2 and iv_p_2 only once the reply
 * arrives on the main thread.
 */
package cn.selmedor.eyefocus.view

import android.view.View
import android.widget.TextView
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
import kotlinx.android.synthetic.main.ac_visual_chart_1.*
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import org.jetbrains.anko.internals.AnkoInternals

class VisualChart1Activity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.ac_visual_chart_1
    }

    override fun initData() {
        super.initData()

        //点击事件
        val tv_start:TextView = findViewById(R.id.tv_start)
        tv_start.clickWithTrigger {
            AnkoInternals.internalStartActivity(this, VisualChart2Activity::class.java, arrayOf())
            // Finishing means the second screen replaces this one instead of stacking above it.
            finish()
        }

        val csjSwitch = SPUtils.getData("csj_switch", 1, "key") as Int
        if (csjSwitch == 1) {
            BannerTool.setBanner(express_container, this, 0, 0)
            FeedTool.setFeedRecycler(ff_1, getActivity())
            AdHalfScreenTool.setHalfScreen()
            //全屏适配
            AdHalfScreenTool.startHalfScreen(getActivity())
        }

        getData()
    }

    fun getData() {
        val app = MyApp.instance
        val channel = ChannelTool.getChannelName(app)
        val service = RetrofitUtil.retrofitService
        // The package name is passed as a fixed string here, not taken from the running app.
        // Errors go to an empty handler, so a failed request changes nothing on screen.
        service.getProductList("cn.selmedor.eyefocus",channel, app.getVersionCode(app))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t: ProductBean ->
                if (t.msg == "ok") {
                    val list = t.data
                    // An empty list hides the entry. A reply whose msg is not "ok" leaves the
                    // entry as the layout defines it.
                    if (list.isEmpty() || list.size <= 0) {
                        ll_p_2.visibility = View.GONE
                    } else {
                        ll_p_2.visibility = View.VISIBLE
                        // Only the first product is used; a list of three still shows just
                        // list[0].
                        val bean = list[0]

                        iv_p_2.loadCircleImage(bean.img)

                        ll_p_2.clickWithTrigger {
                            val token = SPUtils.getData("token", "")
                            // Without a stored token the phone page opens instead, and no UV is
                            // posted and no product screen is started.
                            if (token.isNullOrEmpty()) {
                                GetPhoneTool().initPhonePager(this)
                            } else {
                                ProductTool {
                                    //产品uv
                                }.postUV(bean.id)

                                // The two screens start in this order, so Web3Activity opens on
                                // top with the product url and title, and ProductsActivity lies
                                // beneath it.
                                AnkoInternals.internalStartActivity(this, ProductsActivity::class.java, arrayOf())
                                AnkoInternals.internalStartActivity(this, Web3Activity::class.java, arrayOf(Web3Activity.KEY_URL to bean.url, Web3Activity.KEY_TITLE to bean.title))
                            }
                        }
                    }
                }
            }, { })
    }

}
