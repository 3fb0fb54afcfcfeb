/*
 * Drives the home screen: initData wires a scroll-linked top bar, the ad slots, a list adapter and
 * several entry buttons, and starts two requests that fill the product entry and the list. Both
 * requests run on the io scheduler and deliver on the main thread. Their errors go to consumers
 * that drop them, so the screen keeps what it already shows. Every click handler here first checks
 * the stored token and opens the phone login page when it is empty. Ad slots depend on the
 * csj_switch setting and granted permissions, and onResume fills them once more, guarded by
 * bannersLoaded.
 */
package cn.selmedor.eyefocus.view

import android.os.Build
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.app.MyApp
import cn.selmedor.eyefocus.bean.MainFourBean
import cn.selmedor.eyefocus.net.NetTool
import cn.selmedor.eyefocus.net.RetrofitUtil
import cn.selmedor.eyefocus.tool.ChannelTool
import cn.selmedor.eyefocus.tool.GetPhoneTool
import cn.selmedor.eyefocus.tool.GzhTool
import cn.selmedor.eyefocus.tool.PermissionsUtils
import cn.selmedor.eyefocus.tool.RecyclerViewTool
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.clickWithTrigger
import cn.selmedor.eyefocus.tool.loadDefaultImage
import cn.selmedor.eyefocus.tool.csj.AdHalfScreenTool
import cn.selmedor.eyefocus.tool.csj.BannerTool
import cn.selmedor.eyefocus.tool.csj.FeedTool
import cn.selmedor.eyefocus.tool.csj.FeedTool2
import cn.selmedor.eyefocus.tool.csj.RewardTool
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import lib.base.ui.common.BaseFragment
import lib.base.ui.common.RecyclerAdapter
import org.jetbrains.anko.startActivity

class MainFragment : BaseFragment() {
    /**
     * Null until initData builds it; loadMainData's callback dereferences it with !!, so that
     * request must not start before the adapter exists.
     */
    private var adapter: RecyclerAdapter<MainFourBean.DataBean>? = null
    /**
     * The list object handed to the adapter when it is built; a successful loadMainData points
     * this field at the response list.
     */
    private var dataList: MutableList<MainFourBean.DataBean> = mutableListOf()
    /**
     * Set to 1 only in onResume after the ad slots are filled there; initData never touches it.
     */
    private var bannersLoaded = 0  // 0:未加载, 1:已加载

