package com.garreno.app.ui.app_disabled

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garreno.app.base.BaseFragment
import com.garreno.app.databinding.AppDisabledFragmentBinding

/** Shown instead of the app while the account status says the app is disabled. */
class AppDisabledFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = AppDisabledFragmentBinding.inflate(inflater, container, false)
        return viewBinding!!.root
    }
}
