/*
 * Provides two extensions: a text listener that passes the whole current text after every edit,
 * and an sp-to-pixel conversion.
 */
package cn.selmedor.eyefocus.tool

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.widget.EditText

/**
 * 输入框内容变化时回调全部文字
 */
fun EditText.setChangeListener(block: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            // Runs after the edit is applied, so block gets the full new text, not just the
            // changed range.
            block(s.toString())
        }
    })
}

/**
 * sp 转 px
 */
fun Context.sp2px(sp: Int): Int {
    // toInt truncates: 14 sp at a scaled density of 2.75 gives 38.5, returned as 38.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), resources.displayMetrics).toInt()
}
