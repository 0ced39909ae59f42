/*
 * Backs the register screen with three independent flows. validate publishes the failed checks,
 * while uploadFile and register each set a trigger whose switchMap runs the repository call. Every
 * error LiveData holds a fixed message from creation, so the screen finds an error by its presence
 * in errors() rather than by a value change. photoFile only holds the chosen image until it is
 * replaced.
 */
package com.garreno.app.ui.auth.register

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import app.managers.SessionManager
import com.garreno.app.api.Resource
import com.garreno.app.repository.AccountRepository
import com.garreno.app.repository.TransferRepository
import com.garreno.persistence.model.RegisterRequest
import com.garreno.persistence.model.RequestFileUpload
import java.io.File

/**
 * The register form: its checks (each error a LiveData of its message, errors() the ones that
 * failed last), the profile image upload and the registration itself.
 */
class RegisterViewModel(
    private val accountRepository: AccountRepository,
    private val transferRepository: TransferRepository,
    private val session: SessionManager
) : ViewModel() {

    private val emailError = MutableLiveData("Informe seu e-mail")
    private val emailFormatError = MutableLiveData("E-mail inválido")
    private val passwordError = MutableLiveData("Informe uma senha")
    private val nameError = MutableLiveData("Informe seu nome")
    private val couponError = MutableLiveData("Informe o cupom")
    private val uploadPendingError = MutableLiveData("Aguarde o envio da imagem")
    private val generalError = MutableLiveData("Você precisa aceitar os termos de uso")
    /**
     * This list is replaced whole on each validate, and an empty list means the last check passed.
     */
    private val errors = MutableLiveData<List<LiveData<String>>>()

    private var photoFile: File? = null
    private val upload = MutableLiveData<RequestFileUpload>()
    /**
     * Setting a new upload switches away from the result of the previous one.
     */
    private val uploadState = upload.switchMap { transferRepository.uploadFile(it) }
    private val registration = MutableLiveData<RegisterRequest>()
    /**
     * The response is rebuilt with the same status, error and extras, but its data is narrowed to
     * data.user, so observers get the user or null.
     */
    private val registerState = registration.switchMap { request ->
        accountRepository.register(request).map { Resource(it.status, it.data?.user, it.error, it.extras) }
    }

    fun emailError(): LiveData<String> = emailError
    fun emailFormatError(): LiveData<String> = emailFormatError
    fun passwordError(): LiveData<String> = passwordError
    fun nameError(): LiveData<String> = nameError
    fun couponError(): LiveData<String> = couponError
    fun uploadPendingError(): LiveData<String> = uploadPendingError
    fun generalError(): LiveData<String> = generalError
    fun errors(): LiveData<List<LiveData<String>>> = errors

    /**
     * A signed-in user completes the profile: only the name, the terms and the upload are checked
     * then. The coupon is checked when the remote settings ask for one.
     */
    fun validate(request: RegisterRequest, uploading: Boolean): Boolean {
        // For example, a signed-out form with an empty e-mail, a set password, a blank name,
        // accepted terms and no upload fails with [emailError, nameError].
        val failed = mutableListOf<LiveData<String>>()
        // The e-mail format is tested only when the e-mail is not empty, so at most one e-mail
        // error appears. An empty e-mail gives emailError, while "a@" gives emailFormatError.
        if (!session.isLoggedIn()) {
            if (request.email.isEmpty()) failed += emailError
            else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(request.email).matches()) failed += emailFormatError
            if (request.password.isEmpty()) failed += passwordError
            // A coupon counts as missing only when it is null, so an empty string passes.
            if (session.isCouponEnabled() && request.coupon == null) failed += couponError
        }
        // The name uses isBlank, so a name of only spaces fails, while e-mail and password fail
        // only when empty.
        if (request.name.isBlank()) failed += nameError
        // An upload that is still running blocks registration whatever the fields hold.
        if (uploading) failed += uploadPendingError
        if (!request.isTermPolicies) failed += generalError
        // The list is published before returning, so observers see the same outcome the caller
        // receives.
        errors.value = failed
        return failed.isEmpty()
    }

    /**
     * No checks happen here; register sends whatever it is given, and validate is a separate step.
     */
    fun register(request: RegisterRequest) {
        registration.value = request
    }

    fun registerState() = registerState

    fun uploadFile(request: RequestFileUpload) {
        upload.value = request
    }

    fun uploadState() = uploadState

    fun photoFile() = photoFile

    fun setPhotoFile(file: File?) {
        photoFile = file
    }
}
