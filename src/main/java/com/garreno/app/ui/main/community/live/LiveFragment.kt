/*
 * Plays a live post's video in an embedded web player and shows a polled comment list with a send
 * box, plus like, share, call-to-action and picture-in-picture controls. The post starts from the
 * navigation arguments, is reloaded through LiveViewModel on resume while nothing plays, and
 * showPost then starts the player or shows a cover and starts comment polling. Polling runs on a
 * main-thread handler: each page is merged into the adapter, may pop up a private message dialog,
 * and schedules the next poll with the server's interval. Player callbacks, rotation and PiP
 * changes decide which root children are visible and how the player container is laid out, while
 * onStop ends polling, listeners and the playing state.
 */
package com.garreno.app.ui.main.community.live

import com.garreno.app.R

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.children
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DefaultItemAnimator
import com.garreno.app.api.Resource
import com.garreno.app.base.BaseFragment
import com.garreno.app.ui.MainActivity
import com.garreno.app.ui.main.product_detail.web_videoplayer.WebVideoPlayerFragment
import com.garreno.app.utils.views.LiveCommentsLinearLayoutManager
import com.garreno.persistence.model.ASong
import com.garreno.persistence.model.CommentsPollingData
import com.garreno.persistence.model.CommentsPollingRequest
import com.garreno.persistence.model.LiveCommentsVisibilityRequest
import com.garreno.persistence.model.Post
import com.garreno.persistence.model.PostComment
import com.garreno.persistence.model.SendLiveCommentRequest
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.transition.MaterialSharedAxis
import com.garreno.app.databinding.LiveFragmentBinding
import extensions.openUrl
import live.LiveCommentsAdapter
import live.LiveFragmentArgs
import app.logging.LogRegistry
import org.koin.androidx.viewmodel.ext.android.viewModel
import lessondetail.VideoPlaybackController
import extensions.formatCount
import extensions.loadImage

/**
 * Of the VideoPlaybackController callbacks, only start, stop, pause and end change state here; the
 * rest have empty bodies.
 */
class LiveFragment : BaseFragment(), VideoPlaybackController {

    private val nav_args: LiveFragmentArgs by navArgs()
    private val liveViewModel: LiveViewModel by viewModel()

    /**
     * Shared by the polling loop and the delayed loader and visibility resets. onStop calls
     * removeCallbacksAndMessages(null), which cancels all of them at once.
     */
    private val main_handler = Handler(Looper.getMainLooper())
    /**
     * Kept as one instance so schedulePolling can remove a pending poll before posting a new one.
     */
    private val poll_runnable = Runnable { requestComments() }
    /**
     * Created in onViewCreated, attached to the recycler in onResume and detached in onStop.
     */
    private var scroll_listener: CommentsScrollListener? = null

    /**
     * Set to SCREEN_ORIENTATION_SENSOR in onCreateView and cleared in onDestroyView; other classes
     * read and change it through getRequestedOrientation and setRequestedOrientation.
     */
    private var requested_orientation: Int? = null
    /**
     * Created in onResume only when null and disabled and dropped in onStop, so at most one
     * listener is enabled at a time.
     */
    private var orientation_listener: LiveOrientationListener? = null
    companion object {
        const val EMPTY_ID = 0
    }

    /**
     * True while in landscape. While it is set, updateChatVisibility leaves the comment list and
     * input untouched.
     */
    private var in_fullscreen = false
    /**
     * Set by the player callbacks and cleared in onStop. initializeVisibility restores the
     * controls only while it is true, and onResume reloads the post only while it is false.
     */
    private var is_playing = false
    /**
     * Set when playback pauses and cleared only when playback ends. Private messages pop up only
     * while it is true.
     */
    private var is_paused = false
    /**
     * Changed from outside through setAutoScrollEnabled. When true, a comment page that grows the
     * list smooth-scrolls to the newest item.
     */
    private var auto_scroll_enabled = false

    /**
     * The last message dialog shown. While it is showing, other messages on a page are skipped
     * without being marked, so a later poll can still show them.
     */
    private var messages_dialog: AlertDialog? = null


    private var post: Post? = null
    private var comments_adapter: LiveCommentsAdapter? = null


    /**
     * Casts the base class's viewBinding, which onCreateView fills with a LiveFragmentBinding.
     */
    fun getBinding() = viewBinding as LiveFragmentBinding

    /**
     * Ids of private messages already shown. A message without an id is recorded as 0.
     */
    private var shown_message_ids = ArrayList<Int>()


