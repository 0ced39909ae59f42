/*
 * Lists a live's chat comments. Diffing uses CommentAdapter.CommentDiff, and each row shows its
 * author's name and its text, with an empty string in place of either value when it is null.
 */
package live

import android.view.LayoutInflater
import android.view.ViewGroup
import com.garreno.app.ui.main.community.post_detail_v2.CommentAdapter
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.databinding.ItemLiveCommentBinding
import com.garreno.persistence.model.PostComment

/** A live's chat: each comment with its author's name, the newest at the bottom. */
class LiveCommentsAdapter : ListAdapter<PostComment, LiveCommentsAdapter.CommentViewHolder>(CommentAdapter.CommentDiff()) {

    class CommentViewHolder(val binding: ItemLiveCommentBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * The item id is the comment's id, or the negated position when the id is null. For example, a
     * comment without an id at position 3 gets -3. RecyclerView only uses these ids when stable
     * ids are turned on.
     */
    override fun getItemId(position: Int) = (getItem(position).id ?: -position).toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CommentViewHolder(ItemLiveCommentBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        val comment = getItem(position)
        holder.binding.userName.text = comment.appuser?.name.orEmpty()
        holder.binding.content.text = comment.content.orEmpty()
    }
}
