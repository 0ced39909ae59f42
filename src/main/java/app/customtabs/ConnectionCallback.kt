package app.customtabs

/** What a CustomTabsConnection reports its connection to (the CustomTabsManager). */
interface ConnectionCallback
