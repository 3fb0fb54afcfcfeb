package cn.selmedor.eyefocus.view

import android.graphics.Color
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.manager.UserModelManager
import cn.selmedor.eyefocus.tool.RecyclerViewTool
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.clickWithTrigger
import cn.selmedor.eyefocus.tool.loadRoundCornerImage
import lib.base.ui.common.RecyclerAdapter

/**
 * Background picker for events: shows the current user's backgrounds (bgList, resource ids as
 * text) and stores the tapped one as the user's displayBg, which AddEventActivity saves as the
 * event's theme.
 */
class ImgActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_img
    }

    override fun initData() {
        super.initData()
        // An unknown phone gives a null user and an empty list, so no row exists and the tap
        // handler is never reached.
        val phone = SPUtils.getData("phone", "") as String
        val user = UserModelManager().query(phone)
        val bgList: MutableList<String> = user?.bgList ?: mutableListOf()
        val adapter = RecyclerAdapter(this, R.layout.item_img, bgList) { itemView, _, item ->
            val ivImg = itemView.findViewById<ImageView>(R.id.iv_img)
            ivImg.loadRoundCornerImage(item)
            // The background in use is framed.
            itemView.setBackgroundColor(if (item == user?.displayBg) Color.parseColor("#61B89B") else Color.TRANSPARENT)
            itemView.clickWithTrigger {
                // A row exists only when user was found, since bgList comes from that user.
                user!!.displayBg = item
                UserModelManager().update(user)
                // The choice is stored before the screen closes, so the screen below can read it
                // back.
                finish()
            }
        }
        RecyclerViewTool.setAdapterRv3(adapter, this, findViewById<RecyclerView>(R.id.rv_img), 2)
    }
}