    override fun onPlaybackStarted()
    {
        if(LogRegistry.getLoggerCount() > 0) LogRegistry.log("is Playing")
        // is_playing must be set before initializeVisibility, which does nothing unless it is
        // true.
        is_playing = true
        initializeVisibility()
        hideLoadingIndicator()
    }

    /**
     * Leaves only the player, loaders, cover and the few controls kept by hideViewsForPlaying.
     */
    override fun onPlaybackStopped() {
        is_playing = false
        hideViewsForPlaying()
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        if (isInPictureInPictureMode)
        {
            if(LogRegistry.getLoggerCount() > 0) LogRegistry.log("enter Pip")

            // These four stay as they are in the PiP window. Every other direct child of
            // rootLayout is hidden.
            val fragment_elements = arrayListOf(R.id.webviewPlayerLayout, R.id.loadingLayout, R.id.videoCover, R.id.loadingPiP)
            for (item in getBinding().rootLayout.children)
            {
                if(!fragment_elements.contains(item.id))
                {
                    item.visibility = View.GONE
                }
            }
        }

        else
        {
            if(LogRegistry.getLoggerCount() > 0) LogRegistry.log("exit Pip")
            // On leaving PiP the player fills the parent again with no aspect ratio.
            val player_container = getBinding().webviewPlayerLayout
            player_container.layoutParams = (player_container.layoutParams as ConstraintLayout.LayoutParams).apply {
                this.dimensionRatio = null
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                rightToRight = ConstraintLayout.LayoutParams.PARENT_ID

                this.horizontalBias = 0.5f
                this.verticalBias = 0.5f

                constrainedWidth = true
            }


            // If the PiP loader was showing, showLoadingIndicator swaps it for the full-screen
            // loader, since the activity is out of PiP now. One second later both loaders are
            // hidden anyway.
            if(getBinding().loadingPiP.visibility == View.VISIBLE)
            {
                showLoadingIndicator()
            }

            // Cancelled if onStop clears the handler first.
            main_handler.postDelayed({
                hideLoadingIndicator()
            }, 1000)

            // Brings the controls back only when playing in portrait.
            initializeVisibility()
        }
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
    }

    /**
     * Landscape hides the system bars, marks fullscreen, hides the controls and centers a 16:9
     * player. Portrait shows the bars and, unless the activity is in PiP, undoes the fullscreen
     * layout.
     */
    override fun onConfigurationChanged(new_config: Configuration)
    {
        super.onConfigurationChanged(new_config)
        if(new_config.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            val activity = requireActivity() as MainActivity
            // API 30 and up hide bars through WindowInsetsController. Older versions use the
            // immersive systemUiVisibility flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            {
                activity.window.setDecorFitsSystemWindows(false)
                activity.window.insetsController?.also { _controller ->
                    _controller.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                    _controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            }
            else
            {
                @Suppress("DEPRECATION")
                activity.window.decorView.apply {
                    systemUiVisibility = (systemUiVisibility
                            or View.SYSTEM_UI_FLAG_LOW_PROFILE
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_IMMERSIVE
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                }
            }

            // Set before hiding so that later updateChatVisibility calls leave the list and input
            // hidden.
            in_fullscreen = true
            hideViewsForPlaying()
            val player_container = getBinding().webviewPlayerLayout
            player_container.apply {
                layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                    this.dimensionRatio = if (isLandscape()) "16:9" else null
                    // Width 0 is match-constraint, so the ratio derives width from the full
                    // height. For example, a 1080 px tall screen gives a 1920 px wide player,
                    // centered by the 0.5 biases.
                    width = if (isLandscape()) 0 else ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.MATCH_PARENT

                    bottomToBottom =
                        ConstraintLayout.LayoutParams.PARENT_ID
                    topToTop =
                        ConstraintLayout.LayoutParams.PARENT_ID
                    leftToLeft =
                        ConstraintLayout.LayoutParams.PARENT_ID
                    rightToRight =
                        ConstraintLayout.LayoutParams.PARENT_ID

                    this.horizontalBias = 0.5f
                    this.verticalBias = 0.5f

                    constrainedWidth = true
                }
            }

            // Posted to the player view's queue, so the action bar is hidden after the current
            // layout change is handled.
            getBinding().webviewPlayerLayout.post { (requireActivity() as MainActivity).supportActionBar?.hide() }
        } else {
            val activity = requireActivity() as MainActivity

            activity.showSystemBars()

            // PiP does not exist below API 24. In PiP, a portrait change keeps the fullscreen flag
            // and layout, and leaving PiP restores them.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !requireActivity().isInPictureInPictureMode)
            {
                in_fullscreen = false
                initializeVisibility()
                val player_container = getBinding().webviewPlayerLayout
                player_container.layoutParams = (player_container.layoutParams as ConstraintLayout.LayoutParams).apply {
                    this.dimensionRatio = null
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.MATCH_PARENT

                    bottomToBottom =
                        ConstraintLayout.LayoutParams.PARENT_ID
                    topToTop =
                        ConstraintLayout.LayoutParams.PARENT_ID
                    leftToLeft =
                        ConstraintLayout.LayoutParams.PARENT_ID
                    rightToRight =
                        ConstraintLayout.LayoutParams.PARENT_ID

                    this.horizontalBias = 0.5f
                    this.verticalBias = 0.5f

                    constrainedWidth = true
                }
            }
        }
    }

