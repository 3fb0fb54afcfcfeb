package lib.base.ui.common

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import cn.selmedor.eyefocus.base.BaseActivity

/**
 * Base of the tab fragments: inflates getLayoutId() and calls initData once the view exists.
 */
abstract class BaseFragment : Fragment() {

    val baseActivity: BaseActivity
        get() = requireActivity() as BaseActivity

    abstract fun getLayoutId(): Int

    open fun initData() {
    }

    // Key events the activity hands on; true when the fragment used the key
    open fun handleKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the view itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after the view exists, so requireView() works inside initData.
        initData()
    }
}
