/*
 * Builds intents for picking a gallery image or taking a photo. Each overload either returns the
 * intent or starts it for a result. On the result, retrievePath turns the original intent or the
 * returned one into a file path. For a photo, getCamera and retrievePath must agree on the
 * Pictures directory, because the path is rebuilt from the Uri's file name alone.
 */
package cn.selmedor.eyefocus.tool

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File

/**
 * 相册选图与拍照. 照片保存在 getExternalFilesDir(Pictures) 下, 通过 FileProvider 交给相机.
 */
class ImgGetTool {

    // 相册选图
    fun getImg(activity: Activity): Intent {
        return Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
    }

    fun getImg(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(getImg(activity), requestCode)
    }

    // 拍照, 照片写入 EXTRA_OUTPUT 指向的新文件
    fun getCamera(activity: Activity): Intent {
        // The name comes from the current time in milliseconds, so each capture gets a new file.
        // The file is not created here; the camera writes it.
        val file = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "${System.currentTimeMillis()}.jpg")
        // getUriForFile throws IllegalArgumentException when no configured provider path covers
        // this file.
        val uri = FileProvider.getUriForFile(activity, "cn.selmedor.eyefocus.fileprovider", file)
        return Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    }

    // Starts the camera and returns the Uri the photo is written to
    fun getCamera(activity: Activity, requestCode: Int): Uri? {
        val intent = getCamera(activity)
        activity.startActivityForResult(intent, requestCode)
        // Returns the same Uri that was put in the intent, so the caller can find the photo after
        // the result arrives.
        return intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
    }

    /**
     * 图片文件路径: 拍照时是 pickIntent 的输出文件, 相册选图时是 resultIntent.data 指向的图片
     */
    fun retrievePath(context: Context, pickIntent: Intent?, resultIntent: Intent?): String? {
        // An intent that carries EXTRA_OUTPUT is treated as a camera request and checked before
        // any returned data.
        val output = pickIntent?.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        if (output != null) {
            // Only the last path segment is reused, under the Pictures directory, which matches
            // where getCamera writes; a Uri with no segments throws on the !!.
            return File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!).path
        }
        val uri = resultIntent?.data ?: return null
        // A file Uri already holds the path.
        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            return uri.path
        }
        // Content Uris are resolved through the DATA column; use closes the cursor, and a null
        // cursor or an empty result falls through to null.
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
            if (it.moveToFirst()) {
                return it.getString(0)
            }
        }
        return null
    }
}
