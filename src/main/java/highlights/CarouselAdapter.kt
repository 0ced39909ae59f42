/*
 * Shows the home's highlight covers as carousel pages. The ListAdapter diffs each submitted list,
 * onCreateViewHolder builds a CarouselViewHolder around a newly inflated highlight layout with
 * both callbacks, and onBindViewHolder hands that holder the cover at its position.
 */
package highlights

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.garreno.app.databinding.ItemHighlightBinding
import com.garreno.app.ui.main.home.carousel.CarouselViewHolder
import com.garreno.persistence.model.HomeCover

/** The home's highlights; each page's two buttons hand its cover to onFirstButton and onLastButton. */
class CarouselAdapter(
    private val onFirstButton: (HomeCover) -> Unit,
    private val onLastButton: (HomeCover) -> Unit
) : ListAdapter<HomeCover, CarouselViewHolder>(object : DiffUtil.ItemCallback<HomeCover>() {
    /**
     * Identity is full equality, so a cover whose fields change counts as one removed item plus
     * one inserted item, not as an in-place update.
     */
    override fun areItemsTheSame(oldItem: HomeCover, newItem: HomeCover) = oldItem == newItem

    override fun areContentsTheSame(oldItem: HomeCover, newItem: HomeCover) = oldItem == newItem
}) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CarouselViewHolder(ItemHighlightBinding.inflate(LayoutInflater.from(parent.context), parent, false), onFirstButton, onLastButton)

    override fun onBindViewHolder(holder: CarouselViewHolder, position: Int) = holder.bind(getItem(position))
}
