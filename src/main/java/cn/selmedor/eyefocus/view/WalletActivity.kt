/*
 * Shows a wallet screen with the coin balance and its cash value, a recent coin-reward history
 * list, a product grid and, when a stored switch allows, ads. initData builds everything in order:
 * ads first, then the product section, then the history RecyclerView and its adapter, then the
 * wallet and history requests. Each request runs on the IO scheduler, and its result is applied to
 * views on the main thread. The dataList and adapter fields are shared between initData and
 * getData, and getData relies on initData having created the adapter first.
 */
package cn.selmedor.eyefocus.view

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.app.MyApp
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.bean.JBRewardsBean
import cn.selmedor.eyefocus.bean.ProductBean
import cn.selmedor.eyefocus.bean.WalletBean
import cn.selmedor.eyefocus.net.RetrofitUtil
import cn.selmedor.eyefocus.self_view.FeedFrameLayout
import cn.selmedor.eyefocus.tool.ChannelTool
import cn.selmedor.eyefocus.tool.GetPhoneTool
import cn.selmedor.eyefocus.tool.ProductTool
import cn.selmedor.eyefocus.tool.RecyclerViewTool
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.TimeTool
import cn.selmedor.eyefocus.tool.clickWithTrigger
import cn.selmedor.eyefocus.tool.loadRoundCornerImage
import cn.selmedor.eyefocus.tool.csj.AdHalfScreenTool
import cn.selmedor.eyefocus.tool.csj.BannerTool
import cn.selmedor.eyefocus.tool.csj.FeedTool

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import lib.base.ui.common.RecyclerAdapter

import java.text.NumberFormat

import org.jetbrains.anko.startActivity

import unnamed.ResponseObserver

