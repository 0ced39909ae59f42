/*
 * Signs in with e-mail and password inside the auth flow's nested navigation graph. login checks
 * both fields locally, then observes AccountRepository.login, which stores the session on success.
 * After success the fragment tells MainActivity, reloads the main start-up data, refreshes the
 * session and reports to the enclosing AuthFragment before closing it. The recovery screen sends
 * its e-mail back through a fragment result.
 */
package com.garreno.app.ui.auth.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.findNavController
import com.garreno.app.R
import com.garreno.app.api.Resource
import com.garreno.app.base.BaseFragment
import com.garreno.app.databinding.LoginFragmentBinding
import com.garreno.app.repository.AccountRepository
import com.garreno.app.ui.MainActivity
import com.garreno.app.ui.auth.AuthFragment
import com.garreno.persistence.model.LoginRequest
import extensions.bindValidator
import extensions.hideKeyboard
import org.koin.android.ext.android.inject

/** Sign in with e-mail and password; a refusal shows the server's message, success starts the session (as register's does) and closes the auth flow. */
class LoginFragment : BaseFragment() {

    private val accountRepository: AccountRepository by inject()

    val binding: LoginFragmentBinding
        get() = viewBinding as LoginFragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = LoginFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.emailEdt.bindValidator(binding.inputLayoutEmail) { }
        binding.passwordEdt.bindValidator(binding.inputLayoutPassword) { }
        binding.loginButton.setOnClickListener { login() }
        binding.forgotPasswordButton.setOnClickListener {
            findNavController().navigate(R.id.action_loginFragment_to_passwordRecoveryInfosFragment)
        }
        // The recovery hands back the account it found: its e-mail fills the form.
        setFragmentResultListener("request_key_recovery") { _, result -> binding.emailEdt.setText(result.getString("email")) }
        binding.registerButton.setOnClickListener { findNavController().navigate(R.id.action_loginFragment_to_registerFragment) }
    }

    private fun login() {
        // The e-mail is trimmed, while the password is kept exactly as typed.
        val email = binding.emailEdt.text.toString().trim()
        val password = binding.passwordEdt.text.toString()
        // Both empty fields are flagged before returning, so the user sees every missing field at
        // once.
        if (email.isEmpty()) binding.inputLayoutEmail.error = "Informe seu e-mail"
        if (password.isEmpty()) binding.inputLayoutPassword.error = "Informe sua senha"
        if (email.isEmpty() || password.isEmpty()) return
        requireActivity().hideKeyboard()
        // Each tap starts a new call with a new observer bound to the view lifecycle. Observers
        // from earlier taps stay attached until the view is destroyed.
        accountRepository.login(LoginRequest(email, password)).observe(viewLifecycleOwner) { resource ->
            binding.progress.isVisible = resource.status == Resource.Status.LOADING
            when (resource.status) {
                // This fragment sits in the NavHostFragment that AuthFragment creates, so
                // parentFragment is that host and the host's parent is the AuthFragment. With any
                // other nesting, the result and the close are both skipped. "isRegistered" false
                // tells the listener that the session came from a login rather than a
                // registration.
                Resource.Status.SUCCESS -> {
                    (requireActivity() as MainActivity).onLoggedIn()
                    (requireActivity() as MainActivity).mainViewModel().reload()
                    session().refresh()
                    (parentFragment?.parentFragment as? AuthFragment)?.setFragmentResult("request_key_login", bundleOf("isRegistered" to false))
                    (parentFragment?.parentFragment as? AuthFragment)?.closeAuth()
                }
                // The server's message takes priority, and the fixed text appears only when the
                // error carries none.
                Resource.Status.ERROR -> binding.errorText.text = resource.error?.errorMsg ?: "Não foi possível entrar. Tente novamente."
                // Each new attempt clears the error left by the previous one.
                Resource.Status.LOADING -> binding.errorText.text = ""
            }
        }
    }
}
