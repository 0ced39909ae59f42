/*
 * Handles results of image-related activity-result requests for CreatePostFragment, with the
 * action code deciding the result's type: an ActivityResult, a permission map, a Boolean, or
 * otherwise a Uri. Successful results hand the image back to the fragment, while failures show a
 * snackbar or clear the image state.
 */
package com.garreno.app.ui.main.community.create_post

import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.google.android.material.snackbar.Snackbar
import app.logging.LogRegistry
import config.PostImageConfig
import extensions.MediaUtils

class CreatePostImagePickerCallback(
    private val fragment: CreatePostFragment, val action: Int
) : ActivityResultCallback<Any?> {
    override fun onActivityResult(result: Any?) {
        when (action) {
            1 -> {
                // Each branch casts to its expected type, so pairing this callback with a contract
                // of another result type throws ClassCastException.
                result as ActivityResult
                // Only result code -1 is handled; any other code returns silently with no message.
                if (result.resultCode == -1) {
                    val res = result.data?.data
                    if (res == null) {
                        val snackbar = Snackbar
                            .make(fragment.binding.postImage, "Não é possível utilizar esta imagem.", Snackbar.LENGTH_LONG)
                        snackbar.show()
                    } else {
                        fragment.onImagePicked(res)
                    }
                }
            }
            2 -> {
                result as Map<*, *>
                // all is true on an empty map, so a request that returned no entries still
                // proceeds to onAddImageRequested.
                if (result.entries.all { it.value as Boolean }) {
                    fragment.onAddImageRequested()
                } else {
                    val snackbar = Snackbar
                        .make(fragment.binding.postImage, "Você precisa conceder as permissões para enviar uma imagem.", Snackbar.LENGTH_LONG)
                    snackbar.show()
                }
            }
            0 -> {
                result as Boolean
                if (result) {
                    if (LogRegistry.getLoggerCount() > 0) {
                        LogRegistry.log("image ${fragment.viewModel.getFile()?.absolutePath}")
                    }
                    // If the view model holds no file, imageFile becomes null, yet
                    // uploadPendingImage is still called.
                    val file = fragment.viewModel.getFile()?.let { MediaUtils.compressImage(it, fragment.requireContext(), PostImageConfig.POST_IMG_MAX_WIDTH.toInt()) }
                    fragment.imageFile = file
                    fragment.uploadPendingImage()
                } else {
                    fragment.clearImageState()
                }
            }
            else -> {
                result as Uri?
                if (result == null) {
                    val snackbar = Snackbar
                        .make(fragment.binding.postImage, "Não é possível utilizar esta imagem.", Snackbar.LENGTH_LONG)
                    snackbar.show()
                } else {
                    fragment.onImagePicked(result)
                }
            }
        }
    }
}
