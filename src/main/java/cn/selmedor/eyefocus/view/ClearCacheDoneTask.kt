/*
 * Shows a long toast saying cleanup finished, once the posted delay elapses.
 */
package cn.selmedor.eyefocus.view

import cn.selmedor.eyefocus.tool.SPUtils

object ClearCacheDoneTask: Runnable{
    override fun run() {
        SPUtils.toastLong("清理完成")
    }
}