    private fun isInPictureInPicture(): Boolean
    {
        // Always false below API 24, where the PiP API does not exist.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && requireActivity().isInPictureInPictureMode
    }

    private fun isLandscape(): Boolean
    {
        val orientation =
            resources.configuration.orientation

        return orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    override fun onCreate(saved_instance_state: Bundle?) {
        super.onCreate(saved_instance_state)

        enterTransition = MaterialSharedAxis(MaterialSharedAxis.Z, true).apply {
            duration = 300L
        }
        returnTransition = MaterialSharedAxis(MaterialSharedAxis.Z, false).apply {
            duration = 300L
        }

        // The post from the navigation arguments is used until a reloaded copy arrives in
        // postResult.
        post = nav_args.post
    }

    override fun onCreateView(
        layout_inflater: LayoutInflater, container_group: ViewGroup?, saved_instance_state: Bundle?
    ): View {

        changeStatusBarColor()
        viewBinding = LiveFragmentBinding.inflate(layout_inflater, container_group, false)
        // Lets the screen follow the sensor while this fragment is shown. onDestroyView locks it
        // back to portrait.
        requested_orientation =  ActivityInfo.SCREEN_ORIENTATION_SENSOR
        requireActivity().requestedOrientation =  ActivityInfo.SCREEN_ORIENTATION_SENSOR
        return getBinding().root
    }





    /**
     * Undoes the window changes made for this screen: system bars, orientation, and the soft input
     * mode that onViewCreated set to pan.
     */
    override fun onDestroyView()  {
        super.onDestroyView()

        val activity = requireActivity() as MainActivity
        activity.showSystemBars()
        requested_orientation = null
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    override fun onResume() {
        super.onResume()
        changeStatusBarColor()
        // The listener is added here and removed in onStop, so it is registered once per visible
        // period; a resume without a stop finds it still added.
        scroll_listener?.let{ getBinding().recycler.removeOnScrollListener(it); getBinding().recycler.addOnScrollListener(it) }


        // A resume while nothing plays shows the loader and reloads the post. Its result goes to
        // showPost, which restarts the player or cover and polling.
        if(!is_playing)
        {
            showLoadingIndicator()
            if(LogRegistry.getLoggerCount() > 0) LogRegistry.log("getting post on resume")
            getPost()
        }
        if(orientation_listener == null)
           // Registered once per visible period, because onStop sets it back to null.
           orientation_listener = LiveOrientationListener(this, requireContext()).also { it.enable() }
    }

    fun getPost()
    {
       // With no post, id 0 is requested.
       getViewModel().loadPost(post?.id ?: 0)
    }

    override fun onStop() {

        // Puts back the primary dark colors that changeStatusBarColor replaced with
        // live_background.
        requireActivity().window.statusBarColor = ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark)

        requireActivity().window.navigationBarColor = ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark)

        // Stops the polling loop and any pending loader or visibility reset.
        main_handler.removeCallbacksAndMessages(null)

        scroll_listener?.let{ getBinding().recycler.removeOnScrollListener(it) }
        // Playback counts as stopped, so the next onResume reloads the post.
        is_playing = false
        hideViewsForPlaying()
        orientation_listener?.disable()
        orientation_listener = null

        super.onStop()
    }

