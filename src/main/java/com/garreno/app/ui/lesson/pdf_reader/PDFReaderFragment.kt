/*
 * Displays a PDF lesson one page at a time in a pager. When the download status is 3, it opens the
 * file already on local storage. Otherwise it asks the view model to download the file, and the
 * view model's file-path LiveData then either opens the result or shows the error view. Opening is
 * posted to a main-thread handler, which creates a read-only descriptor and a PdfRenderer held by
 * the view model, and then builds the pager adapter from them. The orientation listener is created
 * in onResume and dropped in onStop, where pending posts are also cancelled.
 */
package com.garreno.app.ui.lesson.pdf_reader

import android.content.pm.ActivityInfo
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.navArgs
import com.garreno.app.base.BaseFragment
import com.garreno.app.databinding.PdfReaderFragmentBinding
import com.garreno.app.ui.MainActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.transition.MaterialSharedAxis
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Observer
import java.io.File
import app.logging.LogRegistry
import org.koin.androidx.viewmodel.ext.android.viewModel
import pdf.PdfClickListener
import pdf.PdfDialogListener
import pdf.PdfPageNavigator
import pdf.PdfPagerAdapter
import pdf.PdfReaderArgs
import extensions.MediaUtils

class PDFReaderFragment : BaseFragment(), PdfPageNavigator {

    // - STATE & DEPENDENCIES
    private val argsLazy: PdfReaderArgs by navArgs()
    private val viewModelLazy by viewModel<PDFReaderViewModel>()

    /**
     * Runs the posted PDF opening; onStop removes every pending callback, so a queued open never
     * runs after the fragment stops.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var pagerAdapter: PdfPagerAdapter? = null
    private var orientationListener: OrientationListener? = null
    /**
     * Stays -1 until setCurrentPage is called.
     */
    private var currentPage = -1
    /**
     * Reads the lesson from the navigation args on first access of value; the lesson may be null.
     */
    private val lessonLazy = lazy { argsLazy.lesson }

    // - CONSTRUCTOR & LIFECYCLE
    init{
        // Called from init because result launchers must be registered before the fragment is
        // created.
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), UnauthorizedResultHandler(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Enter and return both slide along the X axis for 300 ms, and the boolean selects the
        // forward or backward direction.
        val enterAxis = MaterialSharedAxis(MaterialSharedAxis.X, true)
        enterAxis.duration = 300
        this.enterTransition = enterAxis

        val returnAxis = MaterialSharedAxis(MaterialSharedAxis.X, false)
        returnAxis.duration = 300
        this.returnTransition = returnAxis
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        viewBinding = PdfReaderFragmentBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        // Logs only when at least one logger is registered.
        if(LogRegistry.getLoggerCount() > 0) LogRegistry.log("on destroy view")
        pagerAdapter?.clear(); super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_USER
    }

    override fun onResume() {
        super.onResume()
        // The null check keeps a second listener from being created; onStop nulls the listener so
        // the next resume builds a new one.
        if (orientationListener == null) {
            orientationListener = OrientationListener(this, requireContext())
            orientationListener?.enable()
        }
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_USER
    }

    override fun onStop() {
        mainHandler.removeCallbacksAndMessages(null)
        orientationListener?.disable()
        orientationListener = null
        super.onStop()
    }

