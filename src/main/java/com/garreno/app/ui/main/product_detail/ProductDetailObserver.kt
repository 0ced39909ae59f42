/*
 * Switches the fragment's progress, error and content panels to match each Resource<Product>
 * status emitted for the detail screen.
 */
package com.garreno.app.ui.main.product_detail

import android.view.View
import androidx.lifecycle.Observer
import com.garreno.app.api.Resource.Status as ResourceStatus
import com.garreno.persistence.model.Product
import com.garreno.app.api.Resource

internal class ProductDetailObserver(private val fragment: ProductDetailFragment) :
    Observer<Any?> {
    override fun onChanged(value: Any?) {
        // The unchecked cast assumes only Resource<Product> values arrive here; another type
        // throws ClassCastException on the status read.
        var resource = value as Resource<Product>
        when (resource.status) {
            ResourceStatus.SUCCESS -> {
                // On success the panels are not switched here; the product goes to the fragment
                // instead, and null data does nothing.
                resource.data?.let {
                    fragment.getProductDownloadsAndSetData(it)
                }
            }
            ResourceStatus.LOADING -> {
                fragment.binding.progress.root.visibility = View.VISIBLE
                fragment.binding.error.root.visibility = View.GONE
                fragment.binding.content.root.visibility = View.GONE
            }
            ResourceStatus.ERROR -> {
                fragment.binding.progress.root.visibility = View.GONE
                fragment.binding.error.root.visibility = View.VISIBLE
                fragment.binding.content.root.visibility = View.GONE
            }
        }
    }
}
