/*
 * Hosts a web page whose URL, title and back behaviour come from intent extras, showing a loading
 * dialog until the page first reaches full progress. At that point the chrome client is swapped
 * for one that sends the page's file-chooser requests to a gallery or camera picker. The picked
 * image comes back through onActivityResult to whichever upload callback is pending, and
 * resetUploadCallbacks answers null on cancel or failure. The back key first walks WebView
 * history, then onBackPressed either finishes or hands off to ProductTool. The ad listener and the
 * page share state through the SPUtils key "callback_status", which onResume forwards to the page.
 */
package cn.selmedor.eyefocus.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.app.MyApp
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.bean.ProductBean
import cn.selmedor.eyefocus.net.RetrofitUtil
import cn.selmedor.eyefocus.tool.ChannelTool
import cn.selmedor.eyefocus.tool.ImgGetTool
import cn.selmedor.eyefocus.tool.JsInteraction
import cn.selmedor.eyefocus.tool.MyWebChromeClient
import cn.selmedor.eyefocus.tool.PermissionsUtils
import cn.selmedor.eyefocus.tool.ProductTool
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.clickWithTrigger
import cn.selmedor.eyefocus.tool.csj.AdHalfScreenTool

import common.ui.core.dialog.PrivacyDialog

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_web3.*

import java.io.File

class Web3Activity : BaseActivity() {

    /**
     * 相机 code
     */
    private val cameraRequestCode = 1

    /**
     * 相册 code
     */
    private var galleryRequestCode: Int = 0

    /**
     * Pending chooser callback from the single-Uri path; uploadMessageAboveL below holds the array
     * path's callback.
     */
    private var uploadMessage: ValueCallback<Uri>? = null
    var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null
    private var loadingDialog: Dialog? = null

    /**
     * Read from KEY_URL; when it is null or empty the activity finishes instead of loading.
     */
    private var url: String? = null

    //为true时返回直接关闭页面
    private var showFlag = false

    // 选择图片或拍照的Intent
    private var pickIntent: Intent? = null

    /**
     * Starts empty and is replaced only by a response whose msg is "ok"; whether it is empty
     * decides what onBackPressed does.
     */
    var productList: List<ProductBean.DataBean> = ArrayList()

    /**
     * 初始化
     */
    @SuppressLint("JavascriptInterface", "NewApi")
    override fun initData() {
        super.initData()
        // The request is asynchronous, so a back press before it completes still sees an empty
        // list and simply finishes.
        loadProductList()
        // The dialog is dismissed only from onProgressChanged when progress reaches 100.
        showLoadingDialog()

        //支持javascript
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.setSupportZoom(false)
        webView.setVerticalScrollbarOverlay(false)
        //是否允许通过file url加载的Javascript读取其他的本地文件，Android 4.1前默认允许，
        //4.1+默认禁止
        webSettings.useWideViewPort = true
        webSettings.setAllowFileAccessFromFileURLs(false)

        webSettings.setUseWideViewPort(true)//调整适配

        webSettings.setLoadWithOverviewMode(true)
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");

        //隐藏原生的缩放控件
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webView.isVerticalScrollBarEnabled = false
        webView.setBackgroundColor(Color.TRANSPARENT)
        // Exposes JsInteraction to page scripts as the global "android"; this relies on
        // javaScriptEnabled being set above.
        webView.addJavascriptInterface(JsInteraction(this, webView), "android")

        // Captured by onReceivedTitle below: when no title extra was passed, the page's own title
        // fills the bar.
        var titleStr: String? = intent.getStringExtra(KEY_TITLE)
        showFlag = intent.getBooleanExtra(KEY_SHOW, false)
        tv_title.text = titleStr

        // This first client is replaced once progress hits 100, so the block below runs once per
        // activity; its onReceivedTitle override stops applying after the swap.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                pb_p.progress = newProgress
                if (newProgress == 100) {
                    pb_p.visibility = View.GONE
                    loadingDialog?.dismiss()

                    //通用类中添加接口
                    webView.webChromeClient = MyWebChromeClient(object : MyWebChromeClient.OpenFileChooserCallBack {
                        override fun openFileChooserCallBack(uploadMsg: ValueCallback<Uri>, acceptType: String?) {
                            uploadMessage = uploadMsg
                            showImageSourceDialog()
                        }

                        override fun openFileChooserCallBackAndroid5(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
                            uploadMessageAboveL = filePathCallback
                            showImageSourceDialog()
                            return true
                        }
                    })

                    //显示广告
                    val csjSwitch = SPUtils.getData("csj_switch", 1, "key")

                    if (csjSwitch == 1) {
                        if (!tv_title.text.toString().trim().contains("协议")){
                            AdHalfScreenTool.startHalfScreen(this@Web3Activity)
                            //重置h5页面 点击事件回调
                            AdHalfScreenTool.setOnListener {
                                // Resets the status that onResume would otherwise pass to the
                                // page.
                                SPUtils.putData("callback_status", 0)
                            }
                        }
                    }
                }
            }

