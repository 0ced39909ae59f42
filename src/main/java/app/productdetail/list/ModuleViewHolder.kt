package app.productdetail.list

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.databinding.ModuleItemBinding
import com.garreno.app.R
import com.garreno.persistence.model.Module

/*TODO: coder une interface qui gère les listener du click en ajoutant le tag associé à chaque interface*/
class ModuleViewHolder(adapter: ModuleAdapter, private val binding:ModuleItemBinding) :
    RecyclerView.ViewHolder(binding.root)
{

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * The click listener is attached once per holder, not on each bind.
     */
    init {
        // The container's tag, set to the module id on each bind, is passed as the module id.
        binding.container.setOnClickListener { adapter.listener.openModule(it.tag as Int?) }
    }

    fun bindModule(module: Module?){
        if(module == null) return
        binding.container.tag = module.id
        binding.moduleName.text = module.name
        binding.moduleTasks.text = module.tasks
        // The completed icon appears only when all_tasks_closed is true. Otherwise any drawable
        // left by a recycled row is cleared.
        binding.moduleTasks.setCompoundDrawablesWithIntrinsicBounds(
            if(module.all_tasks_closed == true) ContextCompat.getDrawable(
                itemView.context,
                R.drawable.module_tasks_completed
            ) else null,
            null,
            null,
            null
        )
        // Only an explicit false shows the closed state, so null renders as open.
        if(module.accordion_open == false){
            binding.arrow.setImageResource(R.drawable.arrow_down)
            binding.root.setBackgroundResource(R.drawable.module_item_border)
        }
        else {
            binding.arrow.setImageResource(R.drawable.arrow_up)
            binding.root.setBackgroundResource(R.drawable.module_item_border_open)
        }
    }
}
