package cn.selmedor.eyefocus.tool

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Pairs a layout manager with an adapter: a vertical list, a fixed four-column grid, or a grid
 * with a caller-given column count.
 */
object RecyclerViewTool {
    // 竖向列表
    fun setAdapterRv1(adapter: RecyclerView.Adapter<*>?, context: Context?, rv: RecyclerView) {
        // The layout manager is set before the adapter, so the adapter is attached to a view that
        // can already lay out items.
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adapter
    }

    // 首页图标, 每行4个
    fun setAdapterRv2(adapter: RecyclerView.Adapter<*>?, context: Context?, rv: RecyclerView) {
        // Four columns, so for example nine icons fill two full rows and one row with a single
        // icon.
        rv.layoutManager = GridLayoutManager(context, 4)
        rv.adapter = adapter
    }

    // 网格, 每行 span 个
    fun setAdapterRv3(adapter: RecyclerView.Adapter<*>?, context: Context?, rv: RecyclerView, span: Int) {
        // GridLayoutManager rejects a span below 1 with IllegalArgumentException.
        rv.layoutManager = GridLayoutManager(context, span)
        rv.adapter = adapter
    }
}
