/*
 * Shows a product from its navigation argument at once, then asks the view model for its details,
 * which reach ProductDetailObserver. getProductDownloadsAndSetData stores the product's downloads
 * and then setData rebuilds the screen from the loaded product. The module list is a ConcatAdapter
 * holding a header adapter for every module and a lesson adapter for every open module.
 * lessonAdapters maps module ids to those lesson adapters, so a download broadcast, heard between
 * onStart and onStop, can refresh one lesson row.
 */
package com.garreno.app.ui.main.product_detail

import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import app.managers.AccessManager
import app.managers.SessionManager
import app.productdetail.list.LessonAdapter
import app.productdetail.list.LessonListener
import app.productdetail.list.ModuleAdapter
import app.productdetail.list.ModuleListener
import app.productdetail.list.ProductDetailFragmentArgs
import com.garreno.app.R
import com.garreno.app.api.Resource
import com.garreno.app.base.BaseFragment
import com.garreno.app.databinding.ProductDetailFragmentBinding
import com.garreno.persistence.download.getAllDownloadsByProduct
import com.garreno.persistence.model.DownloadItem
import com.garreno.persistence.model.DownloadsByProduct
import com.garreno.persistence.model.Lesson
import com.garreno.persistence.model.Module
import com.garreno.persistence.model.Product
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import extensions.loadImage
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import pdf.PdfReaderArgs

/**
 * A product: its header, its modules as an accordion with their lessons and download states, the
 * favourite and certificate buttons, and the way to its description.
 */
class ProductDetailFragment : BaseFragment(), LessonListener {

    internal val viewModel: ProductDetailViewModel by viewModel()
    private val args by navArgs<ProductDetailFragmentArgs>()
    private val accessManager: AccessManager by inject()
    private val sessionManager: SessionManager by inject()
    /**
     * Registered in onStart and unregistered in onStop, so it receives broadcasts only while the
     * screen is started.
     */
    private val downloadReceiver = DownloadReceiver(this)
    /**
     * Stays null until setData runs. Until then the description and downloads buttons fall back to
     * the argument product.
     */
    private var product: Product? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Holds only open modules, keyed by module id. It is cleared on every rebuild. Modules without
     * an id share the null key, and the last one wins.
     */
    private val lessonAdapters = HashMap<Int?, LessonAdapter>()

