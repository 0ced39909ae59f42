/*
 * Binds to a Custom Tabs provider, keeps the connected client and one session, and opens links
 * through them. The service answers bind with onClientConnected, which warms up the browser,
 * creates the session and passes it to the host from setHost, or with onDisconnected, which drops
 * both and tells the host. unbind clears all three fields so that bind can connect again.
 */
package app.customtabs

import android.app.Activity
import android.net.Uri
import android.content.Intent
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsSession

class CustomTabsManager : ConnectionCallback {

    private var host: CustomTabsHost? = null

    private var customTabsClient: CustomTabsClient? = null
    private var session: CustomTabsSession? = null
    private var serviceConnection: CustomTabsConnection? = null

    fun bind(activity: Activity) {
        // While a connection is bound (connected or not yet, or after the service went away), binding
        // again would open a second one.
        if (serviceConnection != null) return
        // When no provider supporting Custom Tabs is found, nothing is bound and open later falls
        // back to a plain VIEW intent.
        CustomTabsClient.getPackageName(activity, null)?.let { packageName ->
            serviceConnection = CustomTabsConnection(this)
            CustomTabsClient.bindCustomTabsService(
                activity,
                packageName,
                serviceConnection!!
            )
        }
    }

    fun mayLaunchUrl(uri: Uri) {
        customTabsClient ?: return
        // Reuses the session created on connect; newSession may still return null, and the next
        // line covers that case.
        session = session ?: customTabsClient?.newSession(CustomTabsSessionCallback(this))
        session ?: return
        session!!.mayLaunchUrl(uri, null, null)
    }

    override fun onClientConnected(client: CustomTabsClient) {
        customTabsClient = client
        customTabsClient!!.warmup(0L)
        session = session ?: customTabsClient?.newSession(CustomTabsSessionCallback(this))
        host?.onCustomTabsConnected(session)
    }

    override fun onDisconnected() {
        customTabsClient = null
        session = null
        host?.unsupportedCustomTab()
    }

    fun unbind(activity: Activity) {
        if (serviceConnection == null) return
        activity.unbindService(serviceConnection!!)
        customTabsClient = null
        session = null
        serviceConnection = null
    }

    /** Opens uri in a custom tab of the host, or in the browser when no custom tabs client is connected. */
    fun open(uri: Uri) {
        // Only a host that is an Activity can launch anything; otherwise open does nothing.
        val activity = host as? Activity ?: return
        if (customTabsClient != null) CustomTabsIntent.Builder(session).build().launchUrl(activity, uri)
        else activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    fun setHost(host: CustomTabsHost) {
        this.host = host
    }

}
