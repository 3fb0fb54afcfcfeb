/*
 * Builds a settings screen that fills banner and feed ad slots when a stored ad switch is on, and,
 * when a stored token exists, fetches a product list and wires logout and account-cancellation
 * buttons. initData does the setup, and the two network loads fill products and the bottom popups
 * asynchronously on the main thread. Logout and cancellation are multi-tap flows whose progress
 * lives in the mutable fields exitStep, exitTapCount and cancelStage. cancelAccount reads
 * products, so its outcome depends on whether loadProducts has replied yet.
 */
package cn.selmedor.eyefocus.view

import android.annotation.SuppressLint
import android.view.View

import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.app.MyApp
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.bean.ProductBean
import cn.selmedor.eyefocus.net.RetrofitUtil
import cn.selmedor.eyefocus.tool.ActivityStack
import cn.selmedor.eyefocus.tool.ChannelTool
import cn.selmedor.eyefocus.tool.GetPhoneTool
import cn.selmedor.eyefocus.tool.ProductTool
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.clickWithTrigger
import cn.selmedor.eyefocus.tool.loadCircleImage
import cn.selmedor.eyefocus.tool.loadDefaultImage
import cn.selmedor.eyefocus.tool.csj.AdHalfScreenTool
import cn.selmedor.eyefocus.tool.csj.BannerTool
import cn.selmedor.eyefocus.tool.csj.FeedTool
import cn.selmedor.eyefocus.tool.csj.RewardTool

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_setting.*

import org.jetbrains.anko.startActivity

class SettingActivity : BaseActivity() {


    override fun getLayoutId() = R.layout.activity_setting

    override fun initData() {
        super.initData()
        // The ad switch defaults to 1 when nothing is stored, so ads load unless another value was
        // saved; the same check gates the ad steps in exitUser.
        if (1==SPUtils.getData("csj_switch", 1, "key") as Int) {
            BannerTool.setBanner(f_1, this, 0, 0)
            BannerTool.setBanner(f_2, this, 0, 0)
            FeedTool.setFeedRecycler(ffl_3, this)
            FeedTool.setFeedRecycler(ffl_4, this)
            // These two feed slots pass explicit size arguments 170 and 180, while the two above
            // omit them.
            FeedTool.setFeedRecycler(ffl_1, this, 170, 180)
            FeedTool.setFeedRecycler(ffl_2, this, 170, 180)
            RewardTool.setReward()
        }
        // Both loads need a stored token; without one, products stays empty.
        if (!SPUtils.getData("token", "" ).isNullOrEmpty()) {
            loadProducts()
            loadPopupProduct()
        }
        tv_yxgl.clickWithTrigger {
            startActivity<YxglActivity>()
        }
        tv_account.clickWithTrigger {
            // Without a token the phone login page opens and this screen finishes, unlike the
            // popup clicks further down, which leave it open.
            if (SPUtils.getData("token", "" ).isNullOrEmpty()) {
                GetPhoneTool().initPhonePager(this)
                finish()
            } else {
                startActivity<AccountActivity>()
            }
        }
        // The logout and cancellation buttons are visible and wired only when a token exists.
        if (!SPUtils.getData("token", "").isNullOrEmpty())
        {
            tv_exit.visibility=View.VISIBLE
            tv_cancellation.visibility=View.VISIBLE
            tv_exit.clickWithTrigger {
                exitUser()
            }
            tv_cancellation.clickWithTrigger {
                cancelAccount()
            }
        }else
        {
            tv_exit.visibility=View.GONE
            tv_cancellation.visibility=View.GONE
        }

    }



    /**
     * Tracks the ad-driven logout: 0 before the half-screen ad completes, set to 2 after it, and
     * raised by 1 per completed reward; once it reaches 4 the next call logs out.
     */
    var exitStep=0
    fun exitUser()
    {
        if (exitStep==0)
        {
            if (1==SPUtils.getData("csj_switch", 1, "key") as Int) {
                AdHalfScreenTool.startHalfScreen(this)
                AdHalfScreenTool.setOnListener(object : AdHalfScreenTool.OnListener {
                    override fun onClick(type: Int) {
                        // Types 4 and 5 advance the chain; callbacks arriving after exitStep has
                        // left 0 do nothing here.
                        if ((type == 5 || type == 4) && exitStep == 0) {
                            exitStep = 2
                            exitUser()
                        }
                        // callback_status is reset to 0 after every callback, whatever its type.
                        SPUtils.putData("callback_status", 0)
                    }
                })
            }else
            {
                // Without ads a second tap is needed: the first tap only counts and shows a toast,
                // the next one logs out. exitTapCount is never reset in this class, so after the
                // first tap every later tap logs out.
                if (exitTapCount==0)
                {
                    exitTapCount++
                    SPUtils.toastShort("再次点击退出登录")
                }else
                {
                SPUtils.clearData()
                ActivityStack.getScreenManager().clearAllActivity()
                startActivity<MainActivity>(MainActivity.loginKey to true)
                }
            }
        }else
        {
            // Trace with ads on: exitStep 2 calls displayExit(2); a reward callback of type 1 or 4
            // makes it 3 and calls displayExit(3); the next makes it 4, and the recursive call
            // then reaches the logout branch. If the switch is off by now, any nonzero exitStep
            // logs out at once.
            if (1==SPUtils.getData("csj_switch", 1, "key") as Int&&exitStep<4) {
                // The block handed to ProductTool starts a reward whose callback advances exitStep
                // and re-enters exitUser.
                ProductTool {
                    RewardTool.startReward(this)
                    RewardTool.setOnListener(object : RewardTool.OnListener {
                        override fun onClick(type: Int) {
                            if (type==1 || type == 4 ) {
                                exitStep++
                                exitUser()
                            }
                            SPUtils.putData("callback_status", 0)
                        }
                    })
                }.displayExit(exitStep,this)
            }else
            {
                // Logout clears stored data, clears the activity stack, then opens MainActivity
                // with loginKey set to true.
                SPUtils.clearData()
                ActivityStack.getScreenManager().clearAllActivity()
                startActivity<MainActivity>(MainActivity.loginKey to true)
            }
        }
    }

