/*
 * Lets a signed-in user change their name, phone number with country, and profile photo, and
 * reacts to the results of profile update, image upload and account deletion. A photo from the
 * gallery or camera is written into viewModel.cameraFile, compressed into imageFile and uploaded.
 * The URL the server returns is kept in imageUrl and sent, with the name and phone, when Save is
 * pressed. Three LiveData results in the view model drive the progress views, snackbars and
 * navigation. The camera and gallery files are shared state that clearImageFiles deletes before a
 * new image is started and after a successful update. The bottom-sheet choice of image source
 * comes back through a fragment result registered in onCreate.
 */
package com.garreno.app.ui.main.edit_profile

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.ActionOnlyNavDirections
import com.garreno.app.BuildConfig
import com.garreno.app.R
import com.garreno.app.api.Resource
import com.garreno.app.base.BaseFragment
import com.garreno.app.databinding.EditProfileFragmentBinding
import com.garreno.app.ui.MainActivity
import app.logging.LogRegistry
import com.garreno.app.utils.CountryUtils
import extensions.bindValidator as addTextWatcher
import extensions.MediaUtils.compressImage
import extensions.MediaUtils.copyStreamToFile
import extensions.MediaUtils.createImageFile
import com.garreno.app.utils.defaultCountry
import extensions.MediaUtils.hideKeyboard
import utils.loadImageFileCenterCropped as loadFile
import extensions.loadImage
import utils.loadImageResource as loadResource
import com.garreno.app.utils.views.countryCodePicker.CountryCodePicker
import com.garreno.core.upload.FileUploadResponse
import com.garreno.persistence.model.BottomSheetDialogOption
import com.garreno.persistence.model.BottomSheetDialogRequest
import com.garreno.persistence.model.RequestFileUpload
import com.garreno.persistence.model.User
import com.google.android.material.snackbar.Snackbar
import java.io.File
import org.koin.androidx.viewmodel.ext.android.viewModel

class EditProfileFragment : BaseFragment() {

    /**
     * Only valid after onCreateView has called setViewBinding, because the getter just casts
     * whatever the base class holds.
     */
    val binding: EditProfileFragmentBinding
        get() = viewBinding as EditProfileFragmentBinding

    /**
     * Compressed image that is uploaded and then shown in userImg; a new pick, a new capture or a
     * successful save deletes it through clearImageFiles.
     */
    private var imageFile: File? = null
    /**
     * Server URL from the last upload whose response had a non-empty file; onSaveClicked sends it
     * as the user's image, and the update goes out with a null image while it is unset.
     */
    private var imageUrl: String? = null
    /**
     * Dial code joined with the local number, or blank when the number is blank; it stays null
     * until the country picker first reports a value.
     */
    private var phoneNumber: String? = null
    private var langCode: String? = null
    /**
     * Starts true, so Save is not blocked if the picker never calls back.
     */
    private var phoneValid = true

    /**
     * The result listener in onCreate compares the option that comes back with these entries by
     * equality: index 0 opens the gallery and index 1 the camera.
     */
    private val imageOptions = arrayOf(
        BottomSheetDialogOption(
            1,
            "Escolher entre suas fotos",
            R.drawable.baseline_image_24
        ),
        BottomSheetDialogOption(
            2,
            "Tirar uma foto",
            R.drawable.ic_camera_alt_black_24dp
        )
    )

