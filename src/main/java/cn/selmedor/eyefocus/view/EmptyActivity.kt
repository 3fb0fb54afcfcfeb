package cn.selmedor.eyefocus.view

import android.os.Handler
import android.widget.TextView
import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.net.NetTool
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.clickWithTrigger
import org.jetbrains.anko.startActivity

/**
 * 跳转用
 */
class EmptyActivity : BaseActivity() {

    @Override
    override fun getLayoutId(): Int {
        return R.layout.activity_empty
    }

    @Override
    override fun initData() {
        super.initData()
        findViewById<TextView>(R.id.tv_to_m).clickWithTrigger {
            if (NetTool.isNetworkAvailable(this)) {
                startActivity<MainActivity>()
                finish()
            } else {
                SPUtils.toastShort("网络不在线")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The check runs 800 ms after each resume, and only when the network is up and the page
        // was not left, so returning here retries automatically while the button allows a manual
        // retry.
        Handler().postDelayed({
            if (NetTool.isNetworkAvailable(this) && !isFinishing) {
                startActivity<MainActivity>()
                finish()
            }
        }, 800)
    }

}
