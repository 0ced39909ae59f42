/*
 * Shows the stored user's e-mail on a confirmation screen and leaves the screen from its button,
 * while the system back press is handed to EmailConfirmationBackCallback.
 */
package com.garreno.app.ui.main.email_confirmation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.garreno.app.base.BaseFragment
import com.garreno.app.databinding.EmailConfirmationFragmentBinding
import org.koin.android.ext.android.inject
import session.SessionStorage

/** Asks the user to confirm their e-mail before going on; back and "Entendi" return. */
class EmailConfirmationFragment : BaseFragment() {

    /**
     * Injected lazily by Koin on first use.
     */
    private val sessionStorage: SessionStorage by inject()

    val binding: EmailConfirmationFragmentBinding
        get() = viewBinding as EmailConfirmationFragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = EmailConfirmationFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no stored user, the text is set to null.
        binding.email.text = sessionStorage.user?.email
        binding.okButton.setOnClickListener { navigateBack() }
        // Registered against the view's lifecycle, so the callback is removed when the view is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, EmailConfirmationBackCallback(this))
    }

    /**
     * Pops this fragment off the navigation back stack.
     */
    fun navigateBack() {
        findNavController().popBackStack()
    }
}
