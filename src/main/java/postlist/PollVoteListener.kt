package postlist

import com.garreno.app.ui.main.community.BaseCommunityFragment
import com.garreno.persistence.model.PollResult
import com.garreno.persistence.model.Post

/** A vote in post's poll: sent once; the poll shows as the active one until the server's copy arrives. */
class PollVoteListener(private val post: Post, private val holder: PostViewHolder, private val adapter: PostAdapter) : (PollResult) -> Unit {
    override fun invoke(option: PollResult) {
        val postId = post.id ?: return
        val optionId = option.id ?: return
        if (post.hasVote == true) return
        post.hasVote = true
        adapter.currentPollId = postId
        adapter.notifyItemChanged(holder.bindingAdapterPosition)
        (adapter.listener as BaseCommunityFragment).viewModel.votePoll(postId, optionId)
    }
}
