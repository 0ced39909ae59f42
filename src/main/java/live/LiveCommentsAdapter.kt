package live

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.databinding.ItemLiveCommentBinding
import com.garreno.persistence.model.PostComment

/** A live's chat: each comment with its author's name, the newest at the bottom. */
class LiveCommentsAdapter : ListAdapter<PostComment, LiveCommentsAdapter.CommentViewHolder>(CommentDiff()) {

    class CommentViewHolder(val binding: ItemLiveCommentBinding) : RecyclerView.ViewHolder(binding.root)

    class CommentDiff : DiffUtil.ItemCallback<PostComment>() {
        override fun areItemsTheSame(oldItem: PostComment, newItem: PostComment) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: PostComment, newItem: PostComment) = oldItem == newItem
    }

    override fun getItemId(position: Int) = (getItem(position).id ?: -position).toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CommentViewHolder(ItemLiveCommentBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        val comment = getItem(position)
        holder.binding.userName.text = comment.appuser?.name.orEmpty()
        holder.binding.content.text = comment.content.orEmpty()
    }
}
