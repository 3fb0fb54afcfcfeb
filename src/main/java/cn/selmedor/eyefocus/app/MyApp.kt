package cn.selmedor.eyefocus.app

import android.app.Application
import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import cn.selmedor.eyefocus.bean.H5AllBean
import cn.selmedor.eyefocus.green.DaoMaster
import cn.selmedor.eyefocus.green.DaoSession
import cn.selmedor.eyefocus.net.RetrofitUtil
import cn.selmedor.eyefocus.tool.ChannelTool
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.csj.TTAdManagerHolder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import unnamed.ResponseObserver

/**
 * The application: holds the instance, the database session and the app-wide flags, starts the ad
 * SDK and loads the H5 addresses into the "key" file.
 */
class MyApp : Application() {

    /**
     * Must be assigned before RetrofitUtil is touched: Constant.base_url reads it, and
     * RetrofitUtil builds its service from that on first use in loadH5Urls.
     */
    companion object {
        lateinit var instance: MyApp
    }

    // Cleared while the one-click login page is in front
    var csjEnabled = true
    var isDebugEnabled = false
    lateinit var daoSession: DaoSession

    // Set by the first forced logout so that later 303 replies do not restart the main screen again
    private var dataReady = false

    fun getDataReady(): Boolean = dataReady

    fun setDataReady(ready: Boolean) {
        dataReady = ready
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Set before any screen can ask for it; reading daoSession earlier throws.
        daoSession = DaoMaster.newDevSession(this, "eyefocus.db")
        TTAdManagerHolder.init(this)
        loadH5Urls()
    }

    /**
     * 获取H5地址, 按 activity_name 保存到 "key" 文件
     */
    private fun loadH5Urls() {
        RetrofitUtil.retrofitService.getH5Urls("cn.selmedor.eyefocus", ChannelTool.getChannelName(this), getVersionCode(this))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResponseObserver<H5AllBean>({
                // Only an "ok" reply is stored. On failure, addresses saved by an earlier start
                // stay in the "key" file.
                if (it.msg == "ok") {
                    it.data.forEach { item ->
                        SPUtils.putData(item.activity_name, item.h5_url, "key")
                    }
                }
            }, {
                SPUtils.logE(it)
            }))
    }

    /**
     * Returns the full long version code as a decimal string, e.g. 12 gives "12".
     */
    fun getVersionCode(context: Context): String {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return PackageInfoCompat.getLongVersionCode(info).toString()
    }
}
