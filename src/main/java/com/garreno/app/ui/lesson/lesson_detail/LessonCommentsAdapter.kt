package com.garreno.app.ui.lesson.lesson_detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.databinding.ItemPostCommentBinding
import com.garreno.persistence.model.PostComment

/** A lesson's comments with their replies; Responder opens the comment popup to answer one, Excluir deletes the user's own. */
class LessonCommentsAdapter(private val fragment: LessonDetailFragment, private val userId: Int?) : ListAdapter<PostComment, LessonCommentsAdapter.CommentViewHolder>(CommentDiff()) {

    class CommentViewHolder(val binding: ItemPostCommentBinding) : RecyclerView.ViewHolder(binding.root)

    class CommentDiff : DiffUtil.ItemCallback<PostComment>() {
        override fun areItemsTheSame(oldItem: PostComment, newItem: PostComment) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: PostComment, newItem: PostComment) = oldItem == newItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CommentViewHolder(ItemPostCommentBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        val item = getItem(position)
        with(holder.binding) {
            userName.text = item.appuser?.name.orEmpty()
            content.text = item.comment.orEmpty()
            replies.visibility = if (item.reply.isNullOrEmpty()) View.GONE else View.VISIBLE
            replies.text = item.reply.orEmpty().joinToString("\n") { "${it.appuser?.name.orEmpty()}: ${it.comment.orEmpty()}" }
            // The user's own comments can be deleted, after confirming.
            moreBtn.visibility = if (userId != null && item.appuser?.id == userId) View.VISIBLE else View.GONE
            moreBtn.text = "Excluir"
            moreBtn.setOnClickListener { fragment.confirmDeleteComment(item) }
            replyBtn.setOnClickListener { fragment.openCommentPopup(item) }
        }
    }
}
