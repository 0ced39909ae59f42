package com.garreno.app.base

import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsSession
import app.customtabs.CustomTabsHost
import app.customtabs.CustomTabsManager

/** The activity that hosts the app's fragments; links open through its custom tabs manager while it shows. */
open class BaseHost : AppCompatActivity(), CustomTabsHost {

    private val customTabsManager = CustomTabsManager()

    fun getCustomTabsManager() = customTabsManager

    override fun onStart() {
        super.onStart()
        customTabsManager.setHost(this)
        customTabsManager.bind(this)
    }

    override fun onStop() {
        customTabsManager.unbind(this)
        super.onStop()
    }

    open fun onCustomTabsConnected(session: CustomTabsSession?) {}

    override fun unsupportedCustomTab() {}
}
