package common.ui.core.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import androidx.annotation.LayoutRes

/**
 * Centred dialog showing the given layout; init fills it once the layout is set.
 */
class PrivacyDialog(context: Context, @LayoutRes layoutId: Int, init: (PrivacyDialog) -> Unit) : Dialog(context) {

    init {
        // This must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(layoutId)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.CENTER)
        init(this)
    }
}
