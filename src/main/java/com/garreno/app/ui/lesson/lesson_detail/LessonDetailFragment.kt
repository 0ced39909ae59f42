package com.garreno.app.ui.lesson.lesson_detail

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.ConcatAdapter
import app.managers.AccessManager
import com.garreno.app.R
import com.garreno.app.base.BaseFragment
import com.garreno.app.databinding.LessonDetailFragmentBinding
import com.garreno.app.ui.MainActivity
import com.garreno.app.ui.lesson.lesson_detail.html.HtmlLessonFragment
import com.garreno.app.ui.main.audio_player.AudioPlayerFragment
import com.garreno.app.ui.main.product_detail.web_videoplayer.WebVideoPlayerFragment
import com.garreno.persistence.download.getValidDownloadsCount
import com.garreno.persistence.model.ASong
import kotlinx.coroutines.launch
import com.garreno.persistence.model.DownloadItem
import com.garreno.persistence.model.Lesson
import com.garreno.persistence.model.Note
import com.garreno.persistence.model.PostComment
import com.garreno.persistence.model.PostCommentsRequest
import com.garreno.persistence.model.SeenRequest
import exoplayer.VideoFragmentFactory
import extensions.parcelable
import androidx.fragment.app.setFragmentResultListener
import com.garreno.persistence.model.BottomSheetDialogOption
import com.garreno.persistence.model.BottomSheetDialogRequest
import com.garreno.app.ui.main.exoplayer_video.ExoPlayerVideoFragment
import extensions.openUrl
import lessondetail.LessonDetailAdapter
import lessondetail.LessonDetailAdapter.FavoriteRequestState
import lessondetail.LessonDetailListener
import lessondetail.VideoPlaybackController
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel
import pdf.PdfReaderArgs

/**
 * A lesson (argument "lesson"): its media in playerContainer by its type (a video in ExoPlayer, an
 * audio, a web video, or the button of a PDF, HTML or quiz lesson), or, when locked, its action; under it
 * the lesson's row (name, "type - duration", description, rating, score and its actions: my list,
 * rating, notebook, materials, download, finish) and its comments. The players report the
 * progress here, and it goes to the server.
 */
class LessonDetailFragment : BaseFragment(), VideoPlaybackController, LessonDetailListener, ExoPlayerVideoInterface {

    private val args: LessonDetailFragmentArgs by navArgs()
    val viewModel: LessonDetailViewModel by viewModel()
    private var adapter: LessonDetailAdapter? = null
    private var commentsAdapter: LessonCommentsAdapter? = null
    private val selectedComment = MutableLiveData<PostComment?>(null)
    /** The comment whose options are open, and whether the popup edits the selected comment. */
    private var optionsComment: PostComment? = null
    private var editing = false
    /** The comments shown. Changes build on this list, not on the adapter's, which lags until its diff commits. */
    private var comments: List<PostComment> = emptyList()
    var currentDownloadItem: DownloadItem? = null

    fun getNavArgs() = args

    fun getLesson() = args.getLesson()

    fun getBinding() = viewBinding as LessonDetailFragmentBinding

    val binding: LessonDetailFragmentBinding
        @JvmName("binding") get() = getBinding()

    fun getAdapter() = adapter

    fun getListAdapter() = commentsAdapter

    fun favoriteController() = FavoriteController(viewModel)

    /** The comment being answered, or null for a new comment. */
    fun getSelectedComment(): LiveData<PostComment?> = selectedComment

    fun getCommentLiveData(): LiveData<PostComment?> = selectedComment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = LessonDetailFragmentBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val lesson = getLesson()
        val favorite = if (lesson.favorite == true) FavoriteRequestState.INITIAL_FAVORITE else FavoriteRequestState.NORMAL
        adapter = LessonDetailAdapter(this, get<AccessManager>(), getPreferences(), favorite)
        commentsAdapter = LessonCommentsAdapter(this, getPreferences().getUserId())
        binding.recycler.adapter = ConcatAdapter(adapter, commentsAdapter)
        binding.recycler.addOnScrollListener(CommentsScrollListener(this))
        adapter?.submitList(listOf(com.garreno.persistence.model.LessonDetailItem(lesson.copy(), args.getDownloadItem())))

