package common.ui.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import androidx.annotation.LayoutRes

/**
 * Full-width dialog at the bottom of the screen showing the given layout; init fills it once the
 * layout is set.
 */
class CommonDialog(context: Context, @LayoutRes layoutId: Int, init: (CommonDialog) -> Unit) : Dialog(context) {

    init {
        // Requested before setContentView, since a window feature cannot be added after the
        // content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(layoutId)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.BOTTOM)
        // The dialog spans the full screen width, and its height follows the layout.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        init(this)
    }
}
