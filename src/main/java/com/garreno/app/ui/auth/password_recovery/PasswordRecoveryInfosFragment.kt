/*
 * Collects a CPF and a phone number, checks them, sends a RecoveryPasswordRequest through the view
 * model, and shows the outcome in a shared message panel. The Compose country picker writes
 * contactInfo and phoneValid on every change, and submitRecovery reads both when the next button
 * is tapped. Responses come back through contentResponseFunction, and the observer switches
 * between the loading overlay, success content and showError. The success and error paths reuse
 * the same title, image, text and continue button, so each response replaces what the previous one
 * set.
 */
package com.garreno.app.ui.auth.password_recovery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.navigation.fragment.navArgs
import com.garreno.app.R
import com.garreno.app.api.Resource
import com.garreno.app.base.BaseFragment
import com.garreno.app.databinding.FragmentPasswordRecoveryInfosBinding
import com.garreno.app.utils.views.countryCodePicker.CountryCodePicker
import com.garreno.persistence.model.RecoveryPasswordRequest
import com.google.android.material.snackbar.Snackbar
import cpf.CpfTextWatcher
import cpf.CpfValidator
import extensions.bindValidator
import extensions.hideKeyboard
import listeners.SendClickListener
import org.koin.androidx.viewmodel.ext.android.viewModel
import recovery.PasswordRecoveryInfosFragmentArgs
import recovery.RecoveryInfosClickListener

class PasswordRecoveryInfosFragment : BaseFragment() {

    /**
     * Resolved lazily through Koin on first access.
     */
    private val viewModel by viewModel<PasswordRecoveryViewModel>()
    private val navArgs by navArgs<PasswordRecoveryInfosFragmentArgs>()
    /**
     * The picker's code joined with its phone; it stays null until the picker first reports, and
     * submitRecovery treats null or blank as no phone.
     */
    private var contactInfo: String? = null

