/*
 * Passes both WebView file-chooser entry points to one callback interface. The host implements it
 * to show a picker and later deliver the chosen Uris through the given ValueCallback.
 */
package cn.selmedor.eyefocus.tool

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * 网页选择文件时交给 callback 处理
 */
class MyWebChromeClient(private val callback: OpenFileChooserCallBack) : WebChromeClient() {

    // Android 4.1-4.4 (hidden in the SDK)
    override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?, capture: String?) {
        callback.openFileChooserCallBack(uploadMsg, acceptType)
    }

    // Android 5.0+
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // The callback's answer is returned as is: true tells WebView that filePathCallback will
        // be invoked later, with null to cancel; false means it will not be.
        return callback.openFileChooserCallBackAndroid5(webView, filePathCallback, fileChooserParams)
    }

    interface OpenFileChooserCallBack {
        fun openFileChooserCallBack(uploadMsg: ValueCallback<Uri>, acceptType: String?)

        fun openFileChooserCallBackAndroid5(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: WebChromeClient.FileChooserParams?
        ): Boolean
    }
}
