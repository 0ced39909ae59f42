/*
 * Shows tag chips in two layouts, chosen by whether a tag has an id. getItemViewType marks the tag
 * with no id as type 0, onCreateViewHolder inflates the clear-filter chip or a regular chip for
 * that type, and onBindViewHolder binds whichever holder was built. Each holder receives the
 * adapter itself, which gives it access to onClick and onClearFilters.
 */
package homelist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.databinding.ItemCategoryTagBinding
import com.garreno.app.databinding.ItemTagBinding
import com.garreno.persistence.model.HomeTag
import home.CategoryTagViewHolder
import home.HomeTagDiff
import home.TagViewHolder

/** The home's tag chips; the chip with no id clears the filter. Both callbacks get the position and the tag. */
class HomeTagsAdapter(
    val onClick: (Int, HomeTag) -> Unit,
    val onClearFilters: (Int, HomeTag) -> Unit
) : ListAdapter<HomeTag, RecyclerView.ViewHolder>(HomeTagDiff()) {

    /**
     * A tag with a null id is type 0 and every other tag is type 1. For example, the list [no id,
     * 5, 8] gives the types 0, 1, 1.
     */
    override fun getItemViewType(position: Int) = if (getItem(position).id == null) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 0) CategoryTagViewHolder(this, ItemCategoryTagBinding.inflate(inflater, parent, false))
        else TagViewHolder(this, ItemTagBinding.inflate(inflater, parent, false))
    }

    /**
     * onCreateViewHolder only ever creates these two holder classes, so the when needs no other
     * branch.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is CategoryTagViewHolder -> holder.bind(getItem(position))
            is TagViewHolder -> holder.bind(getItem(position))
        }
    }
}