    override fun onViewCreated(view: View, saved_instance_state: Bundle?)  {
        super.onViewCreated(view, saved_instance_state)


        hideViewsForPlaying()


        // Pan mode lasts while this view exists. onDestroyView switches back to resize.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)


        /**LiveData observers*/


        getViewModel().likeResult().observe(viewLifecycleOwner) {}

        getViewModel().unlikeResult().observe(viewLifecycleOwner) {}

        getViewModel().shareResult().observe(viewLifecycleOwner) {}

        // The button is hidden while the hide request runs and comes back for moderators on error.
        // On success it stays hidden until a later comment page or initializeVisibility sets it
        // again.
        getViewModel().hideCommentsResult().observe(viewLifecycleOwner) {
            when(it.status) {
                Resource.Status.ERROR -> getBinding().chatVisibilityBtn.visibility =
                    if (getPreferences().canModerateChat()) View.VISIBLE else View.GONE

                Resource.Status.LOADING -> getBinding().chatVisibilityBtn.visibility = View.GONE

                else -> {}
            }
        }

        // Same handling as the hide result, for the show request.
        getViewModel().showCommentsResult().observe(viewLifecycleOwner) {
            when(it.status) {
                Resource.Status.ERROR -> getBinding().chatVisibilityBtn.visibility =
                    if (getPreferences().canModerateChat()) View.VISIBLE else View.GONE

                Resource.Status.LOADING -> getBinding().chatVisibilityBtn.visibility = View.GONE

                else -> {}
            }
        }

        getViewModel().viewResult().observe(viewLifecycleOwner) {}

        getViewModel().postResult().observe(viewLifecycleOwner) {
            when (it.status) {
                // On failure the loader is hidden and an error snackbar is shown. Two seconds
                // later the controls are restored if playback is under way.
                Resource.Status.ERROR -> {

                    hideLoadingIndicator()
                    val snack_bar = Snackbar.make(
                        getBinding().loadingLayout, "Ops, algo deu errado. Tente novamente.",
                        Snackbar.LENGTH_SHORT
                    )
                    snack_bar.getView()
                        .setBackgroundColor(ContextCompat.getColor(getBinding().loadingLayout.context, R.color.error))
                    snack_bar.show()
                    main_handler.postDelayed({
                        initializeVisibility()
                    }, 2000)
                }

                Resource.Status.SUCCESS -> {
                    // The loaded post replaces the current one, and showPost updates the screen
                    // from it.
                    post = it.data as Post?

                    post?.let { showPost(it) }
                }

                else -> {}
            }
        }

        getViewModel().commentsData().observe(viewLifecycleOwner) {
            // Each page is merged into the list and schedules the next poll.
            appendCommentsPage(it)
        }

        getViewModel().sentComment().observe(viewLifecycleOwner) {
            // A sent comment is added right away instead of waiting for the next poll.
            addComment(it)
        }

        /**Setting the comments list*/

        comments_adapter =  LiveCommentsAdapter()

        getBinding().recycler.apply {

            layoutManager = LiveCommentsLinearLayoutManager(requireContext())
                .apply {
                    stackFromEnd = true // newest comments stay at the bottom
                }

            val item_animator = DefaultItemAnimator()
            // Stable ids have to be enabled before the adapter is attached to the RecyclerView.
            comments_adapter?.setHasStableIds(true)
            itemAnimator = item_animator

            adapter = comments_adapter
        }
        // Needs the fragment so it can act on it; onResume attaches it.
        scroll_listener =  CommentsScrollListener(this)


        val current_post = post
        // A view is registered only for a known post not already marked has_view. This uses the
        // post from the navigation arguments, since the reload has not returned yet.
        if(current_post?.has_view != true && current_post != null)
        {
            current_post.id?.let { getViewModel().registerView(it) }
        }

        // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, LiveBackPressedCallback(this))

        // swallows taps so they don't reach the views below
        getBinding().overlayView.setOnClickListener { }

        /**HEADER*/

        getBinding().pipBtn.setOnClickListener { enterPictureInPicture() }

        getBinding().chatVisibilityBtn.setOnClickListener {
            toggleChatVisibility()
        }

        getBinding().commentInput.setOnClickListener { }

        getBinding().backBtn.setOnClickListener { closeWithResult() }

        getBinding().actionBtn.setOnClickListener { handleActionButtonClick() }

        getBinding().videoCover.setOnClickListener { handleVideoCoverClick() }

        getBinding().commentInput.setOnSendListener {

            // Text that is empty after trimming shows an error and clears the box. Otherwise the
            // untrimmed text is sent, with an empty polling_post_url when the post has none.
            if (it.trim().isEmpty())
            {
                val snack_bar = Snackbar.make(
                    getBinding().commentInput,
                    "Escreva um comentário",
                    Snackbar.LENGTH_SHORT
                )
                snack_bar.getView().setBackgroundColor(ContextCompat.getColor(getBinding().commentInput.context, R.color.error))
                snack_bar.show()

                getBinding().commentInput.clearText()
            } else
            {
                getBinding().commentInput.clearText()

                val comment = PostComment(content = it, post_id = currentPost()?.id)
                getViewModel().sendComment(SendLiveCommentRequest(comment,
                    currentPost()?.polling_post_url ?: ""
                ))
            }
        }





        getBinding().shareBtn.setOnClickListener{ handleShare() }

        getBinding().likeBtn.setOnClickListener { toggleLike() }

        /** Send tracker data */

        val tracker = tracker()

        tracker.trackView(post?.id.toString(), "post")

        // Only a signed-in user is bound to the comment box.
        val registered_user = getPreferences().currentUser()

        registered_user?.let {
            getBinding().commentInput.bindUser(it)
        }


        getBinding().commentInput.hideProgress()

        /**Visibility */

        getBinding().chatVisibilityBtn.visibility = if(getPreferences().canModerateChat())
        {
            View.VISIBLE
        } else View.GONE

        // The PiP button shows only when the activity reports PiP support.
        getBinding().pipBtn.visibility = if((requireActivity() as MainActivity).isPipSupported()) View.VISIBLE else View.GONE



        getBinding().descriptionText.text = post?.desc

        // Consuming the insets stops the root from passing them on to the child views.
        ViewCompat.setOnApplyWindowInsetsListener(getBinding().root) { _, _ ->
            // insets are not passed on to the child views
            WindowInsetsCompat.CONSUMED
        }
    }

