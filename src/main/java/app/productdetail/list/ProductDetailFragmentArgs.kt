/*
 * Rebuilds the product detail screen's navigation arguments from a Bundle: a required product and
 * an optional lesson. A missing product key or a null product throws IllegalArgumentException. For
 * either value, a type that is neither Parcelable nor Serializable throws
 * UnsupportedOperationException before the read.
 */
package app.productdetail.list

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.garreno.persistence.model.Lesson
import com.garreno.persistence.model.Product
import java.io.Serializable

/**
 * This fragment need [product] to be set
 */
data class ProductDetailFragmentArgs(
    val product: Product,
    val lesson : Lesson?
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ProductDetailFragmentArgs {
            // Setting the class loader lets the Bundle rebuild Product and Lesson with the app's
            // classes.
            bundle.classLoader = ProductDetailFragmentArgs::class.java.classLoader
            val __product : Product?
            val __lesson : Lesson?
            if (bundle.containsKey("product")) {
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
            // Unlike the product, the lesson may be absent or null; either case gives a null
            // lesson.
            if (bundle.containsKey("lesson")){
                if (!Parcelable::class.java.isAssignableFrom(Lesson::class.java) && !Serializable::class.java.isAssignableFrom(
                        Lesson::class.java
                    )
                ) {
                    throw UnsupportedOperationException(Lesson::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                __lesson = bundle.get("lesson") as Lesson?
            }
            else __lesson = null
            return ProductDetailFragmentArgs(__product, __lesson)
        }
    }
}
