package com.garreno.app.base

import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.garreno.app.api.Resource
import com.garreno.app.databinding.ListFragmentBinding

/**
 * Shows a list call on a list screen: the spinner while loading, the error with its retry, the
 * empty message, or the rows.
 */
fun <T> ListFragmentBinding.show(resource: Resource<List<T>>, emptyMessage: String, adapter: (List<T>) -> RowAdapter<T>) {
    loadingLayout.root.isVisible = resource.status == Resource.Status.LOADING
    errorLayout.root.isVisible = resource.status == Resource.Status.ERROR
    val items = resource.data.orEmpty()
    emptyLayout.root.isVisible = resource.status == Resource.Status.SUCCESS && items.isEmpty()
    emptyLayout.message.text = emptyMessage
    if (resource.status == Resource.Status.SUCCESS) {
        recycler.layoutManager = recycler.layoutManager ?: LinearLayoutManager(root.context)
        recycler.adapter = adapter(items)
    }
    recycler.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
}
