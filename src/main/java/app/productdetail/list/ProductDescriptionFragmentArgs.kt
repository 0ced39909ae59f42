/*
 * Rebuilds the product description screen's navigation arguments from a Bundle. The product is
 * required: a missing key or a null value throws IllegalArgumentException, and the class checks
 * happen before the read.
 */
package app.productdetail.list

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.garreno.persistence.model.Product
import java.io.Serializable

/**
 * This fragment need [product] to be set
 */
data class ProductDescriptionFragmentArgs(
    val product: Product,
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ProductDescriptionFragmentArgs {
            // Setting the class loader lets the Bundle rebuild the Product with the app's classes.
            bundle.classLoader = ProductDescriptionFragmentArgs::class.java.classLoader
            val __product : Product?
            if (bundle.containsKey("product")) {
                // The type must be Parcelable or Serializable to be read from a Bundle; otherwise
                // this throws UnsupportedOperationException.
                if (!Parcelable::class.java.isAssignableFrom(Product::class.java) && !Serializable::class.java.isAssignableFrom(
                            Product::class.java)) {
                    throw UnsupportedOperationException(Product::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                __product = bundle.get("product") as Product?
                if (__product == null) {
                    throw IllegalArgumentException("Argument \"product\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"product\" is missing and does not have an android:defaultValue")
            }
            return ProductDescriptionFragmentArgs(__product)
        }
    }
}
