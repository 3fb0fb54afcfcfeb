package cn.selmedor.eyefocus.tool.csj

import android.app.Activity
import cn.selmedor.eyefocus.self_view.FeedFrameLayout

/***
 * The small feed cards (always given their size): the same load as FeedTool.
 * */
object FeedTool2 {
    /**
     * Passes width and height on unchanged, so FeedTool.setFeedRecycler's rules apply here as
     * well.
     */
    fun setFeedRecycler(container: FeedFrameLayout?, activity: Activity?, width: Int, height: Int) {
        FeedTool.setFeedRecycler(container, activity, width, height)
    }
}
