/*
 * Builds the screen for writing a community post with a caption, a topic tag and, when needed, an
 * image, and sends it through CreatePostViewModel. A gallery or camera choice leads to a local
 * image file, which uploadPendingImage sends for upload. The upload observer stores the returned
 * server file key in uploadedFile. validateForm and submitPost both read that key: validateForm to
 * decide whether the form is complete, submitPost to decide whether the post is IMAGE or TEXT. Tag
 * and image-source choices return from a bottom sheet as fragment results, handled in onCreate.
 * After a successful create, temporary files are deleted, the new post and tag are published as a
 * fragment result, and the back stack is popped.
 */
package com.garreno.app.ui.main.community.create_post

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.core.widget.doOnTextChanged
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.navArgs
import com.garreno.app.R
import com.garreno.app.api.Resource.Status
import com.garreno.app.base.BaseFragment
import com.garreno.app.databinding.CreatePostFragmentBinding
import com.garreno.persistence.model.BottomSheetDialogOption
import com.garreno.persistence.model.BottomSheetDialogRequest
import com.garreno.persistence.model.CommunityTag
import com.garreno.persistence.model.CreatePostRequest
import com.garreno.persistence.model.RequestFileUpload
import com.google.android.material.snackbar.Snackbar
import config.PostImageConfig
import createpost.CreatePostFragmentArgs
import app.logging.LogRegistry
import org.koin.androidx.viewmodel.ext.android.viewModel
import extensions.MediaUtils
import java.io.File

class CreatePostFragment : BaseFragment() {
    val args: CreatePostFragmentArgs by navArgs()
    /**
     * Local image file sent for upload: the file returned by MediaUtils.compressImage after the
     * picked picture is copied into the view model's file. clearImageState deletes it and sets it
     * to null.
     */
    var imageFile: File? = null
    /**
     * Server file key from the last successful upload. It is null until an upload succeeds, and it
     * is null again after a failed or empty upload. While it is non-null, submitPost sends type
     * IMAGE; otherwise it sends TEXT.
     */
    private var uploadedFile: String? = null
    /**
     * Stays true for the life of the fragment instance. onViewCreated runs again when the view is
     * recreated, and this flag stops args.imageUri from being copied and uploaded a second time.
     */
    private var initialImageLoaded = false
    /**
     * Starts from the navigation argument and is replaced only when a bottom-sheet result matches
     * a tag from viewModel.getTags().
     */
    var selectedTag: CommunityTag? = null

    /**
     * Source choices for the image bottom sheet. The result listener in onCreate compares each
     * returned option with these two entries to pick gallery or camera.
     */
    private val imageOptions = arrayOf(
        BottomSheetDialogOption(1, "Escolher entre suas fotos", R.drawable.ic_gallery),
        BottomSheetDialogOption(2, "Tirar uma foto", R.drawable.ic_camera)
    )

