/*
 * Binds the post shown at the head of its detail screen. Every field and button is reset on each
 * bind from the Post at the position, and actions are passed back to PostDetailFragmentV2. A like
 * updates the row at once by submitting a copy of the post. The overflow menu appears only on
 * other users' posts, and each choice in it is confirmed in a dialog before the fragment is
 * called.
 */
package postdetail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.R
import com.garreno.app.databinding.ItemPostDetailBinding
import com.garreno.app.ui.main.community.post_detail_v2.PostDetailFragmentV2
import com.garreno.persistence.model.Post
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import extensions.formatCount
import extensions.loadImage

/** The post itself at the head of its detail: text, image, counters, like, share, comment and its call to action. */
class PostAdapter(private val fragment: PostDetailFragmentV2) : ListAdapter<Post?, PostAdapter.PostViewHolder>(PostDiff()) {

    class PostViewHolder(val binding: ItemPostDetailBinding) : RecyclerView.ViewHolder(binding.root)

    class PostDiff : DiffUtil.ItemCallback<Post?>() {
        /**
         * Rows match by post id, so a liked copy with the same id rebinds the existing row instead
         * of replacing it.
         */
        override fun areItemsTheSame(oldItem: Post, newItem: Post) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: Post, newItem: Post) = oldItem == newItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PostViewHolder(ItemPostDetailBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: PostViewHolder, position: Int) {
        // A null item returns early and leaves the row showing whatever was last bound to it.
        val post = getItem(position) ?: return
        with(holder.binding) {
            authorName.text = post.appuser?.name.orEmpty()
            postText.text = post.desc.orEmpty()
            // The image is hidden when its url is null or empty, and only a non-empty url is
            // loaded into it.
            postImage.visibility = if (post.image.isNullOrEmpty()) View.GONE else View.VISIBLE
            post.image?.takeIf { it.isNotEmpty() }?.let { postImage.loadImage(it) }
            likeBtn.setImageResource(if (post.has_like == true) R.drawable.ic_favorite else R.drawable.ic_favorite_border)
            // A null counter is shown as zero.
            likesCount.text = formatCount(post.likes_count ?: 0)
            commentsCount.text = formatCount(post.comments_count ?: 0)
            viewsCount.text = formatCount(post.views_count ?: 0)
            // The call-to-action button needs both a title and a link; if either is null or empty,
            // the button is hidden.
            ctaBtn.visibility = if (post.call_to_action_title.isNullOrEmpty() || post.call_to_action_link.isNullOrEmpty()) View.GONE else View.VISIBLE
            ctaBtn.text = post.call_to_action_title
            ctaBtn.setOnClickListener { fragment.openCallToActionLink(post) }
            shareBtn.setOnClickListener { fragment.sharePost(post) }
            commentBtn.setOnClickListener { fragment.onAddCommentClicked() }
            // Another user's post can be reported, or its author reported or blocked, each after confirming.
            menuButton.visibility = if (post.appuser_id == fragment.session().getUserId()) View.GONE else View.VISIBLE
            menuButton.setOnClickListener {
                val menu = PopupMenu(it.context, it)
                menu.inflate(R.menu.menu_post_options)
                // The remove option is always hidden, because the menu is shown only on other
                // users' posts.
                menu.menu.findItem(R.id.action_remove_post).isVisible = false
                menu.setOnMenuItemClickListener { item ->
                    val (title, confirmed) = when (item.itemId) {
                        // Each option pairs a question with the action to run on "Sim". Any option
                        // other than the two reports means blocking, which passes appuser_id, or 0
                        // when it is null.
                        R.id.action_report_post -> "Tem certeza que deseja denunciar essa publicação?" to { fragment.onReportPostConfirmed(post) }
                        R.id.action_report_user -> "Tem certeza que deseja denunciar esse usuário?" to { fragment.onReportPostUserConfirmed(post) }
                        else -> "Tem certeza que deseja bloquear esse usuário?" to { fragment.onBlockPostUserConfirmed(post, post.appuser_id ?: 0) }
                    }
                    // The dialog cannot be cancelled, so it closes only through "Sim" or "Não",
                    // and "Não" does nothing.
                    MaterialAlertDialogBuilder(it.context).setTitle(title).setPositiveButton("Sim") { _, _ -> confirmed() }
                        .setNegativeButton("Não", null).setCancelable(false).show()
                    // Returning true marks the menu click as handled.
                    true
                }
                menu.show()
            }
            // The count changes here at once; the screen sends the like or unlike.
            likeBtn.setOnClickListener {
                // A tap toggles the like: a post whose has_like is false or null becomes liked,
                // and a liked post becomes unliked.
                val liked = post.has_like != true
                // The count moves by one and never goes below zero. For example, 10 likes plus an
                // unlike gives 9, and 0 likes with has_like true gives 0, not -1.
                val changed = post.copy(has_like = liked, likes_count = ((post.likes_count ?: 0) + if (liked) 1 else -1).coerceAtLeast(0))
                if (liked) fragment.updateLikeStatus(changed) else fragment.clearLikeStatus(changed)
                // The whole list is replaced with just the changed post, so this adapter holds
                // exactly one post.
                submitList(listOf(changed))
            }
        }
    }
}
