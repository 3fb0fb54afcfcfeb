/*
 * Drives the profile screen. initData reads the stored phone, sets up ads when the csj_switch
 * value is 1, registers the click handlers and prepares the WebView. onResume reloads the phone,
 * masks it into tv_name or offers login, and, when a token is stored, fetches the wallet on an io
 * thread. The result is delivered on the main thread to GetMoneyResult, and failures go to
 * GetMoneyError. The WebView only receives a URL from the customer-service dialog, which reads the
 * customer_service value again at tap time.
 */
package cn.selmedor.eyefocus.view

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.net.RetrofitUtil
import cn.selmedor.eyefocus.tool.CacheTool
import cn.selmedor.eyefocus.tool.GetPhoneTool
import cn.selmedor.eyefocus.tool.GzhTool
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.clickWithTrigger
import cn.selmedor.eyefocus.tool.csj.BannerTool
import cn.selmedor.eyefocus.tool.csj.FeedTool
import cn.selmedor.eyefocus.tool.csj.FeedTool2
import common.ui.core.dialog.PrivacyDialog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_me.*
import lib.base.ui.common.BaseFragment
import org.jetbrains.anko.support.v4.startActivity
import unnamed.ResponseObserver

class MeFragment : BaseFragment() {

    /**
     * Cached copy of the stored phone, refreshed in both initData and onResume; absent or null
     * becomes the empty string.
     */
    var phone = ""
    override fun initData() {
        phone = SPUtils.getData("phone", "") ?: ""
        // The default of 1 means ads are set up even when the switch was never stored.
        if (SPUtils.getData("csj_switch", 1, "key") == 1) {
            BannerTool.setBanner(f_1, activity, 0, 0)
            BannerTool.setBanner(f_2, activity, 0, 0)
            FeedTool.setFeedRecycler(ffl_1, activity)
            FeedTool.setFeedRecycler(ffl_4, activity)
            FeedTool2.setFeedRecycler(ffl_2, activity, 170, 180)
            FeedTool2.setFeedRecycler(ffl_3, activity, 170, 180)
        }

        // Without a token the tap starts the phone login flow instead of opening the article
        // screen.
        iv_wz.clickWithTrigger {
            val token = SPUtils.getData("token", "")
            if (token.isNullOrEmpty()) {
                GetPhoneTool().initPhonePager(activity)
            } else {
                GzhTool.showGZHWZ(requireActivity())
            }

        }

        tv_setting1.clickWithTrigger {
            GzhTool.showGZH(requireActivity())
        }
        // The dialog opens only when a customer-service URL is configured, otherwise the tap does
        // nothing.
        tv_setting2.clickWithTrigger {
            val serviceUrl = SPUtils.getData("customer_service", "", "key")
            if (!serviceUrl.isNullOrEmpty()) {
                showDialogKf()
            }
        }
        tv_setting3.clickWithTrigger {
            GzhTool.showGZHWZ(requireActivity())

        }
        tv_setting4.clickWithTrigger {
            startActivity<UsActivity>()

        }
        tv_setting5.clickWithTrigger {
            val privacy = SPUtils.getData("privacy_agreement", "", "key")
            startActivity<Web3Activity>(Web3Activity.KEY_URL to privacy)
        }

        tv_setting6.clickWithTrigger {
            val userAgreement = SPUtils.getData("user_agreement", "", "key")
            startActivity<Web3Activity>(Web3Activity.KEY_URL to userAgreement)
        }

        tv_setting7.clickWithTrigger {
            CacheTool().clearAllCache(activity)
            // The toast is posted 800 ms later to the current thread's looper and does not wait on
            // any result from clearAllCache.
            Handler().postDelayed(ClearCacheDoneTask,800)

        }

        tv_setting8.clickWithTrigger {
            startActivity<SettingActivity>()
        }
        val webSettings: WebSettings =webView.getSettings()
        // JavaScript is enabled for the customer-service pages that showDialogKf loads into this
        // view.
        webSettings.setJavaScriptEnabled(true)
        webView.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                // Returning true stops the WebView from loading the URL itself. Any scheme not
                // starting with "http" (https included) goes to whatever app handles it, if one
                // is installed.
                if (!url.startsWith("http")) {
                    //非http链接交由外部应用打开
                    val uri = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // A missing handler is only logged, and the method still returns true, so
                        // the WebView never tries the URL itself.
                        e.printStackTrace()
                    }
                    return true
                }
                // http and https links take the default handling, which lets the WebView load them
                // in place.
                return super.shouldOverrideUrlLoading(view, url)
            }


        })

    }

    /**
     * The lambda receives the created dialog, looks up its button and close icon, and wires both
     * to dismiss it.
     */
    fun showDialogKf() {
        PrivacyDialog(requireActivity(), R.layout.kf_dialog) { bbb ->
            var tv_bt = bbb.findViewById<TextView>(R.id.tv_bt)
            var iv_close = bbb.findViewById<ImageView>(R.id.iv_close)
            tv_bt.clickWithTrigger {
                // The URL is read again on tap, so a value removed after the dialog opened loads
                // nothing.
                val serviceUrl = SPUtils.getData("customer_service", "", "key")
                if (!serviceUrl.isNullOrEmpty()) {
                    webView.loadUrl(serviceUrl)
                }

                // Dismisses whether or not a URL was loaded.
                bbb.dismiss()
            }
            iv_close.clickWithTrigger {
                bbb.dismiss()
            }
        }.show()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (phone?.length!=0) {

        }
    }

    override fun onResume() {
        super.onResume()
        // Re-read on every resume so a login finished in another screen shows up here.
        phone = SPUtils.getData("phone", "") ?: ""

        if (!phone.isNullOrEmpty()) {
            // Keeps the first three characters and everything from index 7, so "12345678901"
            // becomes "123****8901"; expects at least seven characters.
            val maskedPhone = phone.subSequence(0, 3).toString() + "****" + phone.subSequence(7, phone.length).toString()

            tv_name.setText(maskedPhone)
            // Disabled views do not fire clicks, so a login listener registered on an earlier
            // resume stays inert.
            tv_name.isEnabled = false
        } else {
            tv_name.isEnabled = true
            tv_name.clickWithTrigger {
                GetPhoneTool().initPhonePager(activity)
            }
        }
        // The wallet is fetched again on every resume with a token, and each time a new result
        // handler is created with this fragment assigned before subscribing.
        val token = SPUtils.getData("token", "")
        if (!token.isNullOrEmpty()) {
            RetrofitUtil.retrofitService.getWallet()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ResponseObserver(GetMoneyResult().apply { fragment = this@MeFragment }, GetMoneyError))
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_me
    }
}
