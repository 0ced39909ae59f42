package com.garreno.app.ui.lesson.lesson_detail

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import com.garreno.app.R
import com.garreno.app.base.BaseFragment
import com.garreno.app.databinding.LessonDetailFragmentBinding
import com.garreno.app.ui.lesson.lesson_detail.html.HtmlLessonFragment
import com.garreno.app.ui.main.audio_player.AudioPlayerFragment
import com.garreno.app.ui.main.product_detail.web_videoplayer.WebVideoPlayerFragment
import com.garreno.persistence.model.ASong
import com.garreno.persistence.model.SeenRequest
import exoplayer.VideoFragmentFactory
import extensions.openUrl
import lessondetail.VideoPlaybackController
import org.koin.androidx.viewmodel.ext.android.viewModel
import pdf.PdfReaderArgs

/**
 * A lesson (argument "lesson"): its name, "type - duration" and description, and its media in
 * playerContainer by its type: a video (ExoPlayer), an audio, a web video, or the button of a PDF
 * (opened in the reader) or HTML lesson. A locked lesson shows its action instead. The players
 * report the progress here, and it goes to the server.
 */
class LessonDetailFragment : BaseFragment(), VideoPlaybackController {

    private val args: LessonDetailFragmentArgs by navArgs()
    val viewModel: LessonDetailViewModel by viewModel()

    fun getNavArgs() = args

    fun getLesson() = args.getLesson()

    fun getBinding() = viewBinding as LessonDetailFragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = LessonDetailFragmentBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val lesson = getLesson()
        getBinding().lessonName.text = lesson.name
        getBinding().lessonType.text = listOf(lesson.lessonType, lesson.durationInMin).filter { it.isNotEmpty() }.joinToString(" - ")
        getBinding().lessonDescription.text = HtmlCompat.fromHtml(lesson.description.orEmpty(), HtmlCompat.FROM_HTML_MODE_LEGACY)
        viewModel.seenResult.observe(viewLifecycleOwner) {}
        if (lesson.action?.can_access == false) {
            getBinding().lockedButton.visibility = View.VISIBLE
            getBinding().lockedButton.setOnClickListener { getMainFragment()?.openAction(lesson.action) }
        } else if (savedInstanceState == null) {
            playerFor(lesson.type)?.let { childFragmentManager.beginTransaction().replace(R.id.playerContainer, it, "lesson_player").commit() }
        }
    }

    /** The player of the lesson's type; a quiz has none here. */
    private fun playerFor(type: String?): Fragment? {
        val lesson = getLesson()
        val file = args.getDownloadItem()?.download_path?.takeIf { args.getDownloadItem()?.download_status == 3 } ?: lesson.file
        return when (type) {
            "VIDEO" -> VideoFragmentFactory.newInstance(Uri.parse(file.orEmpty()), lesson = lesson, user = getPreferences().currentUser(), watermark = true)
            "AUDIO" -> AudioPlayerFragment().apply { arguments = bundleOf(ASong::class.java.name to ASong(lesson.id, lesson.name, file, lesson.thumb)) }
            "WEB_VIDEO" -> WebVideoPlayerFragment().apply { arguments = bundleOf("url_param" to file) }
            "PDF", "HTML" -> HtmlLessonFragment()
            else -> null
        }
    }

    /** The PDF or HTML lesson's button: the PDF opens in the reader, the HTML page in a custom tab. */
    override fun onLessonAction() {
        val lesson = getLesson()
        if (lesson.type == "PDF") {
            navigator().navigate(R.id.action_lessonDetailFragment_to_pdfReaderFragment, PdfReaderArgs(lesson = lesson, title = lesson.name, downloadItem = args.getDownloadItem()).toBundle())
        } else {
            lesson.file?.let { requireActivity().openUrl(it) }
        }
    }

    override fun saveProgress(percent: Int, seconds: Int, completed: Boolean) {
        getLesson().id?.let { viewModel.saveProgress(SeenRequest(it, if (completed) 100 else percent, seconds)) }
    }

    override fun markCompleted() {
        getLesson().id?.let { viewModel.saveProgress(SeenRequest(it, 100)) }
    }
}