    val binding: ProductDetailFragmentBinding
        get() = viewBinding as ProductDetailFragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = ProductDetailFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(binding.appBar.toolbar, "")
        binding.appBar.root.addOnOffsetChangedListener(ProductDetailOffsetListener(this))
        // The argument product fills the header before details arrive. setData redraws it with the
        // loaded product.
        showHeader(args.product)
        layoutManager = LinearLayoutManager(requireContext())
        binding.content.recycler.layoutManager = layoutManager
        // With a null product id, retry does nothing.
        binding.error.retryButton.setOnClickListener { args.product.id?.let(viewModel::requestDetails) }
        binding.appBar.descriptionButton.setOnClickListener {
            findNavController().navigate(ProductDetailToDescriptionAction(product ?: args.product))
        }
        binding.appBar.favoriteButton.setOnClickListener { toggleFavorite() }
        binding.appBar.certificateButton.setOnClickListener {
            // Does nothing until details are loaded, or when the product has no certificate.
            product?.certificate?.let(viewModel::downloadCertificate)
        }
        binding.appBar.downloadsButton.setOnClickListener {
            val product = product ?: args.product
            findNavController().navigate(
                R.id.action_productDetailFragment_to_downloadsByProductFragment,
                bundleOf("downloadsByProduct" to DownloadsByProduct(product.id, product.name, product.image))
            )
        }
        // All observers use viewLifecycleOwner, so they are removed when the view is destroyed and
        // added again with a new view.
        viewModel.details.observe(viewLifecycleOwner, ProductDetailObserver(this))
        viewModel.favorite.observe(viewLifecycleOwner) { showFavorite(it, true) }
        viewModel.removeFavorite.observe(viewLifecycleOwner) { showFavorite(it, false) }
        // The saved certificate opens as a finished download item, with the same status 3 that
        // setDownloadItems counts as ready.
        viewModel.certificateLiveData.observe(viewLifecycleOwner) { path ->
            findNavController().navigate(
                R.id.action_productDetailFragment_to_pdfReaderFragment,
                PdfReaderArgs(title = "Certificado", downloadItem = DownloadItem(download_status = 3, download_path = path)).toBundle()
            )
        }
        // Requested after the observers are attached. A product without an id never loads details
        // and keeps the argument header.
        args.product.id?.let(viewModel::requestDetails)
    }

    override fun onStart() {
        super.onStart()
        // The filter action is "status_" plus the package name. RECEIVER_NOT_EXPORTED keeps other
        // apps from delivering it.
        ContextCompat.registerReceiver(
            requireContext(), downloadReceiver, IntentFilter("status_" + requireContext().packageName),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onStop() {
        // Must pair with onStart's registration. Unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        requireContext().unregisterReceiver(downloadReceiver)
        super.onStop()
    }

    fun getNavArgs() = args

    fun getProduct() = product

    fun getLayoutManager() = layoutManager

    /** Reads the product's downloads, then shows the product with each lesson's download state. */
    fun getProductDownloadsAndSetData(product: Product) {
        // The coroutine is tied to the view's lifecycle and is cancelled when the view is
        // destroyed. Downloads are stored first, so the view model holds them when setData
        // rebuilds the rows.
        viewLifecycleOwner.lifecycleScope.launch {
            // A product with a null id reads the downloads for id 0.
            setDownloadItems(getAllDownloadsByProduct(requireContext(), product.id ?: 0))
            setData(product)
        }
    }

    /** A download of this product changed: its lesson row shows the new state. */
    fun updateLessonDownload(moduleId: Int, lessonId: Int) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Uses the loaded product. If a broadcast arrives before setData, downloads for id 0
            // are read.
            setDownloadItems(getAllDownloadsByProduct(requireContext(), product?.id ?: 0))
            // A lesson in a closed module has no adapter here. Its new state shows when the module
            // opens and the list is rebuilt.
            lessonAdapters[moduleId]?.notifyLessonChanged(lessonId)
        }
    }

    /** Keeps the product's downloads; the Downloads button shows while one of them is ready. */
    private fun setDownloadItems(downloadItems: List<DownloadItem>) {
        viewModel.setDownloadItems(downloadItems)
        // The button shows when any stored download has status 3.
        binding.appBar.downloadsButton.isVisible = downloadItems.any { it.download_status == 3 }
    }

    private fun setData(product: Product) {
        // Assigned first, because showModules and modulesAndLessons read the field, not the
        // parameter.
        this.product = product
        // Hides the progress and error views and shows the content, whatever the previous state
        // was.
        binding.progress.root.isVisible = false
        binding.error.root.isVisible = false
        binding.content.root.isVisible = true
        showHeader(product)
        // The favourite button shows only for a logged-in user.
        binding.appBar.favoriteButton.isVisible = sessionManager.isLoggedIn()
        binding.appBar.certificateButton.isVisible = !product.certificate.isNullOrEmpty()
        showModules()
        // A lesson given with the product is scrolled to.
        args.lesson?.let { lesson ->
            val position = modulesAndLessons().indexOfFirst { it is Lesson && it.id == lesson.id }
            // The index counts rows in the same order as the ConcatAdapter. With module A open
            // with two lessons and module B open with lesson x, x is at 4 (A 0, its lessons 1 and
            // 2, B 3). A lesson that is missing, or in a closed module, gives -1 and no scroll.
            // This runs on every setData call.
            if (position >= 0) layoutManager?.startSmoothScroll(ProductDetailScroller(this, requireContext()).apply {
                targetPosition = position
            })
        }
    }

    /** Each module is a header row, followed by its lessons while it is open. */
    private fun showModules() {
        // Old lesson adapters are dropped, because every adapter is rebuilt below.
        lessonAdapters.clear()
        val adapters = product?.modules.orEmpty().flatMap { module ->
            val header = ModuleAdapter(requireContext(), ModuleListener { openModule(module) }, accessManager, sessionManager)
            header.submitList(listOf(module))
            // Only an explicit false closes a module. A null accordion_open shows the module's
            // lessons.
            if (module.accordion_open == false) listOf(header)
            else listOf(header, LessonAdapter(
                requireContext(), module.lessons, this, product, module, accessManager, sessionManager
            ).also { lessonAdapters[module.id] = it })
        }
        // The whole adapter is replaced on every toggle and every data load.
        binding.content.recycler.adapter = ConcatAdapter(adapters)
    }

    /**
     * Must produce the same row order as showModules, or the scroll position in setData points at
     * the wrong row.
     */
    private fun modulesAndLessons(): List<Any> = product?.modules.orEmpty().flatMap { module ->
        listOf(module) + if (module.accordion_open == false) emptyList() else module.lessons.orEmpty()
    }

    private fun openModule(module: Module) {
        // false becomes true, while true or null becomes false. The flag lives on the product's
        // module object, so it survives the rebuild.
        module.accordion_open = module.accordion_open == false
        showModules()
    }

    private fun showHeader(product: Product) {
        binding.appBar.productName.text = product.name
        binding.appBar.shortDesc.text = product.short_desc
        // A null image keeps whatever the header image already shows.
        product.image?.let { binding.appBar.headerImage.loadImage(it, placeholder = R.drawable.microsoft_loading) }
        binding.appBar.favoriteButton.setImageResource(
            if (product.favorite == true) R.drawable.ic_favorite else R.drawable.ic_favorite_border
        )
    }

    private fun toggleFavorite() {
        // Nothing happens before details are loaded.
        val id = product?.id ?: return
        // The request depends on the current flag. The flag changes only when the matching
        // LiveData reports success.
        if (product?.favorite == true) viewModel.requestRemoveFavorite(id) else viewModel.requestFavorite(id)
    }

    private fun showFavorite(resource: Resource<Lesson>, favorite: Boolean) {
        // A failed request leaves the flag and icon unchanged. The resource's data is not used,
        // only its status.
        if (resource.status == Resource.Status.SUCCESS) {
            product?.favorite = favorite
            // Redrawing the header flips the favourite icon.
            product?.let(::showHeader)
        }
    }

    /**
     * Passes an empty Module. openLesson uses only the lesson.
     */
    override fun onLessonClick(lesson: Lesson, downloadItem: DownloadItem?) = openLesson(lesson, product, Module())

    override fun openLesson(lesson: Lesson, product: Product?, module: Module) {
        // The download item comes from the downloads the view model stored. It is null when the
        // lesson has none.
        findNavController().navigate(
            R.id.action_productDetailFragment_to_lessonDetailFragment,
            bundleOf("lesson" to lesson, "downloadItem" to viewModel.findDownloadItem(lesson))
        )
    }

    /** The download's record: what was asked for, where it went and how it ended. */
    override fun openLogs(downloadItem: DownloadItem?) {
        // Without a download item no dialog opens.
        val item = downloadItem ?: return
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Falha no download")
            .setMessage(
                "Aula: ${item.lesson_name}\nArquivo: ${item.download_url}\nDestino: ${item.download_path}\n" +
                    "Download: ${item.download_ID}\nSituação: ${item.download_status}"
            )
            .setPositiveButton("Entendi") { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