        viewModel.seenResult.observe(viewLifecycleOwner) {}
        lesson.id?.let { viewModel.downloads(requireContext(), it).observe(viewLifecycleOwner, LessonDetailObserver(this, 0)) }
        viewModel.addFavoriteResult.observe(viewLifecycleOwner, LessonDetailObserver(this, 3))
        viewModel.removeFavoriteResult.observe(viewLifecycleOwner, LessonDetailObserver(this, 4))
        // Every page allows the next one once it brought comments (the scroll listener asks for it).
        viewModel.nextCommentsPage.observe(viewLifecycleOwner, LessonDetailObserver(this, 5))
        viewModel.firstCommentsPage.observe(viewLifecycleOwner, LessonDetailObserver(this, 5))
        viewModel.createdComment.observe(viewLifecycleOwner, LessonDetailObserver(this, 7))
        viewModel.editedComment.observe(viewLifecycleOwner, LessonDetailObserver(this, 11))
        selectedComment.observe(viewLifecycleOwner, LessonDetailObserver(this, 2))
        if (viewModel.commentsCount.value == null) lesson.comments_count?.let { viewModel.commentsCount.value = it }
        viewModel.commentsCount.observe(viewLifecycleOwner, LessonDetailObserver(this, 1))
        viewModel.deletedComment.observe(viewLifecycleOwner) { resource ->
            val deleted = resource.data?.takeIf { resource.status == com.garreno.app.api.Resource.Status.SUCCESS } ?: return@observe
            if (comments.any { it.id == deleted.id }) viewModel.commentsCount.value = (viewModel.commentsCount.value ?: 1) - 1
            showComments(comments.filter { it.id != deleted.id })
        }

        binding.commentButton.setOnClickListener { openCommentPopup(null) }
        binding.commentPopup.closeButton.setOnClickListener { hideCommentPopup() }
        binding.commentPopup.commentInput.setOnSendListener { text ->
            val selected = selectedComment.value
            if (editing && selected != null) viewModel.editComment(selected.copy(comment = text))
            else viewModel.createComment(PostComment(post_id = lesson.id, comment = text, comment_reply_id = selected?.id))
        }
        // The options of the user's own comment: edit it in the popup, or delete it after confirming.
        setFragmentResultListener("request_key_bottom_dialog") { _, result ->
            val comment = optionsComment ?: return@setFragmentResultListener
            when (result.parcelable<BottomSheetDialogOption>("BottomSheetDialogOption")?.id) {
                1 -> {
                    editing = true
                    openCommentPopup(comment)
                    updateCommentPopup(comment)
                }
                2 -> confirmDeleteComment(comment)
            }
        }
        childFragmentManager.setFragmentResultListener("request_key_lesson_rating", viewLifecycleOwner) { _, _ -> }

