/*
 * Loads the withdrawal amounts from the server into a three-column grid and tracks the tapped one
 * by its position in selected. The withdraw button checks the Alipay binding before sending the
 * chosen option's id. Both requests run on the io scheduler and deliver on the main thread, so the
 * list, the selection and the adapter are updated on the main thread along with the clicks. A
 * successful withdrawal brings WalletActivity back to the top and closes this screen, while
 * failures show a toast and stay here.
 */
package cn.selmedor.eyefocus.view

import android.content.Intent
import android.graphics.Color
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.bean.Bean
import cn.selmedor.eyefocus.bean.TxItemBean
import cn.selmedor.eyefocus.net.RetrofitUtil
import cn.selmedor.eyefocus.tool.RecyclerViewTool
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.ZFBTool
import cn.selmedor.eyefocus.tool.clickWithTrigger
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import lib.base.ui.common.RecyclerAdapter
import org.jetbrains.anko.startActivity
import unnamed.ResponseObserver

/**
 * Withdrawal to Alipay: the server's amounts, one of them chosen, the Alipay account bound first
 * when there is none, and the records one tap away.
 */
class WithdrawalActivity : BaseActivity() {

    private var itemList = mutableListOf<TxItemBean.DataBean>()
    private var adapter: RecyclerAdapter<TxItemBean.DataBean>? = null
    /**
     * Holds an index into itemList, not an option id, and is reset to 0 whenever a new list
     * arrives.
     */
    private var selected = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_withdrawal
    }

    override fun initData() {
        super.initData()
        adapter = RecyclerAdapter(this, R.layout.item_tx_option, itemList) { itemView, position, item ->
            itemView.findViewById<TextView>(R.id.tv_cash).text = "${item.cash}元"
            // The selected state and the colour are both recomputed on every bind, so
            // notifyDataSetChanged is enough to move the highlight.
            itemView.isSelected = position == selected
            itemView.setBackgroundColor(Color.parseColor(if (position == selected) "#61B89B" else "#EEEEEE"))
            itemView.clickWithTrigger {
                // Uses the position captured when the row was bound; the full rebind then repaints
                // both the old row and the new one.
                selected = position
                adapter?.notifyDataSetChanged()
            }
        }
        RecyclerViewTool.setAdapterRv3(adapter, this, findViewById<RecyclerView>(R.id.rv_tx), 3)

        findViewById<TextView>(R.id.tv_withdraw).clickWithTrigger {
            // Before the items load, or when the server sent none, the size is 0 and the tap does
            // nothing.
            if (selected < itemList.size) {
                // The id is read before the Alipay check, so the request uses the option chosen at
                // tap time even if the selection changes while the check runs.
                val opid = itemList[selected].id
                ZFBTool.isZFB { bean ->
                    if (bean?.data == null || bean.data.alipayAccount.isNullOrEmpty()) {
                        ZFBTool.bindZFB(this) { }
                    } else {
                        withdraw(opid)
                    }
                }
            }
        }
        findViewById<TextView>(R.id.tv_record).clickWithTrigger {
            startActivity<WithdrawalRecordActivity>()
        }
        getItems()
    }

    private fun getItems() {
        RetrofitUtil.retrofitService.getWithdrawItems()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResponseObserver<TxItemBean>({
                if (it.data != null) {
                    // The adapter is handed this same list object, so the field and the adapter's
                    // data stay one list.
                    itemList = it.data
                    selected = 0
                    adapter?.setData(itemList)
                }
            }, {
                SPUtils.logE(it)
            }))
    }

    private fun withdraw(opid: String) {
        RetrofitUtil.retrofitService.withdraw(opid, "alipay")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResponseObserver<Bean>({
                // Success means the msg text is exactly "ok"; any other msg is shown as the error,
                // with a fixed text when it is null.
                if (it.msg == "ok") {
                    SPUtils.toastShortCenter("提现成功")
                    // The wallet below is opened again so it shows the new balance; this screen closes.
                    startActivity(Intent(this, WalletActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    finish()
                } else {
                    SPUtils.toastShortCenter(it.msg ?: "提现失败")
                }
            }, {
                SPUtils.logE(it)
                // Network errors are logged and shown with the same fixed failure text.
                SPUtils.toastShortCenter("提现失败")
            }))
    }
}
