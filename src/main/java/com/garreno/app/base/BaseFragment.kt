package com.garreno.app.base

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/** Keeps the screen's view binding from onCreateView until its view is destroyed. */
open class BaseFragment : Fragment() {

    var viewBinding: ViewBinding? = null

    override fun onDestroyView() {
        super.onDestroyView()
        viewBinding = null
    }
}
