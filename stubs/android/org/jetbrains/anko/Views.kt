// Stand-in for Anko (org.jetbrains.anko, not served on Maven Central): View.backgroundDrawable,
// the one member of this file the app calls. Written from the app's calls.
package org.jetbrains.anko

import android.graphics.drawable.Drawable
import android.view.View

/** The view's background drawable; setting it replaces the background. */
var View.backgroundDrawable: Drawable?
    get() = background
    set(value) {
        background = value
    }
