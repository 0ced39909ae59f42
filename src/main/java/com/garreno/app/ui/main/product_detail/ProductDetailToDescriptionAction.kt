/*
 * Navigation directions from the product detail screen to the description screen, carrying one
 * Product under the "product" key. Two instances are equal and hash alike exactly when their
 * products are equal.
 */
package com.garreno.app.ui.main.product_detail

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.garreno.app.R
import com.garreno.persistence.model.Product
import java.io.Serializable

class ProductDetailToDescriptionAction(private val product: Product) : NavDirections {
    override val actionId: Int = R.id.action_productDetailFragment_to_productDescriptionFragment

    override val arguments: Bundle
        get() {
            val __result = Bundle()
            // A Product that implements Parcelable is stored as Parcelable, otherwise as
            // Serializable. If it is neither, each read of arguments throws
            // UnsupportedOperationException.
            if (Parcelable::class.java.isAssignableFrom(Product::class.java)) {
                __result.putParcelable("product", this.product as Parcelable)
            } else {
                if (!Serializable::class.java.isAssignableFrom(Product::class.java)) {
                    throw UnsupportedOperationException(Product::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                __result.putSerializable("product", this.product as Serializable)
            }
            return __result
        }

    override fun hashCode(): Int {
        return this.product.hashCode()
    }

    override fun toString(): String {
        return "ActionProductDetailFragmentToProductDescriptionFragment(product=" + this.product + ")"
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProductDetailToDescriptionAction) return false
        return this.product == other.product
    }
}
