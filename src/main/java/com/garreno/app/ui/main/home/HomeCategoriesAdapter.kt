/*
 * Binds each home section to a horizontal list that chains a lesson adapter with a product card
 * adapter, both built fresh on every bind. Lessons are copied with the no-access thumbnail when
 * access is explicitly denied. Clicks on lessons and products go to the HomeContentListener. pause
 * and resume are meant to be called in that order with the current dark-mode flag, and a theme
 * change between them rebinds every section.
 */
package com.garreno.app.ui.main.home

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.R
import com.garreno.app.databinding.ItemHomeContentBinding
import com.garreno.app.databinding.ItemHomeContentsBinding
import com.garreno.persistence.model.HomeCategory
import com.garreno.persistence.model.Product
import extensions.MediaUtils
import home.HomeCategoryDiff
import home.LessonAdapter
import home.LessonClickListener
import homelist.HomeContentListener
import homelist.NoAccessImageProvider

/**
 * A home section's contents: its lessons (home.LessonAdapter's cards), then its products, in a row of cards
 * itemScale pixels wide.
 * A lesson the user can't access shows the no-access image. The theme in use is noted on pause; a
 * section resumed under another theme is drawn again.
 */
class HomeCategoriesAdapter(
    private val contentListener: HomeContentListener,
    private val noAccessImageProvider: NoAccessImageProvider,
    private val itemScale: Int
) : ListAdapter<HomeCategory, HomeCategoriesAdapter.ContentsViewHolder>(HomeCategoryDiff()) {

    /**
     * The theme at the last pause, or null when no pause is pending.
     */
    private var pausedDarkMode: Boolean? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ContentsViewHolder(ItemHomeContentsBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ContentsViewHolder, position: Int) {
        val category = getItem(position)
        // Each bind installs a new layout manager and new adapters, so a recycled row drops the
        // previous section's state.
        holder.binding.contentList.layoutManager = LinearLayoutManager(holder.itemView.context, RecyclerView.HORIZONTAL, false)
        // Only can_access == false swaps the thumbnail; a null action or a null flag keeps it.
        val lessons = category.lessons.orEmpty().map { if (it.action?.can_access == false) it.copy(thumb = noAccessImageProvider.getNoAccessImage()) else it }
        // Lesson cards are sized from the screen width in pixels, not from itemScale.
        val lessonAdapter = LessonAdapter(LessonClickListener(contentListener::onLessonClicked), holder.itemView.resources.displayMetrics.widthPixels)
        lessonAdapter.submitList(lessons)
        // Lessons come first, then products.
        holder.binding.contentList.adapter = ConcatAdapter(lessonAdapter, ContentAdapter(category.products.orEmpty()))
    }

    /**
     * Every row has the same view type, the layout's id.
     */
    override fun getItemViewType(position: Int) = R.layout.item_home_contents

    /** Apart from the titles (1000 + id) and lessons (4000 + id). */
    override fun getItemId(position: Int) = (getItem(position).id ?: 0) + 2000L

    /**
     * The first section's id, or -1 when the list is empty or that id is null.
     */
    fun getCategoryId() = if (itemCount > 0) currentList[0].id ?: -1 else -1

    fun pause(darkMode: Boolean) {
        pausedDarkMode = darkMode
    }

    @SuppressLint("NotifyDataSetChanged")
    fun resume(darkMode: Boolean) {
        // Redraws only after a pause under the other theme: pause(false) followed by resume(true)
        // rebinds all rows, while a resume without a pause does nothing.
        if (pausedDarkMode != null && pausedDarkMode != darkMode) notifyDataSetChanged()
        // Cleared so that a second resume does not redraw again.
        pausedDarkMode = null
    }

    class ContentsViewHolder(val binding: ItemHomeContentsBinding) : RecyclerView.ViewHolder(binding.root)

    private inner class ContentAdapter(private val items: List<Product>) : RecyclerView.Adapter<ContentAdapter.CardViewHolder>() {

        inner class CardViewHolder(val binding: ItemHomeContentBinding) : RecyclerView.ViewHolder(binding.root)

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            CardViewHolder(ItemHomeContentBinding.inflate(LayoutInflater.from(parent.context), parent, false).apply {
                // Every product card is itemScale pixels wide.
                root.layoutParams.width = itemScale
            })

        override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
            val item = items[position]
            holder.binding.contentTitle.text = item.name
            // Passes the image's string form, with a lesson placeholder given to the loader.
            MediaUtils.loadImage(holder.binding.contentImage, item.image.toString(), placeholder = R.drawable.ic_lesson_placeholder)
            // A tap hands the product to the listener.
            holder.itemView.setOnClickListener { contentListener.onProductClicked(item) }
        }
    }
}
