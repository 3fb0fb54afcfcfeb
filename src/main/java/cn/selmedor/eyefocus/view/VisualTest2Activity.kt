/*
 * Second step of the visual test, where the user picks which eye to test. Each choice starts
 * VisualTest3Activity with 0 for left or 1 for right under the key from getType(), then closes
 * this screen. When "csj_switch" is 1, a banner and a feed ad are placed in their containers. The
 * product list request runs on an IO thread, and its result is applied on the main thread. Only
 * the first product is shown, and opening it requires a stored token.
 */
package cn.selmedor.eyefocus.view

import android.annotation.SuppressLint
import android.view.View
import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.app.MyApp
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.net.RetrofitUtil
import cn.selmedor.eyefocus.tool.ChannelTool
import cn.selmedor.eyefocus.tool.GetPhoneTool
import cn.selmedor.eyefocus.tool.ProductTool
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.clickWithTrigger
import cn.selmedor.eyefocus.tool.loadCircleImage
import cn.selmedor.eyefocus.tool.csj.BannerTool
import cn.selmedor.eyefocus.tool.csj.FeedTool
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_test2.*
import org.jetbrains.anko.startActivity

class VisualTest2Activity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_test2
    }

    override fun initData() {
        super.initData()
        iv_left_eye.clickWithTrigger {
            // Left eye is sent as 0.
            startActivity<VisualTest3Activity>(Pair(VisualTest3Activity.getType(), 0))
            finish()
        }
        iv_right_eye.clickWithTrigger {
            // Right eye is sent as 1.
            startActivity<VisualTest3Activity>(Pair(VisualTest3Activity.getType(), 1))
            finish()
        }

        // The same stored switch and default as the first step decide whether the banner and feed
        // ads appear.
        if (SPUtils.getData("csj_switch", 1, "key") == 1) {
            BannerTool.setBanner(express_container1234, this, 0, 0)
            FeedTool.setFeedRecycler(ff_1,getActivity())
        }
        loadData()
    }

    @SuppressLint("CheckResult")
    fun loadData() {
        val channel = ChannelTool.getChannelName(MyApp.instance)
        RetrofitUtil.retrofitService.getProductList(
            "cn.selmedor.eyefocus",
            channel,
            MyApp.instance.getVersionCode(MyApp.instance)
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (it.msg == "ok") {
                        val list = it.data
                        // A non-empty list makes the card visible; here the first entry is always
                        // used rather than a random one.
                        if (list.isNotEmpty() && list.size > 0) {
                            ll_p_2.visibility = View.VISIBLE
                            val dataBean = list[0]
                            iv_p_2.loadCircleImage(dataBean.img)
                            ll_p_2.clickWithTrigger {
                                // The token is read with an empty default, so both a missing and
                                // an empty value count as not logged in.
                                val token = SPUtils.getData("token", "")
                                // not logged in yet: ask for the phone number first
                                if (token.isNullOrEmpty()) {
                                    GetPhoneTool().initPhonePager(this)
                                } else {
                                    // With a token, the tap behaves as in the first step: it posts
                                    // a UV, then opens the products screen and the product's web
                                    // page.
                                    ProductTool {}.postUV(dataBean.id)
                                    startActivity<ProductsActivity>()
                                    startActivity<Web3Activity>(
                                        Pair(Web3Activity.KEY_URL, dataBean.url),
                                        Pair(Web3Activity.KEY_TITLE, dataBean.title))
                                }
                            }
                        } else {
                            // An empty list hides the card.
                            ll_p_2.visibility = View.GONE
                        }
                    }
                },
                { }
            )
    }
}
