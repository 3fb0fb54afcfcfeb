package cn.selmedor.eyefocus.tool

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Thin wrappers over the support-library permission check and request.
 */
object PermissionsUtils {
    // True only when every permission is granted
    fun checkPermissions(activity: Activity, vararg permissions: String): Boolean {
        // all on an empty vararg is true, so a call with no permissions reports granted.
        return permissions.all {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    fun requestPermissions(activity: Activity, requestCode: Int, vararg permissions: String) {
        // The outcome arrives later in the activity's onRequestPermissionsResult with this
        // requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }
}
