package postlist

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import app.managers.SessionManager
import coil.ImageLoader
import com.garreno.app.databinding.PostBinding
import com.garreno.app.databinding.SpacerBinding
import com.garreno.persistence.model.Post
import org.koin.java.KoinJavaComponent

/**
 * The feed's posts, then a spacer row that keeps the last post above the bottom navigation. A like
 * changes its post at once (updateLikeCount); revertLastUpdate restores it when the server refuses.
 */
@SuppressLint("NotifyDataSetChanged")
class PostAdapter(
    val listener: PostListener,
    lifecycle: Lifecycle,
    imageLoader: ImageLoader
) : RecyclerView.Adapter<PostViewHolder>() {

    val posts = ArrayList<Post?>()
    val session: SessionManager = KoinJavaComponent.get(SessionManager::class.java)

    /** The row whose video plays, and the poll the user just voted in. */
    var playingPosition: Int? = null
    var currentPollId: Int? = null

    private var lastUpdate: Post? = null

    val postCount get() = posts.size

    fun getCurrentVideoPosition() = playingPosition

    fun currentPlayingItem() = playingPosition

    fun hasLoadedItems() = posts.isNotEmpty()

    override fun getItemCount() = if (posts.isEmpty()) 0 else posts.size + 1

    override fun getItemViewType(position: Int) = if (position < posts.size) 0 else 1

    override fun getItemId(position: Int) = if (position < posts.size) (posts[position]?.id ?: -position).toLong() else -1L

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 0) PostViewHolder(this, listener, postBinding = PostBinding.inflate(inflater, parent, false))
        else PostViewHolder(this, listener, spacerBinding = SpacerBinding.inflate(inflater, parent, false))
    }

    override fun onBindViewHolder(holder: PostViewHolder, position: Int) = holder.bindPost(posts.getOrNull(position))

    fun addPosts(list: ArrayList<Post?>?) {
        val start = posts.size
        posts.addAll(list.orEmpty())
        if (start == 0) notifyDataSetChanged() else notifyItemRangeInserted(start, list.orEmpty().size)
    }

    /** Empties the feed for a reload from its first page. */
    fun reload() = clearPosts()

    fun clearPosts() {
        posts.clear()
        playingPosition = null
        notifyDataSetChanged()
    }

    fun removePost(post: Post) {
        val index = posts.indexOfFirst { it?.id == post.id }
        if (index < 0) return
        posts.removeAt(index)
        if (posts.isEmpty()) notifyDataSetChanged() else notifyItemRemoved(index)
    }

    /** Puts post in place of the one with its id; redraws its row when notify. fromServer: the change is settled. */
    fun updatePost(post: Post, notify: Boolean, fromServer: Boolean) {
        val index = posts.indexOfFirst { it?.id == post.id }
        if (index < 0) return
        posts[index] = post
        if (fromServer) lastUpdate = null
        if (notify) notifyItemChanged(index)
    }

    /** Likes (1) or unlikes (-1) post here at once; returns its new count. */
    fun updateLikeCount(delta: Int, post: Post): Int {
        val index = posts.indexOfFirst { it?.id == post.id }
        lastUpdate = post.copy()
        post.likes_count = ((post.likes_count ?: 0) + delta).coerceAtLeast(0)
        post.has_like = delta > 0
        if (index >= 0) posts[index] = post
        return post.likes_count ?: 0
    }

    fun revertLastUpdate() {
        lastUpdate?.let { updatePost(it, true, true) }
    }
}
