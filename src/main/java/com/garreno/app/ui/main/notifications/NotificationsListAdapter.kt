/*
 * Renders notifications through a ListAdapter. Each submitted list is diffed against the previous
 * one with NotificationDiff, so only changed rows rebind, and a tap is passed to the screen's
 * listener.
 */
package com.garreno.app.ui.main.notifications

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.databinding.ItemNotificationBinding
import com.garreno.persistence.model.Notification

/** The user's notifications, the unread ones in bold; a tap opens one. */
class NotificationsListAdapter(private val listener: NotificationClickListener) :
    ListAdapter<Notification, NotificationsListAdapter.NotificationViewHolder>(NotificationDiff()) {

    class NotificationViewHolder(val binding: ItemNotificationBinding) : RecyclerView.ViewHolder(binding.root)

    class NotificationDiff : DiffUtil.ItemCallback<Notification>() {
        /**
         * Rows are matched by id. Two notifications with null ids count as the same row.
         */
        override fun areItemsTheSame(oldItem: Notification, newItem: Notification) = oldItem.id == newItem.id
        /**
         * Contents are compared with equals. When a matched row is not equal, it is rebound.
         */
        override fun areContentsTheSame(oldItem: Notification, newItem: Notification) = oldItem == newItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        NotificationViewHolder(ItemNotificationBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        val item = getItem(position)
        holder.binding.title.text = item.title.orEmpty()
        // A read value of null counts as unread and shows bold. Both typefaces are set because
        // holders are recycled.
        holder.binding.title.setTypeface(null, if (item.read == true) Typeface.NORMAL else Typeface.BOLD)
        holder.binding.message.text = item.message.orEmpty()
        // The listener gets the item captured at bind time.
        holder.binding.root.setOnClickListener { listener.openNotification(item) }
    }
}
