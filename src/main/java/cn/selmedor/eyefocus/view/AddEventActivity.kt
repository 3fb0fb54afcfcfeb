/*
 * Lets the user create a new event or edit a stored one by setting its name, date, pin state and
 * image, then saving it. The launching Intent picks the mode: a nonzero id extra loads the stored
 * event, and otherwise the name extra prefills a new one. initData wires the views, setTime's date
 * dialog overwrites eventTime, and saveEvent derives createTime and happenTime, writes the event
 * and then updates the user record's pin. The phone read from SPUtils ties events to a user
 * record, whose displayBg carries the theme into the saved event.
 */
package cn.selmedor.eyefocus.view

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.TextView

import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.manager.EventModelManager
import cn.selmedor.eyefocus.manager.UserModelManager
import cn.selmedor.eyefocus.model.EventModel
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.TimeTool
import cn.selmedor.eyefocus.tool.clickWithTrigger
import cn.selmedor.eyefocus.tool.imageToFile
import cn.selmedor.eyefocus.tool.setChangeListener
import cn.selmedor.eyefocus.tool.csj.AdHalfScreenTool
import cn.selmedor.eyefocus.tool.csj.BannerTool
import cn.selmedor.eyefocus.tool.time.TimeWheelView

import common.ui.widget.dialog.CommonDialog

import kotlinx.android.synthetic.main.activity_add_event.*

import org.jetbrains.anko.startActivity

import java.io.BufferedInputStream
import java.io.InputStream