            override fun onReceivedTitle(webView: WebView?, title: String?) {
                super.onReceivedTitle(webView, title)
                if (titleStr.isNullOrEmpty()) {
                    tv_title.text = title
                }
            }
        }
        iv_back111.clickWithTrigger {
            // Passes a null event so a tap on the icon takes the same history-then-exit path as
            // the hardware back key.
            onKeyDown(KeyEvent.KEYCODE_BACK, null)
        }

        // Every download is handed to whatever app handles ACTION_VIEW for that URL; nothing is
        // saved by this WebView.
        webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            // 下载的uri
            val uri = Uri.parse(url)
            // 自动打开浏览器下载
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }

        url = intent.getStringExtra(KEY_URL)
        rl_top.visibility = View.VISIBLE
        // finish() does not stop this method, so the WebViewClient below is still installed when
        // the URL is missing.
        when {
            !url.isNullOrEmpty() -> {
                // 加载url
                webView.loadUrl(url!!)
            }
            else -> finish()
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // 无法识别的协议时关闭页面
                SPUtils.logE(description.toString())
                // Exact match on the WebView error text, for example a link with a scheme no
                // installed handler recognises.
                if ("net::ERR_UNKNOWN_URL_SCHEME" == description) {
                    finish()
                }
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // The base implementation cancels the load; only the failing URL is logged.
                super.onReceivedSslError(view, handler, error)
                SPUtils.logE(error.getUrl())
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returns the default result, so WebView keeps handling navigation itself.
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // A cancelled picker answers both callbacks with null so the page's file input is not left
        // waiting.
        if (resultCode != Activity.RESULT_OK) {
            //取消时需要回传
            uploadMessage?.onReceiveValue(null)
            uploadMessageAboveL?.onReceiveValue(null)
            return
        }
        if (requestCode != cameraRequestCode && requestCode != galleryRequestCode) {
            return
        }
        try {
            // Older platforms expect a single Uri; 5.0 and later expect an array.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                //5.0以下回传单个Uri
                if (null == uploadMessage) {
                    return
                }
                // pickIntent is passed so ImgGetTool can also consult the intent that started the
                // picker, not just the returned one.
                val path: String? = ImgGetTool().retrievePath(this, pickIntent, intent)
                if (!path.isNullOrEmpty() && File(path).exists()) {
                    val uri = Uri.fromFile(File(path))
                    uploadMessage!!.onReceiveValue(uri)
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //5.0及以上回传Uri数组
                if (null == uploadMessageAboveL) {
                    return
                }
                val path: String? = ImgGetTool().retrievePath(this, pickIntent, intent)
                // A missing file is reported as null rather than as a Uri to nothing.
                if (path.isNullOrEmpty() || !File(path).exists()) {
                    resetUploadCallbacks()
                    return
                }
                val uri = Uri.fromFile(File(path))

                // Always a one-element array, even though this callback type can take several
                // files.
                val results: Array<Uri> = arrayOf(uri)
                uploadMessageAboveL!!.onReceiveValue(results)
            }
        } catch (e: Exception) {
            // Any failure while resolving the image answers the page with null.
            e.printStackTrace()
            resetUploadCallbacks()
        }
    }


    /**
     * 动态权限申请
     */
    private fun showImageSourceDialog() {
        // All three permissions must already be granted; if any is missing, request code 0x02 is
        // used and no picker opens this time.
        if (!PermissionsUtils.checkPermissions(this,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )) {
            PermissionsUtils.requestPermissions(this, 0x02,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // the page's chooser is answered with nothing, so it can open again once granted
            resetUploadCallbacks()
            return
        }
        val builder = AlertDialog.Builder(this)
        //用户取消选择，回传null
        builder.setOnCancelListener(DialogInterface.OnCancelListener {
            resetUploadCallbacks()
        })
        builder.setTitle("请选择操作")
        val arrayOfItem = arrayOf("相册", "拍照")
        // Item index 0 is the gallery and anything else the camera, matching the order of
        // arrayOfItem.
        builder.setItems(arrayOfItem) { _: DialogInterface?, which: Int ->
            if (which == 0) {
                //从相册
                try {
                    val intent = ImgGetTool().getImg(this)
                    // Kept for onActivityResult, where ImgGetTool receives it to recover the
                    // picked path.
                    pickIntent = intent
                    startActivityForResult(intent, galleryRequestCode)
                } catch (e: Exception) {
                    e.printStackTrace()
                    resetUploadCallbacks()
                }
            } else {
                //拍照
                try {
                    val intent = ImgGetTool().getCamera(this)
                    pickIntent = intent
                    startActivityForResult(intent, cameraRequestCode)
                } catch (e: Exception) {
                    e.printStackTrace()
                    resetUploadCallbacks()
                }
            }
        }
        builder.show()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 这里处理返回键事件
            if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
        }
        // Only the back key reaches the exit logic; other keys get default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event)
        val settings: WebSettings = webView.settings
        // 设置不缓存
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        onBackPressed()
        return true
    }

    /**
     * 处理广告跳转回调
     */
    override fun onResume() {
        super.onResume()
        // Default 0 means nothing to report. A stored value of 2 runs "javascript:getStatus('2')"
        // and is then cleared, so each status reaches the page once.
        val statusCode = SPUtils.getData("callback_status", 0)
        if (statusCode != 0) {
            webView.loadUrl("javascript:getStatus('$statusCode')")
            SPUtils.putData("callback_status", 0)
        }
    }


    private fun loadProductList() {
        // Package name, channel and version code are sent so the server can pick the product list.
        val channelName = ChannelTool.getChannelName(MyApp.instance)
        RetrofitUtil.retrofitService
                .getProductList("cn.selmedor.eyefocus", channelName, MyApp.instance.getVersionCode(MyApp.instance))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.msg == "ok") {
                        productList = it.data
                    }
                }, { })
    }

    override fun onBackPressed() {
        // Three outcomes: a non-empty list with a title containing "协议" or showFlag set finishes
        // at once; a non-empty list otherwise calls ProductTool, which finishes through its
        // callback; an empty list finishes directly.
        if (productList.isNotEmpty() && (tv_title.text.toString().trim().contains("协议") || showFlag)) {
            finish()
            return
        } else if (productList.isNotEmpty()) {
            ProductTool({
                finish()
            }).getData(7,this)
        }else{
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_web3
    }

    /**
     * Answers only one callback, checking uploadMessage first; the array callback is touched only
     * when uploadMessage is null.
     */
    private fun resetUploadCallbacks() {
        if (uploadMessage != null) {
            uploadMessage?.onReceiveValue(null)
            uploadMessage = null
        } else if (uploadMessageAboveL != null) {
            uploadMessageAboveL?.onReceiveValue(null)
            uploadMessageAboveL = null
        }
    }

    private fun showLoadingDialog() {
        // The dialog's layout holds a WebView that plays a bundled asset page while the main page
        // loads.
        loadingDialog = PrivacyDialog(this, R.layout.dialog_loading) { bbb ->
            val dtv_content = bbb.findViewById<WebView>(R.id.wv_loading)
            dtv_content.settings.javaScriptEnabled = true
            dtv_content.settings.blockNetworkImage = false;//解决图片不显示
            dtv_content.settings.javaScriptEnabled = true;
            dtv_content.setBackgroundColor(resources.getColor(R.color.c_trantent));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //5.0解决加载https资源混合模式。http https混合。
                dtv_content.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
            dtv_content.loadUrl("file:///android_asset/demo2/data.html")
        }
        loadingDialog?.show()
    }

    companion object {
        /**
         * Private setters let other classes read these extra keys without reassigning them.
         */
        var KEY_URL = "url"
            private set
        var KEY_SHOW = "show"
            private set
        var KEY_TITLE = "title"
            private set
    }

}
