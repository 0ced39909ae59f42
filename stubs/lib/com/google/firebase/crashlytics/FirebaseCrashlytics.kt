/*
 * Stand-in for Firebase Crashlytics (the crash-reporting service), which is not served here and is
 * not rebuilt: it keeps the custom keys the app sets, for the next report that never leaves.
 */
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    val customKeys = mutableMapOf<String, String>()

    fun setCustomKey(key: String, value: String) {
        customKeys[key] = value
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance() = instance
    }
}
