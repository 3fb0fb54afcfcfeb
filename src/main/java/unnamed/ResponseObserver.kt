package unnamed

import cn.selmedor.eyefocus.app.MyApp
import cn.selmedor.eyefocus.bean.Bean
import cn.selmedor.eyefocus.tool.ActivityStack
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.view.MainActivity

import org.jetbrains.anko.internals.AnkoInternals

/**
 * Adapts one observer to two callbacks: responses with status 303 trigger a forced logout, all
 * other responses go to onSuccess, and errors go to onErr as their message text (for one without a
 * message, its class name).
 */
class ResponseObserver<T : Bean>(onSuccess: (T) -> Unit, onErr: (String) -> Unit) :
    io.reactivex.rxjava3.observers.DisposableObserver<T>() {

    private val successCallback = onSuccess
    private val errorCallback = onErr

    override fun onComplete() {
    }

    override fun onError(throwable: Throwable?) {
        (throwable?.message ?: throwable.toString()).let {
            errorCallback(it)
        }
    }

    // Clears the saved data and sends the user back to the main screen
    fun forceLogout() {
        SPUtils.clearData()
        val act = ActivityStack.getScreenManager().getTopActivity()
        act?.let {
            // The data-ready flag is set before the jump, so concurrent 303 responses restart the
            // main screen only once.
            if(!MyApp.instance.getDataReady()) {
                MyApp.instance.setDataReady(true)
                AnkoInternals.internalStartActivity(
                    act,
                    MainActivity::class.java,
                    arrayOf(MainActivity.loginKey to true)
                )
                // The activity stack is cleared after MainActivity has been started, so the new
                // screen is the one that remains.
                ActivityStack.getScreenManager().clearAllActivity()
            }
        }
    }

    override fun onNext(t: T) {
        // Status 303 is treated as a forced logout and the success callback never runs for it.
        if (t.status == 303) {
            //强制登出
            forceLogout()
        } else {
            successCallback(t)
        }
    }
}
