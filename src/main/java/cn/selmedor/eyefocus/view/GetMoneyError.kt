package cn.selmedor.eyefocus.view

import cn.selmedor.eyefocus.tool.SPUtils

/**
 * Shows the error text as given, without changing it.
 */
object GetMoneyError : Function1<String, Unit> {
    override fun invoke(p1: String) {
        SPUtils.toastLong(p1)
    }
}
