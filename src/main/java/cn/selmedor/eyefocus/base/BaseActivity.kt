/*
 * Gives each screen subclass a shared onCreate that locks portrait orientation, inflates the
 * layout from getLayoutId and registers the activity with ActivityStack, which onDestroy undoes.
 * It then makes the status bar transparent, adds a finish handler to an iv_back view and an asset
 * font to a tv_font view when the layout has them, and ends with the initData hook. View lookups
 * go through findViewCached, which keeps findViewById results in a map created on first use.
 */
package cn.selmedor.eyefocus.base

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.net.NetTool
import cn.selmedor.eyefocus.tool.ActivityStack

/**
 * Base for screens: locks portrait, registers with ActivityStack, makes the status bar
 * transparent, wires optional back button and font title, then calls initData.
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Set to this in onCreate and returned by getActivity, so it is null until onCreate has run.
     */
    public var currentActivity: BaseActivity? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any Throwable from setting the orientation is swallowed, so layout setup always
        // continues.
        try {
            requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Throwable) {
        }
        // This must come before the findViewCached calls below, or findViewById finds no views and
        // the back button and font setup are skipped.
        setContentView(getLayoutId())

        currentActivity = this

        // Paired with popActivity in onDestroy, so a destroyed activity leaves the stack.
        ActivityStack.getScreenManager().pushActivity(this)


        this.setStatusBarFullTransparent(this)

        this.readStatusBarHeight()
        // Both views are optional, so a layout without iv_back or tv_font gets neither behaviour.
        val iv_back = findViewCached(R.id.iv_back) as ImageView?
        if (null != iv_back) {
            (findViewCached(R.id.iv_back) as ImageView).setOnClickListener {
                finish()
            }
        }


        val tv_font: TextView?
        if (null != findViewCached(R.id.tv_font) as TextView?) {
            var typeface: Typeface? = null
            tv_font = (findViewCached(R.id.tv_font)) as TextView?
            typeface = Typeface.createFromAsset(assets, "fonts/xzt1.ttf")
            tv_font?.setTypeface(typeface)
        }
        // Called last, so subclass setup sees the inflated layout and the listeners attached
        // above.
        initData()
    }

    open fun initData(){

    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityStack.getScreenManager().popActivity(this);
    }


    abstract fun getLayoutId(): Int


    fun getActivity(): BaseActivity? {
        return currentActivity;
    }

    fun startDrinkWaterReminder() {
        NetTool.startDrinkWater(this)
    }


    fun readStatusBarHeight() {
        /**
         * 获取status_bar_height资源的ID
         */
        val resources = resources
        //获取status_bar_height资源的ID
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        //根据资源ID获取响应的尺寸值
        resources.getDimensionPixelSize(resourceId)
    }


    /**
     * fontIsDark defaults to true, so the call in onCreate asks for dark status bar text.
     */
    fun setStatusBarFullTransparent(
        activity: Activity,
        fontIsDark: Boolean = true
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //21表示5.0

            val window = activity.window
            //添加Flag把状态栏设为可绘制模式
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            //设置状态栏颜色为透明
            window.statusBarColor = Color.TRANSPARENT

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //19表示4.4
            //透明状态栏，不写默认透明色
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        }
        setStatusBarDarkText(fontIsDark)
    }

    /**
     * Below API 23 (M) this returns without changes. Otherwise it assigns systemUiVisibility
     * instead of adding to it, so it replaces the flags set in setStatusBarFullTransparent. With
     * dark text, LAYOUT_FULLSCREEN is combined with LIGHT_STATUS_BAR and LAYOUT_STABLE is not
     * kept.
     */
    open fun setStatusBarDarkText(darkText: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }

        window.decorView.systemUiVisibility = if (darkText) {
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }

    private var viewCache: HashMap<Int, View?>? = null

    open fun findViewCached(id: Int): View? {
        if (viewCache == null)
            viewCache = HashMap()
        // A null result is stored too, but get then returns null again, so the next call runs
        // findViewById once more. Only views that were found are served from the map.
        var v = viewCache!!.get(id)
        if (v == null) {
            v = findViewById<View>(id)
            viewCache!!.put(id, v)
        }
        return v
    }
}
