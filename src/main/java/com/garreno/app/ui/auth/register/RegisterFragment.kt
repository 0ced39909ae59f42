/*
 * Runs the sign-up and profile-edit screen: it fills the form from the session, lets the user pick
 * or shoot a profile photo, and submits a RegisterRequest through RegisterViewModel. A chosen
 * image goes from the gallery or camera launcher into a temporary file held by the view model. It
 * is then resized into imageFile and uploaded, and the file name the server returns is stored in
 * uploadedFileName for the request. LiveData observers on errors, upload state and register state
 * drive the field errors, the progress views and snackbars, and the post-login navigation. The
 * temporary files are deleted on back, on a new pick, after a failed shot and after a successful
 * registration.
 */
package com.garreno.app.ui.auth.register

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import com.garreno.app.R
import com.garreno.app.api.Resource.Status
import com.garreno.app.base.BaseFragment
import com.garreno.app.databinding.RegisterFragmentBinding
import com.garreno.app.ui.MainActivity
import com.garreno.app.ui.auth.AuthFragment
import com.garreno.app.utils.views.countryCodePicker.CountryCodePicker
import com.garreno.persistence.model.BottomSheetDialogOption
import com.garreno.persistence.model.BottomSheetDialogRequest
import com.garreno.persistence.model.RegisterRequest
import com.garreno.persistence.model.RequestFileUpload
import com.google.android.material.snackbar.Snackbar
import config.AppConfig
import app.logging.LogRegistry.log
import app.logging.LogRegistry.getLoggerCount as loggerCount
import org.koin.androidx.viewmodel.ext.android.viewModel
import extensions.bindValidator as clearErrorOnChange
import extensions.MediaUtils.copyStreamToFile
import extensions.MediaUtils.createImageFile
import extensions.hideKeyboard
import utils.loadImageFileCenterCropped
import utils.loadImageResource
import utils.loadProfileImage
import extensions.MediaUtils.compressImage as resizeImage
import watchers.CouponTextWatcher
import java.io.File

class RegisterFragment : BaseFragment() {

    /**
     * Holds the raw photo file through photoFile()/setPhotoFile(), so the camera callback can find
     * the file it asked the camera to write.
     */
    val viewModel: RegisterViewModel by viewModel()
    /**
     * The resized copy that is previewed and uploaded; it is deleted together with the raw file by
     * clearImageFiles.
     */
    private var imageFile: File? = null
    /**
     * Null until an upload succeeds with a non-empty file name; submitRegistration sends it as the
     * request's image.
     */
    private var uploadedFileName: String? = null
    /**
     * phone, language and formValid are written only by the country code picker callback set up at
     * the end of onViewCreated.
     */
    private var phone: String? = null
    private var language: String? = null
    private var formValid: Boolean = true

    val binding: RegisterFragmentBinding get() = viewBinding() as RegisterFragmentBinding

