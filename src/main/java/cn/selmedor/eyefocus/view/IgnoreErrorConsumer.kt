package cn.selmedor.eyefocus.view

import io.reactivex.rxjava3.functions.Consumer

/**
 * Description : RxJava 错误回调，忽略异常
 */
class IgnoreErrorConsumer<T> : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        // do nothing
    }

    companion object {
        val instance = IgnoreErrorConsumer<Any>()
    }
}
