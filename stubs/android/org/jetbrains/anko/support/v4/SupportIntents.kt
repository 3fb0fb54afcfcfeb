// Stand-in for Anko's support-v4 part (org.jetbrains.anko.support.v4, not served on Maven Central),
// on androidx Fragment: Fragment.startActivity, the one member the app calls. Written from the app's calls.
package org.jetbrains.anko.support.v4

import android.app.Activity
import androidx.fragment.app.Fragment
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Starts activity [T] from the fragment's activity, with each pair put into the Intent as an extra.
 */
inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) {
    AnkoInternals.internalStartActivity(requireActivity(), T::class.java, params)
}
