/*
 * Screen listing the user's withdrawal records, with ads and a product block. initData builds the
 * record list over an empty adapter and requests the history. WithdrawalDataConsumer then either
 * fills that adapter and calls getProductData, or shows the empty state. getProductData builds a
 * second adapter, binds it to rv_pro12 and requests the product list, which ProductListConsumer
 * fills. Both requests run on the io scheduler, deliver on the main thread and drop their errors.
 */
package cn.selmedor.eyefocus.view

import androidx.recyclerview.widget.LinearLayoutManager
import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.app.MyApp
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.bean.ProductBean
import cn.selmedor.eyefocus.bean.WithdrawalRecordBean
import cn.selmedor.eyefocus.net.RetrofitUtil
import cn.selmedor.eyefocus.tool.ChannelTool
import cn.selmedor.eyefocus.tool.RecyclerViewTool
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.csj.AdHalfScreenTool
import cn.selmedor.eyefocus.tool.csj.BannerTool
import cn.selmedor.eyefocus.tool.csj.FeedTool
import lib.base.ui.common.RecyclerAdapter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.activity_withdrawal_record.*

class WithdrawalRecordActivity : BaseActivity() {

    // Internal so WithdrawalDataConsumer can push records into it; null until initData runs.
    internal var adapter: RecyclerAdapter<WithdrawalRecordBean.DataBean>? = null
    private var dataList:MutableList<WithdrawalRecordBean.DataBean> = mutableListOf()

    override fun getLayoutId(): Int {
        return R.layout.activity_withdrawal_record
    }

    override fun initData() {
        super.initData()
        if (SPUtils.getData("csj_switch",1,"key") as Int == 1){
            BannerTool.setBanner(express_container1,this,width = 0,height = 0)
            FeedTool.setFeedRecycler(ffl_1,this)
            AdHalfScreenTool.startHalfScreen(this)
        }
        rv_dataw.layoutManager = LinearLayoutManager(this)
        // The adapter starts on the empty dataList; records arrive later through setData in
        // WithdrawalDataConsumer.
        adapter = RecyclerAdapter(this, R.layout.item_withdrawal, dataList, WithdrawalItemBinder)
        rv_dataw.adapter = adapter
        rv_dataw.isNestedScrollingEnabled = false
        getData()
    }

    private fun getData() {
        RetrofitUtil.retrofitService
            .getWithdrawalHistory()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(WithdrawalDataConsumer(this),SilentErrorConsumer.instance)
    }

    fun getProductData() {
        // Held in refs because the response consumer replaces the list
        val productList = Ref.ObjectRef<MutableList<ProductBean.DataBean>>()
        productList.element = mutableListOf()
        val productAdapter = Ref.ObjectRef<RecyclerAdapter<ProductBean.DataBean>>()
        // The adapter is built on the list held in productList, so ProductListConsumer can refill
        // that same list when a response has more than 8 items.
        productAdapter.element = RecyclerAdapter(this, R.layout.itemtj, productList.element!!, ProductItemBinder(this))
        RecyclerViewTool.setAdapterRv3(productAdapter.element, this, rv_pro12, 2)
        // The product request carries this package name, the install channel and the app's version
        // code.
        val channelName = ChannelTool.getChannelName(MyApp.instance)
        val versionCode = MyApp.instance.getVersionCode(MyApp.instance)
        RetrofitUtil.retrofitService.getProductList("cn.selmedor.eyefocus", channelName, versionCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ProductListConsumer(this,productList, productAdapter),SilentErrorConsumerAlt.instance)
    }
}
