package cn.selmedor.eyefocus.net

import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.app.MyApp

/**
 * Read on every access, so MyApp.instance must already be set.
 */
object Constant {
    // Server address shipped with the app (string resource base_url); it ends with "/"
    val base_url: String
        get() = MyApp.instance.getString(R.string.base_url)
}
