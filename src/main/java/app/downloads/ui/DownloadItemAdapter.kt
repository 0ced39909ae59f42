/*
 * Shows download items in a RecyclerView list. Each row is inflated from one layout, and its child
 * views are looked up into a DownloadRowBinding. A DownloadItemViewHolder then fills the row from
 * the item at that position. List changes are diffed by DownloadItemDiffCallback, and the optional
 * listener is handed to every holder so row taps reach it.
 */
package app.downloads.ui

import com.garreno.app.R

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
import databinding.DownloadRowBinding
import androidx.viewbinding.ViewBindings

/**
 * The listener may be null, in which case the holders' taps do nothing.
 */
class DownloadItemAdapter(
    private val callback: DownloadActionListener?
) : ListAdapter<DownloadItem, RecyclerView.ViewHolder>(DownloadItemDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself. The row
        // root must be a MaterialCardView or the cast below throws.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.download_item, parent, false)

        // Looks up a required child of the inflated item, failing with the name of the missing id
        fun requireChild(id: Int): View = ViewBindings.findChildViewById<View>(view, id)
            ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(id)))

        // Every lookup must succeed, so a layout missing any of these ids fails here at creation
        // rather than later during binding.
        val actionIcon = requireChild(R.id.action_icon) as ImageView
        val thumbFrame = requireChild(R.id.thumb_container) as FrameLayout
        val thumbCard = requireChild(R.id.thumb_card) as MaterialCardView
        val lessonImg = requireChild(R.id.lesson_img) as ImageView
        val infoText = requireChild(R.id.lessonType) as TextView
        val nameText = requireChild(R.id.lessonName) as TextView
        val progressSeen = requireChild(R.id.progress_seen) as ProgressBar
        val divider = requireChild(R.id.divider)
        val textContainer = requireChild(R.id.text_container) as LinearLayout
        val typeIcon = requireChild(R.id.lessonImage) as ImageView

        val binding = DownloadRowBinding(
            view as MaterialCardView, actionIcon, thumbFrame, thumbCard, lessonImg, infoText,
            nameText, progressSeen, divider, textContainer, typeIcon
        )
        return DownloadItemViewHolder(callback, binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only DownloadItemViewHolder rows are filled; any other holder type is left unbound.
        when (holder) {
            is DownloadItemViewHolder -> {
                holder.bind(getItem(position))
            }
        }
    }
}
