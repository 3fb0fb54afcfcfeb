package common.ui.core.money

import android.view.KeyEvent
import android.webkit.WebView
import android.webkit.WebViewClient
import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.view.MoneyWebInit
import common.ui.core.dialog.PrivacyDialog
import lib.base.ui.common.BaseFragment

/**
 * The welfare tab: the page stored under "main_flzx" with the user's phone and token, behind a
 * loading dialog while it loads.
 */
class MoneyFragment : BaseFragment() {

    private var webView: WebView? = null
    private var loadingDialog: PrivacyDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_money
    }

    override fun initData() {
        super.initData()
        val wv = requireView().findViewById<WebView>(R.id.wv_money)
        webView = wv
        wv.settings.javaScriptEnabled = true
        wv.settings.domStorageEnabled = true
        // Any finished page closes the loading dialog, and later pages call dismiss on a dialog
        // that is already closed.
        wv.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                loadingDialog?.dismiss()
            }
        }
        // Created and shown before the load starts, so onPageFinished finds it set.
        loadingDialog = PrivacyDialog(requireActivity(), R.layout.dialog_money, MoneyWebInit().apply { fragment = this@MoneyFragment })
        loadingDialog?.show()
        val url = SPUtils.getData("main_flzx", "", "key")
        val phone = SPUtils.getData("phone", "")
        val token = SPUtils.getData("token", "")
        // Empty stored values still produce "?phone=&token=" on the stored URL.
        wv.loadUrl("$url?phone=$phone&token=$token")
    }

    /** The back key goes back in the page while it has somewhere to go back to. */
    override fun handleKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val wv = webView
        if (keyCode == KeyEvent.KEYCODE_BACK && wv != null && wv.canGoBack()) {
            wv.goBack()
            return true
        }
        return super.handleKeyDown(keyCode, event)
    }

    override fun onDestroyView() {
        // Dismissed together with the view, so the dialog does not outlive the fragment's view.
        loadingDialog?.dismiss()
        super.onDestroyView()
    }
}
