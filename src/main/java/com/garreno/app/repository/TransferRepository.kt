/*
 * Each upload is delegated to a new FilesRepository built from this repository's TransferApi and
 * UserRepository. The request's image must be non-null, otherwise the call throws before anything
 * is sent.
 */
package com.garreno.app.repository

import com.garreno.app.api.TransferApi
import com.garreno.persistence.model.RequestFileUpload
import okhttp3.RequestBody.Companion.asRequestBody

class TransferRepository(
    private val transferApi: TransferApi,
    private val userRepository: UserRepository
) : BaseRepository() {

    /** Uploads the request's file, as FilesRepository does. */
    fun uploadFile(upload: RequestFileUpload) =
        FilesRepository(transferApi, userRepository).uploadFile(upload, upload.image!!.asRequestBody())
}
