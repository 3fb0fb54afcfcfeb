/*
 * Drops every error it receives; the shared instance serves the withdrawal-history request.
 */
package cn.selmedor.eyefocus.view

import io.reactivex.rxjava3.functions.Consumer

internal class SilentErrorConsumer<T> : Consumer<Throwable> {
    override fun accept(e: Throwable?) {}
    companion object {
        val instance = SilentErrorConsumer<Throwable>()
    }
}
