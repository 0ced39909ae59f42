/*
 * Lists the offline lessons of one product, named by the navigation arguments, in a vertical
 * RecyclerView. The list comes from getDownloadsByProduct and goes to DownloadsObserver, which
 * receives this fragment and can reach the adapter and the count through the public accessors. The
 * adapter calls back onDetailsClick and onRemoveClick. Details opens the lesson screen with the
 * stored item. Remove asks for confirmation first, then deletes in a coroutine and hands the item
 * to the activity's startPlayerService.
 */
package com.garreno.app.ui.main.downloads.downloads_by_product

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import app.downloads.ui.DownloadActionListener
import app.downloads.ui.DownloadItemAdapter
import app.downloads.ui.DownloadsByProductFragmentArgs
import com.garreno.app.R
import com.garreno.app.base.BaseFragment
import com.garreno.app.databinding.DownloadsByProductFragmentBinding
import com.garreno.app.ui.MainActivity
import com.garreno.persistence.download.deleteDownload
import com.garreno.persistence.download.getDownloadsByProduct
import com.garreno.persistence.model.DownloadItem
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The lessons of one product kept offline: open one, or remove it; with none left it goes back. */
class DownloadsByProductFragment : BaseFragment(), DownloadActionListener {

    private val navArgs by navArgs<DownloadsByProductFragmentArgs>()
    private val viewModel: DownloadsByProductViewModel by viewModel()
    /**
     * Built with this fragment as its DownloadActionListener before any view exists, and kept
     * across view recreations.
     */
    private val adapter = DownloadItemAdapter(this)
    /**
     * Written and read only through the companion's accessors.
     */
    private var downloadCount = 0

    /**
     * The cast holds only once onCreateView has set viewBinding to this layout.
     */
    fun getBinding() = viewBinding as DownloadsByProductFragmentBinding

    fun getAdapter() = adapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = DownloadsByProductFragmentBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(getBinding().appBar.toolbar, navArgs.downloadsByProduct.product_name.toString())
        getBinding().recycler.layoutManager = LinearLayoutManager(requireContext())
        getBinding().recycler.adapter = adapter
        // The lookup runs in a coroutine, and the observer it registers is tied to the view's
        // lifecycle. A missing product id asks for product 0.
        viewLifecycleOwner.lifecycleScope.launch {
            getDownloadsByProduct(requireContext(), navArgs.downloadsByProduct.product_id ?: 0)
                .observe(viewLifecycleOwner, DownloadsObserver(this@DownloadsByProductFragment))
        }
    }

    override fun onDetailsClick(item: DownloadItem) {
        // The lesson screen receives both the lesson built from the item and the item itself.
        findNavController().navigate(
            R.id.action_downloadsByProductFragment_to_lessonDetailFragment,
            bundleOf("lesson" to item.toLesson(), "downloadItem" to item)
        )
    }

    override fun onRemoveClick(item: DownloadItem) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Remover download")
            .setMessage("Deseja remover \"${item.lesson_name}\" dos downloads?")
            .setNegativeButton("Cancelar") { dialog, _ -> dialog.dismiss() }
            .setPositiveButton("Remover") { _, _ ->
                val context = requireContext().applicationContext
                // Uses the application context captured above, which outlives the fragment; the
                // coroutine belongs to the view's lifecycle scope.
                viewLifecycleOwner.lifecycleScope.launch { deleteDownload(context, item) }
                // Its audio, if it is the one playing, stops.
                (activity as? MainActivity)?.startPlayerService(item)
            }
            .show()
    }

    companion object {
        /**
         * Static helpers that let code outside the class set and read the count kept on a given
         * fragment.
         */
        @JvmStatic
        fun setDownloadCount(fragment: DownloadsByProductFragment, count: Int) {
            fragment.downloadCount = count
        }

        @JvmStatic
        fun getDownloadCount(fragment: DownloadsByProductFragment) = fragment.downloadCount
    }
}
