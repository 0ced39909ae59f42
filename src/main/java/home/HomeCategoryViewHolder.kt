/*
 * Fills a section header row from a HomeCategory.
 */
package home

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.databinding.ItemHomeCategoryBinding
import com.garreno.persistence.model.HomeCategory

/** A home section's title and short description. */
class HomeCategoryViewHolder(private val binding: ItemHomeCategoryBinding) : RecyclerView.ViewHolder(binding.root) {
    fun bind(category: HomeCategory) {
        binding.title.text = category.title
        binding.subtitle.text = category.short_desc
        // The subtitle is GONE when short_desc is null or empty, so a section without a
        // description leaves no blank gap under its title.
        binding.subtitle.visibility = if (category.short_desc.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
