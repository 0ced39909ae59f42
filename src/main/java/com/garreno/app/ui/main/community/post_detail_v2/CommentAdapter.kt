/*
 * Shows a post's comments in a RecyclerView, diffing each new list by comment id; a row whose id
 * is -1 is drawn as a bare progress bar. Binding a comment row fills in the author, the text and a
 * reply block joined by newlines. It also wires the reply and menu buttons back to the fragment,
 * whose handlers or view model do the actual work. Lists come in through submitComments, whose
 * callback runs once the diff has been applied.
 */
package com.garreno.app.ui.main.community.post_detail_v2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.ProgressBar
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.managers.SessionManager
import com.garreno.app.databinding.ItemPostCommentBinding
import com.garreno.persistence.model.PostComment

/**
 * A post's comments, each with its replies under it; the row with id -1 is the loading row. The
 * menu offers editing and deleting for the user's own comments, reports and blocking for the others.
 */
class CommentAdapter(
    private val fragment: PostDetailFragmentV2,
    private val session: SessionManager
) : ListAdapter<PostComment, RecyclerView.ViewHolder>(CommentDiff()) {

    class CommentViewHolder(val binding: ItemPostCommentBinding) : RecyclerView.ViewHolder(binding.root)

    class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Rows match by id alone, so an edited comment keeps its row and is rebound when equals()
     * reports a difference.
     */
    class CommentDiff : DiffUtil.ItemCallback<PostComment>() {
        override fun areItemsTheSame(oldItem: PostComment, newItem: PostComment) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: PostComment, newItem: PostComment) = oldItem == newItem
    }

    /**
     * committed runs only after the new list has been diffed and committed, so work that depends
     * on the shown rows goes there.
     */
    fun submitComments(comments: List<PostComment>, committed: Runnable) = submitList(comments, committed)

    /**
     * A comment with no id gets 0.
     */
    override fun getItemId(position: Int) = (getItem(position).id ?: 0).toLong()

    /**
     * Only id -1 marks the loading row; any other id, null included, is treated as a comment.
     */
    override fun getItemViewType(position: Int) = if (getItem(position).id == -1) LOADING else COMMENT

    /**
     * The loading row is a ProgressBar built in code, with no layout of its own.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == LOADING) LoadingViewHolder(ProgressBar(parent.context))
        else CommentViewHolder(ItemPostCommentBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading rows have nothing to bind.
        val binding = (holder as? CommentViewHolder)?.binding ?: return
        val item = getItem(position)
        binding.userName.text = item.appuser?.name.orEmpty()
        binding.content.text = item.content.orEmpty()
        binding.replies.visibility = if (item.reply.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Each reply becomes one line, "name: text", so two replies give two lines; a missing name
        // or text leaves that part empty.
        binding.replies.text = item.reply.orEmpty().joinToString("\n") { "${it.appuser?.name.orEmpty()}: ${it.content.orEmpty()}" }
        binding.replyBtn.setOnClickListener { fragment.onReplyClicked(item) }
        binding.moreBtn.setOnClickListener { view ->
            val own = item.appuser?.id != null && item.appuser.id == session.getUserId()
            PopupMenu(view.context, view).apply {
                val options = if (own) listOf("Editar", "Excluir") else listOf("Denunciar comentário", "Denunciar usuário", "Bloquear usuário")
                // The menu item id is the option's index, which lets the listener map a click back
                // through options. For another user's comment, index 2 is "Bloquear usuário" and
                // lands in the else branch.
                options.forEachIndexed { index, title -> menu.add(0, index, index, title) }
                setOnMenuItemClickListener { option ->
                    when (options[option.itemId]) {
                        "Editar" -> fragment.onEditClicked(item)
                        "Excluir" -> fragment.viewModel.deleteComment(item)
                        "Denunciar comentário" -> fragment.confirmReportComment(item)
                        "Denunciar usuário" -> fragment.confirmReportUser(item)
                        else -> fragment.confirmBlockUser(item.appuser?.id ?: 0, item)
                    }
                    // Returning true marks the click as handled.
                    true
                }
            }.show()
        }
    }

    companion object {
        private const val COMMENT = 0
        private const val LOADING = 1
    }
}
