package app.customtabs

import androidx.browser.customtabs.CustomTabsCallback

/** The callback of the manager's custom tabs session. */
class CustomTabsSessionCallback(private val manager: CustomTabsManager) : CustomTabsCallback()
