/*
 * Binds a fixed list of items to two-line rows. The text function turns each item into a title and
 * a detail, and the optional onClick receives the item that was tapped.
 */
package com.garreno.app.base

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.databinding.ListRowBinding

/** A list of two-line rows: each item's title and detail, and what a tap on it does. */
class RowAdapter<T>(
    private val items: List<T>,
    private val text: (T) -> Pair<String?, String?>,
    private val onClick: ((T) -> Unit)? = null
) : RecyclerView.Adapter<RowAdapter.RowHolder>() {

    class RowHolder(val binding: ListRowBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowHolder(ListRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val item = items[position]
        val (title, detail) = text(item)
        holder.binding.title.text = title
        holder.binding.detail.text = detail
        // A null or empty detail hides the second line, so ("Intro", null) shows the title alone.
        holder.binding.detail.isVisible = !detail.isNullOrEmpty()
        // Every row gets a click listener; without onClick a tap does nothing.
        holder.binding.root.setOnClickListener { onClick?.invoke(item) }
    }
}
