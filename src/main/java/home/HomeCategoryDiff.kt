/*
 * Treats two categories as the same item when their ids match, and as unchanged when both title
 * and short_desc match, so other fields never trigger a rebind.
 */
package home

import androidx.recyclerview.widget.DiffUtil
import com.garreno.persistence.model.HomeCategory

class HomeCategoryDiff : DiffUtil.ItemCallback<HomeCategory>() {
    override fun areItemsTheSame(oldItem: HomeCategory, newItem: HomeCategory): Boolean =
        oldItem.id == newItem.id
    
    override fun areContentsTheSame(oldItem: HomeCategory, newItem: HomeCategory): Boolean =
        oldItem.title == newItem.title && oldItem.short_desc == newItem.short_desc
}
