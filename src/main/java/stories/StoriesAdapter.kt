/*
 * Feeds the stories row and declares the audio callbacks. When disabled, StoriesAdapter shows
 * nothing. When enabled, position 0 is the user's create item and position n shows stories[n - 1],
 * so the count is the group count plus one. Taps go to PostListener: the create item calls
 * onCreateStoryClicked, and a group calls openStories with its index and the whole list as an
 * array.
 */
package stories

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.R
import com.garreno.app.databinding.ItemStoryBinding
import com.garreno.app.ui.stories.model.Stories
import com.garreno.persistence.model.ASong
import extensions.loadImage
import postlist.PostListener

/** What the feed's audio tells its screen. */
interface MusicListener {
    fun onMusicPaused()
    fun onMusicResumed()
    fun onMusicStopped()
    fun onSongChanged(song: ASong)
}

/**
 * The stories row: when enabled, the user's own "create" item first (its header), then a group for
 * each user with stories, which opens the viewer at it.
 */
@SuppressLint("NotifyDataSetChanged")
class StoriesAdapter(private val listener: PostListener, private val enabled: Boolean) : RecyclerView.Adapter<StoriesAdapter.StoryHolder>() {

    class StoryHolder(val binding: ItemStoryBinding) : RecyclerView.ViewHolder(binding.root)

    private var stories = ArrayList<Stories>()

    fun hasHeader() = enabled

    /**
     * Keeps the caller's list by reference and redraws every row.
     */
    fun setStories(list: ArrayList<Stories>) {
        stories = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = if (enabled) stories.size + 1 else 0

    /**
     * The header's id is -3. A group with id 7 gets -1007, and one without an id falls back to its
     * row position, so row 2 gives -1002.
     */
    override fun getItemId(position: Int) = if (position == 0) -3L else -1000L - (stories[position - 1].id ?: position)

    override fun getItemViewType(position: Int) = R.layout.item_story

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        StoryHolder(ItemStoryBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: StoryHolder, position: Int) {
        if (position == 0) {
            holder.binding.storyName.text = "Seu story"
            holder.binding.storyImage.setImageResource(R.drawable.avatar_placeholder)
            holder.itemView.setOnClickListener { listener.onCreateStoryClicked() }
        } else {
            val group = stories[position - 1]
            holder.binding.storyName.text = group.name
            holder.binding.storyImage.loadImage(group.image.toString(), placeholder = R.drawable.avatar_placeholder)
            // position - 1 turns the row index into the group's index, so row 3 opens the viewer
            // at group 2 of the full list.
            holder.itemView.setOnClickListener { listener.openStories(position - 1, stories.toTypedArray()) }
        }
    }
}
