/*
 * Binds a HomeTag into a tag row. When isSelected is exactly true the name gets the highlight
 * colour and the selected background, and otherwise it gets the plain colour and background. Each
 * bind also attaches a new TagClickListener built from this holder.
 */
package home

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.R
import com.garreno.persistence.model.HomeTag
import com.garreno.app.databinding.ItemTagBinding
import homelist.HomeTagsAdapter

class TagViewHolder(
  private val host: HomeTagsAdapter,
  private val binding: ItemTagBinding
) : RecyclerView.ViewHolder(binding.root) {
  fun bind(item: HomeTag) {
    // Built again on every bind so the listener holds the tag the row now shows.
    binding.root.setOnClickListener(TagClickListener(item, binding, host, this))
    val name = item.name
    val nameText = binding.tagName

    nameText.text = name
    val selected = item.isSelected
    val textColor = if (selected == true) ContextCompat.getColor(
      binding.root.context, R.color.dp_text_highlight
    ) else ContextCompat.getColor(binding.root.context, R.color.dp_text)
    nameText.setTextColor(textColor)

    // Changes Tag's Background
    val backgroundRes =
      if (item.isSelected == true) R.drawable.bg_tag_selected else R.drawable.bg_tag
    nameText.setBackgroundResource(backgroundRes)
  }
}
