package com.garreno.app.ui.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import com.garreno.app.R
import com.garreno.app.base.BaseFragment
import com.garreno.app.databinding.AuthFragmentBinding

/**
 * The sign-in flow (login, register, password recovery) in its own graph; argument "type" 1
 * starts at register, anything else at login.
 */
class AuthFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = AuthFragmentBinding.inflate(inflater, container, false)
        return viewBinding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (childFragmentManager.findFragmentById(R.id.authHost) == null) {
            val host = NavHostFragment.create(R.navigation.nav_auth)
            childFragmentManager.beginTransaction().replace(R.id.authHost, host).setPrimaryNavigationFragment(host).commitNow()
            if (arguments?.getInt("type") == 1) host.navController.navigate(R.id.registerFragment)
        }
    }

    /** Leaves the sign-in flow, back to where it was opened. */
    fun closeAuth() {
        findNavController().popBackStack()
    }
}
