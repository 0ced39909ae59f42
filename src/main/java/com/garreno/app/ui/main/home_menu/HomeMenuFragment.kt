/*
 * Builds the home menu screen. onCreateView inflates the binding, then onViewCreated reads the
 * menu from the arguments and inflates one row into the items container for each entry.
 */
package com.garreno.app.ui.main.home_menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.BundleCompat
import com.garreno.app.R
import com.garreno.app.base.BaseFragment
import com.garreno.app.databinding.HomeMenuFragmentBinding
import com.garreno.persistence.model.HomeMenu

/** The home menu's items ("menu" argument); a tap opens the item's action. */
class HomeMenuFragment : BaseFragment() {

    val binding: HomeMenuFragmentBinding
        get() = viewBinding as HomeMenuFragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = HomeMenuFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(binding.appBar.toolbar, "Menu")
        // With no arguments, or no "menu" in them, menu is null and no rows are added.
        val menu = arguments?.let { BundleCompat.getParcelable(it, "menu", HomeMenu::class.java) }
        menu?.menuitems.orEmpty().forEach { item ->
            val row = layoutInflater.inflate(R.layout.list_row, binding.items, false)
            // The row layout must contain a TextView with the id title, or this line throws.
            row.findViewById<TextView>(R.id.title)!!.text = item.title
            // The enclosing main fragment opens the action; a null open_external counts as false.
            row.setOnClickListener { parentMainFragment()?.openAction(action = item.action, openExternal = item.open_external == true) }
            binding.items.addView(row)
        }
    }
}
