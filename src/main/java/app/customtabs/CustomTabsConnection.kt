/*
 * Relays Custom Tabs service connect and disconnect events to a ConnectionCallback that is held
 * only weakly, so the bound connection does not keep the callback alive; once it is collected,
 * events are dropped silently.
 */
package app.customtabs

import android.content.ComponentName
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import java.lang.ref.WeakReference

class CustomTabsConnection(connectionCallback: ConnectionCallback) : CustomTabsServiceConnection() {
    private val callbackRef: WeakReference<ConnectionCallback> = WeakReference(connectionCallback)

    override fun onServiceDisconnected(name: ComponentName) {
        callbackRef.get()?.onDisconnected()
    }

    override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
        callbackRef.get()?.onClientConnected(client)
    }
}