    /**
     * Stays 0 until the first cancellation tap; from then on every tap opens CancellationActivity.
     */
    var cancelStage=0
    fun cancelAccount()
    {
        if (cancelStage==0)
        {
            cancelStage=1
            // products is filled asynchronously, so a tap before the reply, or after a failed or
            // non-ok reply, sees an empty list and goes straight to cancellation.
            if (products.size>0)
            {
                ProductTool {  }.displayProduct(this)
            }else
            {
                startActivity<CancellationActivity>()
                finish()
            }
        }else
        {
            startActivity<CancellationActivity>()
            finish()
        }
    }


    /**
     * Replaced wholesale by each ok reply in loadProducts and read by cancelAccount.
     */
    var products: MutableList<ProductBean.DataBean> = ArrayList<ProductBean.DataBean>()

    /**
     * 加载商品列表，有商品时弹出展示
     */
    @SuppressLint("CheckResult")
    fun loadProducts()
    {
        // The request sends the app id, the channel name and the version code, runs on the io
        // scheduler and is handled on the main thread. The error handler is empty, so a failure
        // leaves products unchanged.
        val channel = ChannelTool.getChannelName(MyApp.instance)
        RetrofitUtil.retrofitService
            .getProductList("cn.selmedor.eyefocus", channel,MyApp.instance.getVersionCode(MyApp.instance))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( { reply ->
                if (reply.getMsg() == "ok") {
                    products=reply.data
                    if (products.size>0)
                    {
                        ProductTool {  }.displayProduct(this)
                    }
                }
            }, { })

    }

    /**
     * 加载底部2个弹窗的商品
     */
    @SuppressLint("CheckResult")
    fun loadPopupProduct()
    {
        val channel = ChannelTool.getChannelName(MyApp.instance)
        RetrofitUtil.retrofitService
            .getProductList("cn.selmedor.eyefocus", channel,MyApp.instance.getVersionCode(MyApp.instance))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( { reply ->
                if (reply.getMsg() == "ok") {
                    // Only the first two items are used: index 0 fills ll_p_1 and index 1 fills
                    // ll_p_2. A one-item list shows ll_p_1 and hides ll_p_2, and an empty list
                    // hides both.
                    val popup = reply.data
                    if (popup.isNotEmpty()&&popup.size>0)
                    {
                        ll_p_1.visibility=View.VISIBLE
                        val bean = popup.get(0)
                        iv_p_1.loadDefaultImage(bean.img)
                        ll_p_1.clickWithTrigger {
                            // The token is read at click time, so a login made after the popup
                            // appeared counts.
                            if (SPUtils.getData("token", "" ).isNullOrEmpty()) {
                                GetPhoneTool().initPhonePager(this)
                            } else {
                                ProductTool {  }.postUV(bean.id)
                                // ProductsActivity starts before Web3Activity, so the web page
                                // lands on top and going back returns to the product list.
                                startActivity<ProductsActivity>()
                                startActivity<Web3Activity>(
                                    Web3Activity.KEY_URL to bean.url,
                                    Web3Activity.KEY_TITLE to bean.title)
                            }
                        }
                        // The close button hides only the first popup and is wired only when a
                        // first item exists.
                        tv_close.clickWithTrigger {
                            ll_p_1.visibility=View.GONE
                        }
                    }else
                        ll_p_1.visibility=View.GONE

                    if (popup.isNotEmpty()&&popup.size>1)
                    {
                        ll_p_2.visibility=View.VISIBLE
                        val bean=popup.get(1)
                        iv_p_2.loadCircleImage(bean.img)
                        ll_p_2.clickWithTrigger {
                            if (SPUtils.getData("token", "" ).isNullOrEmpty()) {
                                GetPhoneTool().initPhonePager(this)
                            } else {
                                ProductTool {  }.postUV(bean.id)
                                startActivity<ProductsActivity>()
                                startActivity<Web3Activity>(
                                    Web3Activity.KEY_URL to bean.url,
                                    Web3Activity.KEY_TITLE to bean.title)
                            }
                        }
                    }else
                        ll_p_2.visibility=View.GONE
                }
            }, { })
    }

    /**
     * Read and incremented only by the ad-free branch of exitUser.
     */
    var exitTapCount=0
}
