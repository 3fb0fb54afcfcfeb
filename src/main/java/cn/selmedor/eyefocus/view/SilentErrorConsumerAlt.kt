/*
 * Same no-op error handling as a separate type, whose shared instance serves the product-list
 * request.
 */
package cn.selmedor.eyefocus.view

import io.reactivex.rxjava3.functions.Consumer

internal class SilentErrorConsumerAlt<T> : Consumer<Throwable> {
    override fun accept(e: Throwable?) {}
    companion object {
        val instance = SilentErrorConsumerAlt<Throwable>()
    }
}