    val binding: FragmentPasswordRecoveryInfosBinding
        get() = viewBinding as FragmentPasswordRecoveryInfosBinding
    /**
     * Starts true, so a CPF-only submission is not blocked when the picker never reported; each
     * picker callback overwrites it.
     */
    private var phoneValid: Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = FragmentPasswordRecoveryInfosBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupObservers()
        setupListeners()
        binding.phoneComposeView.apply {
            // Disposes the composition when the view's lifecycle owner is destroyed, matching the
            // binding's lifetime rather than the fragment's.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Each callback overwrites both fields; for example, code "55" and phone
                // "11987654321" give contactInfo "5511987654321".
                CountryCodePicker { code, phone, _, isValid ->
                    contactInfo = code + phone
                    phoneValid = isValid
                }
            }
        }
    }

    private fun setupObservers() {
        // Observed with viewLifecycleOwner, so updates stop when the view is destroyed even if the
        // fragment remains.
        viewModel.contentResponseFunction.observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                Resource.Status.LOADING -> {
                    binding.loadingScreen.visibility = View.VISIBLE
                }

                Resource.Status.SUCCESS -> {
                    binding.loadingScreen.visibility = View.GONE
                    // When the extras or this entry are missing, statusCode is null and falls
                    // through to the generic error message.
                    val statusCode = resource.extras?.get("status_code_key")

                    val responseBody = resource.data
                    val user = responseBody?.getAppuser()

                    val msg = responseBody?.getMsg()

                    // Both 200 and 201 count as success; the panel then branches on whether the
                    // body carried a user.
                    if (statusCode == 200 || statusCode == 201) {
                        val message = msg.toString()
                        binding.continueButton.text = "OK"
                        binding.layoutMsg.visibility = View.VISIBLE
                        // With a user, continue goes through SendClickListener carrying that user;
                        // without one, it goes through RecoveryInfosClickListener with a different
                        // code.
                        if (user != null) {
                            binding.titleMsg.text =
                                "Dados enviados com sucesso"
                            binding.imageMessage.setImageResource(
                                R.drawable.green_check
                            )
                            binding.continueButton.setOnClickListener(
                                SendClickListener(
                                    3, this, user
                                )
                            )
                        } else {
                            binding.titleMsg.text =
                                "Dados não confirmados"
                            binding.imageMessage.setImageResource(R.drawable.attention)
                            binding.continueButton.setOnClickListener(
                                RecoveryInfosClickListener(
                                    this, 4
                                )
                            )
                        }
                        binding.msg.visibility = View.VISIBLE
                        binding.msg.text = message
                    } else if (statusCode == 202) {
                        showError(msg.toString())
                    } else {
                        showError("Não foi possível recuperar sua senha. Entre em contato com nosso suporte.")
                    }
                }

                Resource.Status.ERROR -> {

                    // Kept when the error object is null or its errorMsg is null.
                    var errorMsg =
                        "Não foi possível recuperar sua senha. Entre em contato com nosso suporte."

                    val errorResponse = resource.error

                    if (errorResponse != null) {
                        errorMsg = errorResponse.errorMsg ?: errorMsg
                    }

                    showError(errorMsg)
                    binding.loadingScreen.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Overwrites the panel's title, image, text and continue button, replacing whatever an earlier
     * response left.
     */
    private fun showError(msg: String) {
        val view = binding
        view.layoutMsg.visibility = View.VISIBLE
        view.imageMessage.setImageResource(R.drawable.icon_header)
        view.msg.visibility = View.VISIBLE
        view.msg.text = msg
        view.titleMsg.text =
            "Não foi possível encontrar o seu e-mail :("

        val configs = getPreferences().getConfigs()
        val whatsapp = configs?.getWhatsapp()
        // A non-empty WhatsApp setting turns continue into a contact action through
        // SendClickListener with the configs; otherwise it becomes OK with
        // RecoveryInfosClickListener.
        if (!whatsapp.isNullOrEmpty()) {
            view.continueButton.text = "Contato"
            view.continueButton.setOnClickListener(
                SendClickListener(
                    2, configs, this
                )
            )
        } else {
            view.continueButton.text = "OK"
            view.continueButton.setOnClickListener(
                RecoveryInfosClickListener(
                    this, 3
                )
            )
        }
    }

    private fun setupListeners() {
        binding.backToLoginButton.setOnClickListener(
            RecoveryInfosClickListener(this, 0)
        )

        binding.sendButton.setOnClickListener(
            RecoveryInfosClickListener(
                this, 1
            )
        )

        binding.nextBtn.setOnClickListener {
            submitRecovery()
        }

        binding.cpfEdt.addTextChangedListener(CpfTextWatcher(binding.cpfEdt, 1))

        binding.cpfEdt.bindValidator(binding.inputLayoutRecoveryCpf) { }

    }

    private fun submitRecovery() {
        // The keyboard is hidden before validation, so it closes even when the form is rejected.
        requireActivity().hideKeyboard()

        val cpfInput = binding.cpfEdt.text.toString()
        var isValid = true

        // An empty CPF skips the check, so a phone alone can suffice; a filled one is stripped to
        // digits first, for example "123.456.789-09" becomes "12345678909".
        if (cpfInput.isNotEmpty()) {
            val cpfNumbers = cpfInput.replace(Regex("[^0-9]*"), "")
            if (!CpfValidator.isValid(cpfNumbers)) {
                binding.inputLayoutRecoveryCpf.error = "Informe um CPF válido"
                isValid = false
            }
        }

        // Fires only when both are missing. A null contactInfo (picker never reported) counts as
        // missing.
        if (cpfInput.isEmpty() && contactInfo.isNullOrBlank()) {
            Snackbar.make(binding.nextBtn, "Informe o telefone ou CPF", Snackbar.LENGTH_SHORT)
                .apply {
                    view.setBackgroundColor(
                        ContextCompat.getColor(
                            binding.nextBtn.context,
                            R.color.red
                        )
                    )
                }
                .show()
            isValid = false
        }

        // Needs both the form checks and the picker's last verdict; when only phoneValid is false,
        // nothing is sent and no message is shown here.
        if (isValid && phoneValid) {
            requireActivity().hideKeyboard()

            val campanha = navArgs.campaign

            // Limpar CPF (apenas números)
            val cpfClean = if (cpfInput.isNotEmpty()) cpfInput.replace(Regex("\\D"), "") else null

            // Tratar telefone/contato
            val contact = if (contactInfo?.isNotBlank() == true) contactInfo else null

            // An empty CPF and a blank contact are both sent as null, so the request carries only
            // the fields the user filled.
            val requestDto = RecoveryPasswordRequest(
                campaign = campanha, cpfCnpj = cpfClean, msisdn = contact
            )
            // The result arrives through contentResponseFunction and is handled in setupObservers.
            viewModel.recoverPassword(requestDto)
        }
    }
}
