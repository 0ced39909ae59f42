/*
 * Shows every stories adapter in one full-width feed item that holds its own horizontal list.
 * setAdapters merges the given adapters into a single ConcatAdapter and asks the one item to
 * rebind. Binding then hands that merged adapter to the inner list only if it holds a different
 * one.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.R
import com.garreno.app.databinding.ItemStoriesRowBinding

/** The feed's stories row: one item, a horizontal list of the adapters set. */
class StoriesAdapterWrapper : RecyclerView.Adapter<StoriesAdapterWrapper.RowHolder>() {

    class RowHolder(val binding: ItemStoriesRowBinding) : RecyclerView.ViewHolder(binding.root)

    private var row = ConcatAdapter()

    /**
     * The adapters appear in list order. An empty list gives an empty row, not an empty feed,
     * because getItemCount stays 1.
     */
    fun setAdapters(adapters: List<RecyclerView.Adapter<out RecyclerView.ViewHolder>>) {
        row = ConcatAdapter(adapters)
        /**
         * Position 0 is the only item, so this rebind is enough to bring the new merged adapter
         * into view.
         */
        notifyItemChanged(0)
    }

    override fun getItemCount() = 1

    override fun getItemId(position: Int) = -4L

    override fun getItemViewType(position: Int) = R.layout.item_stories_row

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowHolder(ItemStoriesRowBinding.inflate(LayoutInflater.from(parent.context), parent, false).apply {
            // A layout manager is set once per created holder, so a recycled row keeps its
            // horizontal layout.
            recycler.layoutManager = LinearLayoutManager(parent.context, RecyclerView.HORIZONTAL, false)
        })

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        // The check compares references, so an unchanged adapter is not set again. Setting it
        // again would make the inner list throw away and recreate its item views on every rebind.
        if (holder.binding.recycler.adapter !== row) holder.binding.recycler.adapter = row
    }
}
