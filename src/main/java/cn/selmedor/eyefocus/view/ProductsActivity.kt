/*
 * Shows a product list fetched from the server, with the first product split off behind a header
 * image and the rest shown in a RecyclerView. initData starts the request, sets up the header
 * images, a scroll-driven fade of the background image, and the adapter. loadProducts fills
 * dataList and selectedItem when the response arrives on the main thread. When the stored
 * csj_switch value is 1, feed and banner views are shown, every third row carries a banner, and a
 * tap first opens AdHalfScreenTool, whose onClick callback then records the view and opens
 * Web3Activity. With any other value, a tap records the view and opens the page directly.
 */
package cn.selmedor.eyefocus.view

import android.annotation.SuppressLint
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.app.MyApp
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.bean.ProductBean.DataBean
import cn.selmedor.eyefocus.net.RetrofitUtil
import cn.selmedor.eyefocus.self_view.FeedFrameLayout
import cn.selmedor.eyefocus.tool.ChannelTool
import cn.selmedor.eyefocus.tool.ProductTool
import cn.selmedor.eyefocus.tool.RecyclerViewTool
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.clickWithTrigger
import cn.selmedor.eyefocus.tool.loadDefaultImage
import cn.selmedor.eyefocus.tool.loadRoundCornerImage2
import cn.selmedor.eyefocus.tool.csj.AdHalfScreenTool
import cn.selmedor.eyefocus.tool.csj.BannerTool
import cn.selmedor.eyefocus.tool.csj.FeedTool

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

import org.jetbrains.anko.startActivity

import lib.base.ui.common.RecyclerAdapter

class ProductsActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return 2131427356
    }
    /**
     * Holds the products shown in the list; loadProducts replaces it with the response data minus
     * its first entry.
     */
    var dataList: MutableList<DataBean> = mutableListOf()
    var adapter: RecyclerAdapter<DataBean>? = null
    /**
     * The product behind the iv_pro_2 header image; it stays an empty DataBean until a successful
     * response sets it to the first returned item.
     */
    var selectedItem = DataBean()

    @SuppressLint("NewApi")
    override fun initData() {
        super.initData()
        loadProducts()
        //csj_switch为1时展示广告
        if (SPUtils.getData("csj_switch",1,"key")==1){
            findViewById<FeedFrameLayout>(R.id.ffl_1).visibility = View.VISIBLE
            FeedTool.setFeedRecycler(findViewById<FeedFrameLayout>(R.id.ffl_1),this)
            BannerTool.setBanner(findViewById<FrameLayout>(R.id.fl_dialog2),this,0,0)
        }
        findViewById<ImageView>(R.id.iv_pro_2).loadDefaultImage("https://cdn.example/app/banner/banner.png", 2131492983)
        findViewById<ImageView>(R.id.iv_top).loadDefaultImage("https://cdn.example/app/banner/head.png", 2131492982)
        findViewById<ScrollView>(R.id.sv_top).setOnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY <= 200) {
                findViewById<ImageView>(R.id.iv_bg).visibility = View.VISIBLE
                // Fades the background in over the first 200 pixels of scroll, so scrollY 100
                // gives alpha 0.5; past 200 it stays fully opaque.
                findViewById<ImageView>(R.id.iv_bg).alpha = scrollY * 1F / 200
            } else {
                findViewById<ImageView>(R.id.iv_bg).alpha = 1F
            }
        }

        adapter = RecyclerAdapter(this, 2131427454, dataList, { view, position, item ->
            val tv_title = view.findViewById(R.id.tv_title) as TextView
            val tv_introduce = view.findViewById(R.id.tv_introduce) as TextView
            val iv1 = view.findViewById(R.id.iv1) as ImageView
            val fl_dialog = view.findViewById(R.id.fl_dialog) as FrameLayout
            // Positions are zero-based, so (position+1)%3==0 puts a banner on positions 2, 5, 8
            // and so on, which are the third, sixth and ninth rows; other rows hide the container
            // because row views are reused.
            if (SPUtils.getData("csj_switch",1,"key")==1&&(position+1)%3==0){
                fl_dialog.visibility = View.VISIBLE
                BannerTool.setBanner(fl_dialog,this,300,80)
            }else{
                fl_dialog.visibility = View.GONE
            }
            tv_title.text = item.title
            tv_introduce.text = item.introduce
            iv1.loadRoundCornerImage2(item.img)
            view.clickWithTrigger {
                if (SPUtils.getData("csj_switch",1,"key")==1){
                    AdHalfScreenTool.startHalfScreen(this@ProductsActivity)
                    AdHalfScreenTool.setOnListener(object : AdHalfScreenTool.OnListener{
                        override fun onClick(status: Int) {
                            ProductTool { }.postUV(item.id)
                            startActivity<Web3Activity>(Web3Activity.KEY_URL to item.url,Web3Activity.KEY_TITLE to item.title)
                            SPUtils.putData("callback_status",0)
                        }

                    })
                }else{
                    // Without ads, the tap records the view and opens the page at once, passing
                    // only the URL.
                    ProductTool { }.postUV(item.id)
                    startActivity<Web3Activity>(Web3Activity.KEY_URL to item.url)
                }
            }
        })
        adapter?.let { RecyclerViewTool.setAdapterRv1(it,this, findViewById<RecyclerView>(R.id.rv_pro)) }
        findViewById<ImageView>(R.id.iv_pro_2).clickWithTrigger {
            if (SPUtils.getData("csj_switch",1,"key")==1){
                AdHalfScreenTool.startHalfScreen(this@ProductsActivity)
                AdHalfScreenTool.setOnListener(object : AdHalfScreenTool.OnListener{
                    override fun onClick(status: Int) {
                        ProductTool { }.postUV(selectedItem.id)
                        startActivity<Web3Activity>(Web3Activity.KEY_URL to selectedItem.url,Web3Activity.KEY_TITLE to selectedItem.title)
                        SPUtils.putData("callback_status",0)
                    }

                })
            }else{
                ProductTool { }.postUV(selectedItem.id)
                startActivity<Web3Activity>(Web3Activity.KEY_URL to selectedItem.url,Web3Activity.KEY_TITLE to selectedItem.title)
            }
        }

    }

    //加载商品列表
    fun loadProducts() {
        // The channel name and version code are sent with the package name in the product list
        // request.
        val channel = ChannelTool.getChannelName(MyApp.instance)
        RetrofitUtil.retrofitService
            .getProductList("cn.selmedor.eyefocus", channel, MyApp.instance.getVersionCode(MyApp.instance))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Only a response whose msg is "ok" is used; anything else leaves the list and the
                // header item unchanged.
                if (it.msg == "ok") {
                    dataList = it.data
                    if (dataList != null && dataList.size > 0) {
                        // The first product is taken out for the header image, so a response of 5
                        // items shows 4 rows; an empty list leaves everything as it was.
                        selectedItem = dataList[0]
                        dataList.removeAt(0)
                        adapter!!.setData(dataList)

                    }
                }
            }, ErrorIgnorer)
    }

    /**
     * Error handler passed to subscribe; it does nothing, so a failed request leaves the screen
     * with whatever data it already had.
     */
    object ErrorIgnorer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
        }
    }


}
