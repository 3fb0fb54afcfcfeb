/*
 * Prepares the WebView inside a PrivacyDialog: it turns on JavaScript and network images, sets a
 * white background from the fragment's resources, and on API 21 and above allows mixed content. It
 * then loads a page bundled in the app's assets. The fragment field must be assigned before invoke
 * runs, because the background colour is read through it.
 */
package cn.selmedor.eyefocus.view

import android.os.Build
import android.webkit.WebSettings
import android.webkit.WebView
import cn.selmedor.eyefocus.R
import common.ui.core.dialog.PrivacyDialog
import common.ui.core.money.MoneyFragment

class MoneyWebInit : Function1<PrivacyDialog, Unit> {
    lateinit var fragment: MoneyFragment

    override fun invoke(dialog: PrivacyDialog) {
        val wb = dialog.findViewById<WebView>(R.id.wb)
        val webSettings: WebSettings = wb.settings
        webSettings.setJavaScriptEnabled(true)
        webSettings.blockNetworkImage = false
        webSettings.javaScriptEnabled = true
        wb.setBackgroundColor(fragment.resources.getColor(R.color.white))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //5.0
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

        }
        wb.loadUrl("file:///android_asset/demo/data.html")
    }
}
