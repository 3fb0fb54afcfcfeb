/*
 * Reads the manifest value on every call, with no caching.
 */
package cn.selmedor.eyefocus.tool

import android.content.Context
import android.content.pm.PackageManager

/**
 * 渠道名, 来自 AndroidManifest 的 meta-data "CHANNEL"
 */
object ChannelTool {
    fun getChannelName(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // A missing meta-data bundle or key falls back to "official".
        return info.metaData?.getString("CHANNEL") ?: "official"
    }
}
