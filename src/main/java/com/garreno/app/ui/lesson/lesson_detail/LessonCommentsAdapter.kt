/*
 * Binds each PostComment into an ItemPostCommentBinding row, diffed by CommentAdapter.CommentDiff,
 * so submitList rebinds only rows that changed. No click acts here: each one calls back into
 * LessonDetailFragment, which owns the comment list, the selected comment and the requests.
 */
package com.garreno.app.ui.lesson.lesson_detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garreno.app.ui.main.community.post_detail_v2.CommentAdapter
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.databinding.ItemPostCommentBinding
import com.garreno.persistence.model.PostComment

/** A lesson's comments with their replies; Responder opens the comment popup to answer one, Opções edits or deletes the user's own. */
class LessonCommentsAdapter(private val fragment: LessonDetailFragment, private val userId: Int?) : ListAdapter<PostComment, LessonCommentsAdapter.CommentViewHolder>(CommentAdapter.CommentDiff()) {

    class CommentViewHolder(val binding: ItemPostCommentBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CommentViewHolder(ItemPostCommentBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        val item = getItem(position)
        with(holder.binding) {
            userName.text = item.appuser?.name.orEmpty()
            content.text = item.comment.orEmpty()
            // A null or empty reply list hides the replies block.
            replies.visibility = if (item.reply.isNullOrEmpty()) View.GONE else View.VISIBLE
            // Replies are not rows of their own: they are flattened into one text, one line per
            // reply, so replies by A and B show as "A: text" and "B: text" on two lines, with no
            // buttons of their own.
            replies.text = item.reply.orEmpty().joinToString("\n") { "${it.appuser?.name.orEmpty()}: ${it.comment.orEmpty()}" }
            // The user's own comments can be edited, or deleted after confirming.
            moreBtn.visibility = if (userId != null && item.appuser?.id == userId) View.VISIBLE else View.GONE
            moreBtn.text = "Opções"
            // This is set on every row, but a GONE button gets no clicks, so only the user's own
            // comments reach the options sheet.
            moreBtn.setOnClickListener { fragment.showCommentOptions(item) }
            // Every comment can be answered, the user's own too: the fragment keeps the item as
            // selectedComment, so the sent text becomes a new comment whose comment_reply_id is
            // this item's id.
            replyBtn.setOnClickListener { fragment.openCommentPopup(item) }
        }
    }
}