    override fun getLayoutId(): Int = R.layout.fragment_main
    /**
     * Order matters: the product request can start first because its consumer only touches views,
     * but loadMainData is called after the adapter is created, since its callback uses adapter!!.
     */
    override fun initData() {
        loadProductData()
        // View.setOnScrollChangeListener exists only from API 23, so older devices get no fade
        // effect on the top bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requireView().findViewById<ScrollView>(R.id.sv_y).setOnScrollChangeListener(
                View.OnScrollChangeListener { _, _, scrollY, _, _ ->
                    if (scrollY <= 200) {
                        requireView().findViewById<LinearLayout>(R.id.ll_top).visibility = View.VISIBLE
                        // Float division maps the first 200 px of scroll to opacity: scrollY 0
                        // gives 0, 50 gives 0.25, 100 gives 0.5, and past 200 the bar stays fully
                        // opaque. Integer division would give 0 for everything below 200.
                        requireView().findViewById<LinearLayout>(R.id.ll_top).alpha = scrollY / 200.toFloat()
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.ll_top).alpha = 1.toFloat()
                    }
                }
            )
        }

        requireView().findViewById<ImageView>(R.id.iv_wz).clickWithTrigger {
            //登录判断
            if ((SPUtils.getData("token", "") as CharSequence).isNullOrEmpty()) {
                // An empty token stored under "token" means no login, so the phone login page
                // opens instead of the action; the same gate guards every click handler in this
                // file.
                GetPhoneTool().initPhonePager(baseActivity)
            } else {
                GzhTool.showGZHWZ(baseActivity)
            }
        }

        // The switch is read with default 0, so ads stay off when no value is stored; only the
        // value 1 enables them.
        if (SPUtils.getData("csj_switch", 0, "key") as Int == 1) { //广告开关
            // 检查权限，获取权限成功后再加载广告
            if (PermissionsUtils.checkPermissions(
                    baseActivity,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                // With all three permissions granted every slot is filled: four banners, three
                // FeedTool feeds and four FeedTool2 feeds.
                BannerTool.setBanner(requireView().findViewById(R.id.fl_1), baseActivity, 0, 0)
                BannerTool.setBanner(requireView().findViewById(R.id.fl_2), baseActivity, 0, 0)
                BannerTool.setBanner(requireView().findViewById(R.id.fl_3), baseActivity, 0, 0)
                BannerTool.setBanner(requireView().findViewById(R.id.fl_4), baseActivity, 0, 0)

                FeedTool.setFeedRecycler(requireView().findViewById(R.id.ffl_1), baseActivity)
                FeedTool.setFeedRecycler(requireView().findViewById(R.id.ffl_2), baseActivity)
                FeedTool.setFeedRecycler(requireView().findViewById(R.id.ffl_3), baseActivity)

                FeedTool2.setFeedRecycler(requireView().findViewById(R.id.ffll_1), baseActivity, 170, 180)
                FeedTool2.setFeedRecycler(requireView().findViewById(R.id.ffll_2), baseActivity, 170, 180)
                FeedTool2.setFeedRecycler(requireView().findViewById(R.id.ffll_3), baseActivity, 170, 180)
                FeedTool2.setFeedRecycler(requireView().findViewById(R.id.ffll_4), baseActivity, 170, 180)
            } else {
                // Without those permissions only the first banner slot is filled.
                BannerTool.setBanner(requireView().findViewById(R.id.fl_1), baseActivity, 0, 0)
            }


        }

        // Binds one row: the item name picks between an embedded local web page and a plain image,
        // then the image gets the login-gated click that opens the item's h5_url.
        adapter = RecyclerAdapter(baseActivity, R.layout.main_four_item, dataList){ view, position, item ->
            val isLollipopOrLater = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                true
            } else {
                false
            }

            val iv = view.findViewById<ImageView>(R.id.iv_item)
            val wb = view.findViewById<WebView>(R.id.wb_entry)
            // The checks run in order, so a name containing both 转盘 and 刮刮 loads the demo3 page.
            if (item.activity_name.contains("转盘")) {
                wb.visibility = View.VISIBLE
                val webSettings: WebSettings = wb.settings
                webSettings.javaScriptEnabled = true
                webSettings.blockNetworkImage = false
                webSettings.javaScriptEnabled = true
                wb.setBackgroundColor(resources.getColor(R.color.sub_666)) // 设置背景色
                // 允许加载混合内容
                if (isLollipopOrLater) {
                    // mixedContentMode exists only from API 21, hence the version check above.
                    webSettings.mixedContentMode =  WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                }
                // The page comes from the app's assets folder, not from item data; the row image
                // is not loaded in this branch.
                wb.loadUrl("file:///android_asset/demo3/data.html")

            } else if (item.activity_name.contains("刮刮")) {
                wb.visibility = View.VISIBLE
                val webSettings: WebSettings = wb.settings
                webSettings.javaScriptEnabled = true
                webSettings.blockNetworkImage = false
                webSettings.javaScriptEnabled = true
                wb.setBackgroundColor(resources.getColor(R.color.sub_666)) // 设置背景色
                // 允许加载混合内容
                if (isLollipopOrLater) {
                    webSettings.mixedContentMode =  WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                }
                wb.loadUrl("file:///android_asset/demo4/data.html")
            } else {
                // Visibility is set in every branch so each bind sets the WebView state itself
                // rather than keeping whatever the view showed before.
                wb.visibility = View.GONE
                iv.loadDefaultImage(item.img_src)
            }

            iv.clickWithTrigger {
                if ((SPUtils.getData("token", "") as CharSequence).isNullOrEmpty()) {
                    GetPhoneTool().initPhonePager(baseActivity)
                } else {
                    // Unlike initData and onResume, this read defaults to 1, so with no stored
                    // switch the reward step runs before the page opens.
                    if ((SPUtils.getData("csj_switch", 1, "key") as Int == 1)) {
                        //去广告检测(1:示广告, 其他:隐藏广告)
                        RewardTool.startReward(baseActivity)
                        // Only callback types 5 and 4 open the page and report the visit through
                        // NetTool.postUv; any other type leaves the user on this screen.
                        RewardTool.setOnListener(object :RewardTool.OnListener{
                            override fun onClick(type: Int) {
                                if (type==5||type==4) {
                                    // The URL is h5_url with phone and token appended as query
                                    // parameters, e.g. h5_url "p" becomes
                                    // "p?phone=<phone>&token=<token>".
                                    baseActivity!!.startActivity<Web3Activity>(Web3Activity.KEY_URL to item.h5_url+"?phone="+(SPUtils.getData("phone", "") as String)+"&token="+(SPUtils.getData("token", "") as String))
                                    NetTool.postUv(item.id)
                                }
                            }
                        })
                    } else {
                        // With the switch off the page opens directly, with the same URL and visit
                        // report.
                        baseActivity!!.startActivity<Web3Activity>(Web3Activity.KEY_URL to item.h5_url+"?phone="+(SPUtils.getData("phone", "") as String)+"&token="+(SPUtils.getData("token", "") as String))
                        NetTool.postUv(item.id)
                    }

                }
            }
        }
        RecyclerViewTool.setAdapterRv2(adapter!!, baseActivity, requireView().findViewById(R.id.rv_d))

        loadMainData()

        // The four ll_sl entries share one pattern: with a token each opens its own activity
        // (VisualTest1, VisualChart1, AstTest1, FatigueTest1).
        requireView().findViewById<TextView>(R.id.ll_sl_2).clickWithTrigger {
            //登录判断
            if ((SPUtils.getData("token", "") as CharSequence).isNullOrEmpty()) {
                GetPhoneTool().initPhonePager(baseActivity)
            } else {
                baseActivity.startActivity<VisualTest1Activity>()
            }
        }

        requireView().findViewById<LinearLayout>(R.id.ll_sl_1).clickWithTrigger {
            if ((SPUtils.getData("token", "") as CharSequence).isNullOrEmpty()) {
                GetPhoneTool().initPhonePager(baseActivity)
            } else {
                baseActivity.startActivity<VisualChart1Activity>()
            }
        }

        requireView().findViewById<LinearLayout>(R.id.ll_sl_3).clickWithTrigger {
            if ((SPUtils.getData("token", "") as CharSequence).isNullOrEmpty()) {
                GetPhoneTool().initPhonePager(baseActivity)
            } else {
                baseActivity.startActivity<AstTest1Activity>()
            }
        }

        requireView().findViewById<LinearLayout>(R.id.ll_sl_4).clickWithTrigger {
            if ((SPUtils.getData("token", "") as CharSequence).isNullOrEmpty()) {
                GetPhoneTool().initPhonePager(baseActivity)
            } else {
                baseActivity.startActivity<FatigueTest1Activity>()
            }
        }
    }

    fun loadMainData() {
        val qudao: String = ChannelTool.getChannelName(baseActivity) // 渠道
        // Requests the list with the package name, the channel name from ChannelTool, "2" and the
        // app version code; the result arrives on the main thread, where views may be touched.
        RetrofitUtil.retrofitService.getMainIcons("cn.selmedor.eyefocus", qudao, "2", MyApp.instance.getVersionCode(MyApp.instance))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<MainFourBean> { bean ->
                if (bean.msg == "ok") {
                    // Any msg other than "ok" leaves the list unchanged. Reassigning the field
                    // does not reach the adapter, which still holds the list passed at
                    // construction, so setData is what refreshes the rows.
                    dataList = bean.data
                    adapter!!.setData(bean.data)
                }
            }, IgnoreErrorConsumer.instance)
    }

    fun loadProductData() {
        val qudao: String = ChannelTool.getChannelName(MyApp.instance) // 渠道
        // Same threading as loadMainData; ProductConsumer receives this fragment so it can reach
        // its views, and IgnoreErrorConsumerTwo drops failures, leaving the product entry
        // untouched.
        RetrofitUtil.retrofitService.getProductList("cn.selmedor.eyefocus", qudao, MyApp.instance.getVersionCode(MyApp.instance))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ProductConsumer(this), IgnoreErrorConsumerTwo.instance)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        if (SPUtils.getData("csj_switch", 0, "key") as Int == 1) { //广告开关
            // This flag makes the block run on the first resume where the switch is 1 and the
            // permissions pass; later resumes skip it, while resumes without the permissions check
            // again.
            if (bannersLoaded == 0) {
                // 检查权限，获取权限成功后再加载广告
                if (PermissionsUtils.checkPermissions(
                        baseActivity,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    bannersLoaded = 1

                    BannerTool.setBanner(
                        requireView().findViewById(R.id.fl_1),
                        baseActivity,
                        0,
                        0
                    )
                    BannerTool.setBanner(
                        requireView().findViewById(R.id.fl_2),
                        baseActivity,
                        0,
                        0
                    )
                    BannerTool.setBanner(
                        requireView().findViewById(R.id.fl_3),
                        baseActivity,
                        0,
                        0
                    )
                    BannerTool.setBanner(
                        requireView().findViewById(R.id.fl_4),
                        baseActivity,
                        0,
                        0
                    )

                    FeedTool.setFeedRecycler(
                        requireView().findViewById(R.id.ffl_1),
                        baseActivity
                    )
                    FeedTool.setFeedRecycler(
                        requireView().findViewById(R.id.ffl_2),
                        baseActivity
                    )
                    FeedTool.setFeedRecycler(
                        requireView().findViewById(R.id.ffl_3),
                        baseActivity
                    )

                    FeedTool2.setFeedRecycler(
                        requireView().findViewById(R.id.ffll_1),
                        baseActivity,
                        170,
                        180
                    )
                    FeedTool2.setFeedRecycler(
                        requireView().findViewById(R.id.ffll_2),
                        baseActivity,
                        170,
                        180
                    )
                    FeedTool2.setFeedRecycler(
                        requireView().findViewById(R.id.ffll_3),
                        baseActivity,
                        170,
                        180
                    )
                    FeedTool2.setFeedRecycler(
                        requireView().findViewById(R.id.ffll_4),
                        baseActivity,
                        170,
                        180
                    )


                    // The reward and half-screen setup calls occur only on this path, once per
                    // fragment instance together with the ad slots above.
                    RewardTool.setReward()
                    AdHalfScreenTool.setHalfScreen()
                }
            }
        }
    }
}
