/*
 * Shows the signed-in user's account page: avatar, display name, sex and id, plus optional ad
 * slots and one product entry. User info comes from the server, but values stored locally under
 * keys prefixed with the stored phone value take precedence. Name and sex are edited through
 * dialogs that write those local keys and update the text at once. A new avatar goes from camera
 * (request 10) or gallery (request 11) into a crop activity (request 13). The crop result is shown
 * and its file path is stored for later loads. cameraUri, cropOutputUri and cropPath carry state
 * between launching those activities and handling their results.
 */
package cn.selmedor.eyefocus.view

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.app.MyApp
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.bean.UserBean
import cn.selmedor.eyefocus.net.RetrofitUtil
import cn.selmedor.eyefocus.self_view.FeedFrameLayout
import cn.selmedor.eyefocus.tool.ChannelTool
import cn.selmedor.eyefocus.tool.GetPhoneTool
import cn.selmedor.eyefocus.tool.ImgGetTool
import cn.selmedor.eyefocus.tool.ProductTool
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.clickWithTrigger
import cn.selmedor.eyefocus.tool.loadCircleImage
import cn.selmedor.eyefocus.tool.loadDefaultImage
import cn.selmedor.eyefocus.tool.setChangeListener
import cn.selmedor.eyefocus.tool.csj.AdHalfScreenTool
import cn.selmedor.eyefocus.tool.csj.BannerTool
import cn.selmedor.eyefocus.tool.csj.FeedTool

import common.ui.widget.dialog.CommonDialog
import common.ui.core.dialog.PrivacyDialog

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.BufferedInputStream
import java.io.File
import java.io.InputStream

import org.jetbrains.anko.startActivity

import unnamed.ResponseObserver

class AccountActivity : BaseActivity() {