    /**
     * GetContent returns null when the user backs out without picking, so nothing happens in that
     * case.
     */
    private val galleryLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) {
        if (it != null) onImagePicked(it)
    }

    // The photo is written to viewModel.file before the camera is launched
    private val cameraLauncher = registerForActivityResult(ActivityResultContracts.TakePicture(), CreatePostImagePickerCallback(this, 0)::onActivityResult)

    /**
     * On API 33 and above, the photo picker's result is read here. The first clip item's URI is
     * used when the intent has clip data; otherwise the intent's own data is used. An image is
     * taken only with RESULT_OK and a non-null URI.
     */
    private val pickImagesLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val intent = it.data
            val data = if (intent != null) {
                intent.clipData?.getItemAt(0)?.uri ?: intent.data
            } else {
                null
            }
            if (it.resultCode == Activity.RESULT_OK && data != null) onImagePicked(data)
        }

    /**
     * When permission is granted, the bottom sheet opens 300 ms later on the main looper. When it
     * is denied, nothing happens.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            if (it) mainHandler.postDelayed({ onAddImageRequested() }, 300)
        }

    val viewModel: CreatePostViewModel by viewModel()

    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The cast only works after onCreateView has assigned viewBinding, so this must not be read
     * before the view exists.
     */
    val binding get() = viewBinding as CreatePostFragmentBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selectedTag = args.tag
        // Registered in onCreate rather than onViewCreated so the listener belongs to the fragment
        // itself and receives the tag chosen in the bottom sheet. Results are delivered once the
        // fragment is at least started.
        setFragmentResultListener("request_create_post_tags") { _, bundle ->
            val result = if (bundle.containsKey("BottomSheetDialogOption")) {
                // The typed getParcelable overload exists only from API 33. Older versions use the
                // untyped call, and the safe cast turns a value of another type into null.
                if (Build.VERSION.SDK_INT >= 33)
                    bundle.getParcelable(
                        "BottomSheetDialogOption",
                        BottomSheetDialogOption::class.java
                    )
                else @Suppress("DEPRECATION")
                (bundle.getParcelable<Parcelable>("BottomSheetDialogOption") as? BottomSheetDialogOption)
            } else {
                null
            }

            if (result != null) {
                // The chosen option carries only an id. It is looked up in the cached tags, so an
                // id with no matching tag, or a null tag list, leaves selectedTag and the field
                // unchanged.
                val tag = viewModel.getTags()?.firstOrNull {
                    it.id == result.id
                }
                if (tag != null) {
                    selectedTag = tag
                    binding.tagEdt.setText(selectedTag?.name.toString())
                    MediaUtils.hideKeyboard(requireActivity())
                }
            }
        }
        // Handles the image-source sheet. The result is matched by equality with imageOptions, and
        // an option equal to neither entry is ignored.
        setFragmentResultListener("request_key_bottom_dialog") { _, bundle ->
            val result = if (bundle.containsKey("BottomSheetDialogOption")) {
                if (Build.VERSION.SDK_INT >= 33)
                    bundle.getParcelable(
                        "BottomSheetDialogOption",
                        BottomSheetDialogOption::class.java
                    )
                else @Suppress("DEPRECATION")
                (bundle.getParcelable<Parcelable>("BottomSheetDialogOption") as? BottomSheetDialogOption)
            } else {
                null
            }

            if (result != null) {
                when (result) {
                    imageOptions[0] -> {
                        openImagePicker()
                    }

                    imageOptions[1] -> {
                        openCamera()
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = CreatePostFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // In edit mode the loading overlay is hidden and tags are not fetched. Otherwise tags are
        // refreshed on every resume, so each return to the screen triggers a new load.
        if (args.isEdit) {
            binding.loadingLayout.root.visibility = View.GONE
        } else {
            viewModel.refreshTags()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(binding.appBarLayout.toolbar, "Nova publicação")
        // Back press and the toolbar arrow both delete the temporary image files before leaving.
        // Without this, files created for an abandoned post would stay on disk.
        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                clearImageState()
                navController().popBackStack()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            onBackPressedCallback
        )
        binding.appBarLayout.toolbar.setNavigationOnClickListener {
            clearImageState()
            navController().popBackStack()
        }
        binding.addImageButton.setOnClickListener(CreatePostClickListener(this, 5))
        binding.tagButton.setOnClickListener(CreatePostClickListener(this, 4))
        // The publish button is re-evaluated silently on each caption or tag change. With
        // showErrors false, validateForm only returns a result and shows no snackbar.
        binding.descEdt.doOnTextChanged { _, _, _, _ ->
            binding.publishBtn.isEnabled = validateForm(showErrors = false)
            binding.publishBtn.alpha = if (binding.publishBtn.isEnabled) 1.0f else 0.35f
        }
        binding.tagEdt.doOnTextChanged { _, _, _, _ ->
            binding.publishBtn.isEnabled = validateForm(showErrors = false)
            binding.publishBtn.alpha = if (binding.publishBtn.isEnabled) 1.0f else 0.35f
        }
        // When not editing, focusing the tag field opens the picker at once and then drops focus,
        // so the field never keeps focus or the keyboard.
        binding.tagEdt.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && !args.isEdit) {
                showTagPicker()
                binding.tagEdt.clearFocus()
            }
        }
        binding.tagEdt.setOnClickListener(CreatePostClickListener(this, 4))
        // Setting the key listener to null makes the tag field read-only: its text changes only
        // through setText from the picker result or args.tag.
        binding.tagEdt.keyListener = null
        binding.publishBtn.setOnClickListener(CreatePostClickListener(this, 3))
        binding.postImage.setOnClickListener {
            onAddImageRequested()
        }
        // In edit mode, the tag field's text, the tag picker and the tag check in validateForm
        // still react to the tag list observed here.
        viewModel.getTagsLiveData().observe(viewLifecycleOwner, CreatePostStateObserver(this))
        viewModel.getUploadLiveData().observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> {
                    binding.loadingUpload.visibility = View.VISIBLE
                }
                // On a failed upload the spinner is hidden before validateForm runs, because
                // validateForm rejects the form while it is visible. An earlier upload is dropped
                // with the image it stood for.
                Status.ERROR -> {
                    uploadedFile = null
                    MediaUtils.loadPlaceholder(
                        binding.postImage,
                        R.drawable.ic_placeholder_post_image,
                        false
                    )
                    Snackbar.make(
                        binding.loadingUpload,
                        "Ops, algo deu errado",
                        Snackbar.LENGTH_SHORT
                    ).apply {
                        view.setBackgroundColor(
                            ContextCompat.getColor(
                                binding.loadingUpload.context,
                                R.color.red100
                            )
                        )
                        show()
                    }
                    binding.loadingUpload.visibility = View.GONE
                    binding.publishBtn.isEnabled = validateForm(showErrors = false)
                    binding.publishBtn.alpha = if (binding.publishBtn.isEnabled) 1.0f else 0.35f
                }
                Status.SUCCESS -> {
                    // A SUCCESS without a file key is treated like a failure. The image, the local
                    // file reference and the key are cleared, and the button state is recomputed
                    // with the spinner already hidden.
                    if (it.data?.file.isNullOrEmpty()) {
                        uploadedFile = null
                        imageFile = null
                        MediaUtils.loadPlaceholder(
                            binding.postImage,
                            R.drawable.ic_placeholder_post_image,
                            false
                        )
                        binding.loadingUpload.visibility = View.GONE
                        Snackbar.make(
                            binding.loadingUpload,
                            "Ops, algo deu errado",
                            Snackbar.LENGTH_SHORT
                        ).apply {
                            view.setBackgroundColor(
                                ContextCompat.getColor(
                                    binding.loadingUpload.context,
                                    R.color.red100
                                )
                            )
                            show()
                        }
                        binding.publishBtn.isEnabled = validateForm(showErrors = false)
                        binding.publishBtn.alpha = if (binding.publishBtn.isEnabled) 1.0f else 0.35f
                    } else {
                        // The spinner is hidden before validateForm runs, because a visible
                        // spinner makes validation fail. For example, with a caption present and
                        // the required image now uploaded, the button ends up enabled at full
                        // alpha.
                        binding.loadingUpload.visibility = View.GONE
                        it.data?.url?.let { url ->
                            MediaUtils.loadImage(
                                binding.postImage,
                                url,
                                ImageView.ScaleType.FIT_CENTER
                            )
                        }
                        uploadedFile = it.data?.file
                        binding.publishBtn.isEnabled = validateForm(showErrors = false)
                        binding.publishBtn.alpha = if (binding.publishBtn.isEnabled) 1.0f else 0.35f
                    }
                    // Logging is skipped unless at least one logger is registered.
                    if (LogRegistry.getLoggerCount() > 0) {
                        LogRegistry.log("upload success ${it.data?.file}")
                    }
                }
                else -> {
                }
            }
        }
        viewModel.getCreateLiveData().observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> {
                    binding.loadingLayout.root.visibility = View.VISIBLE
                }
                Status.ERROR -> {
                    binding.loadingLayout.root.visibility = View.GONE
                    Snackbar.make(
                        binding.loadingLayout.root,
                        "Ops, algo deu errado",
                        Snackbar.LENGTH_SHORT
                    ).apply {
                        view.setBackgroundColor(
                            ContextCompat.getColor(
                                binding.loadingLayout.root.context,
                                R.color.red100
                            )
                        )
                        show()
                    }
                }
                // clearImageState runs before navigating away so the temporary files are deleted.
                // popBackStack with inclusive true removes postDetailFragment as well as every
                // destination above it.
                Status.SUCCESS -> {
                    clearImageState()
                    setFragmentResult(
                        "request_key_create_post",
                        bundleOf(
                            "post" to it.data,
                            "key_new_post_tag" to selectedTag
                        )
                    )
                    navController().popBackStack(R.id.postDetailFragment, true)
                }
                else -> {
                }
            }
        }
        // Starts disabled and dimmed until the first text change runs validateForm.
        binding.publishBtn.isEnabled = false
        binding.publishBtn.alpha = 0.35f
        // A tag passed in as an argument makes the tag field visible. Once it is visible,
        // validateForm requires a selected tag.
        args.tag?.let {
            binding.tagEdt.setText(it.name.toString())
            binding.tagInput.hint = getString(R.string.text_new_post_tag)
            binding.tagInput.visibility = View.VISIBLE
        }
        // Any type starting with IMAGE shows the media area. The same prefix test in validateForm
        // makes an uploaded image mandatory for such types.
        binding.mediaLayout.visibility =
            if (args.type.startsWith("IMAGE")) View.VISIBLE else View.GONE
        binding.fixedLayout.visibility =
            if (preferences().showFixedLayout()) View.VISIBLE else View.GONE
        args.imageUri?.let { uri ->
            if (!initialImageLoaded) {
                onImagePicked(uri)
                initialImageLoaded = true
            }
        }
    }

    fun submitPost() {
        // Validates with messages shown, so a tap on publish explains the first rule the form
        // breaks.
        if (!validateForm(showErrors = true)) return
        MediaUtils.hideKeyboard(requireActivity())
        // The tag id is turned into text with toString. With no selected tag the id is null, and
        // toString produces the text null.
        viewModel.createPost(
            CreatePostRequest(
                if (uploadedFile != null) "IMAGE" else "TEXT",
                uploadedFile,
                binding.descEdt.text.toString(),
                selectedTag?.id.toString(),
                binding.anonymousCheckBox.isChecked
            )
        )
    }

    private fun openCamera() {
        // Deletes any earlier image before creating a fresh file. The camera writes into that file
        // through a content URI from FileProvider, whose authority must match the provider
        // declared for this package.
        clearImageState()
        viewModel.setFile(MediaUtils.createImageFile(requireContext()))
        viewModel.getFile()?.let {
            cameraLauncher.launch(
                FileProvider.getUriForFile(
                    requireContext(),
                    "${requireContext().packageName}.fileprovider",
                    it
                )
            )
        }
    }

    private fun openImagePicker() {
        // ACTION_PICK_IMAGES is the system photo picker introduced in API 33. Older versions fall
        // back to GetContent filtered by the image MIME type.
        if (Build.VERSION.SDK_INT >= 33) {
            val intent = Intent(MediaStore.ACTION_PICK_IMAGES)
            intent.type = "image/*"
            pickImagesLauncher.launch(intent)
        } else {
            galleryLauncher.launch("image/*")
        }
    }

    fun uploadPendingImage() {
        val file = imageFile
        // The missing-file branch runs only when imageFile is non-null and absent from disk. In
        // that case a snackbar is shown and no upload is requested.
        if (file?.exists() == false) {
            if (LogRegistry.getLoggerCount() > 0) {
                LogRegistry.log("file doesnt exists")
            }
            Snackbar.make(binding.postImage, "Arquivo não encontrado", Snackbar.LENGTH_SHORT).apply {
                view.setBackgroundColor(
                    ContextCompat.getColor(
                        binding.postImage.context,
                        R.color.red100
                    )
                )
                show()
            }
            return
        }
        viewModel.uploadFile(
            RequestFileUpload(
                type = "post",
                image = imageFile,
                uploadType = "post"
            )
        )
    }

    fun onAddImageClicked() {
        // If the permission is already held, the source sheet opens directly. Otherwise the
        // permission result decides, through permissionLauncher.
        if (hasPermissions(requiredPermission())) {
            onAddImageRequested()
        } else {
            permissionLauncher.launch(requiredPermission())
        }
    }

    fun onImagePicked(uri: Uri) {
        try {
            // Any earlier image is cleared first, so a failure below leaves no image behind rather
            // than the old one.
            clearImageState()
            viewModel.setFile(MediaUtils.createImageFile(requireContext()))
            // If the resolver returns no stream, nothing is copied or uploaded, and the previous
            // image has already been cleared.
            val inputStream = requireContext().contentResolver.openInputStream(uri)
            if (inputStream != null) {
                viewModel.getFile()?.let {
                    MediaUtils.copyStreamToFile(inputStream, it)
                }
                // The raw copy stays in the view model's file, while the compressed result,
                // limited to the configured maximum width, becomes imageFile. clearImageState
                // deletes both.
                imageFile = viewModel.getFile()?.let { file ->
                    MediaUtils.compressImage(
                        file,
                        requireContext(),
                        PostImageConfig.POST_IMG_MAX_WIDTH.toInt()
                    )
                }
                uploadPendingImage()
            }
        } catch (_: Exception) {
            Snackbar.make(
                binding.postImage,
                "Não é possível utilizar esta imagem.",
                Snackbar.LENGTH_LONG
            ).show()
        }
    }

    fun onTagInputClicked() {
        // Tags cannot be changed while editing, so clicks on the field do nothing then.
        if (!args.isEdit) {
            showTagPicker()
        }
    }

    private fun showTagPicker() {
        // Options are built from the cached tags, one per tag with the same id. When no tags are
        // loaded, the sheet opens with an empty list.
        val options = buildList {
            viewModel.getTags()?.forEach {
                add(
                    BottomSheetDialogOption(
                        it.id,
                        it.name.toString()
                    )
                )
            }
        }
        MediaUtils.hideKeyboard(requireActivity())
        navigate(
            navController(),
            ActionCreatePostToBottomSheetDialogFragment(
                BottomSheetDialogRequest(
                    2,
                    "Escolha o tema do post",
                    "Selecione uma das opções abaixo",
                    options.toTypedArray(),
                    "request_create_post_tags"
                )
            )
        )
    }

    /**
     * Unlike showTagPicker, no request key is given here.
     */
    fun onAddImageRequested() {
        navigate(
            navController(),
            ActionCreatePostToBottomSheetDialogFragment(
                BottomSheetDialogRequest(
                    2,
                    "Adicionar imagem",
                    "Como deseja adicionar?",
                    imageOptions
                )
            )
        )
    }

    /**
     * Rules are checked in a fixed order and the first failure wins: caption, then upload still
     * running, then tag, then image. For example, a caption of only spaces fails at the first
     * check even if an image is still uploading.
     */
    private fun validateForm(showErrors: Boolean): Boolean {
        if (binding.descEdt.text.toString().trim().isEmpty()) {
            if (showErrors) {
                Snackbar.make(binding.publishBtn, "Adicione uma legenda", Snackbar.LENGTH_SHORT).apply {
                    view.setBackgroundColor(
                        ContextCompat.getColor(binding.publishBtn.context, R.color.red100)
                    )
                    show()
                }
            }
            return false
        }

        // Reading the spinner's visibility acts as the upload-in-progress flag, so every path that
        // ends an upload must hide the spinner before calling this.
        if (binding.loadingUpload.visibility == View.VISIBLE) {
            if (showErrors) {
                Snackbar.make(
                    binding.publishBtn,
                    "Aguarde o carregamento da imagem",
                    Snackbar.LENGTH_SHORT
                ).apply {
                    view.setBackgroundColor(
                        ContextCompat.getColor(binding.publishBtn.context, R.color.red100)
                    )
                    show()
                }
            }
            return false
        }

        // A tag is required only when the tag field is shown, which onViewCreated does when a tag
        // arrives as an argument.
        val tagRequired = binding.tagInput.isVisible
        if (tagRequired && selectedTag == null) {
            if (showErrors) {
                Snackbar.make(binding.publishBtn, "Selecione um tema", Snackbar.LENGTH_SHORT).apply {
                    view.setBackgroundColor(
                        ContextCompat.getColor(binding.publishBtn.context, R.color.red100)
                    )
                    show()
                }
            }
            return false
        }

        if (args.type.startsWith("IMAGE") && uploadedFile == null) {
            if (showErrors) {
                Snackbar.make(binding.publishBtn, "Adicione uma imagem", Snackbar.LENGTH_SHORT).apply {
                    view.setBackgroundColor(
                        ContextCompat.getColor(binding.publishBtn.context, R.color.red100)
                    )
                    show()
                }
            }
            return false
        }

        return true
    }

    fun clearImageState() {
        // Deletes the raw copy and the compressed file, which may be separate files, and then
        // drops both references so a later pick starts empty.
        viewModel.getFile()?.delete()
        imageFile?.delete()
        viewModel.setFile(null)
        imageFile = null
    }
}
