/*
 * Collects a start date, two avatar images and two names, then writes them into the stored user
 * record and opens the main screen. Tapping an avatar opens a chooser that sets leftSide and
 * starts the camera (request 10) or the gallery (request 11). Both results pass through cropImage,
 * which starts a crop (request 13), and that crop result is drawn on the avatar picked by
 * leftSide. Names arrive from UserInfoUpdateNameHandler through nameGirl and nameMan, and
 * saveUserInfo refuses to save until a date has been chosen.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.app.MyApp
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.manager.UserModelManager
import cn.selmedor.eyefocus.manager.UserTool
import cn.selmedor.eyefocus.tool.ActivityStack
import cn.selmedor.eyefocus.tool.ImgGetTool
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.SPUtils.Companion.toastShortCenter
import cn.selmedor.eyefocus.tool.TimeTool
import cn.selmedor.eyefocus.tool.clickWithTrigger
import cn.selmedor.eyefocus.tool.loadCircleImage
import cn.selmedor.eyefocus.tool.setSpannableString
import cn.selmedor.eyefocus.tool.time.TimeWheelView
import common.ui.widget.dialog.CommonDialog
import common.ui.core.dialog.PrivacyDialog
import org.jetbrains.anko.startActivity
import java.io.BufferedInputStream
import java.io.File
import java.io.InputStream

class UserInfoActivity : BaseActivity() {
    override fun getLayoutId(): Int {
       return R.layout.activity_user_info
    }

    /** 开始时间 */
    private var startTime = 0L
    /**
     * Holds the camera target or the gallery pick until it is handed to cropImage; it is written
     * to the saved state so the request-10 branch still has it after the page is recreated.
     */
    private var sourceUri: Uri?=null

    /** 输出路径 */
    private var cropOutputUri: Uri?=null
    /**
     * Path of the file the crop output is aimed at; it is copied into headGirlPath or headManPath
     * only when request 13 returns RESULT_OK.
     */
    private var cropPath = ""

    /** 功能:判断第一次点击和第二次点击退出的时间差   * */
    private var lastBackTime = 0L

    /**
     * True routes the crop result to iv_left and headGirlPath, false to iv_right and headManPath;
     * it is set before a picker starts and read only when the crop returns.
     */
    private var leftSide = true

    /**
     * Empty means the avatar was not changed on this visit, and saveUserInfo then keeps the value
     * already stored in the record.
     */
    var headGirlPath = ""
    var headManPath = ""

    /**
     * Filled by UserInfoUpdateNameHandler (side 1 sets nameGirl, any other side sets nameMan); an
     * empty value leaves the stored name unchanged.
     */
    var nameGirl = ""
    var nameMan = ""

    override fun initData() {
        super.initData()
        MyApp.instance.isDebugEnabled = true
        // The agreement dialog is shown every time this page initialises its data.
        showDialog()
        findViewById<LinearLayout>(R.id.ll_time).clickWithTrigger { setTime() }

        findViewById<TextView>(R.id.tv_sub).clickWithTrigger {
            saveUserInfo()
        }

        findViewById<ImageView>(R.id.iv_left).clickWithTrigger {
            CommonDialog(this@UserInfoActivity, R.layout.dialog_info_head) { ttt ->
                val tvCamera = ttt.findViewById<TextView>(R.id.tv_camera)
                val tvImage = ttt.findViewById<TextView>(R.id.tv_image)
                ttt.findViewById<TextView>(R.id.tv_cancel).clickWithTrigger {
                    ttt.dismiss()
                }

                tvCamera.clickWithTrigger {
                    leftSide = true
                    // The returned Uri is kept so that the request-10 branch of onActivityResult
                    // can crop the captured photo.
                    sourceUri = ImgGetTool().getCamera(this@UserInfoActivity, 10)
                    ttt.dismiss()
                }

                tvImage.clickWithTrigger {
                    leftSide = true
                    // The picked image comes back as request 11, with its Uri in the result
                    // intent's data.
                    ImgGetTool().getImg(this@UserInfoActivity, 11)
                    ttt.dismiss()
                }



            }.show()
        }

        // Same chooser as the left avatar, but leftSide is false, so the cropped image goes to
        // iv_right and headManPath.
        findViewById<ImageView>(R.id.iv_right).clickWithTrigger {
            CommonDialog(this@UserInfoActivity, R.layout.dialog_info_head) { ttt ->
                val tvCamera = ttt.findViewById<TextView>(R.id.tv_camera)
                val tvImage = ttt.findViewById<TextView>(R.id.tv_image)
                ttt.findViewById<TextView>(R.id.tv_cancel).clickWithTrigger {
                    ttt.dismiss()
                }

                tvCamera.clickWithTrigger {
                    leftSide = false
                    sourceUri = ImgGetTool().getCamera(this@UserInfoActivity, 10)
                    ttt.dismiss()
                }

                tvImage.clickWithTrigger {
                    leftSide = false
                    ImgGetTool().getImg(this@UserInfoActivity, 11)
                    ttt.dismiss()
                }



            }.show()
        }

        findViewById<TextView>(R.id.tv_head_left).clickWithTrigger {
            // Side 1 makes the handler write tv_head_left and nameGirl.
            CommonDialog(this, R.layout.dialog_user_name, UserInfoUpdateNameHandler().apply { activity = this@UserInfoActivity; side = 1 }).show()
        }

        findViewById<TextView>(R.id.tv_head_right).clickWithTrigger {
            // Side 2 makes the handler write tv_head_right and nameMan.
            CommonDialog(this, R.layout.dialog_user_name, UserInfoUpdateNameHandler().apply { activity = this@UserInfoActivity; side = 2 }).show()
        }
    }

    /**
     * 页面回调结果
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10 && resultCode == RESULT_OK) {
            // Request code 10 comes back from the camera launched in initData; sourceUri was set
            // when the camera was started, and is kept across a recreation of this page.
            cropImage(sourceUri!!)
        } else if (requestCode == 11 && resultCode == RESULT_OK) {
            // The gallery's Uri replaces sourceUri, and from here the image follows the same crop
            // path as a camera photo.
            sourceUri = data!!.data
            cropImage(sourceUri!!)
        } else if (requestCode == 13 && resultCode == RESULT_OK) {
            // Request code 13 is the crop result, written to cropOutputUri by cropImage; leftSide,
            // set when the picker was chosen, decides which avatar receives it and its path.
            val bitmap = loadBitmap(cropOutputUri)
            if (leftSide){
                val imageView = findViewById<ImageView>(R.id.iv_left)
                imageView.loadCircleImage(bitmap)
                headGirlPath = cropPath
            }else{
                val imageView = findViewById<ImageView>(R.id.iv_right)
                imageView.loadCircleImage(bitmap)
                headManPath = cropPath
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under the key "sourceUri", which onRestoreInstanceState reads back.
        outState.putParcelable("sourceUri", sourceUri)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        sourceUri = savedInstanceState.getParcelable("sourceUri")
    }

    /** 功能:连续点击两次退出应用   * */
    override fun onBackPressed() {
        // For example, a first press at 5000 ms shows the toast and records 5000. A second press
        // at 5800 is 800 ms later, which is within 1000, so every activity is cleared. A second
        // press at 6200 is 1200 ms later, so the toast shows again and the window restarts.
        if (System.currentTimeMillis() - lastBackTime > 1000) {
            toastShortCenter("再次点击关闭应用")
            lastBackTime = System.currentTimeMillis()
        } else {
            ActivityStack.getScreenManager().clearAllActivity()
        }
    }


    /** 功能:获取拍照返回的bitmap * 加载压缩后的图片 *  * @param uri uri * @return Bitmap  */
    private fun loadBitmap(uri: Uri?): Bitmap? {
        var bitmap: Bitmap? = null
        var inputStream: InputStream? = null
        // A null uri throws inside the try, so it lands in the catch and null is returned. The
        // stream, if it was opened, is closed in finally either way.
        try {
            //获取压缩后的图片
            if (uri != null) {
                inputStream = contentResolver.openInputStream(uri)
                val bufferedInputStream = BufferedInputStream(inputStream)
                val options = BitmapFactory.Options()
                options.inSampleSize = 2
                bitmap = BitmapFactory.decodeStream(bufferedInputStream, null, options)
                bufferedInputStream.reset()
                bitmap = BitmapFactory.decodeStream(inputStream)
                inputStream?.reset() ?: throw NullPointerException()
            } else {
                throw NullPointerException()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            inputStream?.close()
        }
        return bitmap
    }

    /**
     * Shows a date wheel seeded with the current time. Confirming stores the wheel's value in
     * startTime and writes the displayed date plus its weekday into tv_time_week.
     */
    private fun setTime() {
        CommonDialog(this, R.layout.dialog_timer) { bbb ->

            val tvTitle = bbb.findViewById<TextView>(R.id.tv_sheet_title)
            val tvConfirm = bbb.findViewById<TextView>(R.id.tv_sheet_ok)
            val timeView = bbb.findViewById<TimeWheelView>(R.id.time_view)

            // The wheel is seeded in whole seconds as a string; for example, 123456789 ms becomes
            // "123456".
            val time = (System.currentTimeMillis()/1000).toString()

            timeView.setIsDate(true)
            timeView.setCurrentTime(time)
            timeView.setIsDate(true)

            tvTitle.text = "日期"
            tvConfirm.clickWithTrigger {
                val displayTime = timeView.getDisplayCenterTime()

                // A nonzero startTime is what lets saveUserInfo pass its date check. The same
                // value is passed as a string to timestampToWeek.
                startTime = timeView.getLongTime()

                val week = TimeTool().timestampToWeek(startTime.toString())


                val tvTimeWeek = findViewById<TextView>(R.id.tv_time_week)

                tvTimeWeek.text = "$displayTime  $week"

                bbb.dismiss()
            }
        }.show()
    }

    /**
     * Shows the agreement text with two coloured links, each opening Web3Activity with a URL read
     * from SPUtils under "user_agreement" or "privacy_agreement". The disagree and OK buttons both
     * only dismiss the dialog.
     */
    fun showDialog() {
        PrivacyDialog(this, R.layout.dialog_agreement) { bbb ->
            val tvContext = bbb.findViewById<TextView>(R.id.tv_context)
            val tvCancel = bbb.findViewById<TextView>(R.id.tv_disagree)
            val tvOk = bbb.findViewById<TextView>(R.id.tv_ok)

            tvContext.setSpannableString("《用户注册协议》", "#908BE8") {
                startActivity<Web3Activity>(Web3Activity.KEY_URL to SPUtils.getData("user_agreement", "", "key"))
            }

            tvContext.setSpannableString("及《隐私政策》", "#908BE8") {
                startActivity<Web3Activity>(Web3Activity.KEY_URL to SPUtils.getData("privacy_agreement", "", "key"))
            }

            tvContext.setSpannableString(
                "。当您选择【同意并进入】即表示您已充分阅读、理解并接受前述全部内容。若不同意将无法使用我们的产品和服务。我们将严格按照前述政策，为您提供更好的服务。 ",
                "#303030",
            )

            tvCancel.clickWithTrigger {
                bbb.dismiss()
            }

            tvOk.clickWithTrigger {
                bbb.dismiss()
            }
        }.show()

    }

    /**
     * Builds a target named after the current seconds, for example 1234567 s becomes
     * "1234567.jpg". On Android R and later the crop writes into a new MediaStore image row with
     * that name; below R it writes to a file Uri in the external storage root.
     */
    fun cropImage(uri: Uri) {
        //1.创建存放路径 Environment.getExternalStorageDirectory()
        val time = System.currentTimeMillis() / 1000
        val imageName = "$time.jpg"
        val file: File = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), imageName)
        } else {
            File(Environment.getExternalStorageDirectory(),
                imageName)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, imageName)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")


            cropOutputUri =
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        } else {
            cropOutputUri = Uri.fromFile(file)
        }

        // The file path becomes the edited side's head only when the crop comes back done (code
        // 13), so a cancelled crop leaves no path to be saved.
        cropPath = file.path
        val intent = Intent("com.android.camera.action.CROP") //这个是调用别人的剪切
        //切记要加类型
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", false) //设置可以裁减比例
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("scale", true)

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        // The crop app writes into cropOutputUri, which is what loadBitmap reads when request code 13
        // returns.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri)
        //设置为false，返回图片的路径；return-data为true时，
        //是直接返回Bitmap格式的数据
        intent.putExtra("return-data", false)

        // From Android N on, this flag lets the crop activity read the source Uri passed in the
        // intent data.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // The crop result returns to onActivityResult as request 13.
        startActivityForResult(intent, 13)
    }


    /**
     * Loads the record keyed by the phone number kept in SPUtils and stops with a toast while
     * startTime is 0. It then updates the record, opens MainActivity, reports the start through
     * UserTool.subStartEvent and closes this page.
     */
    private fun saveUserInfo(){
        val phone = SPUtils.getData("phone", "") as String
        val model = UserModelManager().query(phone)

        if (startTime == 0L){
            toastShortCenter("请选择日期")
            return
        }

        model.startTime = startTime

        // Each field below is written only when it was set on this visit, so untouched avatars and
        // names keep their stored values.
        if (headGirlPath.isNotEmpty()){
            model.headGirl = headGirlPath
        }

        if (headManPath.isNotEmpty()){
            model.headMan = headManPath
        }
        if (nameGirl.isNotEmpty()){
            model.nameGirl = nameGirl
        }

        if (nameMan.isNotEmpty()){
            model.nameMan = nameMan
        }

        UserModelManager().update(model)

        startActivity(Intent(getActivity(), MainActivity::class.java))

        UserTool.subStartEvent(phone)
        finish()
    }

}
