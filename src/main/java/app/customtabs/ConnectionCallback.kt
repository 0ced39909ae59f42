package app.customtabs

import androidx.browser.customtabs.CustomTabsClient

/** What a CustomTabsConnection reports its connection to (the CustomTabsManager). */
interface ConnectionCallback {
    fun onClientConnected(client: CustomTabsClient)

    fun onDisconnected()
}
