package com.garreno.persistence.model

/** A password recovery asked by e-mail, or by CPF/CNPJ or phone (msisdn), for a campaign. */
data class RecoveryPasswordRequest(
    val campaign: String? = null,
    val cpfCnpj: String? = null,
    val msisdn: String? = null,
    val email: String? = null
)

/** The server's answer: its message and, when the data matched an account, that user. */
class RecoveryResponse(private val appuser: User? = null, private val msg: String? = null) {
    fun getAppuser() = appuser
    fun getMsg() = msg
}
