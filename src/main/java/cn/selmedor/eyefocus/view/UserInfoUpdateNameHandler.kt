package cn.selmedor.eyefocus.view

import android.widget.EditText
import android.widget.TextView
import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.tool.SPUtils.Companion.toastShortCenter
import cn.selmedor.eyefocus.tool.clickWithTrigger
import cn.selmedor.eyefocus.tool.setChangeListener
import common.ui.widget.dialog.CommonDialog

/**
 * Fills in the name dialog; activity and side must be set before the dialog runs, or the lateinit
 * access throws.
 */
class UserInfoUpdateNameHandler constructor() : (CommonDialog) -> Unit {
    override operator fun invoke(ttt: CommonDialog) {
        val tvCancel = ttt.findViewById<TextView>(R.id.tv_close)

        val tvOk = ttt.findViewById<TextView>(R.id.tv_save)

        val etName = ttt.findViewById<EditText>(R.id.et_name)

        // Holds the latest text from the change listener; saving is refused while it is empty.
        var name = ""

        etName.setChangeListener {
            name = it
        }

        tvCancel.clickWithTrigger {
            ttt.dismiss()
        }

        tvOk.clickWithTrigger {
            if (name.isEmpty()) toastShortCenter("请输入昵称")
            else {
                // With side equal to 1 the left name and nameGirl are set; any other value sets the
                // right name and nameMan.
                if (side == 1) {
                    val tvNameLeft = activity.findViewById<TextView>(R.id.tv_head_left)
                    tvNameLeft.text = name
                    activity.nameGirl = name
                } else {
                    val tvNameRight = activity.findViewById<TextView>(R.id.tv_head_right)
                    tvNameRight.text = name
                    activity.nameMan = name
                }
                ttt.dismiss()
            }
        }

    }

    /**side==1 左边; side==2  ;右边*/
    lateinit var activity: UserInfoActivity
    var side = 0
}
