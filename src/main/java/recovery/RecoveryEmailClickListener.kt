/*
 * Handles the e-mail recovery screen's two buttons. Any action other than 0 pops back to login.
 * Action 0 checks the typed address against Android's e-mail pattern, hides the keyboard, observes
 * the view model's response LiveData, then asks for the recovery e-mail. Success shows the
 * server's message (or a default) and pops back. An error shows under the field, and LOADING
 * changes nothing.
 */
package recovery

import android.util.Patterns
import android.view.View
import androidx.navigation.fragment.findNavController
import com.garreno.app.api.Resource
import com.garreno.app.ui.auth.password_recovery.PasswordRecoveryEmailFragment
import com.garreno.app.ui.auth.password_recovery.PasswordRecoveryViewModel
import com.garreno.persistence.model.RecoveryPasswordRequest
import com.google.android.material.snackbar.Snackbar
import extensions.hideKeyboard
import org.koin.androidx.viewmodel.ext.android.getViewModel

/** The e-mail recovery screen's buttons: 0 sends the e-mail (then back to login), 1 goes back to login. */
class RecoveryEmailClickListener(private val fragment: PasswordRecoveryEmailFragment, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (action != 0) {
            fragment.findNavController().popBackStack()
            return
        }
        val binding = fragment.binding
        val email = binding.emailEdt.text.toString().trim()
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            binding.inputLayoutRecoveryEmail.error = "Informe um e-mail válido"
            return
        }
        fragment.requireActivity().hideKeyboard()
        val viewModel = fragment.getViewModel<PasswordRecoveryViewModel>()
        viewModel.contentResponseFunction.observe(fragment.viewLifecycleOwner) { resource ->
            when (resource.status) {
                Resource.Status.SUCCESS -> {
                    Snackbar.make(binding.root, resource.data?.getMsg() ?: "E-mail enviado", Snackbar.LENGTH_LONG).show()
                    fragment.findNavController().popBackStack()
                }
                Resource.Status.ERROR -> binding.inputLayoutRecoveryEmail.error =
                    resource.error?.errorMsg ?: "Não foi possível enviar o e-mail."
                Resource.Status.LOADING -> {}
            }
        }
        viewModel.recoverPassword(RecoveryPasswordRequest(email = email))
    }
}
