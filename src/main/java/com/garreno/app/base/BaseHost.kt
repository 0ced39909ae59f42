package com.garreno.app.base

import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsSession
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.customtabs.CustomTabsHost
import app.customtabs.CustomTabsManager
import app.managers.SessionManager
import org.koin.android.ext.android.inject
import session.SessionStorage

/** The activity that hosts the app's fragments; links open through its custom tabs manager while it shows. */
open class BaseHost : AppCompatActivity(), CustomTabsHost {

    private val customTabsManager = CustomTabsManager()
    private val sessionStorage: SessionStorage by inject()
    private val sessionManager: SessionManager by inject()
    private val deferredLink = MutableLiveData<String?>()

    fun getCustomTabsManager() = customTabsManager

    /** The app's key-value storage. */
    fun getStorage() = sessionStorage

    /** The session and the app's settings. */
    fun getSettings() = sessionManager

    /** A link the app was installed from, to open once. */
    fun getDeferredLink(): LiveData<String?> = deferredLink

    fun setDeferredLink(link: String?) = deferredLink.postValue(link)

    fun hasPermissions(permissions: Array<String>) =
        permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }

    override fun onStart() {
        super.onStart()
        customTabsManager.setHost(this)
        customTabsManager.bind(this)
    }

    override fun onStop() {
        customTabsManager.unbind(this)
        super.onStop()
    }

    override fun onCustomTabsConnected(session: CustomTabsSession?) {}

    override fun unsupportedCustomTab() {}
}