    /**
     * Accessors for the helper classes that receive this fragment, such as the scroll, orientation
     * and back callbacks.
     */
    fun currentPost(): Post?
    {
        return post
    }

    fun getViewModel(): LiveViewModel {
        return liveViewModel
    }

    fun getCommentsAdapter(): LiveCommentsAdapter? {
        return comments_adapter
    }

    fun isPlaying(): Boolean {
        return is_playing
    }



    private fun scrollToLastComment()
    {
        // Index of the last item. An empty list gives -1, so no scroll happens.
        val item_position = (comments_adapter?.currentList?.size ?: 0) - 1

        if(item_position >= 0){
            val layout_manager = getBinding().recycler.layoutManager as LiveCommentsLinearLayoutManager
            layout_manager.scrollToPosition(item_position)
        }
    }


    private fun toggleChatVisibility()
    {
        // The button stays hidden while the request runs, and the request result observers bring
        // it back.
        getBinding().chatVisibilityBtn.visibility = View.GONE
        // The last polled hide flag decides the direction. With no polled data the chat counts as
        // visible, so a hide request is sent.
        val current_comments_data = getViewModel().lastCommentsResult()?.data as CommentsPollingData?
        val is_chat_hidden = current_comments_data?.hide == true

        if(!is_chat_hidden){
            getViewModel().hideComments(LiveCommentsVisibilityRequest(post?.id.toString()))
        } else
        {
            getViewModel().showComments(LiveCommentsVisibilityRequest(post?.id.toString()))
        }
    }


    private fun addComment(comment: PostComment)
    {
        // A new list instance is built, since submitList compares against the current list. For
        // example, [a, b, c] plus b becomes [a, c, b].
        val current_comments = comments_adapter?.currentList?.toMutableList() ?: ArrayList()
        val updated_comments = ArrayList(current_comments).toMutableList()
        // moves an already listed comment to the end
        updated_comments.remove(comment)
        updated_comments.add(comment)
        comments_adapter?.submitList(updated_comments) { scrollToLastComment() }
    }


