/*
 * Shows one prompt row, built in code as a TextView with 16 dp of padding on every side. It greets
 * the user by name and, when tapped, opens the comment input through the fragment.
 */
package postdetail

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.ui.main.community.post_detail_v2.PostDetailFragmentV2
import com.garreno.persistence.model.User

/** The signed-in user's row inviting a comment; a tap opens the comment input. */
class UserAdapter(private val fragment: PostDetailFragmentV2) : ListAdapter<User?, UserAdapter.UserViewHolder>(UserDiff()) {

    class UserViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    class UserDiff : DiffUtil.ItemCallback<User?>() {
        /**
         * Rows match by user id, and a row counts as changed when any field of the user differs.
         */
        override fun areItemsTheSame(oldItem: User, newItem: User) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: User, newItem: User) = oldItem == newItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = UserViewHolder(TextView(parent.context).apply {
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
    })

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        // A null user or null name leaves only the comma and the prompt, giving ", escreva um
        // comentário".
        holder.text.text = "${getItem(position)?.name.orEmpty()}, escreva um comentário"
        // The listener is set again on every bind. It calls only the fragment and does not depend
        // on which user is bound.
        holder.text.setOnClickListener { fragment.openCommentInput() }
    }
}
