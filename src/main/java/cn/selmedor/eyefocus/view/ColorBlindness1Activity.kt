/*
 * Shows the intro screen of the color blindness test. The start button opens
 * ColorBlindness2Activity and closes this one, and a banner ad appears when "csj_switch" is 1.
 * getData fills a product card with one randomly chosen entry from the product list request, and
 * tapping the card reports the product id and opens the product screens.
 */
package cn.selmedor.eyefocus.view

import android.view.View
import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.app.MyApp
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.bean.ProductBean
import cn.selmedor.eyefocus.net.RetrofitUtil
import cn.selmedor.eyefocus.tool.ChannelTool
import cn.selmedor.eyefocus.tool.ProductTool
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.clickWithTrigger
import cn.selmedor.eyefocus.tool.loadRoundCornerImage2
import cn.selmedor.eyefocus.tool.csj.BannerTool
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_color_blindness_1.*
import org.jetbrains.anko.startActivity
import kotlin.random.Random

class ColorBlindness1Activity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_color_blindness_1
    }

    override fun initData() {
        super.initData()
        tv_start.clickWithTrigger {
            startActivity<ColorBlindness2Activity>()
            // Finishing here keeps this intro screen out of the back stack once the test starts.
            finish()
        }
        if (SPUtils.getData("csj_switch", 1, "key") == 1)
            BannerTool.setBanner(express_container,this,0,0)
        getData()
    }
    //随机展示一个推荐产品
    private fun getData() {
        val myApp = MyApp.instance
        val channelName =
            ChannelTool.getChannelName(myApp)
        val api = RetrofitUtil.retrofitService
        api.getProductList("cn.selmedor.eyefocus", channelName, myApp.getVersionCode(myApp))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<ProductBean> {
                if (it.msg=="ok"){
                    val data = it.data
                    // A null or empty list hides the card; a message other than "ok", or a request
                    // error, leaves the card as laid out.
                    if (null != data && data.size > 0) {
                        // nextInt(size) picks an index from 0 to size-1; for example, size 3 gives
                        // 0, 1 or 2.
                        val dataBean = data[Random.nextInt(data.size)]
                        iv_icon5.loadRoundCornerImage2(dataBean.img)
                        tv_name_s5.text = dataBean.introduce
                        tv_name5.text = dataBean.title
                        ll_product5.clickWithTrigger {
                            // Reports the product id through ProductTool, then starts
                            // ProductsActivity and Web3Activity with the product's url and title;
                            // Web3Activity is launched second, so it opens above the list.
                            ProductTool {}.postUV(dataBean.id)
                            startActivity<ProductsActivity>()
                            this@ColorBlindness1Activity.startActivity<Web3Activity>(Web3Activity.KEY_URL to dataBean.url,Web3Activity.KEY_TITLE to dataBean.title )}
                    } else ll_product5.visibility = View.GONE
                }
            }, Consumer<Throwable> { })
    }

}
