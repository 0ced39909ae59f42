/*
 * Shows the comments header as a single TextView built in code. It has 16 dp of padding on three
 * sides and 8 dp at the bottom, and its text is the title of the PostCommentsHeader at its
 * position.
 */
package postdetail

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.ui.main.community.post_detail_v2.PostDetailFragmentV2
import com.garreno.persistence.model.PostCommentsHeader

/** The title over a post's comments, shown once there are comments. */
class HeaderAdapter(val fragment: PostDetailFragmentV2) : ListAdapter<PostCommentsHeader, HeaderAdapter.HeaderViewHolder>(HeaderDiff()) {

    class HeaderViewHolder(val title: TextView) : RecyclerView.ViewHolder(title)

    class HeaderDiff : DiffUtil.ItemCallback<PostCommentsHeader>() {
        /**
         * Any two headers count as the same item, so a new title updates that one row in place
         * instead of removing it and inserting a new one.
         */
        override fun areItemsTheSame(oldItem: PostCommentsHeader, newItem: PostCommentsHeader) = true
        override fun areContentsTheSame(oldItem: PostCommentsHeader, newItem: PostCommentsHeader) = oldItem == newItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = HeaderViewHolder(TextView(parent.context).apply {
        // Converts 16 dp to pixels. At density 2.75 this is 44 px, and the bottom padding is half
        // of that, 22 px.
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding / 2)
        setTextAppearance(android.R.style.TextAppearance_Medium)
    })

    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
        holder.title.text = getItem(position).title
    }
}
