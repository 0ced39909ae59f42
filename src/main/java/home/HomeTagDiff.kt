/*
 * Matches tags by id and treats a tag as unchanged while its isSelected flag stays equal, so a
 * change to the name alone triggers no rebind.
 */
package home

import androidx.recyclerview.widget.DiffUtil
import com.garreno.persistence.model.HomeTag

class HomeTagDiff : DiffUtil.ItemCallback<HomeTag>() {
    override fun areItemsTheSame(oldItem: HomeTag, newItem: HomeTag): Boolean {
        return oldItem.id == newItem.id
    }
    
    override fun areContentsTheSame(oldItem: HomeTag, newItem: HomeTag): Boolean {
        return oldItem.isSelected == newItem.isSelected
    }
}
