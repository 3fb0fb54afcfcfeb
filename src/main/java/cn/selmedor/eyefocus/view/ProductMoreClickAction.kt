/*
 * Click handler for the product block's "more" link; opens ProductsActivity and leaves this screen
 * open.
 */
package cn.selmedor.eyefocus.view

import android.widget.TextView
import org.jetbrains.anko.startActivity

internal class ProductMoreClickAction(private val consumer: ProductListConsumer) : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        consumer.activity.startActivity<ProductsActivity>()
    }
}