    /**
     * A null uri, such as when the user cancels the picker, is ignored.
     */
    private val galleryLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri -> uri?.let(::onImagePicked) }
    /**
     * On success the raw photo is resized to the configured maximum width and uploaded; on failure
     * both temporary files are deleted.
     */
    private val cameraLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()
    ) { success -> if (success) { imageFile = viewModel.photoFile()?.let { resizeImage(it, requireContext(), AppConfig.PROFILE_IMG_MAX_WIDTH.toInt()) }; uploadProfileImage() } else clearImageFiles() }
    /**
     * The result is ignored, so the source dialog opens whether or not the permission was granted.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { _ -> showImageSourceDialog() }

    /**
     * The result listener compares the returned option with these entries by position: index 0
     * opens the gallery and index 1 the camera.
     */
    private val imageOptions = arrayOf(
        BottomSheetDialogOption(1, "Escolher entre suas fotos", R.drawable.photo_library_24),
        BottomSheetDialogOption(2, "Tirar uma foto", R.drawable.add_a_photo_24)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate, so the bottom sheet's choice is received even when it arrives
        // before the view is recreated.
        setFragmentResultListener("request_key_bottom_dialog") { _, result ->
            val option =
                if (result.containsKey("BottomSheetDialogOption")) {
                    // API 33 and above use the typed getParcelable; older versions cast the
                    // result, and a value of another type becomes null and is ignored.
                    if (Build.VERSION.SDK_INT >= 33) {
                        result.getParcelable("BottomSheetDialogOption", BottomSheetDialogOption::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        result.getParcelable<Parcelable>("BottomSheetDialogOption") as? BottomSheetDialogOption
                    }
                } else null
            option?.let {
                if (it == imageOptions[0]) launchGallery() else if (it == imageOptions[1]) launchCamera()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setViewBinding(RegisterFragmentBinding.inflate(inflater, container, false))
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(binding.appBar.toolbar, "Cadastro")

        // A logged-in user is editing a profile, so the email, phone, password and coupon inputs
        // are hidden and only the name and image stay.
        if (session().isLoggedIn()) {
            binding.emailInput.visibility = View.GONE
            binding.phoneCompose.visibility = View.GONE
            binding.passwordInput.visibility = View.GONE

            binding.nameEdt.setText(
                session().currentUser()?.name
            )

            binding.couponLayout.visibility = View.GONE

            // The placeholder is replaced, and the button relabelled, only when the current user
            // has a non-empty image.
            if (!session().currentUser()?.image.isNullOrEmpty()) {
                binding.userImg.loadProfileImage(session().currentUser()?.image.toString(), placeholder = R.drawable.person_placeholder, circleCrop = true)
                binding.addImageBtn.setText("Trocar imagem")
            }

        } else {
            // For new users the coupon block follows the session flag, and its subtitle shows only
            // when the text is non-empty.
            binding.couponLayout.visibility = if (session().isCouponEnabled()) View.VISIBLE else View.GONE
            binding.couponSubtitle.visibility = if (session().couponSubtitle().isNullOrEmpty()
                .not()) View.VISIBLE else View.GONE
            binding.couponSubtitle.setText(session().couponSubtitle())
        }

        val terms = session().getConfigs()?.terms
        val privacy = session().getConfigs()?.privacy
        // The terms and privacy URLs are placed into anchors, parsed as HTML, and made clickable
        // through LinkMovementMethod.
        val s = "Aceitar nossos <a href='$terms'>Termos de Uso</a> e <a href='$privacy'>Política de Privacidade</a>."
        val result = if (Build.VERSION.SDK_INT >= 24) {
            Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(s)
        }
        binding.termsTxt.text = result
        binding.termsTxt.movementMethod = LinkMovementMethod.getInstance()

        // A back press cleans up the temporary images, then goes on to the screen before.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(
            true) {
            // The callback disables itself before re-dispatching; otherwise onBackPressed would
            // call it again instead of reaching the default back handling.
            override fun handleOnBackPressed() { clearImageFiles(); isEnabled = false; requireActivity().onBackPressedDispatcher.onBackPressed() }
        })

        // Both the button and the avatar go through validateAndRegister, which blocks image
        // selection until the terms checkbox is ticked.
        binding.addImageBtn.setOnClickListener {
            validateAndRegister()
        }
        binding.userImg.setOnClickListener { validateAndRegister() }
        binding.registerBtn.setOnClickListener { submitRegistration() }
        binding.couponEdt.addTextChangedListener(CouponTextWatcher(binding.couponEdt, 0))
        binding.couponEdt.clearErrorOnChange(binding.couponInput) { }
        binding.nameEdt.clearErrorOnChange(binding.nameInput) { }
        binding.emailEdt.clearErrorOnChange(binding.emailInput) { }
        binding.passwordEdt.clearErrorOnChange(binding.passwordInput) { }

        // Each field's error is cleared when its key is absent from the set. For email, the
        // missing-value error wins over the format error.
        viewModel.errors().observe(viewLifecycleOwner) { errors ->
            if (errors.contains(viewModel.emailError())) binding.emailInput.error = viewModel.emailError().value else if (errors.contains(viewModel.emailFormatError())) binding.emailInput.error = viewModel.emailFormatError().value else binding.emailInput.error = null
            if (errors.contains(viewModel.passwordError())) binding.passwordInput.error = viewModel.passwordError().value else binding.passwordInput.error = null
            if (errors.contains(viewModel.nameError())) binding.nameInput.error = viewModel.nameError().value else binding.nameInput.error = null
            if (errors.contains(viewModel.couponError())) binding.couponInput.error = viewModel.couponError().value else binding.couponInput.error = null
            if (errors.contains(viewModel.uploadPendingError())) Snackbar.make(binding.registerBtn, "Aguarde o envio da imagem", Snackbar.LENGTH_LONG).show()
            // The general error snackbar shows only when it is the sole error, so it never
            // overlays field-specific messages.
            if (errors.contains(viewModel.generalError()) && errors.size == 1) { Snackbar.make(binding.registerBtn, (viewModel.generalError().value as String?).orEmpty(), Snackbar.LENGTH_SHORT).apply { view.setBackgroundColor(ContextCompat.getColor(binding.registerBtn.context, R.color.error)) }.show() }
        }
        viewModel.uploadState().observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    val dataOrNull = resource.data?.file
                    // A success without a file name counts as a failure: the state resets to the
                    // placeholder, and uploadedFileName stays null so nothing stale is sent.
                    if (dataOrNull.isNullOrEmpty()) {
                        uploadedFileName = null
                        imageFile = null
                        binding.progressUpload.visibility = View.GONE
                        binding.userImg.loadImageResource(R.drawable.person24_with_background, true)
                        Snackbar.make(binding.userImg, "Ops, algo deu errado", Snackbar.LENGTH_SHORT).apply { view.setBackgroundColor(ContextCompat.getColor(binding.userImg.context, R.color.error)) }.show()
                        binding.addImageBtn.setText("Adicione uma imagem")
                    } else {
                        binding.progressUpload.visibility = View.GONE
                        // The preview uses the local resized file rather than downloading the
                        // uploaded one.
                        binding.userImg.loadImageFileCenterCropped(imageFile)
                        uploadedFileName = resource.data?.file
                        if (loggerCount() > 0) log("upload success ${resource.data?.file}")
                        binding.addImageBtn.setText("Trocar imagem")
                    }
                }
                Status.LOADING -> { binding.progressUpload.visibility = View.VISIBLE }
                Status.ERROR -> { binding.progressUpload.visibility = View.GONE; binding.userImg.loadImageResource(R.drawable.person24_with_background, true); Snackbar.make(binding.userImg, "Ops, algo deu errado", Snackbar.LENGTH_SHORT).apply { view.setBackgroundColor(ContextCompat.getColor(binding.userImg.context, R.color.error)) }.show(); binding.addImageBtn.setText("Adicione uma imagem") }
                else -> {}
            }
        }
        viewModel.registerState().observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    // The user is saved before the activity is told about the login and reloads,
                    // so those steps can read the new session.
                    session().saveUser(resource.data)
                    if (loggerCount() > 0) log(resource.data.toString())
                    (requireActivity() as MainActivity).onLoggedIn()
                    (requireActivity() as MainActivity).mainViewModel().reload()
                    session().refresh()
                    clearImageFiles()
                    (parentFragment?.parentFragment as? AuthFragment)?.setFragmentResult("request_key_login", bundleOf("isRegistered" to true))
                    (parentFragment?.parentFragment as? AuthFragment)?.closeAuth()
                }
                // When the server message is null or empty, a generic retry message is shown
                // instead.
                Status.ERROR -> { binding.progressLayout.visibility = View.GONE; Snackbar.make(binding.progressLayout, resource.error?.errorMsg.takeUnless { it.isNullOrEmpty() } ?: "Ops, algo deu errado. Tente novamente", Snackbar.LENGTH_SHORT).apply { view.setBackgroundColor(ContextCompat.getColor(binding.progressLayout.context, R.color.error)) }.show() }
                Status.LOADING -> { binding.progressLayout.visibility = View.VISIBLE }
                else -> {}
            }
        }

        binding.phoneCompose.apply {
            // Any earlier composition is disposed before new content is set, because the view is
            // recreated on each onViewCreated.
            disposeComposition()
            // The phone is the code and number joined as they come; for example, code "55" and
            // number "11999" give "5511999".
            setContent { CountryCodePicker { code, number, lang, valid -> phone = code + number; language = lang; formValid = valid } }
        }
    }

    /**
     * Without accepted terms it shows an error and posts a scroll task, then returns. Otherwise it
     * opens the image source dialog directly, or after the permission request.
     */
    private fun validateAndRegister() { if (!binding.termsCheck.isChecked) { Snackbar.make(binding.registerBtn, "Você precisa aceitar os termos de uso", Snackbar.LENGTH_SHORT).apply { view.setBackgroundColor(ContextCompat.getColor(binding.registerBtn.context, R.color.error)) }.show(); binding.scrollView.post(androidx.camera.core.impl.TaggedRunnable(this, 13)); return }; if (hasPermissions(requiredPermission())) { showImageSourceDialog() } else { permissionLauncher.launch(requiredPermission()) } }
    /**
     * Deletes both the raw file and its resized copy, then nulls both references so later checks
     * see no image.
     */
    private fun clearImageFiles() { viewModel.photoFile()?.delete(); imageFile?.delete(); viewModel.setPhotoFile(null); imageFile = null }
    private fun showImageSourceDialog() {
        val request = BottomSheetDialogRequest(
            2,
            "Adicionar imagem de perfil",
            "Como deseja adicionar?",
            imageOptions
        )

        // The user's choice comes back through the "request_key_bottom_dialog" listener set in
        // onCreate.
        navigate(navController(), OpenBottomSheetDialogAction(request))
    }
    /**
     * Uploads only when the resized file exists on disk; otherwise it logs when a logger is
     * registered and shows a not-found snackbar.
     */
    private fun uploadProfileImage() { if (imageFile != null && imageFile!!.exists()) { viewModel.uploadFile(RequestFileUpload(type = "profile", image = imageFile, uploadType = "profile")) } else { if (loggerCount() > 0) log("file doesnt exists"); Snackbar.make(binding.userImg, "Arquivo não encontrado", Snackbar.LENGTH_SHORT).apply { view.setBackgroundColor(ContextCompat.getColor(binding.userImg.context, R.color.error)) }.show() } }
    private fun launchGallery() { galleryLauncher.launch("image/*") }
    /**
     * Old files are cleared first, then the new file is exposed through the app's FileProvider
     * authority (package name plus ".fileprovider") so the camera can write to it.
     */
    private fun launchCamera() { clearImageFiles(); viewModel.setPhotoFile(createImageFile(requireContext())); viewModel.photoFile()?.let { val uri = FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".fileprovider", it); cameraLauncher.launch(uri) } }
    /**
     * The picked content is copied into a fresh temporary file, resized and uploaded. A null
     * stream does nothing, and any exception shows a snackbar instead of crashing.
     */
    private fun onImagePicked(uri: Uri) { try { clearImageFiles(); viewModel.setPhotoFile(createImageFile(requireContext())); val input = requireContext().contentResolver.openInputStream(uri); if (input != null) { viewModel.photoFile()?.let { copyStreamToFile(input, it) }; imageFile = viewModel.photoFile()?.let { resizeImage(it, requireContext(), AppConfig.PROFILE_IMG_MAX_WIDTH.toInt()) }; uploadProfileImage() } } catch (e: Exception) { Snackbar.make(binding.userImg, "Não é possível utilizar esta imagem.", Snackbar.LENGTH_LONG).show() } }
    /**
     * Nothing is sent while the picker reports an invalid phone. A blank phone also drops the
     * language, and an empty coupon is sent as null. validate also gets whether the upload
     * progress is visible, and register runs only when validate returns true.
     */
    private fun submitRegistration() { requireActivity().hideKeyboard(); if (formValid) { val name = binding.nameEdt.text.toString(); val email = binding.emailEdt.text.toString().trim(); val password = binding.passwordEdt.text.toString(); val image = uploadedFileName; val planId = preferences().get(Boolean::class.java, "terms_accepted") as Boolean? ?: false; val coupon = binding.couponEdt.text.toString(); val terms = binding.termsCheck.isChecked; val phone = this.phone; val language = if (phone?.isBlank() == true) { null } else { this.language }; val coponOrNull: String? = if (coupon.isEmpty()) null else coupon; val request = RegisterRequest(name = name, email = email, password = password, image = image, isTermPolicies = terms, language = language, phone = phone, coupon = coponOrNull, isPremium = planId); if (viewModel.validate(request, binding.progressUpload.visibility == View.VISIBLE)) viewModel.register(request) } }

    companion object { const val NO_ACTION = 0 }
}
