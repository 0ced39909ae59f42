/*
 * A base for screens that show one list loaded from the server. A subclass gets the shared list
 * layout from onCreateView, then calls showList once its view exists. It passes the LiveData of
 * Resource answers, the action that loads them and a function that wraps the items in a
 * RowAdapter. Each Resource emitted decides which of the loading, error, empty and list views is
 * visible.
 */
package com.garreno.app.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import com.garreno.app.api.Resource
import com.garreno.app.databinding.ListFragmentBinding

/** A screen of one list from the server: the spinner, the error with its retry, the empty message, or the rows. */
abstract class ListScreenFragment : BaseFragment() {

    /**
     * This binding only works between onCreateView and onDestroyView, because BaseFragment clears
     * viewBinding when the view is destroyed.
     */
    val binding: ListFragmentBinding
        get() = viewBinding as ListFragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ListFragmentBinding.inflate(inflater, container, false).also { viewBinding = it }.root

    /** Shows each answer of responses under title; load asks for the list, now and on retry. */
    @Suppress("UNCHECKED_CAST")
    protected fun <T> showList(title: String, responses: LiveData<*>, load: () -> Unit, emptyMessage: String, rows: (List<T>) -> RowAdapter<T>) {
        setupToolbar(binding.appBar.toolbar, title)
        binding.errorLayout.retryButton.setOnClickListener { load() }
        // Observing with viewLifecycleOwner stops updates once the view is gone, so the binding is
        // never touched after it has been cleared.
        responses.observe(viewLifecycleOwner) { value ->
            val resource = value as Resource<List<T>>
            binding.loadingLayout.root.isVisible = resource.status == Resource.Status.LOADING
            binding.errorLayout.root.isVisible = resource.status == Resource.Status.ERROR
            val items = resource.data.orEmpty()
            binding.emptyLayout.root.isVisible = resource.status == Resource.Status.SUCCESS && items.isEmpty()
            binding.emptyLayout.message.text = emptyMessage
            if (resource.status == Resource.Status.SUCCESS) {
                // An existing layout manager is kept, so a second SUCCESS only swaps the adapter.
                binding.recycler.layoutManager = binding.recycler.layoutManager ?: LinearLayoutManager(requireContext())
                binding.recycler.adapter = rows(items)
            }
            // Visibility follows the data, not the status. A LOADING or ERROR that still carries
            // items keeps the previous rows visible, while the adapter is replaced only on
            // SUCCESS.
            binding.recycler.isVisible = items.isNotEmpty()
        }
        // The first load runs after the observer is attached, and later loads come from the retry
        // button.
        load()
    }
}
