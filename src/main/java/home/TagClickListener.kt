/*
 * Handles clicks for two kinds of tag row, set by the constructor used: a category-tag row or a
 * plain tag row. In both cases it stops the parent RecyclerView's scroll and reports the holder's
 * current adapter position and the tag to HomeTagsAdapter. Category tags go to onClearFilters and
 * plain tags go to onClick. The stored binding and holder are cast back to the concrete types that
 * match kind.
 */
package home

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garreno.persistence.model.HomeTag
import androidx.viewbinding.ViewBinding
import com.garreno.app.databinding.ItemCategoryTagBinding
import com.garreno.app.databinding.ItemTagBinding
import homelist.HomeTagsAdapter

class TagClickListener : View.OnClickListener {
  /**
   * 0 for the ItemCategoryTagBinding constructor and 1 for the ItemTagBinding one, and onClick
   * picks its casts from it.
   */
  private val kind: Int
  private val binding: ViewBinding
  private val host: HomeTagsAdapter
  private val viewHolder: RecyclerView.ViewHolder
  private val tag: HomeTag

  constructor(binding: ItemCategoryTagBinding, host: HomeTagsAdapter, viewHolder: CategoryTagViewHolder, tag: HomeTag) {
    kind = 0
    this.binding = binding
    this.host = host
    this.viewHolder = viewHolder
    this.tag = tag
  }

  constructor(tag: HomeTag, binding: ItemTagBinding, host: HomeTagsAdapter, viewHolder: TagViewHolder) {
    kind = 1
    this.binding = binding
    this.host = host
    this.viewHolder = viewHolder
    this.tag = tag
  }

  override fun onClick(view: View) {
    when (kind) {
      0 -> {
        val categoryTagBinding: ItemCategoryTagBinding = binding as ItemCategoryTagBinding
        val homeTagViewHolder: CategoryTagViewHolder = viewHolder as CategoryTagViewHolder
        // Expects the row's layout to be a direct child of the RecyclerView, otherwise this cast
        // throws ClassCastException.
        val recyclerView =
          categoryTagBinding.layout.parent as RecyclerView
        recyclerView.stopScroll()
        // The position is read at click time rather than bind time, so it reflects any moves since
        // the row was bound.
        host.onClearFilters(homeTagViewHolder.bindingAdapterPosition, this.tag)
      }

      else -> {
        val tagSelectBinding: ItemTagBinding = binding as ItemTagBinding
        val tagViewHolder: TagViewHolder = viewHolder as TagViewHolder
        // Only an unselected tag reacts to a click
        if (tag.isSelected != true) {
          val recyclerView =
            tagSelectBinding.root.parent as RecyclerView
          recyclerView.stopScroll()
          host.onClick(tagViewHolder.bindingAdapterPosition, tag)
        }
      }
    }
  }
}
