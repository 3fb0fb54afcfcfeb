/*
 * Center-crops a bitmap to the requested size and then rounds its corners. The radius is converted
 * from dp to pixels once, at construction. equals, hashCode and the disk cache key all depend on
 * that pixel radius, so Glide treats two instances with the same radius as one transformation.
 */
package cn.selmedor.eyefocus.tool

import android.content.res.Resources
import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Glide 圆角: 先居中裁剪, 再切 dp 大小的圆角
 */
class GlideRoundTransform(dp: Int = 6) : BitmapTransformation() {

    /**
     * Uses the system density, not the view's: the default 6 dp at density 3 gives 18 px.
     */
    private val radius = (Resources.getSystem().displayMetrics.density * dp).toInt()

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        return TransformationUtils.roundedCorners(pool, cropped, radius)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Putting the radius in the key keeps bitmaps of different radii apart in the cache; this
        // must stay consistent with equals and hashCode.
        messageDigest.update("$ID$radius".toByteArray(Key.CHARSET))
    }

    override fun equals(other: Any?): Boolean {
        return other is GlideRoundTransform && other.radius == radius
    }

    override fun hashCode(): Int {
        return ID.hashCode() * 31 + radius
    }

    companion object {
        private const val ID = "cn.selmedor.eyefocus.tool.GlideRoundTransform"
    }
}
