/*
 * Provides TextView extension functions for colored text, a right-side drawable, formatted
 * resource text, strikethrough, and appended spans that change color or size or respond to clicks.
 * The span helpers append to the current text rather than replace it, so calls can build one line
 * piece by piece, while setColorString and setFormatString replace the text. Colors are strings
 * parsed by Color.parseColor, which throws IllegalArgumentException on an unrecognized value.
 */
package cn.selmedor.eyefocus.tool

import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

/**
 * 修改TextView String无背景颜色一种
 * 参数 str++strColor
 * 返回值 TextView和修改string，修改stringColor
 * */
fun TextView.setColorString(str: String, strColor: String = "#000000"): TextView {
    val parseColor = Color.parseColor(strColor)
    text = str
    // Colors the whole view, not a span.
    setTextColor(parseColor)
    return this
}

/****
 * textView 右侧显示图片
 * */
fun TextView.setDrawableRight(id: Int) {
    // An id of 0 clears all four compound drawables, not only the right one.
    if (id == 0) {
        this.setCompoundDrawables(null, null, null, null)
    } else {
        val drawable: Drawable = this.context.resources.getDrawable(id)
        // 设置边界
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        // setCompoundDrawables needs bounds already set, which is why setBounds is called above
        // with the drawable's minimum size.
        this.setCompoundDrawables(null, null, drawable, null)
    }
}

fun TextView.setFormatString(resId: Int, str: String) {
    val pattern = context.resources.getString(resId)
    // For example, a pattern of "%s min" with str "5" gives "5 min".
    text = String.format(pattern, str)
}

/**
 * 给textView的文字添加删除线
 * */
fun TextView.setPaintLine() {
    val paint = paint
    // The OR keeps the paint flags already set and adds strikethrough.
    paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG

}

/**
 * 追加一段可点击的彩色文字，已包含该文字时不追加
 * 参数 str++strColor++click
 * */
fun TextView.setSpannableString(
    str: String,
    strColor: String = "#000000",
    click: ()->Unit
) {
    // This is a substring test, so existing text "abcd" blocks appending "bc" as well as "abcd".
    if (text.toString().contains(str)) {
        return
    }
    val spannableString = SpannableString(str).apply {
        setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                // super applies the default link color and underline, which the next two lines
                // replace with strColor and no underline.
                super.updateDrawState(ds)
                ds.color = Color.parseColor(strColor)
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                click.invoke()
            }
        }, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    append(spannableString)
    // ClickableSpan.onClick is not delivered on taps without LinkMovementMethod.
    movementMethod = LinkMovementMethod.getInstance()
}



fun TextView.setSpannableString2(
    str: String,
    strColor: String = "#000000",
    click: ()->Unit
) {
    // Unlike setSpannableString, this does not check the existing text, so each call appends
    // another copy.
    val spannableString = SpannableString(str).apply {
        setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor(strColor)
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                click.invoke()
            }
        }, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    append(spannableString)
    movementMethod = LinkMovementMethod.getInstance()
}



/**
 * 修改textView String不同字号一种
 * 参数 textSize++str
 * 返回值 TextView和修改string，修改stringTextSize
 * */
fun TextView.setTextSizeDifferent(textSize: Int, str: String): TextView {
    val sizePx = context.sp2px(textSize)
    val spannableString = SpannableString(str)
    val sizeSpan = android.text.style.AbsoluteSizeSpan(sizePx)
    // The span covers exactly the appended str, so text already in the view keeps its size.
    spannableString.setSpan(sizeSpan, 0, str.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    append(spannableString)
    return this
}



/**
 * 修改textView String一种
 * 参数 str++strColor
 * 返回值 TextView和修改string，修改stringColor
 * */

fun TextView.setSpannableString(
    str: String,
    strColor: String = "#000000"
): TextView {
    // Returns the view unchanged when str already occurs anywhere in its text.
    if (text.toString().contains(str)) {
        return this
    }
    val spannableString = SpannableString(str).apply {
        setSpan(
            ForegroundColorSpan(Color.parseColor(strColor)),
            0, length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
    }
    append(spannableString)
    movementMethod = LinkMovementMethod.getInstance()
    return this
}
