/*
 * Kotlin extension helpers that convert between bitmaps and files and load images into views
 * through Glide. Several loaders accept a String and branch on isNumeric: an all-digit string is
 * passed to toInt and treated as a drawable resource id, while anything else goes to Glide as a
 * path or URL. Most loaders default context to MyApp.instance. With that default, Glide binds the
 * request to the application lifecycle rather than to the screen holding the view.
 */
package cn.selmedor.eyefocus.tool

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Environment
import android.view.View
import android.widget.ImageView
import cn.selmedor.eyefocus.app.MyApp
import cn.selmedor.eyefocus.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.regex.Matcher
import java.util.regex.Pattern
import org.jetbrains.anko.backgroundDrawable

fun File.fileToImage(): Bitmap? {
    var bitmap: Bitmap? = null
    try {
        // decodeFile returns null when the file is missing or cannot be decoded, so callers must
        // handle a null result even without an exception.
        bitmap = BitmapFactory.decodeFile(path)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return bitmap
}

/**
 * Re-encodes at quality 90, then drops 10 at a time until the output is 200 KB or less, e.g. 90,
 * 80, 70, or quality 0 is reached.
 */
fun Bitmap.imageToFile(activity: Context): String {
    val baos = ByteArrayOutputStream()
    var quality = 90
    //Bitmap.CompressFormat.JPEG 说明压缩的格式
    compress(Bitmap.CompressFormat.JPEG, quality, baos)
    // The size check uses integer division. For example, 205,000 bytes gives 200 KB, which is not
    // above 200, so the loop stops.
    while (baos.toByteArray().size / 1024 > 200 && quality > 0) {  //循环判断如果压缩后图片是否大于200kb,大于继续压缩
        quality -= 10    //每次都减少10
        baos.reset()//重置baos即清空baos
        compress(Bitmap.CompressFormat.JPEG, quality, baos)//这里压缩quality%，把压缩后的数据存放到baos中
    }
    // The millisecond timestamp is the file name, so two calls in the same millisecond write to
    // the same file.
    val name: String = System.currentTimeMillis().toString()
    var file = File(Environment.getExternalStorageDirectory(), "/$name.jpg")
    // Android 11 及以上改存到应用专属的图片目录
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // From API 30 the file goes under the app's external Pictures directory. Older versions
        // write to the external storage root.
        file = File(
            activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/$name.jpg"
        )
    }
    // Write and not-found errors are only printed. The absolute path is returned either way, so
    // callers cannot tell from the result whether the file exists.
    var fos: FileOutputStream? = null
    try {
        fos = FileOutputStream(file)
        try {
            //在循环完成后的结果，存储到file中。
            fos.write(baos.toByteArray())
            fos.flush()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            fos.close()//关闭流
        }
    } catch (e: FileNotFoundException) {
        e.printStackTrace()
    }
    return file.absolutePath
}

/**
 * At least one digit is needed, so an empty string is not numeric; a very long digit string still
 * passes and can overflow toInt.
 */
fun String.isNumeric(): Boolean {
    // matches() needs the whole string to be digits, so "12a" and "-5" both return false.
    val pattern: Pattern = Pattern.compile("[0-9]+")
    val matcher: Matcher = pattern.matcher(this)
    return matcher.matches()
}

fun ImageView.loadCircleImage(
    s: String?,
    context: Context = MyApp.instance,
    placeholderRes: Int = 2131492966
) {
    val options = RequestOptions()
        .centerCrop()
        .circleCrop()
        .placeholder(placeholderRes)
        .error(R.color.white)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
    // When s is null or empty, the placeholder resource itself is loaded with the same circle
    // options, so the view still gets a cropped image.
    if (s.isNullOrEmpty()) {
        Glide.with(context)
            .load(placeholderRes)
            .apply(options)
            .into(this)
    } else {
        Glide.with(context)
            .load(s)
            .apply(options)
            .into(this)
    }
}

fun ImageView.loadCircleImage2(
    s: String?,
    context: Context = MyApp.instance,
    placeholderRes: Int = 2131492947
) {
    val options = RequestOptions()
        .centerCrop()
        .circleCrop()
        .placeholder(placeholderRes)
        .error(2131492947)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
    if (s.isNullOrEmpty()) {
        Glide.with(context)
            .load(2131492947)
            .apply(options)
            .into(this)
    } else {
        // A digit-only string is loaded as an Int resource id. For example, "123" becomes
        // load(123) rather than a file or URL lookup.
        if (s.isNumeric()) {
            Glide.with(context)
                .load(s.toInt())
                .apply(options)
                .into(this)
        } else {
            Glide.with(context)
                .load(s)
                .apply(options)
                .into(this)
        }
    }
}

