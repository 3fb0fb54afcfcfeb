/*
 * Offers three choices, ll_a, ll_b and ll_c, which open AstTest3Activity with selKey set to 1, 2
 * or 3 and then finish this screen, so the choice travels only as that intent extra.
 */
package cn.selmedor.eyefocus.view

import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.tool.clickWithTrigger
import kotlinx.android.synthetic.main.ast_test_2.*
import org.jetbrains.anko.startActivity

class AstTest2Activity : BaseActivity() {

    override fun getLayoutId(): Int  = R.layout.ast_test_2

    override fun initData() {
        super.initData()
        ll_a.clickWithTrigger {
            startActivity<AstTest3Activity>(AstTest3Activity.selKey to  1)
            finish()
        }

        ll_b.clickWithTrigger {
            startActivity<AstTest3Activity>(AstTest3Activity.selKey to 2)
            finish()
        }

        ll_c.clickWithTrigger {
            startActivity<AstTest3Activity>(AstTest3Activity.selKey to 3)
            finish()
        }
    }
}
