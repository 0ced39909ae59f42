package com.garreno.app.base

import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding

/** The dialog counterpart of BaseFragment. */
open class BaseDialogFragment : DialogFragment() {

    var viewBinding: ViewBinding? = null

    override fun onDestroyView() {
        super.onDestroyView()
        viewBinding = null
    }
}