fun ImageView.loadRoundCornerImage(
    path: String,
    radius: Int = 6,
    context: Context = MyApp.instance,
    placeholder: Int = 2131492909
) {
    val options = RequestOptions()
        .centerCrop()
        .placeholder(R.color.white)
        .error(R.color.white)
        .diskCacheStrategy(DiskCacheStrategy.ALL) //缓存功能
    // Numeric paths are loaded as resource ids. Both branches apply only the bitmap transform
    // built from radius.
    if (path.isNumeric()) {
        Glide.with(context)
            .load(path.toInt())
            .apply(RequestOptions.bitmapTransform(GlideRoundTransform(radius)))
            .into(this)
    } else {
        Glide.with(context)
            .load(path)
            .apply(RequestOptions.bitmapTransform(GlideRoundTransform(radius)))
            .into(this)
    }
}

fun ImageView.loadRoundCornerImage2(
    path: String,
    radius: Int = 6,
    context: Context = MyApp.instance,
    placeholder: Int = 2131492909
) {
    val options = RequestOptions()
        .centerCrop()
        .placeholder(R.color.white)
        .error(R.color.white)
        .diskCacheStrategy(DiskCacheStrategy.ALL) //缓存功能
    // Unlike loadRoundCornerImage, path is always loaded as a string, even when it is all digits.
    Glide.with(context)
        .load(path)
        .apply(RequestOptions.bitmapTransform(GlideRoundTransform(radius)))
        .into(this)
}

/**
 * ImageView加载图片，默认会加载一个占位图
 */
fun ImageView.loadDefaultImage(
    url: String,
    placeholder: Int,
    context: Context = MyApp.instance
) {
    // The same resource serves as both the loading placeholder and the error image.
    val options = RequestOptions()
        .centerCrop()
        .placeholder(placeholder)
        .error(placeholder)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
    Glide.with(context)
        .load(url)
        .apply(options)
        .into(this)
}

/**
 * ImageView加载图片
 */
fun ImageView.loadDefaultImage(
    url: String,
    context: Context = MyApp.instance
) {
    // No options are applied, so Glide uses its default caching and no placeholder. GzhTool's
    // dialog uses this overload.
    Glide.with(context)
        .load(url)
        .into(this)
}

fun View.loadMainBgImage(
    url: String,
    context: Context = MyApp.instance
) {
    if (url.isNumeric()) {
        // A numeric url is used as a background resource id. Otherwise the file is decoded at full
        // size on the calling thread, with no Glide caching.
        setBackgroundResource(url.toInt())
    } else {
        val file = File(url)
        val bitmap = file.fileToImage()
        backgroundDrawable = BitmapDrawable(bitmap)

    }
}

fun ImageView.loadMainBgImage2(
    url: String,
    context: Context = MyApp.instance
) {
    // Same numeric dispatch as loadMainBgImage, but Glide loads the image into the view's content
    // rather than its background.
    if (url.isNumeric()) {
        Glide.with(context)
            .load(url.toInt())
            .into(this)
    } else {
        Glide.with(context)
            .load(url)
            .into(this)
    }
}


/**
 * 加载GIF图片
 */
fun ImageView.loadGIFImage(
    url: String,
    context: Context = MyApp.instance
) {

    //1、第一种 网络GIF 加载
    Glide.with(context)
        .asGif()
        .load(url)
        .into(this)

}

fun ImageView.loadCircleImage(
    bitmap: Bitmap?,
    context: Context = MyApp.instance,
    placeholderRes: Int = 2131492951
) {
    val options = RequestOptions()
        .centerCrop()
        .circleCrop()
        .placeholder(placeholderRes)
        .error(R.color.white)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
    // A null bitmap loads a fixed resource id, not placeholderRes, so passing a different
    // placeholder does not change the image shown for null.
    if (bitmap == null) {
        Glide.with(context)
            .load(2131492966)
            .apply(options)
            .into(this)
    } else {
        Glide.with(context)
            .load(bitmap)
            .apply(options)
            .into(this)
    }
}

/**
 * Only a plain resource load with no options or placeholder.
 */
fun ImageView.loadDefaultImage(resId: Int, context: Context = MyApp.instance) {
    Glide.with(context)
        .load(resId)
        .into(this)
}
