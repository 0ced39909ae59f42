package app.productdetail.list

import androidx.recyclerview.widget.DiffUtil
import com.garreno.persistence.model.Module

class ModuleDiffCallback : DiffUtil.ItemCallback<Module>() {
    /**
     * Items match only when equal as whole objects, and contents match when ids agree.
     */
    override fun areItemsTheSame(oldItem: Module, newItem: Module): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: Module, newItem: Module): Boolean {
        return oldItem.id == newItem.id
    }
}
