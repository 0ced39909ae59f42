package com.garreno.app.ui.main.home

import android.view.View
import androidx.lifecycle.Observer
import com.garreno.app.api.Resource
import com.garreno.persistence.model.Home

/** A loaded home is bound; a failed load leaves what shows and hides the loading. */
class HomeObserver(private val fragment: HomeFragment) : Observer<Resource<Home>> {
    override fun onChanged(value: Resource<Home>) {
        when (value.status) {
            Resource.Status.SUCCESS -> fragment.bindHome(value.data)
            Resource.Status.ERROR -> fragment.binding.loadingLayout.root.visibility = View.GONE
            else -> Unit
        }
    }
}
