/*
 * Creates the WebView in code once the container is laid out, and destroys it with the view.
 * Delayed work goes through one main-looper Handler whose queue is emptied in onDestroyView, so
 * pending steps are dropped with the view. binding and webView are null outside the view's
 * lifetime, which is why later calls use safe calls. The URL comes from the arguments in onCreate,
 * and setActionUrl can replace it, loading the new page at once.
 */
package com.garreno.app.ui.main.product_detail.web_videoplayer

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.garreno.app.databinding.WebVideoPlayerFragmentBinding
import lessondetail.VideoPlaybackController
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Plays a web video (argument "url_param") in a WebView. The cover's play button starts it, the
 * reload button loads the page again; the page is played once it has loaded, and the screen
 * that holds the player (a VideoPlaybackController) hears that it plays.
 */
class WebVideoPlayerFragment : Fragment() {

    private val viewModel: WebVideoPlayerViewModel by viewModel()
    /**
     * Null before onCreateView and after onDestroyView.
     */
    private var binding: WebVideoPlayerFragmentBinding? = null
    /**
     * The main looper runs every posted step on the UI thread, where WebView and view calls must
     * happen.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var url: String? = null
    /**
     * Readable from outside but set only in this class.
     */
    var webView: WebView? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no "url_param", url stays null and load shows only the spinner.
        url = arguments?.getString("url_param")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = WebVideoPlayerFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Play and reload share one listener type, told apart by the number passed.
        binding!!.playButton.setOnClickListener(WebVideoPlayerClickListener(this, 0))
        binding!!.reloadButton.setOnClickListener(WebVideoPlayerClickListener(this, 1))
        // The WebView is added once the container has been laid out.
        handler.post(WebVideoPlayerRunnable(this, 2))
    }

    override fun onDestroyView() {
        // Pending posts are dropped first, so no queued step creates or plays a WebView after the
        // view is gone.
        handler.removeCallbacksAndMessages(null)
        // Destroyed before the reference is cleared, so the page's resources are released.
        webView?.destroy()
        webView = null
        binding = null
        super.onDestroyView()
    }

    /** Shows another video in the same player. */
    fun setActionUrl(url: String) {
        this.url = url
        // Before addWebView has run, only url is stored. addWebView later loads it.
        load()
    }

    fun play() {
        binding?.playButton?.isVisible = false
        // The script plays the page's first video element. A page without one is left as it is.
        webView?.evaluateJavascript(PLAY_SCRIPT, null)
        (parentFragment as? VideoPlaybackController)?.onPlaybackStarted()
    }

    /** In picture-in-picture only the video shows. */
    fun onPipEnter() {
        binding?.playButton?.isVisible = false
        // Both buttons hide for the picture-in-picture window.
        binding?.reloadButton?.isVisible = false
    }

    fun onPipExit() {
        // Only reload comes back. The play button stays hidden.
        binding?.reloadButton?.isVisible = true
    }

    private fun load() {
        // The spinner stays until onPageLoaded hides it.
        binding?.loading?.isVisible = true
        url?.let { webView?.loadUrl(it) }
    }

    companion object {
        private const val PLAY_SCRIPT = "document.querySelector('video') && document.querySelector('video').play();"

        @JvmStatic
        fun onPlayClick(fragment: WebVideoPlayerFragment) = fragment.play()

        @JvmStatic
        fun onReloadClick(fragment: WebVideoPlayerFragment) = fragment.load()

        /** The page has loaded: the spinner goes, and the video is played a moment later. */
        @JvmStatic
        fun onPageLoaded(fragment: WebVideoPlayerFragment) {
            fragment.binding?.loading?.isVisible = false
            // Play is posted 500 ms after the page finishes loading. The post runs through the
            // same Handler, so onDestroyView can cancel it.
            fragment.handler.postDelayed(WebVideoPlayerRunnable(fragment, 1), 500)
        }

        @JvmStatic
        fun playAfterLoad(fragment: WebVideoPlayerFragment) = fragment.play()

        @SuppressLint("SetJavaScriptEnabled")
        @JvmStatic
        fun addWebView(fragment: WebVideoPlayerFragment) {
            // With the view gone, binding is null and no WebView is made.
            val container = fragment.binding?.webViewContainer ?: return
            fragment.webView = WebView(container.context).apply {
                settings.javaScriptEnabled = true
                // Lets play() start the video from a script without a user tap. Playing after load
                // depends on this.
                settings.mediaPlaybackRequiresUserGesture = false
                webChromeClient = WebChromeClient()
                webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        // Posted, not run directly, so the step goes through the Handler that
                        // onDestroyView empties.
                        fragment.handler.post(WebVideoPlayerRunnable(fragment, 0))
                    }
                }
            }
            // The WebView fills its container.
            container.addView(fragment.webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Loads the current url straight away. The url may be a new one set before the WebView
            // existed.
            fragment.load()
        }
    }
}
