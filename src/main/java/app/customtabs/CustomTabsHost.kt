package app.customtabs

/** The activity that opens links in custom tabs, told when the browser gives no custom tabs. */
interface CustomTabsHost {
    fun unsupportedCustomTab()
}
