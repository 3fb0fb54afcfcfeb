/*
 * Error callback that shows the received message string as a long toast.
 */
package cn.selmedor.eyefocus.view

import cn.selmedor.eyefocus.tool.SPUtils

object GetMoneyError : Function1<String, Unit> {
    override fun invoke(message: String) {
        SPUtils.toastLong(message)
    }
}
