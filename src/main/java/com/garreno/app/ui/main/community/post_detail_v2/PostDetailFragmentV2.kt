/*
 * Shows one community post with its comment thread in a single RecyclerView, and hosts a video
 * player for video posts along with fullscreen, picture-in-picture, quality, reporting and
 * blocking. The post comes from the navigation arguments in onCreate and is bound at once if its
 * type is known. loadPost asks the view model for a fresh copy, and setPost rebinds whatever post
 * it is given. View-model LiveData reaches the screen through observer objects registered in
 * onViewCreated, and the list helpers near the end copy the comment adapter's current list, change
 * the copy and resubmit it. Reports and blocks are kept as id lists in localStorage, and
 * appendCommentsPage uses those lists to filter every later page of comments.
 */
package com.garreno.app.ui.main.community.post_detail_v2

import lessondetail.VideoPlaybackController
import player.PictureInPictureListener
import player.ReplyRunnable
import postdetail.PostDetailArgs
import postdetail.PostDetailActions
import postdetail.PostAdapter
import postdetail.UserAdapter
import postdetail.HeaderAdapter
import postdetail.VideoListener
import postdetail.PlaybackStateListener
import postdetail.FullscreenListener
import postdetail.FadeOutRunnable
import postdetail.PostClickListener
import postdetail.ReportClickListener
import postdetail.BlockClickListener
import postdetail.CommentAddedRunnable
import dialogs.DialogCancelListener
import exoplayer.VideoFragmentFactory
import extensions.loadImage
import extensions.openUrl
import app.logging.LogRegistry

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.MutableLiveData
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.ConcatAdapter

import com.garreno.app.R
import com.garreno.app.base.BaseFragment
import com.garreno.app.databinding.PostDetailFragmentV2Binding
import com.garreno.app.ui.MainActivity
import com.garreno.app.ui.main.exoplayer_video.ExoPlayerVideoFragment
import com.garreno.app.ui.main.product_detail.web_videoplayer.WebVideoPlayerFragment
import com.garreno.persistence.model.ASong
import com.garreno.persistence.model.BottomSheetDialogOption
import com.garreno.persistence.model.BottomSheetDialogRequest
import com.garreno.persistence.model.CommentByIDRequest
import com.garreno.persistence.model.Post
import com.garreno.persistence.model.PostComment
import com.garreno.persistence.model.PostCommentsHeader
import com.garreno.persistence.model.PostCommentsRequest
import com.garreno.persistence.model.ReportedComments
import com.garreno.persistence.model.ReportedPosts
import com.google.android.exoplayer2.Format
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.transition.MaterialSharedAxis
import com.google.firebase.crashlytics.FirebaseCrashlytics

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Acts as the callback target for the player and detail interfaces it implements. The video
 * lifecycle callbacks near the end have empty bodies, so the real work here is fullscreen,
 * picture-in-picture, quality, help, player error and TV playback.
 */
