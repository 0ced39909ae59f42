/*
 * Shows HomeCategory items in a RecyclerView with one item layout, and HomeCategoryDiff works out
 * the changes when a new list is submitted. onCreateViewHolder inflates that layout and confirms
 * the title and subtitle views exist before building the binding for HomeCategoryViewHolder.
 * onBindViewHolder then passes the item at each position to that holder.
 */
package home

import com.garreno.app.R

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.garreno.persistence.model.HomeCategory
import android.view.LayoutInflater
import androidx.viewbinding.ViewBindings
import com.garreno.app.databinding.ItemHomeCategoryBinding

class HomeCategoryAdapter : ListAdapter<HomeCategory, RecyclerView.ViewHolder>(
    HomeCategoryDiff()
) {
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_category, parent, false)
        // Holds the ID currently being looked up, so the exception names the first required view
        // that was not found.
        var missingId = R.id.title
        val firstText = ViewBindings.findChildViewById<View>(view, R.id.title) as TextView?
        if (firstText != null) {
            missingId = R.id.subtitle
            val secondText = ViewBindings.findChildViewById<View>(view, R.id.subtitle) as TextView?
            if (secondText != null) {
                val binding = ItemHomeCategoryBinding.bind(view as ConstraintLayout)
                return HomeCategoryViewHolder(binding)
            }
        }
        // The inflated layout lacks one of its required child views
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
    
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are left unbound.
        if (holder is HomeCategoryViewHolder) {
            holder.bind(getItem(position))
        }
    }
    
    override fun getItemId(position: Int): Long {
        val category = currentList[position]
        val id = category.id ?: 0
        // IDs are offset by 1000, so category id 5 gives 1005, and a null id gives 1000, the same
        // as id 0.
        return (id + 1000).toLong()
    }
    
    fun getFirstCategoryId(): Int {
        // Returns -1 when the list is empty or when the first category has no id.
        return if (itemCount > 0) currentList[0].id ?: -1 else -1
    }

    override fun getItemViewType(position: Int): Int {
        return R.layout.item_home_category
    }
}
