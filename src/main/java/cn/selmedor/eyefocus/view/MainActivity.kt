/*
 * Hosts the app's three bottom tabs, switching among fragments that are created on first use by
 * hiding the shown one and showing or adding the chosen one in one transaction. initData sets up
 * the background web view, the tab listeners and the preference-driven tab visibility. It then
 * either shows the privacy dialog or opens the tab asked for by the launching intent. switchTab is
 * the only path that changes tabs, and it is gated by network and login checks. currentTab,
 * currentFragment and shownFragment hold its state and are also read when results and key events
 * are forwarded.
 */
package cn.selmedor.eyefocus.view

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.app.MyApp
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.net.NetTool
import cn.selmedor.eyefocus.tool.ActivityStack
import cn.selmedor.eyefocus.tool.GetPhoneTool
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.SwitchCsjTool
import cn.selmedor.eyefocus.tool.clickWithTrigger
import cn.selmedor.eyefocus.tool.setSpannableString
import cn.selmedor.eyefocus.tool.csj.AdHalfScreenTool
import cn.selmedor.eyefocus.tool.csj.RewardTool
import com.umeng.commonsdk.UMConfigure
import lib.base.ui.common.BaseFragment
import common.ui.core.dialog.PrivacyDialog
import common.ui.core.money.MoneyFragment
import org.jetbrains.anko.startActivity

class MainActivity : BaseActivity() {


        /**
         * Each fragment is built the first time its tab is selected in switchTab and reused
         * afterwards, so hiding it keeps its state.
         */
        private var mainFragment: MainFragment? = null
        private var moneyFragment: MoneyFragment? = null
        private var meFragment: MeFragment? = null
        private var shownFragment: BaseFragment? = null // 当前显示的 Fragment
        private var currentFragment: BaseFragment? = null // 当前选中的 Fragment
        /**
         * Time in milliseconds of the last back press that showed the exit toast; starting at 0
         * means the first press always shows it.
         */
        private var lastBackPressTime: Long = 0
        /**
         * -1 means no tab has been shown yet, so the first switchTab call for any tab from 0 to 2
         * passes the same-tab guard.
         */
        private var currentTab = -1  // 用于记录当前的 tab


