/*
 * Lets ListAdapter match rows by lesson_id and redraw a matched row only when the new item no
 * longer equals the old one.
 */
package app.downloads.ui

import androidx.recyclerview.widget.DiffUtil
import com.garreno.persistence.model.DownloadItem

class DownloadItemDiffCallback : DiffUtil.ItemCallback<DownloadItem>() {
    override fun areItemsTheSame(oldItem: DownloadItem, newItem: DownloadItem): Boolean {
        return oldItem.lesson_id == newItem.lesson_id
    }

    override fun areContentsTheSame(oldItem: DownloadItem, newItem: DownloadItem): Boolean {
        return oldItem == newItem
    }
}
