package com.garreno.app.base

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/** Keeps the screen's view binding from onCreateView until its view is destroyed. */
open class BaseFragment : Fragment() {

    var viewBinding: ViewBinding? = null

    /** The screen's toolbar as the action bar, with its title and a back arrow. */
    fun setupToolbar(toolbar: Toolbar, title: String) {
        (requireActivity() as AppCompatActivity).setSupportActionBar(toolbar)
        toolbar.title = title
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        toolbar.setNavigationOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewBinding = null
    }
}
