/*
 * Shows a four-box code entry. The hidden EditText receives the keys, and its change listener
 * copies one character into each box, then passes the whole text on. Focus and the keyboard are
 * requested only through showSoftInputFromWindow.
 */
package cn.selmedor.eyefocus.tool

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

/**
 * 4位验证码输入框: 4个方框显示数字, 上面盖一个透明的 EditText 接收输入
 */
class PhoneCodeView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val boxes = mutableListOf<TextView>()
    /**
     * Added after the row, so it lies on top and receives the touches and keys.
     */
    private val editText = EditText(context)
    private var listener: OnInputListener? = null

    init {
        val dp = resources.displayMetrics.density
        val row = LinearLayout(context)
        for (i in 0 until 4) {
            val box = TextView(context)
            box.gravity = Gravity.CENTER
            box.setTextColor(Color.BLACK)
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
            box.background = GradientDrawable().apply {
                setStroke((1 * dp).toInt(), Color.GRAY)
                cornerRadius = 4 * dp
            }
            // Zero width with weight 1 splits the row equally among the four boxes.
            val params = LinearLayout.LayoutParams(0, (48 * dp).toInt(), 1f)
            params.setMargins((8 * dp).toInt(), 0, (8 * dp).toInt(), 0)
            row.addView(box, params)
            boxes.add(box)
        }
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        editText.inputType = InputType.TYPE_CLASS_NUMBER
        // Caps input at the box count, so the copy loop never has more characters than boxes.
        editText.filters = arrayOf(InputFilter.LengthFilter(4))
        // Transparent text, no background and no cursor leave the EditText invisible; only the
        // boxes show digits.
        editText.setTextColor(Color.TRANSPARENT)
        editText.background = null
        editText.isCursorVisible = false
        editText.setChangeListener { s ->
            for (i in boxes.indices) {
                // For "12", the first two boxes show 1 and 2 and the last two are cleared, so
                // deleting a digit empties its box.
                boxes[i].text = if (i < s.length) s[i].toString() else ""
            }
            // Fires on every change, not only when four digits are entered; the listener must
            // check the length itself.
            listener?.onInput(s)
        }
        // Filling the whole view means a tap anywhere lands on the EditText.
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    // 获取焦点并弹出键盘
    fun showSoftInputFromWindow(activity: Activity) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        // Asks the window to keep the keyboard shown while this activity is in front.
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    fun setOnInputListener(l: OnInputListener) {
        listener = l
    }

    interface OnInputListener {
        fun onInput(s: String)
    }
}
