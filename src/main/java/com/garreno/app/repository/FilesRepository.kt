/*
 * Sends a file upload through TransferApi as a multipart request carrying the user's token,
 * wrapped by apiCall.
 */
package com.garreno.app.repository

import com.garreno.app.api.TransferApi
import com.garreno.persistence.model.RequestFileUpload
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class FilesRepository(
    private val transferApi: TransferApi,
    private val userRepository: UserRepository
) : BaseRepository() {

    /**
     * The file goes in form field "image", named after upload.image, and type and desc are sent as
     * text/plain parts. A null type throws inside the call, which apiCall emits as an error with
     * no ErrorResponse.
     */
    fun uploadFile(upload: RequestFileUpload, image: RequestBody) = apiCall(call = {
        transferApi.uploadFile(
            token = userRepository.token(),
            uploadType = "${upload.uploadType}",
            image = MultipartBody.Part.createFormData(
                name = "image",
                filename = "${upload.image?.name}",
                body = image
            ),
            type = upload.type!!.toRequestBody("text/plain".toMediaTypeOrNull()),
            desc = upload.desc.toRequestBody("text/plain".toMediaTypeOrNull())
        )
    })
}
