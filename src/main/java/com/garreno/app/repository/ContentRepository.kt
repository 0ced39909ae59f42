/*
 * Wraps the subscription, home, notification, certificate, note, TV and password-reset endpoints
 * of Api. Each goes through BaseRepository's apiCall and returns its result for one request.
 */
package com.garreno.app.repository

import com.garreno.app.api.Api
import com.garreno.persistence.model.RecoveryPasswordRequest
import com.garreno.persistence.model.RequestPlayOnTV
import com.garreno.persistence.model.TVConnectionRequest
import session.SessionStorage

class ContentRepository(
    private val api: Api,
    private val sessionStorage: SessionStorage
) : BaseRepository() {

    fun fetchMySubscriptions() = apiCall(call = { api.fetchMySubscriptions() })

    fun fetchHome() = apiCall(call = { api.fetchHome() })

    fun fetchNotifications() = apiCall(call = { api.fetchNotifications() })

    fun markAllNotificationsRead() = apiCall(call = { api.markAllNotificationsRead() })

    fun fetchCertificates() = apiCall(call = { api.fetchCertificates() })

    fun fetchNotes() = apiCall(call = { api.fetchNotes() })

    fun playOnTV(request: RequestPlayOnTV) = apiCall(call = { api.playOnTV(request) })

    fun resetPassword(request: RecoveryPasswordRequest) = apiCall(call = { api.resetPassword(request) })

    /**
     * The code and device id are packed into a TVConnectionRequest here, so callers pass plain
     * strings.
     */
    fun connectTV(code: String, deviceId: String) = apiCall(call = { api.connectTV(TVConnectionRequest(code, deviceId)) })
}
