/*
 * Rebuilds navigation arguments holding one DownloadsByProduct, stored in a Bundle under the key
 * "downloadsByProduct".
 */
package app.downloads.ui

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.garreno.persistence.model.DownloadsByProduct
import java.io.Serializable

data class DownloadsByProductFragmentArgs(
    val downloadsByProduct: DownloadsByProduct
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DownloadsByProductFragmentArgs {
            // Sets the class loader first so the stored object can be unmarshalled by the get call
            // below.
            bundle.setClassLoader(DownloadsByProductFragmentArgs::class.java.classLoader)
            val downloadsByProduct : DownloadsByProduct?
            if (bundle.containsKey("downloadsByProduct")) {
                // The value is only read if DownloadsByProduct is Parcelable or Serializable;
                // otherwise the read is refused with an exception.
                if (Parcelable::class.java.isAssignableFrom(DownloadsByProduct::class.java) ||
                        Serializable::class.java.isAssignableFrom(DownloadsByProduct::class.java)) {
                    downloadsByProduct = bundle.get("downloadsByProduct") as DownloadsByProduct?
                } else {
                    throw UnsupportedOperationException(DownloadsByProduct::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A missing key and a present but null value both throw, so a returned instance
                // always holds a non-null value.
                if (downloadsByProduct == null) {
                    throw IllegalArgumentException("Argument \"downloadsByProduct\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"downloadsByProduct\" is missing and does not have an android:defaultValue")
            }
            return DownloadsByProductFragmentArgs(downloadsByProduct)
        }
    }
}
