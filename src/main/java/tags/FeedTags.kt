/*
 * Holds the adapters for the feed's tag row and the listener the feed reports to. TagAdapter diffs
 * chips by id for identity and by equality for content, and draws a selected chip with the
 * highlight colour and background. Tapping an unselected chip casts the listener to
 * CommunityFragment and calls selectTag, while a selected chip ignores taps. SpacerAdapter holds a
 * TagAdapter as its one item and sets it on the nested horizontal list only when it differs, so
 * rebinding with the same TagAdapter leaves the nested list's adapter in place.
 */
package tags

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.R
import com.garreno.app.databinding.ItemFeedTagsBinding
import com.garreno.app.databinding.ItemTagBinding
import com.garreno.app.ui.main.community.CommunityFragment
import com.garreno.persistence.model.CommunityTag
import com.garreno.persistence.model.ASong

/** What the feed's loading and playback tell its screen. */
interface FeedListener {
    fun onLoadStarted()
    fun onErrorState()
    fun onEmptyState()
    fun onRefreshFinished()
    fun onFeedReady()
    fun onPageStateChanged(page: Int, page1: Int, value: Boolean)
    fun onSongSelected(song: ASong)
}

/** The feed's tag chips; a tap on one selects it in the feed. */
class TagAdapter(private val listener: FeedListener) : ListAdapter<CommunityTag, TagAdapter.ChipHolder>(object : DiffUtil.ItemCallback<CommunityTag>() {
    /**
     * The same id means the same chip, so a renamed or reselected tag is updated in place rather
     * than removed and inserted.
     */
    override fun areItemsTheSame(oldItem: CommunityTag, newItem: CommunityTag) = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: CommunityTag, newItem: CommunityTag) = oldItem == newItem
}) {
    class ChipHolder(val binding: ItemTagBinding) : RecyclerView.ViewHolder(binding.root)

    // Stable ids are the tag ids. A tag without an id gets 0, and every such tag shares that 0.
    override fun getItemId(position: Int) = (getItem(position).id ?: 0).toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ChipHolder(ItemTagBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ChipHolder, position: Int) {
        val tag = getItem(position)
        val selected = tag.isSelected == true
        holder.binding.tagName.text = tag.name
        holder.binding.tagName.setTextColor(ContextCompat.getColor(holder.itemView.context, if (selected) R.color.dp_text_highlight else R.color.dp_text))
        holder.binding.tagName.setBackgroundResource(if (selected) R.drawable.bg_tag_selected else R.drawable.bg_tag)
        /**
         * The lambda captures selected from this bind, so tapping the chip that is already
         * selected does nothing.
         */
        holder.itemView.setOnClickListener { if (!selected) (listener as CommunityFragment).selectTag(tag) }
    }
}

/** The feed's first row: the tag chips in a horizontal list. */
class TagHolder(val binding: ItemFeedTagsBinding) : RecyclerView.ViewHolder(binding.root)

/** Holds the tag row as the feed's single first item. */
class SpacerAdapter : ListAdapter<TagAdapter, TagHolder>(object : DiffUtil.ItemCallback<TagAdapter>() {
    /**
     * Compares by identity: submitting the same TagAdapter instance counts as unchanged, and any
     * other instance replaces the row.
     */
    override fun areItemsTheSame(oldItem: TagAdapter, newItem: TagAdapter) = oldItem === newItem

    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: TagAdapter, newItem: TagAdapter) = oldItem === newItem
}) {
    override fun getItemId(position: Int) = -2L

    override fun getItemViewType(position: Int) = R.layout.item_feed_tags

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        TagHolder(ItemFeedTagsBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: TagHolder, position: Int) {
        if (holder.binding.recycler.adapter !== getItem(position)) holder.binding.recycler.adapter = getItem(position)
    }
}
