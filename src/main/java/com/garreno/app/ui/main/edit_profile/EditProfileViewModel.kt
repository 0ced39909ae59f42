package com.garreno.app.ui.main.edit_profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import com.garreno.app.api.Resource
import com.garreno.app.repository.AccountRepository
import com.garreno.app.repository.TransferRepository
import com.garreno.persistence.model.RequestFileUpload
import com.garreno.persistence.model.User
import java.io.File

/** The edit profile form: the new image's upload, the profile's update, and the photo file in the making. */
class EditProfileViewModel(
    private val accountRepository: AccountRepository,
    private val transferRepository: TransferRepository
) : ViewModel() {

    var cameraFile: File? = null

    private val upload = MutableLiveData<RequestFileUpload>()
    val uploadResult = upload.switchMap { transferRepository.uploadFile(it) }

    private val update = MutableLiveData<User>()
    val updateResult = update.switchMap { accountRepository.updateProfile(it) }

    /** The account's deletion, answered where the account is deleted; this form only listens. */
    val deleteResult: LiveData<Resource<Any>> = MutableLiveData()

    fun uploadFile(request: RequestFileUpload) {
        upload.value = request
    }

    fun updateProfile(user: User) {
        update.value = user
    }
}
