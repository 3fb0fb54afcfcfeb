/*
 * Shows one saved event and lets the user change the two avatars and two display names kept on
 * their user record. initData loads the event by the id in the intent, fills in its title, day
 * count and date, loads a local HTML page into the web view and sets the click handlers. Changing
 * an avatar runs in a fixed order: the source dialog records the side and starts the camera
 * (request 10) or the gallery (11), onActivityResult passes the picked uri to cropImage, which
 * picks an output file and starts a crop (13), and the crop result is decoded, shown and its path
 * saved. isLeftSide, imageUri, outputUri and the two head paths carry state between those steps,
 * while the name dialog writes straight to the user record.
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
import android.webkit.WebSettings
import android.widget.EditText
import android.widget.TextView

import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.manager.EventModelManager
import cn.selmedor.eyefocus.manager.UserModelManager
import cn.selmedor.eyefocus.tool.ImgGetTool
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.TimeTool
import cn.selmedor.eyefocus.tool.clickWithTrigger
import cn.selmedor.eyefocus.tool.loadCircleImage
import cn.selmedor.eyefocus.tool.loadCircleImage2
import cn.selmedor.eyefocus.tool.loadMainBgImage
import cn.selmedor.eyefocus.tool.setChangeListener

import common.ui.widget.dialog.CommonDialog

import kotlinx.android.synthetic.main.activity_event_details.*

import org.jetbrains.anko.startActivity

import java.io.BufferedInputStream
import java.io.File
import java.io.InputStream

import kotlin.math.abs

class EventDetailsActivity:BaseActivity() {
    /**
     * Source image for the crop, set when the camera starts or taken from the gallery result.
     */
    private var imageUri: Uri? = null
    /**
     * Where the crop writes its output, and so where request 13 reads the new avatar from.
     */
    private var outputUri: Uri? = null
    private var eventId:Long=0
    /**
     * true means the left avatar, whose fields on the user record are headGirl and nameGirl; false
     * means the right one, headMan and nameMan.
     */
    private var isLeftSide: Boolean = true
    private var headGirlPath = ""
    private var nameGirl = ""
    private var headManPath = ""
    private var nameMan = ""
    companion object {
        /**
         * Intent extra key for the event id, read as a Long in initData.
         */
        var EXTRA_ID = "id"
    }
    override fun initData() {
        super.initData()
        with(wv_dome1) {
            settings.javaScriptEnabled = true
            settings.blockNetworkImage = false
            settings.javaScriptEnabled = true
            setBackgroundColor(resources.getColor(R.color.color_00000000))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW //android 5.0以上默认不支持混合模式,https中不能加载http资源,需要设置开启
            }
            loadUrl("file:///android_asset/demo1/data.html")
        }
        // A missing extra gives the id 0.
        eventId = intent.getLongExtra(EXTRA_ID, 0)
        // The phone number saved in SPUtils is the key for the user record here and in every later
        // update.
        val phone: String = SPUtils.getData("phone", "") as String
        val model = EventModelManager().query(eventId)
        val theme = model.theme
        iv_bg.loadMainBgImage(theme)
        tv_title.text = model.eventName
        tv_event_name.text = model.eventName
        var eventTime = model.eventTime
        // The sign gives the direction: a negative value, such as -3, selects "天前" (days ago), and
        // a zero or positive value selects "天后".
        var days = TimeTool().getTimestampTime(eventTime)
        if (days<0){
            tv_ti.text ="天前"
        }else{
            tv_ti.text ="天后"
        }
        // Only the size is shown, so -3 shows as 3 and the label above gives the direction.
        days = abs(days)

        tv_event_day.text = days.toString()
        // The timestamp goes to TimeTool as a string, and the weekday is added after the formatted
        // date.
        val date = TimeTool().timestampToTime2(eventTime.toString(), "yyyy年MM月dd日")
        val week = TimeTool().timestampToWeek(eventTime.toString())
        tv_event_time.text = "$date $week"

        val userModel = UserModelManager().query(phone)

        iv_left.loadCircleImage2(userModel.headGirl)

        iv_right.loadCircleImage2(userModel.headMan)

        tv_head_left_name.text = userModel.nameGirl
        tv_head_right_name.text = userModel.nameMan
        // Type 1 edits the left name; the dialog treats any other type as the right name.
        tv_head_left_name.clickWithTrigger {
            showNameDialog(1)
        }
        tv_head_right_name.clickWithTrigger {
            showNameDialog(2)
        }
        // Each avatar passes its side, which is stored only once a source is chosen.
        iv_left.clickWithTrigger {
            showImageSourceDialog(true)
        }

        iv_right.clickWithTrigger {
            showImageSourceDialog(false)
        }

        iv_update.clickWithTrigger {
            navigateToAddEvent()
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_event_details
    }
    /**
     * Results with any code other than RESULT_OK are ignored, so a cancelled camera, gallery or
     * crop changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10 &&resultCode == RESULT_OK){
            // imageUri is set when the camera is launched and kept across a recreation of this page
            // (onSaveInstanceState).
            cropImage(imageUri!!)
        }else if (requestCode == 11 && resultCode== RESULT_OK){
            // The gallery returns the chosen image as the data uri of the result intent, not as a
            // uri set up in advance.
            imageUri = data!!.data
            cropImage(imageUri!!)
        }else if (requestCode == 13 &&resultCode == RESULT_OK){
            // The crop was asked not to return data, so the image is read back from outputUri.
            var bitmap = decodeBitmap(outputUri)
            // isLeftSide is fixed when a source is picked, so the result goes to the avatar that
            // opened the dialog, and its crop file becomes that head on the user record.
            val userModel = UserModelManager().query(SPUtils.getData("phone", "") as String)
            if (isLeftSide){
                iv_left.loadCircleImage(bitmap)
                userModel.headGirl = headGirlPath
            }else{
                iv_right.loadCircleImage(bitmap)
                userModel.headMan = headManPath
            }
            // update saves the whole record as read just above, with only the one head field
            // changed.
            UserModelManager().update(userModel)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("imageUri", imageUri)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        imageUri = savedInstanceState.getParcelable("imageUri")
    }
    /**
     * Opens the uri through the content resolver and decodes it twice: first at half size
     * (inSampleSize 2), then again from the raw stream, and the second result replaces the first.
     * Any exception is printed and the bitmap assigned so far is returned, so a null uri, which
     * throws inside the try, gives null. The stream is closed in finally in every case.
     */
    fun decodeBitmap(uri: Uri?): Bitmap? {
        var bitmap: Bitmap? = null
        var inputStream: InputStream? = null
        try {
            inputStream = contentResolver.openInputStream(uri!!)
            val input = BufferedInputStream(inputStream)
            val options = BitmapFactory.Options()
            options.inSampleSize = 2
            bitmap = BitmapFactory.decodeStream(input, null, options)
            input.reset()
            bitmap = BitmapFactory.decodeStream(inputStream)
            inputStream!!.reset()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            inputStream?.close()
        }
        return bitmap
    }

    /**
     * Cancel only closes the dialog, so isLeftSide keeps its earlier value until a source is
     * picked.
     */
    fun showImageSourceDialog(isLeft:Boolean) {
        CommonDialog(this, R.layout.dialog_img //指定自定义布局
        ) { dialog ->
            val tvCamera = dialog.findViewById<TextView>(R.id.tv_camera)
            val tvGallery = dialog.findViewById<TextView>(R.id.tv_gallery)
            val tvCancel = dialog.findViewById<TextView>(R.id.tv_cancel)
            tvCamera.clickWithTrigger {
                isLeftSide = isLeft
                // The uri returned by ImgGetTool becomes the crop source when request 10 comes
                // back.
                imageUri = ImgGetTool().getCamera(this@EventDetailsActivity, 10)
                dialog.dismiss()
            }
            tvGallery.clickWithTrigger {
                isLeftSide = isLeft
                ImgGetTool().getImg(this@EventDetailsActivity, 11)
                dialog.dismiss()
            }
            tvCancel.clickWithTrigger {
                dialog.dismiss()
            }
        }.show()

    }
    /**
     * Names the output by the current time in seconds, so 1234567 gives "1234567.jpg". On API 30
     * and above the output uri comes from a MediaStore insert into the shared images table, and
     * the recorded path is built under the public Pictures folder. Below that the file sits in the
     * external storage root and its uri comes straight from the file.
     */
    fun cropImage(uri: Uri) {
        val time = System.currentTimeMillis()/1000
        val file: File
        // 裁剪后保存到文件中
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "$time.jpg")
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "$time.jpg")
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            outputUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        } else {
            file = File(Environment.getExternalStorageDirectory(), "$time.jpg")
            outputUri = Uri.fromFile(file)
        }
        // The target path goes to the user record only when the crop comes back done (code 13), so
        // a cancelled or failed crop keeps the head it had.
        if (isLeftSide){
            headGirlPath = file.path
        }else{
            headManPath=file.path
        }

        // Asks for a square (1:1) JPEG written to outputUri, with return-data set to false so that
        // nothing comes back inside the result intent.
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", false)
        intent.putExtra("aspectX", 1) //裁剪框的比例
        intent.putExtra("aspectY", 1)
        intent.putExtra("scale", true)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
        intent.putExtra("return-data", false)
        // From API 24 on, the crop app must be given read access to the source uri to open it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivityForResult(intent, 13)
    }
    /**
     * Opens the event editor for the same id and closes this page, so going back from the editor
     * does not return here.
     */
    private fun navigateToAddEvent() {
        startActivity<AddEventActivity>(AddEventActivity.EXTRA_ID to eventId)
        finish()
    }

    /**
     * The entered text is tracked through the change listener. An empty name shows a toast and
     * leaves the dialog open; otherwise the label, the field and the user record are all updated.
     */
    private fun showNameDialog(type: Int) {
        CommonDialog(this, R.layout.dialog_name //指定自定义布局
        ) { dialog ->
            val tvCancel = dialog.findViewById<TextView>(R.id.tv_cancel)
            val tvConfirm = dialog.findViewById<TextView>(R.id.tv_confirm)
            val etName = dialog.findViewById<EditText>(R.id.et_name)
            var name =""
            etName.setChangeListener {
                name = it

            }

            tvCancel.clickWithTrigger {
                dialog.dismiss()
            }

            tvConfirm.clickWithTrigger {
                if (name.isEmpty()){
                    SPUtils.toastShortCenter("请输入昵称")
                }else{
                    val phone: String = SPUtils.getData("phone", "") as String

                    val userModel = UserModelManager().query(phone)
                    if (type==1){
                        tv_head_left_name.text = name
                        nameGirl = name
                        // Inside run the plain name refers to userModel's property, so the
                        // activity's field has to be named with this@EventDetailsActivity.
                        userModel.run {
                            nameGirl = this@EventDetailsActivity.nameGirl
                        }
                    }else{
                        tv_head_right_name.text = name
                        nameMan = name
                        userModel.run {
                            nameMan = this@EventDetailsActivity.nameMan
                        }
                    }
                    UserModelManager().update(userModel)
                    dialog.dismiss()
                }
            }
        }.show()
    }
}
