/*
 * Applies a wallet response: when msg equals "ok" it writes the data's tgold, total and
 * cashBalance into the fragment's three text views, otherwise it toasts msg.
 */
package cn.selmedor.eyefocus.view

import cn.selmedor.eyefocus.bean.WalletBean
import cn.selmedor.eyefocus.tool.SPUtils
import kotlinx.android.synthetic.main.fragment_me.*

class GetMoneyResult : Function1<WalletBean, Unit> {
    // Must be assigned before invoke runs, or the lateinit access throws; MeFragment sets it
    // through apply.
    lateinit var fragment: MeFragment
    override fun invoke(bean: WalletBean) {
        if (bean.msg == "ok") {
            fragment.tv_m1.setText(bean.data.tgold.toString())
            fragment.tv_m2.setText(bean.data.total.toString())
            fragment.tv_m3.setText(bean.data.cashBalance.toString())
        } else {
            SPUtils.toastLong(bean.msg)
        }
    }
}