    /**
     * In PiP the page is not shown at all, but the next poll is still scheduled.
     */
    private fun appendCommentsPage(data: CommentsPollingData)
    {
        if (!isInPictureInPicture()) {
            getBinding().viewsCount.text = formatCount(data.views_count ?: 0)
            val comments = data.comments ?: ArrayList()

            val current_comments = comments_adapter?.currentList?.toMutableList() ?: ArrayList()
            // Size before the merge, used to tell whether the page added anything.
            val previous_size = current_comments.size
            val updated_comments = ArrayList(current_comments).toMutableList()
            updated_comments.addAll(comments)
            // LinkedHashSet drops duplicates and keeps the first occurrence in order. For example,
            // current [a, b] plus page [b, c] gives [a, b, c]; size goes from 2 to 3, so with auto
            // scroll on it scrolls to index 2.
            comments_adapter?.submitList(LinkedHashSet(updated_comments).toList()) {
                try {
                    val size = comments_adapter?.currentList?.size ?: 0
                    if (auto_scroll_enabled && size - previous_size > 0 && size - 1 >= 0) {
                        getBinding().recycler.smoothScrollToPosition(size - 1)
                    }
                } catch (e: Exception) {
                }
            }

            val messages = data.messages
            if (messages != null) {
                for (message in messages) {
                    // A message is shown only if it is addressed to this user, not shown before,
                    // and arrives while playback is paused.
                    if (message != null && message.to_appuser_id == getPreferences().getUserId()
                        && !shown_message_ids.contains(message.id) && is_paused
                    ) {
                        // Skipped messages are not marked, so the next page can show them.
                        if (messages_dialog?.isShowing == true || requireActivity().isFinishing) {
                            continue
                        }
                        val builder = MaterialAlertDialogBuilder(requireContext())
                            .setTitle("Nova mensagem de " + resources.getString(2132017209))
                            .setMessage(message.message.toString())
                            .setCancelable(false)
                        // A message with a url gets an open button and a cancel button. Otherwise
                        // it gets a single OK.
                        messages_dialog = (if (message.url.isNullOrEmpty()) {
                            builder.setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
                        } else {
                            builder.setPositiveButton("Abrir") { _, _ ->
                                message.url?.let { requireActivity().openUrl(it) }
                            }.setNegativeButton("Cancelar") { dialog, _ -> dialog.dismiss() }
                        }).show()
                        // Marked only after the dialog is shown, so each message pops up once.
                        shown_message_ids.add(message.id ?: 0)
                    }
                }
            }
            // A missing hide flag counts as chat on.
            updateChatVisibility(data.hide ?: false)
        }
        // The server's interval sets the delay of the next poll.
        schedulePolling(data.refreshInMillis)
    }


    private fun enterPictureInPicture()
    {

        // PiP needs API 24. The portrait flag defaults to false when the post is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)

            (requireActivity() as MainActivity).enterPip(getBinding().webviewPlayerLayout, post?.video_portrait ?: false, true)
    }



    private fun changeStatusBarColor()
    {
        // Both bars use the live background while shown. onStop restores the primary dark color.
        requireActivity().window.statusBarColor = ContextCompat.getColor(requireContext(), R.color.live_background)

        requireActivity().window.navigationBarColor = ContextCompat.getColor(requireContext(), R.color.live_background)
    }


    /**
     * Fills in the texts from the post, starts the player when the post's action grants access and
     * shows the cover otherwise. It then polls at once and sets the like icon and call-to-action
     * title.
     */
    fun showPost(post: Post) {
        this.post = post

        getBinding().descriptionText.text = this.post?.desc
        getBinding().descriptionFullText.text = this.post?.desc

        getBinding().viewsCount.text = formatCount(this.post?.views_count ?: 0)

        if(this.post?.action?.can_access == true)
        {
            getBinding().videoCover.visibility = View.GONE
            showVideoPlayer()
        } else { showVideoCover() }

        // A delay of 0 asks for the first comment page right away, if the post has a polling_url.
        schedulePolling(0L)

        if(this.post?.has_like == true) getBinding().likeBtn.setImageResource(R.drawable.ic_favorite) else getBinding().likeBtn.setImageResource(R.drawable.ic_favorite_border)
        getBinding().actionBtn.text = this.post?.call_to_action_title
    }

    private fun toggleLike() {
        // The icon and count change before the request is sent. The count never goes below 0: 5
        // becomes 4, and a null count becomes 0.
        if (post?.has_like == true) {
            getBinding().likeBtn.setImageResource(R.drawable.ic_favorite_border)

            post?.apply{
                has_like = false
                val count = (likes_count ?: 0) - 1
                likes_count = if (count > 0) count else 0
            }

            post?.id?.let { getViewModel().unlikePost(it) }
        } else {

            getBinding().likeBtn.setImageResource(R.drawable.ic_favorite)
            post?.apply{
                has_like = true
                likes_count = (likes_count ?: 0) + 1
            }
            post?.id?.let { getViewModel().likePost(it) }
        }
    }

