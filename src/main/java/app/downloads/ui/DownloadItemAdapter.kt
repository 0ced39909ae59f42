package app.downloads.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.garreno.persistence.model.DownloadItem
import com.google.android.material.card.MaterialCardView
import databinding.CommentInputBinding
import androidx.viewbinding.ViewBindings

/**
 * With a null callback, taps on rows do nothing.
 */
class DownloadItemAdapter(
    private val callback: DownloadActionListener?
) : ListAdapter<DownloadItem, RecyclerView.ViewHolder>(DownloadItemDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView
        // attaches the view itself.
        val view = LayoutInflater.from(parent.context).inflate(2131558655, parent, false)

        // Looks up a required child of the inflated item, failing with the name of the missing id
        fun requireChild(id: Int): View = ViewBindings.findChildViewById<View>(view, id)
            ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(id)))

        // Each cast throws ClassCastException if the layout declares a different view type for
        // that id.
        val actionIcon = requireChild(2131362134) as ImageView
        val thumbFrame = requireChild(2131362167) as FrameLayout
        val thumbCard = requireChild(2131362366) as MaterialCardView
        val lessonImg = requireChild(2131362433) as ImageView
        val infoText = requireChild(2131362434) as TextView
        val nameText = requireChild(2131362435) as TextView
        val progressSeen = requireChild(2131362702) as ProgressBar
        val divider = requireChild(2131362816)
        val textContainer = requireChild(2131362891) as LinearLayout
        val typeIcon = requireChild(2131362975) as ImageView

        // The arguments must follow the binding constructor's order; the root must be a
        // MaterialCardView or the cast throws.
        val binding = CommentInputBinding(
            view as MaterialCardView, actionIcon, thumbFrame, thumbCard, lessonImg, infoText,
            nameText, progressSeen, divider, textContainer, typeIcon
        )
        return DownloadItemViewHolder(callback, binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only DownloadItemViewHolder is ever created here, so other holder types are left
        // unbound.
        when (holder) {
            is DownloadItemViewHolder -> {
                holder.bind(getItem(position))
            }
        }
    }
}
