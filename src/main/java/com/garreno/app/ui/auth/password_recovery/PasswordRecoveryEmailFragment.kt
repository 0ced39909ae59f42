/*
 * Email-entry screen: it inflates its layout binding, then in onViewCreated gives the send and
 * back-to-login buttons each a RecoveryEmailClickListener with a different integer code, and
 * attaches a validator to the email field.
 */
package com.garreno.app.ui.auth.password_recovery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garreno.app.base.BaseFragment
import com.garreno.app.databinding.PasswordRecoveryEmailFragmentBinding
import extensions.bindValidator
import recovery.RecoveryEmailClickListener

class PasswordRecoveryEmailFragment : BaseFragment() {

    /**
     * Valid only after onCreateView has assigned viewBinding; the cast fails if it holds another
     * binding type.
     */
    val binding: PasswordRecoveryEmailFragmentBinding
        get() = viewBinding as PasswordRecoveryEmailFragmentBinding

    /// --------- CICLO DA VIDA --------- ///

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // viewBinding must be assigned before binding is read, because binding only casts this
        // field.
        viewBinding = PasswordRecoveryEmailFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs after super.onViewCreated, so the views exist; the three setup calls touch separate
        // views and do not depend on each other's order.
        sendButtonOnClick()
        setupEmailValidator()
        recoveryButtonOnClick()
    }

    /// --------- LISTENERS --------- ///

    private fun sendButtonOnClick() {
        binding.sendButton.setOnClickListener(RecoveryEmailClickListener(this, 0))
    }

    private fun setupEmailValidator() {
        val editText = binding.emailEdt
        val layout = binding.inputLayoutRecoveryEmail

        // The empty callback adds nothing beyond what bindValidator itself does for this field.
        editText.bindValidator(layout) { }
    }

    private fun recoveryButtonOnClick() {
        binding.backToLoginButton.setOnClickListener(
            RecoveryEmailClickListener(
                this,
                1
            )
        )
    }

}
