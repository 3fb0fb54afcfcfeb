// Stand-in for Anko (org.jetbrains.anko, not served on Maven Central): Context.startActivity,
// the one member of this file the app calls. Written from the app's calls.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Starts activity [T] with each pair put into the Intent as an extra (see AnkoInternals for the types).
 */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    AnkoInternals.internalStartActivity(this, T::class.java, params)
}