    // - UI SETUP & EVENT HANDLERS
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (getBinding().loadingView.loadingText as TextView).text = "Carregando documento..."
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner, PdfBackPressedCallback(this)
        )

        getBinding().errorView.retryButton.setOnClickListener(PdfClickListener(this, 0))
        getBinding().previousButton.setOnClickListener(PdfClickListener(this, 1))
        getBinding().nextButton.setOnClickListener(PdfClickListener(this, 2))

        // A null path marks a failed download and swaps the loading view for the error view.
        getViewModel().getFilePathLiveData().observe(viewLifecycleOwner, Observer { path: String? ->
            if (path == null) {
                getBinding().loadingView.root.visibility = View.GONE
                getBinding().errorView.root.visibility = View.VISIBLE
            } else schedulePdfOpen(path)
        })
        getViewModel().getSeenLesson().observe(viewLifecycleOwner, Observer<Any?> { _ -> })

        setupToolbar(getBinding().appBar.toolbar, "${getArgs().title}")
        // Runs only when both the lesson and its favorite value are non-null.
        lessonLazy.value?.favorite?.let(getViewModel()::setLoading)

        // Download status 3: the file is read from local storage instead of downloading it
        val hasDone = argsLazy.downloadItem?.download_status == 3

        if(!hasDone) startDownload()
        else{
            // Attachments use their own stored path; other items use the download path.
            val filePath = if (argsLazy.isAttachment) argsLazy.attachment?.filePath else argsLazy.downloadItem?.download_path

            // String interpolation turns a null path into the text "null", so a missing path falls
            // through to the invalid-file dialog unless a file by that name exists.
            if(File("$filePath").exists()) schedulePdfOpen("$filePath")
            else showInvalidFileDialog()
        }
    }

    // Shows the loading view again and restarts the download
    fun retryDownload() {
        getBinding().loadingView.root.visibility = View.VISIBLE
        startDownload()
    }

    // Moves the pager to the next page if there is one
    fun showNextPage() {
        if (pagerAdapter != null) {
            // The move is bounded by itemCount. With 5 items on index 4, nextPage is 5, which is
            // not below 5, so the pager stays put.
            val nextPage = getBinding().viewPager.currentItem + 1
            if (nextPage < pagerAdapter!!.itemCount) getBinding().viewPager.setCurrentItem(nextPage, true)
        }
    }

    private fun startDownload() {
        // An explicit fileUrl takes precedence over the lesson's file. When both are null, no
        // download starts.
        val downloadURL = if (argsLazy.fileUrl != null) argsLazy.fileUrl else lessonLazy.value?.file

        if(LogRegistry.getLoggerCount() > 0) LogRegistry.log("download URL = $downloadURL")
        if (downloadURL != null) getViewModel().downloadPDF(downloadURL)
    }

    fun schedulePdfOpen(path: String) {
        // Posted with a 0 ms delay, so it runs after the current main-thread work.
        mainHandler.postDelayed({

            getBinding().loadingView.root.visibility = View.GONE
            getBinding().errorView.root.visibility = View.GONE

            val viewPager = getBinding().viewPager

            viewPager.setClipToPadding(false)
            viewPager.setClipChildren(false)
            viewPager.requestTransform()

            try {
                // Any exception while opening the file or building the renderer, such as a missing
                // or non-PDF file, shows the invalid-file dialog and skips the adapter setup.
                getViewModel().setFileDescriptor(
                    ParcelFileDescriptor.open(
                        File(path), ParcelFileDescriptor.MODE_READ_ONLY
                    )
                )

                getViewModel().setPdfRenderer(
                    PdfRenderer(getViewModel().getFileDescriptor()!!)
                )
            } catch (e: Exception) {
                return@postDelayed showInvalidFileDialog()
            }

            pagerAdapter = PdfPagerAdapter(getViewModel().getPdfRenderer()!!
                , requireContext()
                , MediaUtils.getScreenWidth(requireActivity())
                , this
            )

            getBinding().viewPager.adapter = pagerAdapter
            getBinding().pageCounter.visibility = View.VISIBLE
            // The counter starts at the first page, for example "1 / 12" for a 12-page file.
            getBinding().pageCounter.text = "1 / ${getViewModel().getPdfRenderer()?.pageCount}"

            // The next button is visible only when a page follows the current one. A single-page
            // file gives 0 + 1 < 1, which is false, so the button is INVISIBLE and still keeps its
            // layout space.
            getBinding().nextButton.visibility = when(pagerAdapter != null){
                true -> when(getBinding().viewPager.currentItem + 1 < pagerAdapter!!.itemCount){
                    true -> View.VISIBLE
                    else -> View.INVISIBLE
                }

                else -> View.INVISIBLE
            }

            // A new page callback is registered each time this block runs.
            getBinding().viewPager.registerOnPageChangeCallback(PdfPageCallback(this))
        }, 0)
    }

    private fun showInvalidFileDialog(){
        (requireActivity() as MainActivity).checkInvalidDownloads()

        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Arquivo inválido")
            .setMessage("Este arquivo é inválido ou está corrompido.")
            .setPositiveButton("Entendi", PdfDialogListener(this, 1))
            .show()
    }

    // - ACCESSORS & MUTATORS
    fun setCurrentPage(t: Int){ currentPage = t }
    fun getArgs(): PdfReaderArgs = argsLazy
    fun getCurrentPage(): Int = currentPage
    fun getPagerAdapter(): PdfPagerAdapter? = pagerAdapter
    fun getViewModel(): PDFReaderViewModel = viewModelLazy
    /**
     * Casts the base class binding, which is only set after onCreateView has inflated it.
     */
    fun getBinding(): PdfReaderFragmentBinding = viewBinding as PdfReaderFragmentBinding
}
