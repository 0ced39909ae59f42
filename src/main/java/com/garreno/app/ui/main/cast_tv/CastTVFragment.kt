/*
 * Shows a screen where the user types a code to link video playback to a TV or computer. On submit
 * or the keyboard Done action, the code is checked for emptiness and written to
 * viewModel.connectRequest. The connectResponse observer then reacts to LOADING, SUCCESS and ERROR
 * states. On a confirmed connection it saves castCode, publishes lesson, post and tv_id as a
 * fragment result, and pops back. The instruction text is built as HTML with the configured cast
 * URL tinted in a theme colour.
 */
package com.garreno.app.ui.main.cast_tv

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.navArgs
import casttv.CastTVFragmentArgs
import casttv.CodeTextWatcher
import com.garreno.app.R
import com.garreno.app.api.Resource
import com.garreno.app.base.BaseFragment
import com.garreno.app.databinding.CastTVFragmentBinding
import com.garreno.persistence.model.TVConnectionResponse
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.transition.MaterialSharedAxis
import org.koin.androidx.viewmodel.ext.android.viewModel
import extensions.hideKeyboard
import androidx.navigation.fragment.findNavController

class CastTVFragment : BaseFragment() {
    companion object {
        const val homeAction: Int = 0
    }
    private val viewModel: CastTVViewModel by viewModel()
    val args: CastTVFragmentArgs by navArgs()
    /**
     * Saved to preferences only when a connection is confirmed.
     */
    var castCode: String? = null
    /**
     * Casts the base class's viewBinding, so it is usable only after onCreateView has assigned it.
     */
    val binding get() = viewBinding as CastTVFragmentBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Vertical shared-axis motion over 300 ms: forward when entering, reversed when returning.
        enterTransition = MaterialSharedAxis(MaterialSharedAxis.Y, true).apply {
            duration = 300
        }

        returnTransition = MaterialSharedAxis(MaterialSharedAxis.Y, false).apply {
            duration = 300
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = CastTVFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(toolbar = binding.appBar.toolbar,
            title = "Transmitir"
        )

        // Tied to viewLifecycleOwner, so the callbacks stop when the view is destroyed and never
        // touch a stale binding.
        viewModel.connectResponse.observe(this.viewLifecycleOwner) { response ->
            if (response.status == Resource.Status.SUCCESS) {
                // Only con == true counts as connected; null data or con false falls through to
                // the invalid-code message.
                if ((response.data as TVConnectionResponse?)?.con == true) {
                    Snackbar.make(binding.loadingPlayerLayout,
                        "Conectado!", Snackbar.LENGTH_SHORT).also {
                        it.view.setBackgroundColor(ContextCompat.getColor(binding.loadingPlayerLayout.context, R.color.positive_state))
                    }.show()
                    getPreferences().saveCastCode(castCode)
                    // setFragmentResult runs before popBackStack so the fragment listening on
                    // "request_key_cast_tv" receives lesson, post and tv_id as it comes back.
                    // tv_id may be null.
                    val bundle = bundleOf("lesson" to args.lesson, "Post" to args.post, "tv_id" to (response.data as TVConnectionResponse?)?.tv_id)
                    setFragmentResult("request_key_cast_tv", bundle)
                    findNavController().popBackStack()
                }else{
                    binding.loadingPlayerLayout.visibility = View.GONE
                    Snackbar.make(binding.loadingPlayerLayout,
                        "Código inválido", Snackbar.LENGTH_SHORT).also {
                        it.view.setBackgroundColor(ContextCompat.getColor(binding.loadingPlayerLayout.context, R.color.negative_state))
                    }.show()
                }
            } else if (response.status == Resource.Status.LOADING) {
                // Keeps the loading layout visible until a SUCCESS or ERROR state arrives.
                binding.loadingPlayerLayout.visibility = View.VISIBLE
            }else if (response.status == Resource.Status.ERROR){
                binding.loadingPlayerLayout.visibility = View.GONE
                Snackbar.make(binding.loadingPlayerLayout,
                    "Código inválido", Snackbar.LENGTH_SHORT).also {
                    it.view.setBackgroundColor(ContextCompat.getColor(binding.loadingPlayerLayout.context, R.color.negative_state))
                }.show()
            }
        }

        binding.submitButton.setOnClickListener { submitCode() }

        binding.codeEdt.addTextChangedListener(CodeTextWatcher(this))

        binding.secondaryButton.setOnClickListener {

        }

        binding.codeEdt.setOnEditorActionListener { _, actionId, _ -> onEditorAction(actionId) }

        val colorInt: Int = ContextCompat.getColor(requireContext(), R.color.md_theme_light_inversePrimary)
        // Masking with 0xFFFFFF drops the alpha byte so the colour fits the six-digit hex format,
        // e.g. 0xFF3366CC becomes "#3366cc".
        val colorHex = String.format("#%06x", 0xFFFFFF and colorInt)

        val text = "Para assistir seus vídeos na televisão ou computador, acesse o site \"<font color=" + colorHex +">" + getPreferences().getConfigs()?.cast_url.toString() + "</font>\" no navegador do seu dispositivo e digite abaixo o código que irá aparecer na tela:"

        // FROM_HTML_MODE_LEGACY needs API 24 (N). Older devices use the one-argument overload
        // instead.
        val htmlAsSpanned =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(
                    text, Html.FROM_HTML_MODE_LEGACY
                )
            } else {
                Html.fromHtml(
                    text
                )
            }

        binding.instructionText.text = htmlAsSpanned
    }

    /**
     * Returns `true` if the code field is not empty, or else `false`.
     */
    private fun validateCode(): Boolean {
        // Only an empty field fails, so a code of spaces passes. The error set here is not cleared
        // by this method.
        if (binding.codeEdt.text.toString().isEmpty()) {
            binding.codeLayout.error = "Digite o código"
            return false
        }
        return true
    }

    /**
     * This is called when one of the EditorInfo actions is triggered.
     *
     * @param actionId The ID of the action.
     * @return `true` if the IME listener handled the event or `false` if it didn't.
     */
    private fun onEditorAction(actionId: Int): Boolean {
        when (actionId) {
            // Only Done is handled. It returns true even when validation fails, so the keyboard
            // stays open to show the error. Other actions return false and get default handling.
            EditorInfo.IME_ACTION_DONE -> if (validateCode()) {
                requireActivity().hideKeyboard()
                viewModel.connectRequest = binding.codeEdt.text.toString()
            }
            else -> return false
        }
        return true
    }

    /**
     * Handles the action from the submit button. Validates the input, and sends the code if
     * the input is valid.
     */
    private fun submitCode() {
        // Same path as the Done action: validate, hide the keyboard, then send the code.
        if (validateCode()) {
            requireActivity().hideKeyboard()
            viewModel.connectRequest = binding.codeEdt.text.toString()
        }
    }
}