    private fun handleShare() {
        // The share is registered before the chooser opens, whether or not the user finishes
        // sharing.
        getViewModel().registerShare(post?.id ?: 0)

        val url_share = post?.url_share
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, "$url_share")

        try {
            startActivity(
                Intent.createChooser(
                    intent, "Compartilhar"
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            // no app on the device can handle the share intent

            val snack_bar = Snackbar.make(
                getBinding().recycler,
                "Nenhum aplicativo para compartilhar instalado",
                Snackbar.LENGTH_SHORT
            )
            snack_bar.getView().setBackgroundColor(ContextCompat.getColor(getBinding().recycler.context, R.color.error))
            snack_bar.show()
        }
    }

    /**
     * Without access, the action flow runs. With access and a non-empty link, the link opens.
     * Otherwise the click does nothing.
     */
    private fun handleActionButtonClick() {
        if (post?.action?.can_access != true) {
            handleAction()
        } else if (!post?.call_to_action_link.isNullOrEmpty()) {
            requireActivity().openUrl(post?.call_to_action_link.toString())
        }
    }

    private fun handleVideoCoverClick() {
        // With access, the cover starts the player. Without it, the action flow runs.
        if (post?.action?.can_access == true) showVideoPlayer() else handleAction()
    }

    private fun requestComments() {
        // Falls back to id 0 and an empty url when the post lacks them.
        getViewModel().pollComments(CommentsPollingRequest(post?.id ?: 0, post?.polling_url ?: ""))
    }

    override fun onPreviousRequested() {}


    override fun onBufferingStarted() {}

    override fun onSeekFinished() {}

    override fun onBufferingFinished() {}

    override fun onPlayerError() {}

    override fun onPlayerPrepared() {}

    override fun onSeekStarted() {}

    /**
     * At the end the controls are hidden and the cover shows again. is_paused is reset so that
     * message popups stop.
     */
    override fun onPlaybackEnded()
    {
        is_playing = false
        is_paused = false
        hideViewsForPlaying()

        showVideoCover()
    }


    override fun onNextRequested() {}

    override fun onProgressChanged(position: Int, duration: Int, from_user: Boolean) {}

    override fun onSongChanged(song: ASong) {}


    override fun onPlaybackPaused() {
        // From here on, polled private messages can pop up.
        is_paused = true
    }

    override fun onPlayerReleased() {}


    fun setRequestedOrientation(orientation: Int?) {
        requested_orientation = orientation
    }

    fun getRequestedOrientation(): Int? {
        return requested_orientation
    }

    fun setAutoScrollEnabled(enabled: Boolean) {
        auto_scroll_enabled = enabled
    }

    fun isAutoScrollEnabled(): Boolean {
        return auto_scroll_enabled
    }

    fun setPost(post: Post?) {
        this.post = post
    }

    private fun hideViewsForPlaying() {
        // Only these root children stay as they were. Every other direct child of rootLayout is
        // hidden.
        val fragment_elements = arrayListOf(R.id.webviewPlayerLayout, R.id.loadingLayout, R.id.likeBtn, R.id.backBtn,
            R.id.nameInput, R.id.videoCover, R.id.viewsCount, R.id.loadingPiP)
        for (item in getBinding().rootLayout.children)
        {
            if(!fragment_elements.contains(item.id))
            {
                item.visibility = View.GONE

            }
        }
    }

    /**
     * Returns the current post under "request_post_detail" and leaves. With no post, neither the
     * result nor the navigation happens.
     */
    fun closeWithResult() {
        post?.let {
            setFragmentResult("request_post_detail", bundleOf(
                Pair("post", it),
            ))
            navigator().popBackStack()
        }
    }

    private fun initializeVisibility() {
        val orientation = resources.configuration.orientation
        // Controls come back only while playing in portrait outside PiP. In any other case nothing
        // changes.
        if (is_playing && orientation != Configuration.ORIENTATION_LANDSCAPE && !isInPictureInPicture()) {
            val fragment_elements = arrayListOf(R.id.webviewPlayerLayout, R.id.loadingLayout, R.id.videoCover, R.id.loadingPiP)
            for (item in getBinding().rootLayout.children)
            {
                if(!fragment_elements.contains(item.id))
                {
                    if (item.id == getBinding().actionBtn.id) {
                        // the action button only shows when it has both a title and a link
                        getBinding().actionBtn.visibility =
                            if (!post?.call_to_action_title.isNullOrEmpty() && !post?.call_to_action_link.isNullOrEmpty()) View.VISIBLE else View.GONE
                        continue
                    }
                    item.visibility = View.VISIBLE
                }
            }
            // The chat button, list and input are then set again from the last polled hide flag.
            getBinding().chatVisibilityBtn.visibility = if (getPreferences().canModerateChat()) View.VISIBLE else View.GONE
            val current_comments_data = getViewModel().lastCommentsResult()?.data as CommentsPollingData?
            updateChatVisibility(current_comments_data?.hide ?: false)
            getBinding().pipBtn.visibility =
                if ((requireActivity() as MainActivity).isPipSupported()) View.VISIBLE else View.GONE
        }
    }

    private fun showLoadingIndicator() {
        // Exactly one of the two loaders shows: the PiP one in PiP, the full-screen one otherwise.
        getBinding().loadingLayout.visibility = if (!isInPictureInPicture()) View.VISIBLE else View.GONE
        getBinding().loadingPiP.visibility = if (isInPictureInPicture()) View.VISIBLE else View.GONE
    }

    private fun hideLoadingIndicator() {
        getBinding().loadingLayout.visibility = View.GONE
        getBinding().loadingPiP.visibility = View.GONE
    }


    /**
     * Polling runs only when the post has a polling_url. Each delay of refreshInMillis ends in
     * requestComments, and every page that arrives calls this again with the server's next
     * interval. That makes a self-renewing loop that stops only when onStop clears the handler. A
     * poll already waiting is replaced, so a post shown again does not start a second loop.
     */
    private fun schedulePolling(refreshInMillis: Long) {
        if (post?.polling_url.isNullOrEmpty()) return
        main_handler.removeCallbacks(poll_runnable)
        main_handler.postDelayed(poll_runnable, refreshInMillis)
    }

    private fun updateChatVisibility(hide: Boolean) {
        // Skipped while a show or hide request is running, so its own button handling is not
        // overridden, and in PiP. The list and input show only when chat is on and the post grants
        // access; hide false with no access still hides both.
        if (!getViewModel().isUpdatingCommentsVisibility() && !isInPictureInPicture()) {
            getBinding().chatVisibilityBtn.setText(if (hide) "Chat OFF" else "Chat ON")
            getBinding().chatVisibilityBtn.visibility = if (getPreferences().canModerateChat()) View.VISIBLE else View.GONE
            if (!in_fullscreen) {
                getBinding().recycler.visibility = if (hide || post?.action?.can_access != true) View.GONE else View.VISIBLE

                getBinding().commentInput.visibility = if (hide || post?.action?.can_access != true) View.GONE else View.VISIBLE
            }
        }
    }

    private fun showVideoCover() {
        hideLoadingIndicator()
        getBinding().videoCover.visibility = View.VISIBLE
        // Loads the post's thumbnail, with the video placeholder while loading.
        getBinding().videoThumb.loadImage(post?.thumb.toString(), placeholder = R.drawable.ic_lesson_video)
    }
    private fun showVideoPlayer() {
        // An existing player under this tag is resumed with play rather than replaced. A tagged
        // fragment of another type leads to nothing.
        val existing = childFragmentManager.findFragmentByTag("video_player_fragment_post")
        if (existing != null) {
            if (existing is WebVideoPlayerFragment) {
                existing.play()
                getBinding().videoCover.visibility = View.GONE
            }
            return
        }

        // A new player gets the action url, or an empty one when the post has none.
        val url = post?.action?.url ?: ""
        val fragment = WebVideoPlayerFragment()
        val args = bundleOf(
            Pair("url_param", url)
        )
        fragment.arguments = args

        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(getBinding().webviewPlayerLayout.id, fragment, "video_player_fragment_post")
        transaction.commit()
    }


    private fun handleAction() {
        val action = post?.action
        // Dispatches on the action type string. A null or unknown type does nothing.
        when(action?.type) {

            "EMAIL_CONFIRMATION" -> {

                getMainFragment()?.showEmailConfirmation()
            }

            "PAYWALL" -> {
                // Opens the paywall with the action url and the post id as category_id.
                getMainFragment()?.openPaywall(action.url, category_id = post?.id)
            }

            "FILE" -> {

                action.url?.let { requireActivity().openUrl(it) }
            }

            "EXTERNAL_URL" -> {

                action.url?.let { requireActivity().openUrl(it) }
            }
        }

    }
}
