/*
 * Consent screen shown before the app is used. tv_c is built by three setSpannableString calls:
 * two purple link texts that open Web3Activity with the stored user-agreement or privacy URL, then
 * grey explanatory text. The two buttons record the choice as "first" in the "key" store, set to 1
 * or 0.
 */
package cn.selmedor.eyefocus.view

import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.tool.ActivityStack
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.clickWithTrigger
import cn.selmedor.eyefocus.tool.setSpannableString
import kotlinx.android.synthetic.main.activity_per.*
import org.jetbrains.anko.startActivity

class PerActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_per


    override fun initData() {
        super.initData()
        tv_c.setSpannableString(
            "《用户注册协议》",
            "#908BE8",
            {
                // The URL is read when the link is tapped, so it reflects the value stored at that
                // moment.
                startActivity<Web3Activity>(
                    Web3Activity.KEY_URL to SPUtils.getData("user_agreement", "", "key")
                )
            }
        )
        tv_c.setSpannableString(
            "及《隐私政策》",
            "#908BE8",
            {
                startActivity<Web3Activity>(
                    Web3Activity.KEY_URL to SPUtils.getData("privacy_agreement", "", "key")

                )
            }
        )
        tv_c.setSpannableString(
            "。当您选择【同意并进入】即表示您已充分阅读、理解并接受前述全部内容。若不同意将无法使用我们的产品和服务。我们将严格按照前述政策，为您提供更好的服务。 ",
            "#303030"
        )
        // The first button saves "first" = 1 and closes only this screen; the second leaves
        // without consent.
        tv_per_1.clickWithTrigger {
            SPUtils.putData("first", 1, "key")
            finish()
        }
        tv_per_2.clickWithTrigger {
            SPUtils.putData("first", 0, "key")
            ActivityStack.getScreenManager().clearAllActivity()
        }
    }


}
