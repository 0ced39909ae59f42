package app.productdetail.list

import androidx.recyclerview.widget.DiffUtil
import com.garreno.persistence.model.Module

class ModuleDiffCallback : DiffUtil.ItemCallback<Module>() {
    /**
     * Items match when ids agree, and contents match only when equal as whole objects.
     */
    override fun areItemsTheSame(oldItem: Module, newItem: Module): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: Module, newItem: Module): Boolean {
        return oldItem == newItem
    }
}