    /**
     * GetContent hands back a null uri on cancel, and onImagePicked then stops before copying or
     * uploading anything.
     */
    private val galleryLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            onImagePicked(uri)
        }

    private val cameraLauncher =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
            if (!success) {
                // A cancelled or failed capture deletes the empty file created for it. On success
                // the photo is compressed and uploaded, as a picked image is.
                clearImageFiles()
            } else {
                // If cameraFile is null here, imageFile becomes null, and uploadProfileImage shows
                // the file-not-found snackbar instead of uploading.
                imageFile = viewModel.cameraFile?.let { compressImage(it, requireContext(), BuildConfig.PROFILE_IMG_MAX_WIDTH.toInt()) }
                uploadProfileImage()
            }
        }

    /**
     * The result is ignored, so after granting the permission the user has to tap the edit image
     * button again to get the options.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { _ ->
        }

    /**
     * The camera target file lives in the view model, so it is kept when the fragment is recreated
     * while the camera app is open.
     */
    val viewModel by viewModel<EditProfileViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setViewBinding(EditProfileFragmentBinding.inflate(inflater, container, false))
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(binding.appBar.toolbar, "Editar perfil")

        // Tied to viewLifecycleOwner, so the callback is removed when this view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            EditProfileBackCallback(this)
        )

        // Setup listeners
        binding.nameEdt.addTextWatcher(binding.nameLayout) { }
        binding.editImage.setOnClickListener { onEditImageClicked() }
        binding.changeImage.setOnClickListener { onImageOptionsRequested() }
        binding.save.setOnClickListener { onSaveClicked() }
        // The retry button reopens the camera, and launchCamera first deletes any earlier capture.
        binding.retry.setOnClickListener { launchCamera() }
        binding.gallery.setOnClickListener { openGallery() }

        // Setup country picker
        binding.compose.apply {
            val user = sessionViewModel().getUser()
            // Clears any earlier composition before new content is set when the view is created
            // again.
            disposeComposition()
            // Uses the saved user's country, or the device default when the user or the country is
            // missing.
            var country = user?.country ?: requireContext().defaultCountry()
            val match = CountryUtils.countries().find { it.code == country }
            // A code missing from CountryUtils falls back to Brazil; for example "xx" gives ("br",
            // "+55"), while a listed code such as "us" keeps its own dial code.
            if (match == null) {
                country = "br"
            }
            // A matched country whose dial code is blank also gets "+55".
            val pair = Pair(country, match?.dialCode?.takeUnless { it.isBlank() } ?: "+55")
            setContent {
                CountryCodePicker(
                    countryCode = pair.second,
                    country = pair.first,
                    phone = user?.localPhoneNumber ?: ""
                ) { code, number, lang, valid ->
                    phoneNumber =
                        if (number.isNotBlank()) code + number
                        else number
                    phoneValid = valid
                    langCode = lang
                }
            }
        }

        // populate fields with user info
        if (sessionViewModel().isLoggedIn()) {

            binding.nameEdt.setText(
                sessionViewModel().getUser()?.name
            )

            if (
                sessionViewModel().getUser()?.image?.isNotEmpty() == true
            ) {
                // The non-empty check above rules out toString producing "null" here.
                binding.userImg.loadImage(
                    (sessionViewModel().getUser()?.image).toString(),
                    placeholder = R.drawable.ic_account_circle_black_24dp
                )
                binding.changeImage.text = "Trocar imagem"
            }
        }

        viewModel.uploadResult.observe(viewLifecycleOwner) {
            when (it.status) {
                Resource.Status.SUCCESS -> {

                    // A success response with no file URL counts as a failure, so both fields are
                    // cleared and a later save sends no image.
                    if (
                        (it.data as FileUploadResponse?)?.file.isNullOrEmpty()
                    ) {
                        imageUrl = null
                        imageFile = null

                        binding.progressUpload.visibility = View.GONE
                        Snackbar.make(
                            binding.userImg,
                            "Ops, algo deu errado ao enviar a imagem.",
                            Snackbar.LENGTH_SHORT
                        ).apply {
                            view.setBackgroundColor(
                                ContextCompat.getColor(
                                    binding.userImg.context,
                                    R.color.error
                                )
                            )
                        }.show()
                    } else {
                        binding.progressUpload.visibility = View.GONE
                        // Shows the local compressed file instead of downloading the uploaded URL.
                        binding.userImg.loadFile(imageFile)
                        imageUrl = (it.data as FileUploadResponse?)?.file

                        // Logging only happens when at least one logger is registered.
                        if (LogRegistry.getLoggerCount() > 0) {
                            LogRegistry.log("upload success ${(it.data as FileUploadResponse?)?.file}")
                        }
                    }
                }

                Resource.Status.LOADING -> {
                    binding.progressUpload.visibility = View.VISIBLE
                }

                Resource.Status.ERROR -> {
                    binding.progressUpload.visibility = View.GONE

                    // On error the avatar goes back to the placeholder image.
                    binding.userImg.loadResource(R.drawable.ic_account_circle_black_24dp)
                    Snackbar.make(
                        binding.userImg,
                        "Ops, algo deu errado",
                        Snackbar.LENGTH_SHORT
                    ).apply {
                        view.setBackgroundColor(
                            ContextCompat.getColor(
                                binding.userImg.context,
                                R.color.error
                            )
                        )
                    }.show()
                }
            }
        }

        viewModel.updateResult.observe(viewLifecycleOwner) {
            when (it.status) {
                Resource.Status.SUCCESS -> {
                    // The returned user replaces the session copy before the screen closes, so the
                    // screens behind it can read the new data.
                    sessionViewModel().saveUser(
                        it.data as User?
                    )

                    clearImageFiles()

                    if (LogRegistry.getLoggerCount() > 0) {
                        LogRegistry.log((it.data).toString())
                    }

                    // The empty bundle only tells the listener on the previous screen that the
                    // profile changed.
                    setFragmentResult("request_key_edit_profile", bundleOf())
                    navigator().popBackStack()
                }

                Resource.Status.LOADING -> {
                    // The overlay is not hidden on success, because the fragment is popped
                    // straight away.
                    binding.loadingLayout.root.visibility = View.VISIBLE
                }

                Resource.Status.ERROR -> {
                    binding.loadingLayout.root.visibility = View.GONE

                    // The server's message is shown when it has one; otherwise a generic retry
                    // message is shown.
                    Snackbar.make(
                        binding.loadingLayout.root,
                        if (it.error?.errorMsg.isNullOrEmpty()) {
                            "Ops, algo deu errado. Tente novamente"
                        } else {
                            "${it.error?.errorMsg}"
                        },
                        Snackbar.LENGTH_SHORT
                    ).apply {
                        view.setBackgroundColor(
                            ContextCompat.getColor(binding.loadingLayout.root.context, R.color.error)
                        )
                    }.show()
                }
            }
        }

        viewModel.deleteResult.observe(viewLifecycleOwner) {
            when (it.status) {

                Resource.Status.SUCCESS -> {
                    (requireActivity() as MainActivity).onAccountDeleted()

                    // Anchors the snackbar above the parent's bottom navigation when that bar
                    // exists.
                    val navbar = parentMainFragment()?.binding?.bottomNavigation

                    Snackbar.make(
                        binding.root,
                        "Sua conta foi excluída.",
                        Snackbar.LENGTH_SHORT
                    ).apply {
                        view.setBackgroundColor(
                            ContextCompat.getColor(binding.root.context, R.color.success)
                        )
                        if (navbar != null) setAnchorView(navbar)
                        show()
                    }


                    // Debug builds switch the parent main fragment to tab 1; other builds go to
                    // onboarding through the global action.
                    if (BuildConfig.DEBUG) {
                        val main = parentMainFragment()
                        main?.selectTab(1)
                    } else {

                        navigate(
                            navigator(),
                            ActionOnlyNavDirections(R.id.action_global_onboarding_dest)
                        )
                    }
                }

                Resource.Status.LOADING -> {
                    binding.loadingLayout.root.visibility = View.VISIBLE
                }

                Resource.Status.ERROR -> {
                    binding.loadingLayout.root.visibility = View.GONE

                    Snackbar.make(
                        binding.loadingLayout.root,
                        if (it.error?.errorMsg.isNullOrEmpty().not()) {
                            "${it.error?.errorMsg}"
                        } else {
                            "Ops, algo deu errado. Tente novamente"
                        },
                        Snackbar.LENGTH_SHORT
                    ).apply {
                        view.setBackgroundColor(
                            ContextCompat.getColor(binding.loadingLayout.root.context, R.color.error)
                        )

                        parentMainFragment()?.binding?.bottomNavigation?.let { anchorView = it }
                    }.show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered in onCreate rather than with the view, so the listener exists before the
        // bottom sheet returns and survives view recreation.
        setFragmentResultListener("request_key_bottom_dialog") { _, bundle ->
            val option = if (bundle.containsKey("BottomSheetDialogOption")) {
                // From Android 13 the typed getParcelable is used; older versions use the untyped
                // call with a safe cast, so a wrong type becomes null and is ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getParcelable(
                        "BottomSheetDialogOption",
                        BottomSheetDialogOption::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    bundle.getParcelable("BottomSheetDialogOption") as? BottomSheetDialogOption
                }
            } else {
                null
            }

            option?.let {
                when (it) {
                    imageOptions[0] -> openGallery()
                    imageOptions[1] -> launchCamera()
                }
            }
        }
    }

    /* ---------- Handlers ---------- */

    private fun onImageOptionsRequested() = showImageOptions()

    private fun validateFields() {
        // Only clears an earlier error; the checks themselves are in onSaveClicked.
        binding.nameLayout.error = null
    }

    private fun onSaveClicked() {
        validateFields()

        // The checks run in order: a running upload first, then an empty name, then the phone. For
        // example, with an upload running and the name empty, only the wait snackbar appears.
        val valid = when {
            binding.progressUpload.isVisible -> {
                Snackbar.make(
                    binding.progressUpload,
                    "Aguarde o envio da imagem",
                    Snackbar.LENGTH_LONG
                ).show()
                false
            }

            binding.nameEdt.text.toString().isEmpty() -> {
                binding.nameLayout.error = "Digite o seu nome"
                false
            }

            else -> phoneValid
        }


        if (valid) {
            hideKeyboard(requireActivity())

            viewModel.updateProfile(
                User(
                    name = binding.nameEdt.text.toString(),
                    image = imageUrl,
                    phoneNumber = phoneNumber,
                    country = if (phoneNumber?.isNotBlank() == true) langCode else null
                )
            )
        }
    }

    private fun onEditImageClicked() {
        // Opens the options when hasPermissions reports the required permission as granted, and
        // otherwise asks for it.
        if (hasPermissions(requiredPermission())) {
            showImageOptions()
        } else {
            permissionLauncher.launch(requiredPermission())
        }
    }

    /* ---------- Image handling ---------- */

    private fun openGallery() {
        galleryLauncher.launch("image/*")
    }

    /**
     * Copies the picked content into a fresh app file, compresses it and uploads it. Any exception
     * along the way only shows a snackbar, and the new file stays in cameraFile until the next
     * clearImageFiles.
     */
    private fun onImagePicked(uri: Uri?) {
        try {
            clearImageFiles()

            // Created before the uri is checked, so even a cancelled pick replaces the old
            // cameraFile with a new empty file.
            viewModel.cameraFile = createImageFile(requireContext())

            uri
                ?.let { requireContext().contentResolver.openInputStream(it) }
                ?.let {
                    // The image is copied first because compressImage works on a local File, not
                    // on a content uri.
                    viewModel.cameraFile?.let { it1 -> copyStreamToFile(it, it1) }

                    imageFile = viewModel.cameraFile?.let { it1 ->
                        compressImage(
                            it1, requireContext(), BuildConfig.PROFILE_IMG_MAX_WIDTH.toInt()
                        )
                    }

                    uploadProfileImage()
                }
        } catch (e: Exception) {
            Snackbar.make(
                binding.userImg,
                "Não é possível utilizar esta imagem.",
                Snackbar.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Gives the camera app a content uri for a new app-owned file; the result arrives in
     * cameraLauncher.
     */
    private fun launchCamera() {
        clearImageFiles()

        viewModel.cameraFile = createImageFile(requireContext())
        val file = viewModel.cameraFile
        if (file != null) {
            val photoUri = FileProvider.getUriForFile(
                requireContext(),
                "${requireContext().packageName}.fileprovider",
                file
            )

            cameraLauncher.launch(photoUri)
        }
    }

    /**
     * Deletes both files before dropping the references, so no temporary image is left on disk. It
     * is also called when the capture fails and after a successful update.
     */
    fun clearImageFiles() {
        viewModel.cameraFile?.delete()
        imageFile?.delete()
        viewModel.cameraFile = null
        imageFile = null
    }

    /**
     * Uploads only when the compressed file is present on disk; the request sends imageFile with
     * "profile" as both type and upload type.
     */
    private fun uploadProfileImage() {
        val file = imageFile
        if (file?.exists() == true) {
            viewModel.uploadFile(
                RequestFileUpload(
                    type = "profile",
                    image = imageFile,
                    uploadType = "profile"
                )
            )
        } else {
            if (LogRegistry.getLoggerCount() > 0) {
                LogRegistry.log("file doesnt exists")
            }
            // -1 is Snackbar.LENGTH_SHORT.
            val snackbar = Snackbar.make(binding.userImg, "Arquivo não encontrado", -1)
            snackbar.view.setBackgroundColor(
                ContextCompat.getColor(
                    binding.userImg.context,
                    R.color.error
                )
            )
            snackbar.show()
        }
    }

    /**
     * Opens the image-source bottom sheet; the chosen option comes back through the listener
     * registered in onCreate.
     */
    private fun showImageOptions() {
        navigate(
            navigator(),
            ShowBottomSheetDirections(
                BottomSheetDialogRequest(
                    2,
                    "Adicionar imagem de perfil",
                    "Como deseja adicionar?",
                    imageOptions
                )
            )
        )
    }
}
