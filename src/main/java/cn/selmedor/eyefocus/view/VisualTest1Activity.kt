/*
 * First screen of a multi-step visual test. Tapping start opens the second screen and closes this
 * one. When the stored "csj_switch" value is 1, it shows a banner and a half-screen ad. It also
 * fetches the product list on an IO thread and fills one randomly chosen product card on the main
 * thread.
 */
package cn.selmedor.eyefocus.view

import android.annotation.SuppressLint
import android.view.View
import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.app.MyApp
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.net.RetrofitUtil
import cn.selmedor.eyefocus.tool.ChannelTool
import cn.selmedor.eyefocus.tool.ProductTool
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.clickWithTrigger
import cn.selmedor.eyefocus.tool.loadRoundCornerImage2
import cn.selmedor.eyefocus.tool.csj.AdHalfScreenTool
import cn.selmedor.eyefocus.tool.csj.BannerTool
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_test1.*
import org.jetbrains.anko.startActivity
import kotlin.random.Random

class VisualTest1Activity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_test1
    }

    override fun initData() {
        super.initData()
        // The screen finishes after launching the next step, so back navigation does not return
        // here.
        tv_start.clickWithTrigger {
            startActivity<VisualTest2Activity>()
            finish()
        }
        // The default of 1 means the ads show when no value has been stored yet.
        if (SPUtils.getData("csj_switch", 1, "key") == 1) {
            //横幅
            BannerTool.setBanner(express_container, this, 0, 0)
            // 插屏
            AdHalfScreenTool.setHalfScreen()
            AdHalfScreenTool.startHalfScreen(getActivity())
        }
        loadData()
    }

    @SuppressLint("CheckResult")
    fun loadData() {
        val channel=ChannelTool.getChannelName(MyApp.instance)
        RetrofitUtil.retrofitService.getProductList("cn.selmedor.eyefocus",channel,MyApp.instance.getVersionCode(MyApp.instance)).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Only an "ok" msg touches the card; any other msg leaves the layout as
                    // inflated.
                    if (it.msg == "ok") {
                        // The size check keeps Random.nextInt off a bound of 0, where it would
                        // throw; with 3 items the index is 0, 1 or 2.
                        if (it.data != null && it.data.size > 0) {
                            // pick a random product from the list
                            var dataBean = it.data[Random.nextInt(it.data.size)]
                            iv_icon10.loadRoundCornerImage2(dataBean.img)
                            tv_name12.text = dataBean.introduce
                            tv_name11.text = dataBean.title
                            // A tap posts a UV for the chosen id, then starts ProductsActivity and
                            // Web3Activity in that order, passing the product's url and title to
                            // the web page.
                            ll_product111.clickWithTrigger {
                                ProductTool {}.postUV(dataBean.id)
                                startActivity<ProductsActivity>()
                                startActivity<Web3Activity>(
                                    Pair(Web3Activity.KEY_URL, dataBean.url),
                                    Pair(Web3Activity.KEY_TITLE, dataBean.title))
                            }
                        } else {
                            // A null or empty list hides the whole product card.
                            ll_product111.visibility = View.GONE
                        }
                    }
                },
                { }
            )
    }
}