class WalletActivity : BaseActivity() {
    /**
     * Holds the rows shown in the history list; getData may append to it or replace the whole
     * reference, then hands it to the adapter through setData.
     */
    private var dataList = mutableListOf<JBRewardsBean.DataBean>()
    private var adapter: RecyclerAdapter<JBRewardsBean.DataBean>? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_wallet
    }

    override fun initData() {
        super.initData()

        // The default of 1 means ads are shown when no value has been stored yet.
        val csjSwitch = SPUtils.getData("csj_switch", 1, "key") as Int
        if (csjSwitch == 1) {
            AdHalfScreenTool.startHalfScreen(this)
            val adContainer = findViewById<FrameLayout>(R.id.express_container)
            BannerTool.setBanner(adContainer, this, 0, 0)

            val feedLayout = findViewById<FeedFrameLayout>(R.id.ffl_1)
            FeedTool.setFeedRecycler(feedLayout, this)
        }

        loadProducts()

        findViewById<RecyclerView>(R.id.rv_data).apply {
            layoutManager = LinearLayoutManager(this@WalletActivity)
            // Inside this apply block, adapter means the RecyclerView's own adapter; the also
            // block below also stores the same instance in the activity's field for getData.
            adapter = RecyclerAdapter<JBRewardsBean.DataBean>(
                this@WalletActivity, R.layout.item_jb_reward, dataList
            ) { viewHolder, _, item ->
                viewHolder.apply {
                    val name = findViewById<TextView>(R.id.tv_name)
                    val time = findViewById<TextView>(R.id.tv_time)
                    val gname = findViewById<TextView>(R.id.tv_gname)
                    name.text = item.fname
                    // convert_time is turned into text with a full date and seconds pattern by
                    // TimeTool.
                    time.text = TimeTool().timestampToTime2(item.convert_time, "yyyy-MM-dd HH:mm:ss")
                    gname.text = item.gname
                }
            }.also {
                this@WalletActivity.adapter = it
            }
        }
        findViewById<RecyclerView>(R.id.rv_data).isNestedScrollingEnabled = false

        // These two calls must come after the adapter is created, because getData dereferences it
        // with !!.
        loadMoney()
        getData()

        val tabShow = SPUtils.getData("main_flzx", "", "key")
        // A null or empty stored main_flzx value hides the ll_jbd row; any other value shows it.
        if (tabShow.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.ll_jbd).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_jbd).visibility = View.VISIBLE
        }

        findViewById<LinearLayout>(R.id.ll_jbd).clickWithTrigger {
            // Opens MainActivity with itemKey set to 1, then closes this screen.
            this.startActivity<MainActivity>(MainActivity.itemKey to 1)
            finish()
        }

        findViewById<TextView>(R.id.tv_tx).clickWithTrigger {
            startActivity<WithdrawalActivity>()
        }
    }

    /**
     * With isMore false, a history of more than five records shows only the first five and makes
     * tv_more fetch again with isMore true; that second call shows the whole returned list and
     * disables tv_more. For example, 12 records show 5 at first, then all 12 after the tap.
     */
    private fun getData(isMore: Boolean = false) {
        RetrofitUtil
            .retrofitService
            .getRewardHistory()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ResponseObserver({
                    // Only status 2101 or 200 updates the list; any other status, or a null
                    // response, leaves the list as it was.
                    if (it?.status == 2101 || it?.status == 200) {
                        val list = it.data
                        if (!isMore) {
                            if (list != null && list.size > 5) {
                                // These rows are appended to whatever dataList already holds
                                // rather than replacing it.
                                for (i in 0..4) {
                                    dataList.add(list[i])
                                }
                                findViewById<TextView>(R.id.tv_more).apply {
                                    text = "点击查看更多"
                                    clickWithTrigger {
                                        getData(true)
                                    }
                                }
                            } else {
                                // For five records or fewer, the field now refers to the
                                // response's list itself.
                                dataList = list
                            }
                        } else {
                            dataList = it.data
                            findViewById<TextView>(R.id.tv_more).apply {
                                text = "系统只保留最近100条的金币明细"
                                isEnabled = false
                            }
                        }
                        // An empty result keeps the list empty and puts a notice in tv_more
                        // instead.
                        if (dataList.isEmpty()){
                            val tv = findViewById<TextView>(R.id.tv_more)
                            tv.text = "暂无获取金币记录"
                        }
                        adapter!!.setData(dataList)
                    }
                }, {
                    SPUtils.logE(it)
                })
            )

    }

    /**
     * Builds the product adapter on an empty list and attaches it first, then requests products by
     * package name, channel and version code. The section is shown only when msg is "ok" and data
     * is non-empty, with at most eight items. For example, 11 products show the first 8, and 5
     * show all 5.
     */
    private fun loadProducts() {
        var productList: MutableList<ProductBean.DataBean> = mutableListOf()
        val channel = ChannelTool.getChannelName(MyApp.instance)
        val pkgName = "cn.selmedor.eyefocus"
        val versionCode = MyApp.instance.getVersionCode(MyApp.instance)
        val productAdapter = RecyclerAdapter<ProductBean.DataBean>(
            this, R.layout.item_product2, productList
        ) { viewHolder, _, item ->
            viewHolder.apply {
                val ivImg = findViewById<ImageView>(R.id.iv_img)
                val tvTitle = findViewById<TextView>(R.id.tv_title)
                val tvIntroduce = findViewById<TextView>(R.id.tv_introduce)
                tvTitle.text = item.title
                ivImg.loadRoundCornerImage(item.img)
                tvIntroduce.text = item.introduce
                // Without a stored token, a tap opens the phone pager instead. With a token, it
                // posts the item id, then starts ProductsActivity and Web3Activity with the item's
                // url and title.
                this.clickWithTrigger {
                    val token = SPUtils.getData("token", "")
                    if (token.isNullOrEmpty()) {
                        GetPhoneTool().initPhonePager(this@WalletActivity)
                    } else {
                        ProductTool { }.postUV(item.id)
                        startActivity<ProductsActivity>()
                        this@WalletActivity.startActivity<Web3Activity>(
                            Web3Activity.KEY_URL to item.url,
                            Web3Activity.KEY_TITLE to item.title,
                        )
                    }
                }
            }
        }

        RecyclerViewTool.setAdapterRv3(
            productAdapter,
            this,
            findViewById<RecyclerView>(R.id.rv_pro12),
            2
        )
        RetrofitUtil.retrofitService
            .getProductList(pkgName, channel, versionCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.msg == "ok") {
                    val data = it.data
                    if (data != null && data.size > 0) {
                        findViewById<LinearLayout>(R.id.ll_product12).visibility = View.VISIBLE
                        // clear only affects the list the adapter started with; in the branch of
                        // eight items or fewer, the local variable is then pointed at the response
                        // list instead.
                        productList.clear()
                        if (data.size > 8) {
                            for (i in 0..7) {
                                productList.add(data[i])
                            }
                        } else {
                            productList = data
                        }
                        productAdapter.setData(productList)

                        // tv_more12 gets its click handler only after a successful, non-empty
                        // load.
                        findViewById<TextView>(R.id.tv_more12).clickWithTrigger {
                            startActivity<ProductsActivity>()
                        }
                    } else {
                        findViewById<LinearLayout>(R.id.ll_product12).visibility = View.GONE
                    }
                } else {
                    findViewById<LinearLayout>(R.id.ll_product12).visibility = View.GONE
                }
            }, IgnoreErrorConsumer)


    }

    /**
     * Fills both money fields only when msg is "ok"; otherwise they keep their current text. The
     * coin balance is shown with no fraction digits and the cash balance with up to two, followed
     * by the currency unit.
     */
    private fun loadMoney() {
        val service = RetrofitUtil.retrofitService
        service.getWallet()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResponseObserver({ info: WalletBean ->

                if (info.msg == "ok") {
                    val cashBalance = info.data.cashBalance
                    val balance = info.data.balance
                    val total = info.data.total
                    // For example, a balance of 1234 becomes "1,234" in a locale that groups
                    // digits with commas.
                    val balanceText = formatNumber(balance.toDouble(), 0)
                    findViewById<TextView>(R.id.tv_money1).text = balanceText
                    val cashText = formatNumber(cashBalance, 2)
                    findViewById<TextView>(R.id.tv_money2).text = "≈ $cashText 元"

                }
            }, { SPUtils.logE(it) })
            )

    }

    /**
     * Uses the default locale's number format, so grouping and decimal signs follow the device.
     * maximumFractionDigits only caps the digits, so 3.456 with 2 gives "3.46", while 3.5 stays
     * "3.5" without a trailing zero.
     */
    private fun formatNumber(number: Double, digitsNum: Int): String {

        val numberInstance = NumberFormat.getNumberInstance()
        numberInstance.maximumFractionDigits = digitsNum
        return numberInstance.format(number)


    }

}
