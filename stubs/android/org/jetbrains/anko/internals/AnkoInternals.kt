// Stand-in for Anko's internals (org.jetbrains.anko.internals, not served on Maven Central):
// internalStartActivity, the one member the app calls. Written from the app's calls.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent

object AnkoInternals {

    /**
     * Starts [activity] with every pair put into the Intent as an extra of the value's own type:
     * null (read back as a missing String), String, Int, Long, Double or Boolean, the types the app
     * passes. Any other type throws IllegalArgumentException, so an extra is never dropped silently.
     */
    @JvmStatic
    fun internalStartActivity(
        ctx: Context,
        activity: Class<out Activity>,
        params: Array<out Pair<String, Any?>>
    ) {
        val intent = Intent(ctx, activity)
        for ((key, value) in params) {
            // Anko also puts CharSequence, Parcelable, Serializable, Bundle and array values; here
            // those throw.
            when (value) {
                null -> intent.putExtra(key, null as String?)
                is String -> intent.putExtra(key, value)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is Double -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException("Intent extra $key has unsupported type ${value.javaClass.name}")
            }
        }
        ctx.startActivity(intent)
    }
}
