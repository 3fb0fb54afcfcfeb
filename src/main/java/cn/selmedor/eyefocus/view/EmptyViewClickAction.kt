/*
 * Empty-state click handler: opens ProductsActivity, then finishes the record screen so Back won't
 * return there.
 */
package cn.selmedor.eyefocus.view

import android.widget.TextView
import org.jetbrains.anko.startActivity

internal class EmptyViewClickAction(private val consumer: WithdrawalDataConsumer) : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        consumer.activity.startActivity<ProductsActivity>()
        consumer.activity.finish()
    }
}