    /**
     * Input image for the crop. It is set from the Uri returned when the camera is launched, or
     * from the gallery result, and it is saved across recreation.
     */
    private var cameraUri: Uri? = null
    /**
     * Where the crop activity writes its output: a MediaStore row on Android 11 and above, a file
     * Uri below that. It is decoded when request 13 succeeds.
     */
    private var cropOutputUri: Uri? = null
    /**
     * Filesystem path matching cropOutputUri. It stays empty until cropImage runs and becomes the
     * stored avatar value after a successful crop.
     */
    private var cropPath = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_account
    }

    override fun initData() {
        super.initData()
        // Ad views are set up only when the stored "csj_switch" flag is 1. The default is also 1,
        // so a missing flag still shows ads.
        if(SPUtils.getData("csj_switch", 1, "key") == 1){
            AdHalfScreenTool.startHalfScreen(this)
            BannerTool.setBanner(findViewById<FrameLayout>(R.id.express_container3), this, 0, 0)
            BannerTool.setBanner(findViewById<FrameLayout>(R.id.express_container4), this, 0, 0)
            FeedTool.setFeedRecycler(findViewById<FeedFrameLayout>(R.id.ffl_1), this)
            FeedTool.setFeedRecycler(findViewById<FeedFrameLayout>(R.id.ffl_2), this)
        }
        // Both requests are asynchronous, so the click listeners below are attached before any
        // server data arrives.
        getUserData()
        loadProducts()
        findViewById<TextView>(R.id.tv_name).clickWithTrigger {
            PrivacyDialog(this, 2131427421){ ttt->
                val et = ttt.findViewById<EditText>(R.id.ed_new_name)
                val cancel = ttt.findViewById<TextView>(R.id.tv_cancel)
                val next = ttt.findViewById<TextView>(R.id.tv_qd)
                // Updated on each edit by the change listener. If it is still empty when
                // confirmed, the stored name and label stay as they were.
                var name = ""
                et.setChangeListener{
                    name = it
                }
                cancel.clickWithTrigger {
                    ttt.dismiss()
                }
                next.clickWithTrigger {
                    if(name.isNotEmpty()){
                        // The phone prefix gives each stored phone its own name override, which
                        // getUserData reads back with the same key.
                        val key = SPUtils.getData("phone", "") as String + "new_name"
                        SPUtils.putData(key, name, "key")
                        findViewById<TextView>(R.id.tv_name).text = name
                    }
                    ttt.dismiss()
                }
            }.show()
        }
        findViewById<TextView>(R.id.tv_sex).clickWithTrigger {
            CommonDialog(this, 2131427429){ ttt->
                val man = ttt.findViewById<TextView>(R.id.tv_choice_1)
                val woman = ttt.findViewById<TextView>(R.id.tv_choice_2)
                val cancel = ttt.findViewById<TextView>(R.id.tv_choice_cancel)
                cancel.clickWithTrigger {
                    ttt.dismiss()
                }
                man.clickWithTrigger {
                    // Same per-phone key that getUserData reads, with "男" as its default when
                    // nothing was chosen.
                    val key = SPUtils.getData("phone", "") as String + "sex"
                    SPUtils.putData(key, "男", "key")
                    findViewById<TextView>(R.id.tv_sex).text = "男"
                    ttt.dismiss()
                }
                woman.clickWithTrigger {
                    val key = SPUtils.getData("phone", "") as String + "sex"
                    SPUtils.putData(key, "女", "key")
                    findViewById<TextView>(R.id.tv_sex).text = "女"
                    ttt.dismiss()
                }
            }.show()
        }
        findViewById<LinearLayout>(R.id.ll_head).clickWithTrigger {
            CommonDialog(this, 2131427415){ ttt->
                val camera = ttt.findViewById<TextView>(R.id.tv_camera)
                val photo = ttt.findViewById<TextView>(R.id.tv_photo)
                val cancel = ttt.findViewById<TextView>(2131231322)
                cancel.clickWithTrigger {
                    ttt.dismiss()
                }
                camera.clickWithTrigger {
                    // The returned Uri is where the camera writes its photo. It must survive until
                    // request 10 comes back, because the result does not carry it.
                    cameraUri = ImgGetTool().getCamera(this, 10)
                    ttt.dismiss()
                }
                photo.clickWithTrigger {
                    // The picked image's Uri arrives in the result intent for request 11.
                    ImgGetTool().getImg(this, 11)
                    ttt.dismiss()
                }
            }.show()
        }
    }

    /**
     * Fills the header only for status 100 or 200; other statuses change nothing, and errors are
     * only logged. The avatar prefers the locally stored crop path, then the server headimgurl,
     * and otherwise leaves the view unchanged.
     */
    private fun getUserData() {
        RetrofitUtil.retrofitService.getUserInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResponseObserver<UserBean>({ userData ->
                if (userData.status == 100 || userData.status == 200) {
                    val phone = SPUtils.getData("phone", "") as String
                    val data = userData.data
                    val headUrl = SPUtils.getData(phone + "head", "", "key")
                    if (!headUrl.isNullOrEmpty()) {
                        val iv: ImageView = findViewById(R.id.iv_head)
                        iv.loadDefaultImage(headUrl)
                    } else if (!data.headimgurl.isNullOrEmpty()) {
                        val iv: ImageView = findViewById(R.id.iv_head)
                        iv.loadDefaultImage(data.headimgurl)
                    }
                    // Replaces characters at indices 3 to 6, so "13812345678" becomes
                    // "138****5678". The phone must have at least 7 characters, or replaceRange
                    // throws.
                    val maskedPhone: CharSequence = data.phone.replaceRange(3, 7, "****")
                    // The masked phone is passed as the default, so a missing key yields it. The
                    // emptiness check also covers a stored empty name, which falls back to the
                    // masked phone too.
                    val name = if (SPUtils.getData(phone + "new_name", maskedPhone.toString(), "key")
                            .isNullOrEmpty()
                    ) {
                        maskedPhone.toString()
                    } else {
                        SPUtils.getData(phone + "new_name", maskedPhone.toString(), "key")
                    }
                    findViewById<TextView>(R.id.tv_name).text = name
                    findViewById<TextView>(R.id.tv_sex).text =
                        SPUtils.getData(phone + "sex", "男", "key")
                    findViewById<TextView>(R.id.tv_id).text = data.id
                }
            }, { SPUtils.logE(it) }))
    }

    /**
     * Swallows every error, so a failed product request leaves the product row exactly as the
     * layout defines it.
     */
    object IgnoreErrorConsumer : Consumer<Throwable?> {
        override fun accept(t: Throwable?) {
        }
    }

    /**
     * Only the first product in the list is used, and it fills the ll_p_2 row.
     */
    private fun loadProducts(){
        var channelName = ChannelTool.getChannelName(MyApp.instance)
        var packageName = "cn.selmedor.eyefocus"
        RetrofitUtil.retrofitService.getProductList(packageName, channelName, MyApp.instance.getVersionCode(MyApp.instance))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bean->
                if(bean.msg == "ok"){
                    var products = bean.data
                    // A non-empty list shows the row for products[0]. An empty list hides it.
                    if(!products.isEmpty() && products.size>0){
                        //第二个
                        findViewById<LinearLayout>(R.id.ll_p_2).visibility = View.VISIBLE
                        var product = products[0]
                        findViewById<ImageView>(R.id.iv_p_2).loadCircleImage(product.img)
                        findViewById<LinearLayout>(R.id.ll_p_2).clickWithTrigger {
                            // Without a stored token, tapping starts the phone login flow instead
                            // of opening the product.
                            if((SPUtils.getData("token", "") as String).isNullOrEmpty()){
                                GetPhoneTool().initPhonePager(this)
                            }else{
                                //查看用户没点击次数
                                var productTool = ProductTool { }
                                // Reports the visit for this product id, then starts two
                                // activities. Web3Activity is started last, with the product url
                                // and title, so it sits on top of ProductsActivity.
                                productTool.postUV(product.id)
                                startActivity<ProductsActivity>()
                                startActivity<Web3Activity>(Pair(Web3Activity.KEY_URL, product.url), Pair(
                                    Web3Activity.KEY_TITLE, product.title))
                            }

                        }
                    }else{
                        //第二个
                        findViewById<LinearLayout>(R.id.ll_p_2).visibility = View.GONE
                    }
                }
            }, IgnoreErrorConsumer)
    }

    /**
     * Returns null if anything throws, including a null uri hitting the !! check. The stream is
     * closed in finally on every path.
     */
    private fun decodeBitmap(uri: Uri?): Bitmap? {
        var bitmap: Bitmap? = null
        var stream: InputStream? = null
        try {
            stream = contentResolver.openInputStream(uri!!)
            val buffer = BufferedInputStream(stream)

            val options = BitmapFactory.Options()
            options.inSampleSize = 2 //宽高各缩小一半
            bitmap = BitmapFactory.decodeStream(buffer, null, options)
            buffer.reset()
            bitmap = BitmapFactory.decodeStream(stream)
            stream!!.reset()
            return bitmap
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            stream?.close()
        }
        return bitmap
    }

    /**
     * Names the output after the current time in whole seconds, so two crops started within the
     * same second get the same name. The activity result arrives as request 13.
     */
    fun cropImage(uri: Uri) {
        var file: File? = null
        val timeStamp = System.currentTimeMillis() / 1000
        //兼容Android 11以上版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On Android 11 and above, the crop writes to a newly inserted MediaStore image row.
            // This File is built only to supply cropPath.
            file = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "$timeStamp.jpg"
            )
            val contentValues = ContentValues()
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, "$timeStamp.jpg")
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            cropOutputUri = contentResolver
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        } else {
            // Below Android 11, the output is a plain file in the external storage root, and its
            // file Uri is the crop target.
            file = File(Environment.getExternalStorageDirectory(), "$timeStamp.jpg")
            cropOutputUri = Uri.fromFile(file)
        }

        // The path is stored once the crop comes back done (code 13); getUserData then prefers it
        // over the server avatar.
        cropPath = file.path

        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", false)
        // An aspect ratio of 1:1 asks the crop activity for a square image.
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("scale", true)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri)
        // The result is written to EXTRA_OUTPUT instead of being returned in the intent, so
        // request 13 reads cropOutputUri.
        intent.putExtra("return-data", false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Gives the crop activity read access to the input Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivityForResult(intent, 13)
    }

    /**
     * Each handled request code returns after its branch, so at most one branch runs for a given
     * result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //从相机返回的数据
        //拍照
        if (requestCode == 10 && resultCode == RESULT_OK) {
            // cameraUri was set when the camera was launched from the avatar dialog, and is kept
            // across a recreation of this page. A cancelled shot skips the crop.
            cropImage(cameraUri!!)
            return
        }

        //切割图片
        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                // Overwrites cameraUri, so the crop input and the saved state both refer to the
                // picked image. The result intent must not be null here.
                cameraUri = data!!.data
                cropImage(cameraUri!!)
            }
            return
        }

        //将切割的图片显示到画面上
        if (requestCode == 13 && resultCode == RESULT_OK) {
            // The bitmap can be null if decoding failed. The stored path is what getUserData loads
            // on later visits.
            val bitmap = decodeBitmap(cropOutputUri)
            findViewById<ImageView>(R.id.iv_head).loadCircleImage(bitmap)
            SPUtils.putData(SPUtils.getData("phone", "") as String + "head", cropPath, "key")
            return
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only cameraUri is saved. cropOutputUri and cropPath go back to their initial values if
        // the page is recreated while cropping.
        outState.putParcelable("cameraUri", cameraUri)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        cameraUri = savedInstanceState.getParcelable("cameraUri")
    }
}
