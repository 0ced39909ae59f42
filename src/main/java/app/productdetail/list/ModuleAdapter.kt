/*
 * Shows modules through a ListAdapter, which diffs each submitted list with ModuleDiffCallback and
 * keeps it in currentList. Each row is drawn by ModuleViewHolder, which calls back into this
 * adapter's listener when a module is tapped.
 */
package app.productdetail.list

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.databinding.ModuleItemBinding
import app.logging.LogRegistry
import app.managers.AccessManager
import app.managers.SessionManager
import com.garreno.app.R
import com.garreno.persistence.model.Module

/*
    This class represent an adapter ot the module recyclerView
*/
class ModuleAdapter(
    context: Context,
    val listener: ModuleListener,
    accessManager: AccessManager,
    sessionManager: SessionManager
) :
    ListAdapter<Module, RecyclerView.ViewHolder>(ModuleDiffCallback()) {

    override fun getItemId(position: Int): Long {
        val module = this.currentList[position]
        // Stable ids are the module id plus 1000, so module id 7 gives 1007 and a null id gives
        // 1000.
        val itemId = (module?.id ?: 0) + 1000
        if(LogRegistry.getLoggerCount() > 0)LogRegistry.log("item id = ${itemId.toLong()}")
        return itemId.toLong()
    }

    override fun getItemViewType(position: Int): Int = R.layout.module_item

    override fun getItemCount(): Int = this.currentList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ModuleItemBinding.inflate(inflater, parent, false)
        return ModuleViewHolder(this, binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are left unbound.
        if (holder is ModuleViewHolder) {
            holder.bindModule(this.currentList[position])
        }
    }

    /**
     * Reads the first entry of the current list.
     */
    fun getFirstModuleId(): Int?{
        val module = this.currentList[0]
        return module?.id
    }
}