    override fun initData() {

        MyApp.instance.isDebugEnabled = true
        // When the launching intent carries loginKey as true, the phone-login page opens before
        // the rest of setup runs.
        val isLogin = intent.getBooleanExtra(loginKey, false)
        if (isLogin) {
            GetPhoneTool().initPhonePager(this)
        }
        findViewById<WebView>(R.id.wv_dome2).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.wv_dome2).settings.blockNetworkImage = false
        findViewById<WebView>(R.id.wv_dome2).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.wv_dome2).setBackgroundColor(resources.getColor(R.color.color_00FFFFFF))
        // mixedContentMode only exists from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<WebView>(R.id.wv_dome2).settings.mixedContentMode =
                WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        findViewById<WebView>(R.id.wv_dome2).loadUrl("file:///android_asset/demo1/data.html")
        saveScreenWidth()
        // 设置底部导航栏点击事件
        findViewById<ImageView>(R.id.tv_main).setOnClickListener {
            switchTab(0)
        }

        findViewById<ImageView>(R.id.tv_money).setOnClickListener {

            switchTab(1)
        }

        findViewById<ImageView>(R.id.tv_me).setOnClickListener {
            switchTab(2)
        }
        // An empty or missing main_flzx hides the money tab; otherwise a MoneyFragment is built
        // now, and switchTab reuses it instead of creating another.
        val navUrl = SPUtils.getData("main_flzx", "", "key")
        if (navUrl.isNullOrEmpty()) {
            findViewById<RelativeLayout>(R.id.rl_money).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.rl_money).visibility = View.VISIBLE
            moneyFragment = MoneyFragment()
        }
        NetTool.postDailySign(this)
        // 判断是否需要直接跳转到某个 Tab
        val item = intent.getIntExtra(itemKey, 0)

        // 根据条件选择默认显示的 Tab
        val privacyAgreed = SPUtils.getData("first", 0, "key") as Int

        // The flag stays 0 until the dialog is accepted or onResume finds a token; while it is 0,
        // no tab is shown here and the dialog buttons call switchTab(0).
        if (privacyAgreed == 0) {
            showDialog()

        } else {
            // For example, itemKey 2 opens MeFragment, while any value other than 1 or 2,
            // including the default 0, opens MainFragment.
            if (item == 1) {
                switchTab(1)  // 跳转到第二个 Tab（MoneyFragment）
            } else if (item == 2) {
                switchTab(2)  // 跳转到第三个 Tab（MeFragment）
            } else {
                switchTab(0)  // 默认显示第一个 Tab（MainFragment）
            }
            // Ad helpers are prepared only when csj_switch is 1, and only on the path where the
            // privacy flag is already set.
            val isOpenAd = SPUtils.getData("csj_switch", 0, "key") as Int
            if (isOpenAd == 1) {
                RewardTool.setReward()
                AdHalfScreenTool.setHalfScreen()
            }
        }
        var token = SPUtils.getData("token", "")
        // Analytics is initialised only when a token is stored.
        if (!token.isNullOrEmpty()){
            UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "")
        }

    }


    fun saveScreenWidth() {

        // 获取屏幕宽度
        val metrics = DisplayMetrics()
        // getMetrics fills metrics in place; widthPixels is then stored under screen_width.
        windowManager.defaultDisplay.getMetrics(metrics)
        val screenWidth = metrics.widthPixels

        // 保存屏幕宽度
        SPUtils.putData("screen_width", screenWidth, "key")
    }
    // Tab 切换方法
   fun switchTab(tab: Int) {

       // Without a network, every activity in the stack is cleared and EmptyActivity is started;
       // no tab state changes.
       val isNetwork=NetTool.isNetworkAvailable(this)
       if (!isNetwork){
           ActivityStack.getScreenManager().clearAllActivity()
           startActivity<EmptyActivity>()
           return
       }
        val token = SPUtils.getData("token", "")
        // The money tab needs a token. Without one the login page opens and currentTab is left as
        // it was, so a later tap tries again.
        if (tab == 1&&token.isNullOrEmpty()) {
            GetPhoneTool().initPhonePager(this)
            return
        }
        // Repeated taps on the selected tab do nothing, for example tapping tab 0 while currentTab
        // is 0.
        if (currentTab == tab) return

        currentTab = tab
        val transaction = supportFragmentManager.beginTransaction()

        // 根据 tab 选择对应的 Fragment
        when (tab) {
            // The elvis-with-also form builds each fragment once and stores it in its field for
            // later switches.
            0 -> currentFragment = mainFragment ?: MainFragment().also { mainFragment = it }
            1 -> currentFragment = moneyFragment ?: MoneyFragment().also { moneyFragment = it }
            2 -> currentFragment = meFragment ?: MeFragment().also { meFragment = it }
        }

        // 隐藏当前显示的 Fragment
        shownFragment?.let { transaction.hide(it) }

        // 显示新的 Fragment
        if (currentFragment!!.isAdded) {
            // The fragment is already attached, so only show is needed; it is committed together
            // with the hide above.
            transaction.show(currentFragment!!)

            transaction.commit()
        } else {
            // A fragment that is not yet attached is added into fl_main, in the same commit as the
            // hide of the previous one.
            transaction.add(R.id.fl_main, currentFragment!!)
            transaction.commit()
        }

        // 更新 shownFragment
        shownFragment = currentFragment

        // 更新 Tab 选中状态
        findViewById<ImageView>(R.id.tv_main).isSelected = tab == 0
        // For tab 1 the selected state goes on rl_money, the container, rather than on an image.
        findViewById<RelativeLayout>(R.id.rl_money).isSelected = tab == 1
        findViewById<ImageView>(R.id.tv_me).isSelected = tab == 2
    }


    fun showDialog() {
        // The dialog passes its view as bbb. The content TextView is built by appending spans in
        // order, and the two bracketed titles are clickable.
        val dialog = PrivacyDialog(this, R.layout.dialog_privacy) { bbb ->
            val content = bbb.findViewById<TextView>(R.id.fl_mpdate)
            val tv_left = bbb.findViewById<TextView>(R.id.tv_left)
            val tv_right = bbb.findViewById<TextView>(R.id.tv_right)
           content.setSpannableString("《用户注册协议》", "#61B89B") {
               // Opens Web3Activity with the stored agreement URL, or an empty string if none is
               // stored.
               startActivity<Web3Activity>(
                   Web3Activity.KEY_URL to SPUtils.getData(
                       "user_agreement",
                       "",
                       "key"
                   )
               )
            }
            content.setSpannableString("及", "#6E6E6E")
            content.setSpannableString("《隐私政策》", "#61B89B") {
                startActivity<Web3Activity>(
                    Web3Activity.KEY_URL to SPUtils.getData(
                        "privacy_agreement",
                        "",
                        "key"
                    )
                )
            }
            content.setSpannableString("。当您选择【同意并进入】即表示您已充分阅读、理解并接受前述全部内容。若不同意将无法使用我们的产品和服务。我们将严格按照前述政策，为您提供更好的服务。 ", "#6E6E6E")
            // Agreeing stores first=1, so later launches skip the dialog. tv_right also opens the
            // main tab but leaves first at 0, so the dialog appears again on the next launch
            // unless onResume sets the flag.
            tv_left.clickWithTrigger {
                SPUtils.putData("first", 1, "key")
                switchTab(0)
                bbb.dismiss()
            }
            tv_right.clickWithTrigger {
                switchTab(0)
                bbb.dismiss()
            }
        }
        dialog.show()

    }

    override fun getLayoutId(): Int = R.layout.activity_main


    /**
     * To显示的时候调用
     */
    override fun onResume() {
        super.onResume()
        SwitchCsjTool.setCsj(this)
        // This is the same network gate as in switchTab, but without a return, so the checks below
        // still run.
        val isNetwork=NetTool.isNetworkAvailable(this)
        if (!isNetwork){
            ActivityStack.getScreenManager().clearAllActivity()
            startActivity<EmptyActivity>()
        }
        val isDrinkWater = SPUtils.getData("main_hsdk", "", "key")

        // A non-empty main_hsdk value starts the drink-water reminder on every resume.
        if (!isDrinkWater.isNullOrEmpty()) {
            startDrinkWaterReminder()
        }
        val token = SPUtils.getData("token", "")
        // A stored token marks the privacy flag as accepted, so a user with a token does not see
        // the dialog on a later start.
        if (!token.isNullOrEmpty()) {
           val  privacyAgreed = SPUtils.getData("first", 0, "key") as Int
            if (privacyAgreed==0){
                SPUtils.putData("first", 1, "key")

            }


        }
        NetTool.goLogin(this)
    }

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        // 不保存 Fragment 的状态
    }

    // 将结果传递给当前显示的 Fragment
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results go only to the selected fragment; before any tab is selected, nothing is
        // forwarded.
        currentFragment?.onActivityResult(requestCode, resultCode, data)
    }

    // 将权限结果传递给当前显示的 Fragment
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        currentFragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
    // 监听返回按钮点击事件
    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // Example: presses at 5000 and 5800 ms differ by 800, so the second one clears all
        // activities; with presses at 5000 and 6500 the second only shows the toast again.
        if (currentTime - lastBackPressTime > 1000) { // 判断两次按下返回键的时间差
            SPUtils.toastShortCenter("再次点击关闭应用")  // 提示用户再次点击关闭应用
            lastBackPressTime = currentTime  // 更新上次按下返回键的时间
        } else {
            // 如果在一秒内再次按下返回键，则关闭应用
            ActivityStack.getScreenManager().clearAllActivity()
        }
    }
    // 当前为 MoneyFragment 时由它处理按键
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
       // True once MoneyFragment is the tab shown; before any tab is shown the key goes to super.
       // The return value is false, so the key is still reported as unhandled.
       if (currentFragment != null && currentFragment==moneyFragment){
            currentFragment!!.handleKeyDown(keyCode, event)
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        /**
         * Intent extra keys read in initData: loginKey as a boolean, and itemKey as an int tab
         * index.
         */
        var loginKey = "key_to_login"
        var itemKey = "key_to_item"
    }
}
