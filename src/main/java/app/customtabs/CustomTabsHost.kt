package app.customtabs

import androidx.browser.customtabs.CustomTabsSession

/**
 * The activity that opens links in custom tabs, told when a session is ready or the browser gives
 * no custom tabs.
 */
interface CustomTabsHost {
    fun onCustomTabsConnected(session: CustomTabsSession?)

    fun unsupportedCustomTab()
}
