package cn.selmedor.eyefocus.view

import io.reactivex.rxjava3.functions.Consumer

/**
 * Description : RxJava 错误回调，忽略异常
 * 忽略错误
 */
object IgnoreErrorConsumer : Consumer<Throwable> {
    /**
     * Accepts any error and does nothing, so the stream ends quietly without a crash.
     */
    override fun accept(throwable: Throwable) {
        // do nothing
    }

    /**
     * Returns the object itself, so it can be passed as IgnoreErrorConsumer.instance.
     */
    val instance get() = this
}