class PostDetailFragmentV2 : BaseFragment(),
    VideoPlaybackController,
    FullscreenListener,
    VideoListener,
    PostDetailActions,
    PlaybackStateListener,
    PictureInPictureListener
{

    // Built in onViewCreated with a single PostCommentsHeader, but it is not part of concatAdapter
    // until addHeaderAdapter inserts it.
    private var headerAdapter: HeaderAdapter? =
        null
    // Created at the end of onViewCreated, attached to the recycler in every onResume and detached
    // in every onStop, so it is attached only while the fragment is started.
    private var scrollListener: CommentsScrollListener? =
        null
    // Created and enabled in onResume only when null, and disabled and nulled in onStop, so at
    // most one instance is listening at a time.
    private var orientationListener: OrientationListener? =
        null

    // The orientation this fragment last asked for. It is set in onCreateView and exitFullscreen
    // and cleared in onDestroyView. updateVideoState changes only the activity's orientation and
    // leaves this field as it was.
    var requestedOrientation: Int? = null
    // True from applyFullscreenLayout until applyPortraitLayout runs past its picture-in-picture
    // check. exitFullscreen reads it so it restores the bars and layout only when fullscreen was
    // actually applied.
    internal var fullscreen: Boolean = false


    // Seeded from the navigation arguments in onCreate and replaced by setPost or setPostOnly.
    // When it is null, most requests fall back to post id 0.
    private var post: Post? =
        null

    // Holds top-level comments only. Each reply lives inside its parent's reply list, which is why
    // the removal, add and replace helpers search parents by id.
    private var commentAdapter: CommentAdapter? =
        null

    // Starts as postAdapter followed by commentAdapter. addHeaderAdapter may later insert the
    // header between them.
    private var concatAdapter: ConcatAdapter? =
        null

    internal var postAdapter: PostAdapter? =
        null

    private var userAdapter: UserAdapter? =
        null

    // The comment currently being answered. onReplyClicked sets it, and hideCommentInput and
    // clearReplyTarget reset it to null. ReplyTargetObserver reacts to each change.
    internal var replyTarget: MutableLiveData<PostComment?>
    =
        MutableLiveData(null)

    // The comment currently being edited. onEditClicked sets it, sendEditedComment reads it, and
    // hideCommentInput clears it.
    internal var commentTarget: MutableLiveData<PostComment?> = MutableLiveData(null)
    private val navArgs: PostDetailArgs by navArgs()
    // All three handlers run on the main looper, and onStop drops every pending callback and
    // message on each of them.
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    private val delayHandler: Handler = Handler(Looper.getMainLooper())
    // A value of -1 means no comment was requested. onResume loads a comment by id only when this
    // is above 0.
    private var initialCommentId: Int = -1
    private var postHandler: Handler = Handler(Looper.getMainLooper())
    // Shown by showVideoHelp. The choice comes back under request_key_video_help to the
    // HelpResultListener registered in onCreate.
    internal val helpOptions: Array<BottomSheetDialogOption> = arrayOf(

        BottomSheetDialogOption(1, "Recarregar vídeo"),
        BottomSheetDialogOption(2, "Utilizar outro player")
    )
    // Rebuilt on every showQualityOptions call. Id -1 is the automatic entry, and every other id
    // is the index of a Format in the list that was passed in.
    private var qualityOptions: Array<BottomSheetDialogOption> = arrayOf()

    val viewModel: PostDetailViewModel by viewModel()

    // Casts the base class's view binding, so it can be used only after onCreateView has assigned
    // it.
    val binding: PostDetailFragmentV2Binding
        get() = viewBinding as PostDetailFragmentV2Binding

    // The type check is case-sensitive. A null post or type makes the nullable equals return
    // false, and so does an access flag that is null or false.
    fun isVideoAccessible(): Boolean {
        return (post?.type).equals("VIDEO", ignoreCase = false) && (post?.action?.can_access
            == true)
    }

    // From Android R onward, the insets controller hides both bars and lets a swipe reveal them
    // briefly. Older versions OR the immersive flags into the current visibility so any other
    // flags already set are kept.
    @Suppress("DEPRECATION")
    private fun hideSystemBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            requireActivity().window.setDecorFitsSystemWindows(false)
            val controller = requireActivity().window.insetsController
            controller?.apply {
                hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            val decorView = requireActivity().window.decorView
            decorView.systemUiVisibility = (decorView.systemUiVisibility
                or View.SYSTEM_UI_FLAG_LOW_PROFILE
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }

    // The reverse of hideSystemBars: it lets the window fit the system bars again and shows them.
    @Suppress("DEPRECATION")
    private fun showSystemBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            requireActivity().window.setDecorFitsSystemWindows(true)
            requireActivity().window.insetsController?.show(
                WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars()
            )
        } else {
            val decorView = requireActivity().window.decorView
            // Masks out exactly the five flags that hideSystemBars sets and leaves every other
            // visibility flag untouched.
            decorView.systemUiVisibility =
                decorView.systemUiVisibility and
                View.SYSTEM_UI_FLAG_LOW_PROFILE.inv() and
                View.SYSTEM_UI_FLAG_FULLSCREEN.inv() and
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION.inv() and
                View.SYSTEM_UI_FLAG_IMMERSIVE.inv() and
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY.inv()
        }
    }

    // Locks the activity to portrait whether or not the screen is in fullscreen. Bars and layout
    // are restored only if the fullscreen flag is set. The lock holds until onCreateView or
    // updateVideoState requests another orientation.
    override fun exitFullscreen() {

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        if (fullscreen) {
            showSystemBars()
            applyPortraitLayout()
        }
    }

    // Runs only on Android N and later and does nothing below that. It passes the video container
    // and whether the post's video is portrait to the activity's enterPip.
    override fun enterPictureInPicture() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            val mainActivity =
                requireActivity() as MainActivity

            mainActivity.enterPip(
                binding.videoContainer,
                post?.video_portrait == true,
                false
            )
        }
    }

    // Always requests the first page (0) with no cursor, using post id 0 when there is no post.
    private fun loadComments() {
        viewModel.loadComments(
            PostCommentsRequest(
                post?.id ?: 0,
                0,
                null
            )
        )
    }

    fun loadPost() {
        viewModel.loadPost(post?.id ?: 0)
    }

    // Shows the popup, focuses its input and asks the input method to show the keyboard
    // implicitly. The focus has to come first so the keyboard request targets a focused view.
    private fun showCommentInput() {
        if (LogRegistry.getLoggerCount() > 0) {
            LogRegistry.log("showing comment")
        }


        binding.commentPopup.root.visibility = View.VISIBLE

        binding.commentPopup.input.focusInput()

        val inputMethodManager = requireActivity().getSystemService(

            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager

        inputMethodManager.showSoftInput(
            binding.commentPopup.input.text,
            InputMethodManager.SHOW_IMPLICIT
        )
    }

    // The dialog cannot be dismissed by back press or an outside tap, so the user must pick an
    // answer. Confirming hands the comment to ReportClickListener.
    override fun confirmReportComment(item: PostComment) {

        MaterialAlertDialogBuilder(requireContext()).apply {

            setTitle("Tem certeza que deseja denunciar esse conteúdo?")

            setMessage(
                "O comentário não será mais exibido para você. " +
                "Nossa equipe irá analisar a denúncia e este " +
                "conteúdo será removido se violar nossas diretrizes."
            )

            setPositiveButton("Sim", ReportClickListener(this@PostDetailFragmentV2, item, 0))
            setNegativeButton("Não", DialogCancelListener(15))
            setCancelable(false)

        }.create().show()
    }

    // Unlike the comment report dialog, this one keeps the builder's default cancelable behaviour
    // and has no message.
    override fun confirmReportUser(item: PostComment) {

        MaterialAlertDialogBuilder(requireContext()).apply {

            setTitle("Tem certeza que deseja denunciar esse usuário?")

            setPositiveButton("Sim", ReportClickListener(this@PostDetailFragmentV2, item, 1))
            setNegativeButton("Não", DialogCancelListener(16))

        }.show()
    }

    // Confirming hands both the given id and the comment to BlockClickListener.
    override fun confirmBlockUser(
        id: Int,
        item: PostComment
    ) {

        MaterialAlertDialogBuilder(requireContext()).apply {

            setTitle("Tem certeza que deseja bloquear esse usuário?")

            setPositiveButton(
                "Sim",
                BlockClickListener(this@PostDetailFragmentV2, item, id, 0)
            )

            setNegativeButton("Não", DialogCancelListener(17))

        }.show()
    }

    // Adds the comment id to the stored reported_comments list only if it is not there yet, and
    // writes the list back only when it changes. For example, with a stored list of [5, 9],
    // reporting 9 writes nothing, while reporting 12 stores [5, 9, 12]. The double-bang access
    // throws if the comment has no id.
    fun onReportCommentConfirmed(item: PostComment) {
        val reportedComments =
            localStorage.get(ReportedComments::class.java, "reported_comments") as ReportedComments?
        val ids = reportedComments?.ids ?: arrayListOf()
        if (!ids.contains(item.id!!)) {
            ids.add(item.id!!)
            localStorage.put(ReportedComments(ids), "reported_comments")
        }
        // Removes the comment from the visible list right away, because the stored id only filters
        // pages loaded later.
        removeComment(item)
        Snackbar.make(
            binding.recycler,
            "Comentário denunciado. Nossa equipe irá analisar esse conteúdo.",
            Snackbar.LENGTH_SHORT
        ).apply {
            view.setBackgroundColor(ContextCompat.getColor(binding.recycler.context, R.color.error))
        }.show()
    }

    // Follows the same steps as onReportCommentConfirmed. It stores the comment's own id in
    // reported_comments and removes only that comment, then anchors the snackbar to the comment
    // input instead of the recycler.
    fun onReportUserConfirmed(item: PostComment) {
        val reportedComments =
            localStorage.get(ReportedComments::class.java, "reported_comments") as ReportedComments?
        val ids = reportedComments?.ids ?: arrayListOf()
        if (!ids.contains(item.id!!)) {
            ids.add(item.id!!)
            localStorage.put(ReportedComments(ids), "reported_comments")
        }
        removeComment(item)
        Snackbar.make(
            binding.commentInput,
            "Usuário denunciado. Nossa equipe irá analisar esse conteúdo.",
            Snackbar.LENGTH_SHORT
        ).apply {
            view.setBackgroundColor(ContextCompat.getColor(binding.commentInput.context, R.color.error))
        }.show()
    }

    // Reports the post id to the view model and adds the author to reported_users, which
    // appendCommentsPage checks against each comment's user id. It then hands the current post
    // back with type "block" and leaves the screen.
    fun onBlockPostUserConfirmed(item: Post, userId: Int) {
        viewModel.reportContent(item.id ?: 0)
        val reportedUsers =
            localStorage.get(ReportedPosts::class.java, "reported_users") as ReportedPosts?
        val ids = reportedUsers?.ids ?: arrayListOf()
        if (!ids.contains(userId)) {
            ids.add(userId)
            localStorage.put(ReportedPosts(ids), "reported_users")
        }
        Snackbar.make(binding.commentInput, "Usuário bloqueado.", Snackbar.LENGTH_SHORT).apply {
            view.setBackgroundColor(ContextCompat.getColor(binding.commentInput.context, R.color.error))
        }.show()
        // The result is set before popBackStack so the destination being returned to can receive
        // it. It carries the post field, not the item argument.
        setFragmentResult("request_post_detail", bundleOf("post" to post, "type" to "block"))
        navigator().popBackStack()
    }

    fun openCurrentPostAction() {
        post?.let { openPostAction(it) }
    }

    // Does nothing when no comment is being edited. Otherwise it sends a copy built from the
    // edited comment's id and the current post id.
    fun sendEditedComment() {
        val editedComment = commentTarget.value?.let { it.copy(it.id, post?.id) }
        if (editedComment != null) {
            viewModel.editComment(editedComment)
        }
    }

    // Reports the post and records its id in reported_posts, skipping duplicates. It then returns
    // the post with type "report" and pops back.
    fun onReportPostConfirmed(item: Post) {
        viewModel.reportContent(item.id ?: 0)
        val reportedPosts =
            localStorage.get(ReportedPosts::class.java, "reported_posts") as ReportedPosts?
        val ids = reportedPosts?.ids ?: arrayListOf()
        if (!ids.contains(item.id!!)) {
            ids.add(item.id!!)
            localStorage.put(ReportedPosts(ids), "reported_posts")
        }
        Snackbar.make(
            binding.commentInput,
            "Publicação denunciada. Nossa equipe irá analisar esse conteúdo.",
            Snackbar.LENGTH_SHORT
        ).apply {
            view.setBackgroundColor(ContextCompat.getColor(binding.commentInput.context, R.color.error))
        }.show()
        setFragmentResult("request_post_detail", bundleOf("post" to post, "type" to "report"))
        navigator().popBackStack()
    }

    // Follows the same flow as onReportPostConfirmed, but the id it keeps locally is the post's
    // author.
    fun onReportPostUserConfirmed(item: Post) {
        viewModel.reportContent(item.id ?: 0)
        // A missing appuser_id is stored as 0, in the reported_users list the feed hides authors by.
        val userId = item.appuser_id ?: 0
        val reportedPosts =
            localStorage.get(ReportedPosts::class.java, "reported_users") as ReportedPosts?
        val ids = reportedPosts?.ids ?: arrayListOf()
        if (!ids.contains(userId)) {
            ids.add(userId)
            localStorage.put(ReportedPosts(ids), "reported_users")
        }
        Snackbar.make(
            binding.commentInput,
            "Usuário denunciado. Nossa equipe irá analisar esse conteúdo.",
            Snackbar.LENGTH_SHORT
        ).apply {
            view.setBackgroundColor(ContextCompat.getColor(binding.commentInput.context, R.color.error))
        }.show()
        setFragmentResult("request_post_detail", bundleOf("post" to post, "type" to "report"))
        navigator().popBackStack()
    }

    // Reports the comment id and stores the user id in reported_users, then stays on the screen.
    // It empties the comment list and reloads from page 0, so appendCommentsPage filters that
    // user's comments and replies out of the fresh pages.
    fun onBlockCommentUserConfirmed(item: PostComment, userId: Int) {
        viewModel.reportContent(item.id ?: 0)
        val reportedUsers =
            localStorage.get(ReportedPosts::class.java, "reported_users") as ReportedPosts?
        val ids = reportedUsers?.ids ?: arrayListOf()
        if (!ids.contains(userId)) {
            ids.add(userId)
            localStorage.put(ReportedPosts(ids), "reported_users")
        }
        Snackbar.make(binding.commentInput, "Usuário bloqueado.", Snackbar.LENGTH_SHORT).apply {
            view.setBackgroundColor(ContextCompat.getColor(binding.commentInput.context, R.color.error))
        }.show()
        commentAdapter?.submitList(ArrayList())
        loadComments()
    }

    fun clearReplyTarget() {
        replyTarget.value = null
    }

    // Without access, the post's action opens instead of the link. With access, a null or empty
    // link does nothing.
    fun openCallToActionLink(post: Post) {
        if (post.action?.can_access != true) {
            openPostAction(post)
            return
        }
        if (post.call_to_action_link.isNullOrEmpty().not()) {
            requireActivity().openUrl(post.call_to_action_link.toString())
        }
    }

    // Copies the like state into the held post so later copies submitted to postAdapter agree with
    // it, then asks the view model to like the post. A post without an id is not sent.
    fun updateLikeStatus(post: Post) {
        this.post?.has_like = post.has_like
        this.post?.likes_count = post.likes_count
        post.id?.let {
            viewModel.likePost(it.toInt())
        }
    }

    // The share is registered, and the text is taken, from the held post rather than the argument.
    // If starting the chooser throws, the error is printed and a red snackbar is shown instead.
    fun sharePost(post: Post) {
        viewModel.registerShare(this.post?.id ?: 0)
        val text = this.post?.url_share
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, "" + text)
        try {
            startActivity(Intent.createChooser(sendIntent, "Compartilhar"))
        } catch (e: Exception) {
            e.printStackTrace()
            Snackbar.make(binding.recycler, "Nenhum aplicativo para compartilhar instalado", Snackbar.LENGTH_SHORT).apply {
                view.setBackgroundColor(ContextCompat.getColor(binding.recycler.context, R.color.error))
            }.show()
        }
    }

    // The counterpart of updateLikeStatus: it mirrors the argument's like state into the held post
    // and unlikes by id.
    fun clearLikeStatus(post: Post) {
        this.post?.has_like = post.has_like
        this.post?.likes_count = post.likes_count
        post.id?.let {
            viewModel.unlikePost(it.toInt())
        }
    }

    // Opens the bottom sheet with helpOptions. The selection is delivered under
    // request_key_video_help.
    override fun showVideoHelp() {

        val requestData = BottomSheetDialogRequest(
            2,
            "Ajuda",
            "Está com problemas na reprodução do vídeo? "
                + "Tente uma das opções abaixo",
            helpOptions,
            "request_key_video_help"
        )

        navigator().navigate(
            ActionPostDetailToBottomSheet(requestData)
        )
    }

    // If getMainFragment returns null, nothing opens.
    private fun openPostAction(post: Post) {
        val action = post.action
        getMainFragment()?.openAction(action)
    }

    fun onActionClicked(post: Post) {
        openPostAction(post)
    }

    // Without access, the post's action opens instead of the input, using an empty Post when none
    // is held.
    override fun onAddCommentClicked() {
        if (post?.action?.can_access != true) {
            openPostAction(post ?: Post())
            return
        }
        showCommentInput()
    }

    // Performs the same access gate as onAddCommentClicked.
    fun openCommentInput() {
        if (post?.action?.can_access != true) {
            openPostAction(post ?: Post())
            return
        }
        showCommentInput()
    }

    // The reply target is set before the input opens so its observer has prepared the input by the
    // time it shows. The same access gate applies first.
    override fun onReplyClicked(item: PostComment) {
        if (post?.action?.can_access != true) {
            openPostAction(post ?: Post())
            return
        }
        replyTarget.value = item
        showCommentInput()
    }

    // Editing skips the access check that new comments and replies go through.
    override fun onEditClicked(item: PostComment) {
        commentTarget.value = item
        showCommentInput()
    }

    /** The player's TV action: the post's video goes to the paired TV. */
    override fun onExtraActionClick() {
        getMainFragment()?.playOnTV(null, post)
    }

    // Builds an automatic entry plus one entry per format, using list index as the id. For
    // example, heights [360, 720, 1080] give (-1, "Automática"), (0, "360p"), (1, "720p"), (2,
    // "1080p"). The result arrives under request_key_video_quality to QualityResultListener.
    override fun showQualityOptions(options: ArrayList<Format>) {

        val qualityOptionsList = arrayListOf(
            BottomSheetDialogOption(-1, "Automática")
        )

        options
            .forEachIndexed { index, option ->

                qualityOptionsList.add(
                    BottomSheetDialogOption(
                        index,
                        "${option.height}p"
                    )
                )
            }

        qualityOptions = qualityOptionsList.toTypedArray()

        val requestData = BottomSheetDialogRequest(
            2,
            "Qualidade do vídeo",
            options = qualityOptions,
            requestKey = "request_key_video_quality"
        )

        navigator().navigate(
            ActionPostDetailToBottomSheet(requestData)
        )
    }


    // Hides the bars and applies the fullscreen layout without changing the requested orientation,
    // unlike the path through onConfigurationChanged.
    override fun enterFullscreenMode() {

        hideSystemBars()
        applyFullscreenLayout()
    }

    // Records the post id as a Crashlytics custom key and then swaps in the web player with the
    // action url. It reuses the same tag, so later lookups by that tag, including
    // picture-in-picture handling and the check in updateVideoState, find the web player.
    override fun onPlayerError() {
        FirebaseCrashlytics.getInstance()
            .setCustomKey("exo_error_post_id", (post?.id).toString())

        val url = post?.action?.url

        val fragment = WebVideoPlayerFragment().apply {
            arguments = Bundle()
                .apply { putString("url_param", url) }
        }

        childFragmentManager.beginTransaction()
            .replace(
                binding.videoContainer.id,
                fragment,
                "video_player_fragment_post"
            )
            .commit()
    }

    // Sets the flag first so exitFullscreen knows to undo this layout. It then hides everything
    // except the controller view, removes the card margins and fits the video to the current
    // orientation.
    fun applyFullscreenLayout() {

        fullscreen = true

        binding.toolbar.visibility = View.GONE


        // Every direct child except the controller view is hidden. applyPortraitLayout brings most
        // of them back.
        binding.rootLayout.children.forEach { view ->

            if (view.id != R.id.layout_controller_view) {

                view.visibility = View.GONE
                view.invalidate()
            }
        }

        val params = binding.videoCard.layoutParams as FrameLayout.LayoutParams
        params.topMargin = 0
        params.leftMargin = 0
        params.rightMargin = 0
        binding.videoCard.layoutParams = params

        // In landscape, width 0 with a 16:9 ratio and full height makes the width follow the
        // height. For example, a height of 1080 gives a width of 1920, centred by the 0.5 biases
        // and kept inside the parent by constrainedWidth.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            binding.topVideoLayout.layoutParams =
                (binding.topVideoLayout.layoutParams as ConstraintLayout.LayoutParams).apply {
                    dimensionRatio = "16:9"
                    width = 0
                    height = ConstraintLayout.LayoutParams.MATCH_PARENT
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                    rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                    horizontalBias = 0.5f
                    verticalBias = 0.5f
                    constrainedWidth = true
                }
        } else {

            // In portrait, clearing the ratio and matching the parent on both axes lets the video
            // area fill the whole screen.
            binding.topVideoLayout.layoutParams =
                (binding.topVideoLayout.layoutParams as ConstraintLayout.LayoutParams).apply {
                    dimensionRatio = null
                    width = ConstraintLayout.LayoutParams.MATCH_PARENT
                    height = ConstraintLayout.LayoutParams.MATCH_PARENT
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                    rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                    horizontalBias = 0.5f
                    verticalBias = 0.5f
                    constrainedWidth = true
                }
        }

        binding.topVideoLayout.post(FadeOutRunnable(this, 2))
    }

    // Returns early in picture-in-picture mode, leaving the fullscreen flag and layout untouched.
    // It then restores the toolbar and the children that applyFullscreenLayout hid, except the
    // listed ids, which keep whatever visibility they already had.
    fun applyPortraitLayout() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (requireActivity().isInPictureInPictureMode) {
                return
            }
        }

        fullscreen = false

        binding.toolbar.visibility = View.VISIBLE

        binding.rootLayout.children.forEach { view ->
            if (view.id !in listOf(
                    R.id.layout_controller_view,
                    R.id.layoutFeedback,
                    R.id.layoutComment,
                    R.id.guide_end
                )
            ) {
                view.visibility = View.VISIBLE
                view.invalidate()
            }
        }

        val params = binding.videoCard.layoutParams as FrameLayout.LayoutParams
        // The same dimension resource is converted to pixels for the top, left and right margins.
        params.topMargin = resources.getDimension(R.dimen.mtrl_calendar_day_corner).toInt()
        params.leftMargin = resources.getDimension(R.dimen.mtrl_calendar_day_corner).toInt()
        params.rightMargin = resources.getDimension(R.dimen.mtrl_calendar_day_corner).toInt()
        binding.videoCard.layoutParams = params

        // Anchoring only the top, with full width, height 0 and a 16:9 ratio, makes the height
        // follow the width. For example, a width of 1080 gives about 607. Unsetting the bottom
        // constraint stops it stretching to the parent's bottom as it did in fullscreen.
        binding.topVideoLayout.layoutParams =
            (binding.topVideoLayout.layoutParams as ConstraintLayout.LayoutParams).apply {
                bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                dimensionRatio = "16:9"
                width = ConstraintLayout.LayoutParams.MATCH_PARENT
                height = 0
            }
    }

    // Clears focus and text in both inputs and resets the reply and edit targets, so the next
    // opening starts as a plain new comment. The popup itself is hidden through a runnable posted
    // to its view.
    fun hideCommentInput() {

        if (LogRegistry.getLoggerCount() > 0) {
            LogRegistry.log("hiding comment")
        }

        binding.commentPopup.input.text.clearFocus()
        binding.commentPopup.input.clearText()
        binding.commentInput.clearText()

        replyTarget.value = null
        commentTarget.value = null

        binding.commentPopup.root.post(FadeOutRunnable(this, 1))
    }

    // Only video posts react, and the type check here ignores case. A landscape configuration
    // enters fullscreen, and any other orientation returns to portrait.
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (!(post?.type).equals("VIDEO", ignoreCase = true)) {
            return
        }

        if (
            newConfig.orientation ==
            Configuration.ORIENTATION_LANDSCAPE
        ) {
            hideSystemBars()
            applyFullscreenLayout()
        } else {
            showSystemBars()
            applyPortraitLayout()
        }

    }

    // Reads the navigation arguments once at creation. Registering the two result listeners here,
    // rather than in the view callbacks, keeps a single registration across view recreation.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enterTransition = MaterialSharedAxis(MaterialSharedAxis.Z, true).apply {
            duration = 300
        }

        returnTransition = MaterialSharedAxis(MaterialSharedAxis.Z, false).apply {
            duration = 300
        }

        this.initialCommentId = navArgs.commentId
        this.post = navArgs.post

        setFragmentResultListener("request_key_video_quality", QualityResultListener(this))
        setFragmentResultListener("request_key_video_help", HelpResultListener(this))
    }

    // Allows any user-chosen orientation while the view exists, so rotation can drive
    // onConfigurationChanged.
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        viewBinding = PostDetailFragmentV2Binding.inflate(inflater, container, false)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_USER
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_USER

        return binding.root
    }

    // Brings the system bars back and locks the activity to portrait when the view goes away, so
    // the next screen does not inherit fullscreen or free rotation.
    override fun onDestroyView() {
        super.onDestroyView()

        showSystemBars()

        requestedOrientation = null
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onPause() {
        if (LogRegistry.getLoggerCount() > 0) {
            LogRegistry.log("on pause")
        }
        super.onPause()
    }

    // Finds the player by the tag that updateVideoState and onPlayerError both use.
    override fun onPictureInPictureModeChanged(isInPip: Boolean) {

        val playerFragment =
            childFragmentManager.findFragmentByTag(
                "video_player_fragment_post"
            )

        if (isInPip) {

            // The ExoPlayer-based player and the web player each get their own PiP hook, which
            // hides what overlays the video and leaves it playing; any other fragment, or none, is
            // ignored.
            when (playerFragment) {
                is ExoPlayerVideoFragment -> playerFragment.hideOverlays()
                is WebVideoPlayerFragment -> playerFragment.onPipEnter()
            }
        } else {

            // On leaving picture-in-picture, only the web player gets a hook. The ExoPlayer
            // fragment is not called here.
            if (playerFragment is WebVideoPlayerFragment) {
                playerFragment.onPipExit()
            }
        }

        super.onPictureInPictureModeChanged(isInPip)
    }

    // The scroll listener is re-attached every time, while the post and comments load only until
    // the view model reports that data is loaded. The comment named in the arguments is fetched
    // only when its id is above 0, with -1 used as the post id if there is no post.
    override fun onResume() {
        super.onResume()

        scrollListener?.let {
            binding.recycler.addOnScrollListener(it)
        }

        if (orientationListener == null) {

            orientationListener = OrientationListener(
                this,
                requireContext()
            ).also { listener ->
                listener.enable()
            }
        }

        if (!viewModel.hasLoadedData()) {

            loadPost()
            loadComments()

            if (initialCommentId > 0) {
                viewModel.loadCommentById(
                    CommentByIDRequest(
                        post?.id ?: -1,
                        initialCommentId
                    )
                )
            }
        }
    }

    // Stops the loading fades and every pending handler callback so none of them run against a
    // stopped fragment. It then detaches the scroll listener and drops the orientation listener,
    // so onResume builds a fresh one.
    override fun onStop() {

        binding.loadingLayout.animate().cancel()
        binding.loadingLayout.clearAnimation()

        mainHandler.removeCallbacksAndMessages(null)
        delayHandler.removeCallbacksAndMessages(null)
        postHandler.removeCallbacksAndMessages(null)

        scrollListener?.let {
            binding.recycler.removeOnScrollListener(it)
        }

        orientationListener?.disable()
        orientationListener = null

        super.onStop()
    }

    // Builds the adapters, binds the current user to both inputs, registers every observer on the
    // view lifecycle, wires the listeners and then either binds the post or shows the loading
    // overlay.
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        postAdapter = PostAdapter(this)
        postAdapter?.submitList(
            arrayListOf(post)
        )

        commentAdapter = CommentAdapter(
            this,
            getPreferences()
        )

        // Stable ids let RecyclerView keep item views matched to comments across the many
        // resubmitted lists.
        commentAdapter?.setHasStableIds(true)

        userAdapter = UserAdapter(this)
        headerAdapter = HeaderAdapter(this)
        headerAdapter?.submitList(
            arrayListOf(
                PostCommentsHeader()
            )
        )

        userAdapter?.submitList(
            arrayListOf(getPreferences().currentUser())
        )

        concatAdapter = ConcatAdapter(
            postAdapter,
            commentAdapter
        )

        // Only the post and comment adapters are attached. The user adapter is filled but not
        // added, and the header waits for addHeaderAdapter.
        binding.recycler.adapter = concatAdapter

        getPreferences().currentUser()?.let { user ->
            binding.commentInput.bindUser(user)
            binding.commentPopup.input.bindUser(user)
        }

        // Most results go through a LiveDataObserver wrapper. createdComment, editedComment,
        // deletedComment and errorMessage are observed directly.
        viewModel.likeResult.observe(
            viewLifecycleOwner,
            LiveDataObserver(LikeResultObserver)
        )

        viewModel.unlikeResult.observe(
            viewLifecycleOwner,
            LiveDataObserver(
                UnlikeResultObserver
            )
        )

        viewModel.shareResult.observe(
            viewLifecycleOwner,
            LiveDataObserver(
                ShareResultObserver
            )
        )

        viewModel.reportResult.observe(
            viewLifecycleOwner,
            LiveDataObserver(
                ReportResultObserver
            )
        )

        viewModel.trackingResult.observe(
            viewLifecycleOwner,
            LiveDataObserver(
                TrackingResultObserver
            )
        )

        viewModel.postResult.observe(
            viewLifecycleOwner,
            LiveDataObserver(PostResultObserver(this))
        )

        viewModel.commentsResult.observe(
            viewLifecycleOwner,
            LiveDataObserver(PostDetailObserver(this, 0))
        )

        viewModel.commentByIdResult.observe(
            viewLifecycleOwner,
            LiveDataObserver(PostDetailObserver(this, 3))
        )
        viewModel.createdComment.observe(
            viewLifecycleOwner,
            PostDetailObserver(this, 1)
        )
        viewModel.editedComment.observe(
            viewLifecycleOwner,
            EditAndErrorObserver(this, 0)
        )
        viewModel.deletedComment.observe(
            viewLifecycleOwner,
            PostDetailObserver(this, 2)
        )

        viewModel.commentsLoading.observe(
            viewLifecycleOwner,
            LiveDataObserver(
                CommentsLoadingObserver(this)
            )
        )

        viewModel.postLoading.observe(
            viewLifecycleOwner,
            LiveDataObserver(
                PostLoadingObserver(this)
            )
        )

        viewModel.errorMessage.observe(
            viewLifecycleOwner,
            EditAndErrorObserver(this, 2)
        )

        replyTarget.observe(
            viewLifecycleOwner,
            LiveDataObserver(
                ReplyTargetObserver(this)
            )
        )

        commentTarget.observe(
            viewLifecycleOwner,
            LiveDataObserver(
                EditTargetObserver(this)
            )
        )

        // Listeners that need a post are skipped when the post is still null. setPost calls this
        // again once a post arrives.
        setupListeners(post)

        scrollListener = CommentsScrollListener(this)

        // A known type means the arguments carried a usable post. Passing true as fromState means
        // no player fragment is created from here; the player is created only through setPost.
        // Without a type, the loading overlay stays until the post loads.
        if (post?.type != null) {

            updateVideoState(
                post,
                true
            )

            postAdapter?.submitList(
                arrayListOf(
                    post?.copy()
                )
            )

        } else {

            showLoading()
        }

        // Records the view with the post id as text, which is "null" when there is no post.
        tracker().trackView(
            (post?.id).toString(),
            "post"
        )
    }

    // This and the following callbacks have empty bodies, so these player events cause no change
    // on this screen.
    override fun onVideoReady() {
    }

    override fun onVideoPaused() {
    }

    override fun onVideoResumed() {
    }

    override fun onVideoEnded() {
    }

    override fun onVideoBuffering() {
    }

    override fun onControlsVisible() {
    }

    override fun onControlsHidden() {
    }

    override fun onNextClicked() {
    }

    override fun onPreviousClicked() {
    }

    override fun onCloseClicked() {
    }

    override fun onSongClicked(song: ASong) {
    }

    override fun onVideoSizeChanged(width: Int, height: Int, portrait: Boolean) {
    }

    // Stores the post, rebinds the listeners, and runs updateVideoState with fromState false,
    // which may create the player if none is tagged yet. It submits a fresh copy so the adapter
    // receives a new instance.
    fun setPost(post: Post?) {

        this.post = post

        setupListeners(post)

        updateVideoState(
            post,
            false
        )

        postAdapter?.submitList(
            arrayListOf(
                this.post?.copy()
            )
        )
    }

    // Replaces the held post without touching listeners, video state or the adapter.
    fun setPostOnly(post: Post?) {
        this.post = post
    }

    fun getPost(): Post? {
        return post
    }

    // The back-press callback is tied to the view lifecycle, so it is removed along with the view.
    // The comment input is locked here. The popup, mask and send handlers are set only when a post
    // exists.
    fun setupListeners(post: Post?) {

        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            BackPressedCallback(this)
        )

        binding.commentPopup.closeButton.setOnClickListener(
            PostClickListener(this, 0)
        )

        binding.commentInput.setOnInputClickListener(
            CommentInputClickHandler(this)
        )

        binding.commentInput.lock()

        post ?: return

        binding.maskExclusive.setOnClickListener(
            PostClickListener(this, 1)
        )

        binding.commentPopup.root.setOnClickListener(
            PostClickListener(this, 2)
        )

        binding.commentPopup.overlay.setOnClickListener(
            PostClickListener(this, 3)
        )

        binding.commentPopup.input.setOnSendListener(
            CommentSendHandler(this)
        )
    }

    // The first two visibility assignments use the post argument, while the branch below reads the
    // held post. setPost stores the argument first, so both sources agree there. For an accessible
    // video, the player is created only when fromState is false and no player is tagged yet. A
    // locked video shows its thumbnail behind the lock. Non-video posts release the orientation
    // request.
    private fun updateVideoState(
        post: Post?,
        fromState: Boolean
    ) {

        post ?: return

        binding.maskExclusive.visibility =
            if (
                post.action?.can_access == true
                || post.type != "VIDEO"
            ) {
                View.GONE
            } else {
                View.VISIBLE
            }

        binding.topVideoLayout.visibility =
            if (post.type == "VIDEO") View.VISIBLE else View.GONE

        if ((this.post?.type).equals("VIDEO", ignoreCase = false)) {

            requireActivity().requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_FULL_USER

            if (this.post?.action?.can_access == true) {

                binding.lockIcon.visibility = View.GONE
                binding.maskExclusive.visibility = View.GONE
                binding.topVideoLayout.visibility = View.VISIBLE

                // The tag check stops a repeated setPost from stacking a second player in the
                // container.
                if (
                    fromState.not() &&
                    this.post?.action?.can_access == true &&
                    childFragmentManager.findFragmentByTag("video_player_fragment_post") == null
                ) {

                    // An empty or missing hls value falls back to the web player with the action
                    // url. Otherwise the hls address goes to the factory together with the post.
                    val fragment: Fragment = if (
                        this.post?.hls.isNullOrEmpty()
                    ) {

                        val url =
                            this.post?.action?.url

                        WebVideoPlayerFragment().apply {
                            arguments = Bundle()
                                .apply { putString("url_param", url) }
                        }
                    } else {

                        VideoFragmentFactory.newInstance(
                            Uri.parse(this.post?.hls.toString()),
                            post = this.post
                        )
                    }

                    childFragmentManager.beginTransaction()
                        .replace(
                            binding.videoContainer.id,
                            fragment,
                            "video_player_fragment_post"
                        )
                        .commit()
                }
            } else {

                binding.topVideoLayout.visibility = View.VISIBLE
                binding.maskExclusive.visibility = View.VISIBLE
                binding.lockIcon.visibility = View.VISIBLE

                binding.maskExclusive.scaleType =
                    ImageView.ScaleType.CENTER_CROP

                binding.maskExclusive.loadImage(
                    (this.post?.thumb).toString(),
                    placeholder = R.drawable.placeholder_video
                )
            }
        } else {

            requireActivity().requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    internal fun showLoading() {
        // Cancels a fade that is partway through (its end action, which hides the layout, does
        // not run) so the layout is fully opaque at once.
        binding.loadingLayout.animate().cancel()
        binding.loadingLayout.alpha = 1f
        binding.loadingLayout.visibility = View.VISIBLE
    }

    // Fades to transparent after a 300 ms delay over 600 ms, so about 900 ms in total, then runs
    // FadeOutRunnable. showLoading cancels the fade, and with it that end action.
    fun hideLoading() {
        binding.loadingLayout.clearAnimation()
        binding.loadingLayout.animate()
            .alpha(0f)
            .setStartDelay(300)
            .setDuration(600)
            .withEndAction(FadeOutRunnable(this, 0))
            .start()
    }

    // Inserts the header at index 1, between the post and the comments. For example, [post,
    // comments] becomes [post, header, comments]. Nothing happens if the header is already there
    // or there are no adapters, and a null concatAdapter gives null rather than false, so it is
    // skipped too.
    fun addHeaderAdapter() {
        if (concatAdapter?.adapters?.contains(headerAdapter) == false) {
            if ((concatAdapter?.adapters?.size ?: 0) > 0) {
                concatAdapter?.addAdapter(1, headerAdapter!!)
            }
        }
    }

    // Appends the placeholder to a copy of the current list. Calling it twice adds two
    // placeholders.
    fun addLoadingItem() {

        val comments = ArrayList(
            commentAdapter?.currentList
                ?: arrayListOf()
        )

        // An item with id -1 stands for the loading row at the end of the list
        comments.add(
            PostComment(-1)
        )

        commentAdapter?.submitList(comments)
    }

    // Removes the first placeholder found by equals, then runs ReplyRunnable once the list is
    // committed.
    fun removeLoadingItem() {

        val comments = ArrayList(
            commentAdapter?.currentList
                ?: arrayListOf()
        )

        comments.remove(
            PostComment(-1)
        )

        commentAdapter?.submitList(
            comments,
            ReplyRunnable(6)
        )
    }

    // Drops the first loading placeholder, hides reported and blocked content, appends what
    // remains and submits the result. The callback receives the unfiltered page. For example, with
    // reported comment [7] and blocked user [42], a page of comment 5 by user 42, comment 7, and
    // comment 8 with replies 9 (user 42) and 10 leaves only comment 8 with reply 10.
    fun appendCommentsPage(page: ArrayList<PostComment>) {

        val comments = ArrayList(
            commentAdapter?.currentList
                ?: arrayListOf()
        )

        comments.remove(
            PostComment(-1)
        )

        val reportedComments = (localStorage.get(
            ReportedComments::class.java,
            "reported_comments"
        ) as ReportedComments?)?.ids ?: arrayListOf()

        val reportedUsers = (localStorage.get(
            ReportedComments::class.java,
            "reported_users"
        ) as ReportedComments?)?.ids ?: arrayListOf()

        // Hides reported comments and everything written by blocked users
        val visibleComments =
            if (reportedComments.isNotEmpty() || reportedUsers.isNotEmpty()) {
                ArrayList(
                    page.filter { comment ->
                        !reportedComments.contains(comment.id) &&
                            !reportedUsers.contains(comment.appuser?.id)
                    }.map { comment ->
                        comment.copy(
                            reply = comment.reply
                                ?.filter { reply ->
                                    !reportedComments.contains(reply.id) &&
                                        !reportedUsers.contains(reply.appuser?.id)
                                }
                                ?.let { ArrayList(it) }
                        )
                    }
                )
            } else {
                // When neither stored list has entries, the page is appended exactly as received.
                page
            }

        comments.addAll(visibleComments)

        commentAdapter?.submitComments(
            comments,
            AppendCommentsPageCallback(this, page)
        )
    }

    // A top-level comment is removed by equals, so the item must match the stored comment. A reply
    // is removed from a rebuilt copy of its parent's reply list, which replaces the parent in the
    // list. If no parent matches, the list is resubmitted unchanged.
    internal fun removeComment(item: PostComment) {

        val comments = ArrayList(
            commentAdapter?.currentList
                ?: arrayListOf()
        )

        if (item.comment_reply_id == null) {

            comments.remove(item)

        } else {

            for ((index, parentComment) in comments
                .withIndex()) {

                if (parentComment.id == item.comment_reply_id) {

                    val replies = ArrayList(
                        parentComment.copy().reply
                            ?.takeIf { it.isNotEmpty() }
                            ?.let { ArrayList(it) }
                            ?: arrayListOf()
                    )

                    parentComment.copy(

                        reply = replies
                            .apply { remove(item) }
                    ).run {
                        comments[index] = this
                    }
                }
            }
        }

        commentAdapter?.submitList(
            comments,
            ReplyRunnable(4)
        )
    }

    // Removes any equal copy first so the comment is not shown twice. A top-level comment goes
    // first in the list, and a reply is appended to its parent's replies. If no parent has the
    // given id, the reply is not added. CommentAddedRunnable runs after the list is committed.
    internal fun addCommentOrReply(
        item: PostComment,
        parentId: Int?
    ) {

        val comments = ArrayList(
            commentAdapter?.currentList
                ?: arrayListOf()
        )

        comments.remove(item)

        if (parentId == null) {

            comments.add(0, item)

        } else {

            for ((index, parentComment) in comments
                .withIndex()) {

                if (parentComment.id == parentId) {

                    val replies = ArrayList(
                        parentComment.copy().reply
                            ?.takeIf { it.isNotEmpty() }
                            ?.let { ArrayList(it) }
                            ?: arrayListOf()
                    )

                    parentComment.copy(
                        reply = replies
                    ).apply {

                        if (reply == null) {
                            reply = arrayListOf()
                        }

                        reply?.add(item)

                    }.run {
                        comments[index] = this
                    }
                }
            }
        }

        commentAdapter?.submitList(
            comments,
            CommentAddedRunnable(parentId, this)
        )
    }

    // A top-level comment replaces every entry with the same id. A reply replaces the matching
    // entry in a copy of its parent's replies, and the parent is written back only when such a
    // reply is found. For example, an edited reply 10 under parent 8 swaps in the new reply 10 and
    // leaves the other replies in their order.
    fun replaceComment(
        item: PostComment
    ) {

        val comments = ArrayList(
            commentAdapter?.currentList
                ?: arrayListOf()
        )

        if (item.comment_reply_id == null) {

            for ((index, comment) in comments
                .withIndex()) {

                if (comment.id == item.id) {
                    comments[index] = item
                }
            }

        } else {

            for ((index, parentComment) in comments
                .withIndex()) {

                if (parentComment.id == item.comment_reply_id) {

                    val replies = ArrayList(
                        parentComment.copy().reply
                            ?.takeIf { it.isNotEmpty() }
                            ?.let { ArrayList(it) }
                            ?: arrayListOf()
                    )

                    val updatedComment = parentComment.copy(
                        reply = ArrayList(replies)
                    )

                    for ((replyIndex, reply) in replies
                        .withIndex()) {

                        if (reply.id == item.id) {
                            replies[replyIndex] = item
                            updatedComment.reply = replies
                            comments[index] = updatedComment
                            break
                        }
                    }
                }
            }
        }

        commentAdapter?.submitList(
            comments,
            ReplyRunnable(5)
        )
    }

    // Exposes the comment adapter to code outside this fragment, returning null before
    // onViewCreated.
    fun getCommentAdapter(): CommentAdapter? =
        commentAdapter

}
