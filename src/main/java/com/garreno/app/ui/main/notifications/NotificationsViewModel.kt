/*
 * Turns trigger writes into repository calls: each write to a trigger makes switchMap call the
 * repository again and swap in the fresh result LiveData that the fragment observes. One pair of
 * trigger and result loads notifications, and the other marks all notifications read.
 */
package com.garreno.app.ui.main.notifications

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import com.garreno.app.repository.ContentRepository
import com.garreno.persistence.model.Notification
import com.garreno.app.api.Resource

class NotificationsViewModel(private val repository: ContentRepository) : ViewModel() {

    private val notificationsTrigger = MutableLiveData<Boolean>()
    private var notificationsResult : LiveData<Resource<ArrayList<Notification>>> =
        notificationsTrigger.switchMap { trigger ->
            repository.fetchNotifications()
        }

    private val readAllTrigger = MutableLiveData<Boolean>()
    private var readAllResult : LiveData<Resource<Boolean>> =
        readAllTrigger.switchMap { trigger ->
            repository.markAllNotificationsRead()
        }

    fun getReadAllResult() : LiveData<Resource<Boolean>>{
        return readAllResult
    }

    fun refreshNotifications() {
        notificationsTrigger.apply {
            // The value is always false (null becomes false, false stays false), but setValue
            // notifies even when the value is unchanged, so every call reruns the fetch; it must
            // be called on the main thread.
            this.value = this.value == true
        }
    }

    fun markAllRead(){
        readAllTrigger.apply {
            this.value = this.value == true
        }
    }

    val notifications: LiveData<Resource<ArrayList<Notification>>>
        get() = notificationsResult
}
