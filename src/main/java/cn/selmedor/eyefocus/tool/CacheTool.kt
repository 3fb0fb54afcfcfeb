/*
 * A null context or a missing directory is skipped; the cache directories themselves are kept.
 */
package cn.selmedor.eyefocus.tool

import android.content.Context

/**
 * 清除缓存: 内部与外部缓存目录下的全部文件
 */
class CacheTool {
    fun clearAllCache(context: Context?) {
        context?.cacheDir?.listFiles()?.forEach { it.deleteRecursively() }
        context?.externalCacheDir?.listFiles()?.forEach { it.deleteRecursively() }
    }
}
