package com.garreno.app.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garreno.persistence.model.NetworkEventData
import session.SessionStorage

/** The signed-in user: the token that calls carry, whether a session exists, and what the network layer tells the app. */
class UserRepository(private val sessionStorage: SessionStorage) {

    private val networkEvents = MutableLiveData<NetworkEventData>()

    fun token(): String = sessionStorage.token?.let { "Bearer $it" } ?: ""

    fun hasTemplate(): Boolean = !sessionStorage.token.isNullOrEmpty()

    fun getNetworkEvents(): LiveData<NetworkEventData> = networkEvents

    fun postNetworkEvent(event: NetworkEventData) = networkEvents.postValue(event)
}