        if (lesson.action?.can_access == false) {
            binding.lockedButton.visibility = View.VISIBLE
            binding.lockedButton.setOnClickListener { getMainFragment()?.openAction(lesson.action) }
        } else {
            showLockedContent()
            lesson.id?.let { viewModel.loadComments(PostCommentsRequest(it, 0, null)) }
        }
    }

    /** The lesson's content, once it may be seen: its player, added once. */
    fun showLockedContent() {
        binding.lockedButton.visibility = View.GONE
        if (childFragmentManager.findFragmentById(R.id.playerContainer) != null) return
        playerFor(getLesson().type)?.let { childFragmentManager.beginTransaction().replace(R.id.playerContainer, it, "lesson_player").commit() }
    }

    /** The player of the lesson's type; a quiz has none here. */
    private fun playerFor(type: String?): Fragment? {
        val lesson = getLesson()
        val file = args.getDownloadItem()?.download_path?.takeIf { args.getDownloadItem()?.download_status == 3 } ?: lesson.file
        return when (type) {
            "VIDEO" -> VideoFragmentFactory.newInstance(Uri.parse(file.orEmpty()), lesson = lesson, user = getPreferences().currentUser(), watermark = true, position = (lesson.last_time_seconds ?: 0) * 1000L)
            "AUDIO" -> AudioPlayerFragment().apply { arguments = bundleOf(ASong::class.java.name to ASong(lesson.id, lesson.name, file, lesson.thumb)) }
            "WEB_VIDEO" -> WebVideoPlayerFragment().apply { arguments = bundleOf("url_param" to file) }
            "PDF", "HTML", "QUIZ" -> HtmlLessonFragment()
            else -> null
        }
    }

    /** The lesson's button: a quiz opens, the PDF in the reader, the HTML page in a custom tab. */
    override fun onLessonAction() {
        val lesson = getLesson()
        if (lesson.isQuiz()) {
            navigator().navigate(R.id.action_lessonDetailFragment_to_quizFragment, bundleOf("lesson" to lesson))
        } else if (lesson.type == "PDF") {
            navigator().navigate(R.id.action_lessonDetailFragment_to_pdfReaderFragment, PdfReaderArgs(lesson = lesson, title = lesson.name, downloadItem = currentDownloadItem).toBundle())
        } else {
            lesson.file?.let { requireActivity().openUrl(it) }
        }
    }

    override fun saveProgress(percent: Int, seconds: Int, completed: Boolean) {
        getLesson().id?.let { viewModel.saveProgress(SeenRequest(it, if (completed) 100 else percent, seconds)) }
    }

    /** The player's TV action: the lesson's video goes to the paired TV. */
    override fun onExtraActionClick() {
        getMainFragment()?.playOnTV(getLesson(), null)
    }

    /** The player's play/pause button hands play and pause to the screen; leaving the screen pauses too. */
    override fun onPlay() {
        videoPlayer()?.player?.play()
    }

    override fun onPause() {
        super.onPause()
        videoPlayer()?.pausePlayback()
    }

    private fun videoPlayer() = childFragmentManager.findFragmentById(R.id.playerContainer) as? ExoPlayerVideoFragment

    override fun markCompleted() {
        getLesson().id?.let { viewModel.saveProgress(SeenRequest(it, 100, ((videoPlayer()?.player?.currentPosition ?: 0L) / 1000).toInt())) }
    }

    /** Finishing the lesson by hand counts as seen to the end. */
    override fun markSeen() {
        getLesson().lesson_seen = true
        markCompleted()
    }

    override fun openNotebook() {
        val lesson = getLesson()
        navigator().navigate(R.id.action_lessonDetailFragment_to_editNotebookFragment, bundleOf("note" to Note(lesson.id, lesson.name, lesson.annotation)))
    }

    override fun rateLesson(lesson: Lesson) {
        navigator().navigate(R.id.action_lessonDetailFragment_to_ratingDialogFragment, bundleOf("lesson" to lesson))
    }

    override fun openMaterials(lesson: Lesson) {
        navigator().navigate(R.id.action_lessonDetailFragment_to_attachmentsFragment, bundleOf("lesson" to lesson, "downloadItem" to currentDownloadItem))
    }

    /** The download goes to the app's download request with the downloads still valid, which count against the limit. */
    override fun startDownload(lesson: Lesson) {
        val expireDays = getPreferences().getConfigs()?.download_expire_days ?: 30
        viewLifecycleOwner.lifecycleScope.launch {
            @Suppress("UNCHECKED_CAST")
            val count = getValidDownloadsCount(expireDays, requireContext().applicationContext) as LiveData<Int?>
            count.observe(viewLifecycleOwner, object : Observer<Int?> {
                override fun onChanged(value: Int?) {
                    count.removeObserver(this)
                    (activity as? MainActivity)?.requestDownload(value ?: 0, lesson)
                }
            })
        }
    }

    /** The row shows the offline copy as it changes. */
    fun onDownloadItemLoaded() {
        adapter?.notifyItemChanged(0)
    }

    fun updateCount(count: Int) {
        binding.commentsTitle.text = "Comentários ($count)"
    }

    /** The sheet of options for the user's own comment. */
    fun showCommentOptions(comment: PostComment) {
        optionsComment = comment
        navigator().navigate(ActionToBottomSheet(BottomSheetDialogRequest(2, "Comentário", null, arrayOf(BottomSheetDialogOption(1, "Editar"), BottomSheetDialogOption(2, "Excluir")))))
    }

    /** Opens the comment popup, answering comment when one is given. */
    fun openCommentPopup(comment: PostComment?) {
        selectedComment.value = comment
        binding.commentPopup.root.visibility = View.VISIBLE
        binding.commentPopup.commentInput.focusInput()
    }

    /** The discussion: the comment popup, for a new comment. */
    fun openDiscussion() = openCommentPopup(null)

    fun openRating() = rateLesson(getLesson())

    /** Asks before deleting comment (the user's own): ActionClickListener's confirmation. */
    fun confirmDeleteComment(comment: PostComment) {
        selectedComment.value = comment
        lessondetail.ActionClickListener(this, 0).onClick(null)
    }

    fun deleteSelectedComment() {
        selectedComment.value?.id?.let { viewModel.deleteComment(it) }
        selectedComment.value = null
    }

    companion object {
        /** The comment popup's input leaves its sending state. */
        @JvmStatic
        fun hideLoading(fragment: LessonDetailFragment) = fragment.binding.commentPopup.commentInput.hideProgress()
    }

    fun hideCommentPopup() {
        binding.commentPopup.commentInput.clearText()
        binding.commentPopup.commentInput.hideProgress()
        editing = false
        binding.commentPopup.commentContainer.visibility = View.GONE
        selectedComment.value = null
        binding.commentPopup.root.visibility = View.GONE
    }

    /** The comment (or reply) being edited fills the popup's input. */
    fun updateCommentPopup(comment: PostComment) {
        LessonDetailObserver(this, 12).onChanged(comment)
    }

    fun showCommentsLoading() {
        viewModel.loading.value = true
    }

    fun hideCommentsLoading() {
        viewModel.loading.value = false
    }

    fun showCommentsError() {
        viewModel.loading.value = true
    }

    private fun showComments(list: List<PostComment>) {
        comments = list
        commentsAdapter?.submitList(list)
    }

    /** A page of comments goes after the ones listed. */
    fun setComments(page: List<PostComment?>) = showComments(comments + page.filterNotNull())

    /** A new comment heads the list; a reply joins its comment's replies. */
    fun addComment(comment: PostComment, parentId: Int?) {
        if (parentId == null) viewModel.commentsCount.value = (viewModel.commentsCount.value ?: 0) + 1
        showComments(if (parentId == null) listOf(comment) + comments
            else comments.map { if (it.id == parentId) it.copy(reply = ArrayList(it.reply.orEmpty() + comment)) else it })
    }

    fun setReplyComment(reply: PostComment) = addComment(reply, reply.comment_reply_id)

    fun editComment(comment: PostComment) {
        showComments(comments.map { if (it.id == comment.id) comment else it })
    }
}
