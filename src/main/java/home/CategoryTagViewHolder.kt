/*
 * Each bind replaces the clear-filter chip's click listener with a TagClickListener that carries
 * the binding, the owning adapter, this holder and the bound tag.
 */
package home

import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.databinding.ItemCategoryTagBinding
import com.garreno.persistence.model.HomeTag
import homelist.HomeTagsAdapter

/** The chip that clears the tag filter. */
class CategoryTagViewHolder(private val host: HomeTagsAdapter, private val binding: ItemCategoryTagBinding) :
    RecyclerView.ViewHolder(binding.root) {
    fun bind(tag: HomeTag) {
        binding.layout.setOnClickListener(TagClickListener(binding, host, this, tag))
    }
}
