package lib.base.ui.common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * One-layout adapter: each row is inflated from layoutId and filled by bind(view, position, item).
 */
class RecyclerAdapter<T>(
    private val context: Context,
    @LayoutRes private val layoutId: Int,
    private var data: MutableList<T>,
    private val bind: (View, Int, T) -> Unit
) : RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position is below data.size, because getItemCount reads the same list.
        bind(holder.itemView, position, data[position])
    }

    /**
     * Read from the current list each time, so changes made to that list show after a notify call.
     */
    override fun getItemCount(): Int = data.size

    // Keeps the very list it is given, which callers may go on changing
    fun setData(list: MutableList<T>) {
        data = list
        notifyDataSetChanged()
    }
}
