package cn.selmedor.eyefocus.view

import io.reactivex.rxjava3.functions.Consumer

/**
 * 忽略错误
 */
object IgnoreErrorConsumer : Consumer<Throwable> {
    /**
     * Accepts any error and does nothing, so the stream ends quietly without a crash.
     */
    override fun accept(it: Throwable) {

    }
}