class AddEventActivity : BaseActivity() {
    /**
     * Intent extra keys that callers use to launch this screen in new or edit mode.
     */
    companion object{
        var EXTRA_NAME = "name"
        var EXTRA_ID = "id"
        fun getIdExtraKey(): String {
            return EXTRA_ID
        }
    }
    /**
     * Zero means a new event; any other value is the id of the event to edit.
     */
    private var eventId=0L
    /**
     * Selected date in seconds, the unit that every TimeTool call here and EventModel.eventTime
     * use.
     */
    private var eventTime = 0L
    /**
     * Set only in edit mode; saveEvent updates this object instead of inserting a new one.
     */
    private var event:EventModel? = null
    /**
     * Receives the file path of each picked image in onActivityResult.
     */
    private var imagePaths = mutableListOf<String>()
    private var title = ""
    private var phone = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_add_event
    }

    override fun initData() {
        super.initData()
        // The ads are shown only when the stored csj_switch value equals 1.
        if (SPUtils.getData("csj_switch",1,"key") == 1){
            BannerTool.setBanner(findViewById(R.id.express_container),this,0,0)
            AdHalfScreenTool.startHalfScreen(this)
        }
        // Events are written under this phone and the user record is looked up by it, so it must
        // be stored before this screen opens.
        phone = SPUtils.getData("phone","") as String
        eventId = intent.getLongExtra(EXTRA_ID,0L)
        if (eventId==0L){
            val stringExtra = intent.getStringExtra(EXTRA_NAME)
            ed_event.setText(stringExtra)
            // Milliseconds become seconds, e.g. 1700000000123 becomes 1700000000.
            eventTime = System.currentTimeMillis()/1000
            val date = TimeTool().timestampToTime2(eventTime.toString(),"yyyy-MM-dd")
            val week = TimeTool().timestampToWeek(eventTime.toString())
            tv_add_1.text = date+" ("+week+")"
        }else{
            event = EventModelManager().query(eventId)
            val model = UserModelManager().query(phone)
            ed_event.setText(event!!.eventName)
            eventTime = event!!.eventTime
            val date = TimeTool().timestampToTime2(eventTime.toString(),"yyyy-MM-dd")
            val week = TimeTool().timestampToWeek(eventTime.toString())
            tv_add_1.text = date+" ("+week+")"
            // The toggle starts selected only when the user record pins this event.
            iv_add_2.isSelected = model.isTop == eventId
            // Copies the event's theme onto the user record, and saveEvent reads it back from
            // there.
            model.displayBg = event!!.theme
            UserModelManager().update(model)

        }


        // Keeps the clear icon visible only while the field has text.
        ed_event.setChangeListener{
            title = it
            if (title.isEmpty()){
                iv_cancel.visibility = View.GONE
            }else{
                iv_cancel.visibility = View.VISIBLE
            }
        }

        iv_add_2.clickWithTrigger {
            iv_add_2.isSelected = !iv_add_2.isSelected
        }

        iv_cancel.clickWithTrigger{ed_event.setText("") }
        // These shortcuts overwrite the name field, and the listener above updates the clear icon.
        tv_add_event_name_3.clickWithTrigger { ed_event.setText("第一次相识") }
        tv_add_event_name_4.clickWithTrigger { ed_event.setText("第一次接吻") }
        iv_add_3.clickWithTrigger {
            startActivity<ImgActivity>()
        }

        // Clicks are routed through clickWithTrigger, so a save is started only by its trigger
        // handling.
        tv_add_event.clickWithTrigger {
            saveEvent()
        }

        setTime()
    }


    /**
     * Decodes the picked image with the content resolver. Any exception is printed and swallowed,
     * so the result is the last bitmap assigned before the failure, or null, and the stream is
     * closed in every case.
     */
    private fun loadBitmap(uri: Uri): Bitmap? {
        var bitmap: Bitmap? = null
        var stream: InputStream? = null
        try {
            stream = contentResolver.openInputStream(uri)
            val bfi = BufferedInputStream(stream)
            val options = BitmapFactory.Options()
            options.inSampleSize = 2
            bitmap = BitmapFactory.decodeStream(bfi, null, options)
            bfi.reset()
            bitmap = BitmapFactory.decodeStream(stream)
            stream!!.reset()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            stream?.close()
        }

        return bitmap
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request code 11 that end with RESULT_OK add an image.
        if (requestCode==11&&resultCode==Activity.RESULT_OK){
            val uri = data!!.data!!
            val bitmap = loadBitmap(uri)
            // A null bitmap ends the handler, so no path is added.
            val path = (bitmap ?: return).imageToFile(this)
            imagePaths.add(path!!)
        }
    }


    private fun setTime(){
        tv_add_1.clickWithTrigger {
            // The dialog's view is bbb, and the click below dismisses it.
            val dialog = CommonDialog(this,R.layout.dialog_date){
                    bbb ->
                val tv_title = bbb.findViewById<TextView>(R.id.tv_time)
                val tv_ok = bbb.findViewById<TextView>(R.id.tv_ok)
                val time_wheel = bbb.findViewById<TimeWheelView>(R.id.time_wheel)
                // The wheel always opens at the current time, not at the date already chosen.
                val millis = System.currentTimeMillis()
                val nowSeconds = (millis/1000).toString()
                time_wheel.setIsDate(true)
                time_wheel.setCurrentTime(nowSeconds)
                time_wheel.setIsDate(true)
                tv_title.text = "日期"
                // Confirming replaces eventTime and refreshes the label in the same date (week)
                // form that initData uses.
                tv_ok.clickWithTrigger {
                    eventTime = time_wheel.getLongTime()
                    val s = TimeTool().timestampToTime2(eventTime.toString(),"yyyy-MM-dd")
                    val s2 = TimeTool().timestampToWeek(eventTime.toString())
                    tv_add_1.text = s+" ("+s2+")"
                    bbb.dismiss()
                }

            }
            dialog.show()

        }
    }

    // 保存
    private fun saveEvent(){

        // The field is read again here, so a name that is empty after trimming stops the save with
        // a toast.
        val title = ed_event.text.toString().trim()
        if (title.isEmpty()){
            SPUtils.toastShortCenter("请输入标题")
            return
        }
        // A new model starts incomplete, while an edited one keeps its stored isComplete.
        var eventModel:EventModel? = null
        if (event != null){
            eventModel = event!!
        }else{
            eventModel = EventModel()
            eventModel.isComplete = false

        }
        // createTime is rewritten on every save, in edit mode too, and serves as the reference for
        // the branch below.
        val noHourTime = TimeTool().getNoHourTime(System.currentTimeMillis() / 1000)
        eventModel.createTime = noHourTime
        eventModel.eventTime = eventTime
        // A date on or after the reference is stored unchanged, e.g. an eventTime equal to
        // noHourTime happens today.
        if (noHourTime <= eventTime){
            eventModel.happenTime = eventTime
        }else{
            // a past date next happens on its coming anniversary: this year's, or next year's
            val year = TimeTool().timestampToTime2(noHourTime.toString(),"yyyy").toInt()
            val nextYear = year + 1
            val monthDay = TimeTool().timestampToTime2(eventTime.toString(),"MM-dd")
            // Rebuilds the date from the current year and the original month-day, and from year+1
            // when that has passed, e.g. an event on 2020-03-15 seen on 2026-06-01 gets happenTime
            // for 2027-03-15.
            var timestamp = TimeTool().getTimestamp(year.toString()+"-"+monthDay, "yyyy-MM-dd")
            if (timestamp!!.toLong() < noHourTime)
                timestamp = TimeTool().getTimestamp(nextYear.toString()+"-"+monthDay, "yyyy-MM-dd")
            eventModel.happenTime = timestamp!!.toLong()
        }
        eventModel.eventName = title
        eventModel.phone = phone
        // The event's theme comes from the user's displayBg, which initData set to this event's
        // theme when editing.
        val userModel = UserModelManager().query(phone)
        eventModel.theme = userModel.displayBg
        // The event is written before the pin is set, so a new event's id is read only after
        // insert.
        if (event != null)
            EventModelManager().update(eventModel)
        else
            EventModelManager().insert(eventModel)

        // The pin state is stored on the user record; a newly inserted model is read for its id
        // only after insert. Deselecting the toggle unpins this event (-1, as for a new user).
        if (iv_add_2.isSelected)
            userModel.isTop = eventModel.id
        else if (userModel.isTop == eventModel.id)
            userModel.isTop = -1
        UserModelManager().update(userModel)
        finish()
    }
}
