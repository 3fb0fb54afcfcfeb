/*
 * No-op callback handed to ProductTool; the type value is ignored.
 */
package cn.selmedor.eyefocus.view

/**
 * description: ProductTool 的空回调
 */
object ProductToolCallback : (Int) -> Unit {
    override fun invoke(type: Int) {

    }
}
