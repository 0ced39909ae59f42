package extensions

import android.os.Build
import android.os.Bundle
import android.os.Parcelable

/** The Parcelable under key, read the way the device's API level allows. */
inline fun <reified T : Parcelable> Bundle.parcelable(key: String): T? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getParcelable(key, T::class.java)
    else @Suppress("DEPRECATION") getParcelable(key)
