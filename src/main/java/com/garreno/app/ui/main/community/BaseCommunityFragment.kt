/*
 * Base fragment for community feed screens: it builds the stories header adapters, observes the
 * CommunityViewModel's LiveData, adds each page of posts to PostAdapter, and turns taps on posts,
 * tags, shares, reports and blocks into navigation or cache writes. Data moves from the view model
 * through setObservers into applyStories and applyPosts, and applyPosts drops posts whose id or
 * author id is in the cached "reported_posts" or "reported_users" lists that the report and block
 * handlers write. baseCommunityListeners and postAdapter are lateinit and not assigned in this
 * class, so both must be set before the observers, result listeners or video release run.
 * Private-tag behaviour depends on the runtime class name, and fragment results and local
 * broadcasts are registered in onCreate.
 */
package com.garreno.app.ui.main.community

import com.garreno.app.R

import adapters.StoriesAdapterWrapper
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.garreno.app.api.Resource
import com.garreno.app.base.BaseFragment
import com.garreno.app.ui.MainActivity
import com.garreno.app.ui.main.product_detail.web_videoplayer.WebVideoPlayerFragment
import com.garreno.app.ui.stories.model.Stories
import com.garreno.persistence.model.ASong
import com.garreno.persistence.model.CommunityTag
import com.garreno.persistence.model.Post
import com.garreno.persistence.model.ReportedPosts
import com.google.android.material.transition.MaterialSharedAxis
import directions.PlaySdkPostDetailFragmentDirections
import postlist.CommunityListeners
import postlist.PostAdapter
import postlist.PostListener
import app.logging.LogRegistry
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.android.ext.android.inject
import app.managers.SessionManager
import lessondetail.VideoPlaybackController
import stories.MusicListener
import stories.StoriesAdapter

open class BaseCommunityFragment : BaseFragment(), PostListener, VideoPlaybackController, MusicListener {

    /**
     * True while the last page brought 15 or more entries, so another page may exist. applyPosts
     * recomputes it for every page and resetFeed clears it.
     */
    private var hasMore = true
    /**
     * Set by the first feedLoaded emission and never cleared afterwards, so after that isReady
     * follows hasMore alone.
     */
    private var initialized = false

    /** expose ready state */
    val isReady: Boolean
        get() = initialized && hasMore

    /**
     * Only markPendingRefresh writes this, and only to true, so once raised it stays raised for
     * the fragment's lifetime.
     */
    private var hasPendingRefresh = false
    protected val isPendingRefresh: Boolean
        get() = hasPendingRefresh
    protected fun markPendingRefresh() { hasPendingRefresh = true }

    /**
     * Null until initAnalytics runs. The private setter keeps subclasses from replacing it.
     */
    protected var analytics: CommunityAnalytics? = null
        private set

    /**
     * Each call builds a new CommunityAnalytics and drops the previous one.
     * initRecyclerViewHandlers also reaches this method.
     */
    fun initAnalytics() {
        analytics = CommunityAnalytics(this)
    }

    /**
     * Holds a tag id, not a list index: scheduleTagRefresh and the create-post result store the
     * tag's id here, or -1 when the id is null.
     */
    var currentPosition = -1
    protected lateinit var postAdapter: PostAdapter
    protected lateinit var storiesAdapter: StoriesAdapter
    protected lateinit var storiesAdapterWrapper: StoriesAdapterWrapper
    var selectedTag: CommunityTag? = null
    /**
     * Read only by navigateToTag, which passes -1 when this is null.
     */
    protected var savedPosition: Int? = null
    protected lateinit var baseCommunityListeners: CommunityListeners
    /**
     * Kept across playVideo calls so the same player fragment is reused with a new URL.
     * clearVideoFragment nulls it, so the next playVideo builds a fresh instance.
     */
    private var videoPlayerFragment: WebVideoPlayerFragment? = null
    /**
     * Stops repeated navigation to a private tag. It turns false after navigateToTag runs from the
     * create-post result, so a second private result in a row only reloads the feed. A public-tag
     * result or scheduleTagRefresh sets it back to true.
     */
    private var allowTagNavigation = true

    /**
     * Delayed refreshes run through this handler, so their adapter and view work happens on the
     * main thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    val viewModel: CommunityViewModel by viewModel()

    private val sessionManager: SessionManager by inject()

    /**
     * Lazy because requireContext() throws before the fragment is attached. The first read happens
     * in setObservers.
     */
    private val workManager by lazy {
        WorkManager.getInstance(requireContext().applicationContext)
    }

    // Recebem os avisos de atualização de stories e de posts
    private val storyReceiver = FeedUpdateReceiver(this, 1)
    /**
     * Both receivers are registered in onCreate and unregistered in onDestroy, so they stay live
     * while the view is destroyed and recreated.
     */
    private val postReceiver = FeedUpdateReceiver(this, 0)

    /**
     * These action strings must match the ones the broadcast senders use exactly.
     * LocalBroadcastManager delivers only within this process.
     */
    private val storyFilter = IntentFilter("STORY_HAS_BEEN_UPDATED")
    private val postFilter = IntentFilter("POST_HAS_BEEN_UPDATED")

    /**
     * Compares the runtime class's simple name, so renaming that subclass silently sends it down
     * the public-feed paths in onPostClicked, openCreatePost, setObservers and onCreate.
     */
    private fun isPrivateTagFragment(): Boolean =
        javaClass.simpleName == "PrivateTagPostsFragment"

    /**
     * Results that arrive before onViewCreated builds the adapter are dropped. The first branch
     * runs only for an empty list when the adapter has no header. An empty list with a header
     * falls through to the normal branch and is copied in as empty. Both branches leave the
     * wrapper holding just storiesAdapter.
     */
    private fun applyStories(result: ArrayList<Stories>) {
        if (!this::storiesAdapter.isInitialized) return

        if (result.isEmpty() && !storiesAdapter.hasHeader()) {
            // força a lista interna a ficar vazia
            storiesAdapter.setStories(ArrayList())

            // garante que o wrapper mostre apenas um "item" com 0 itens
            storiesAdapterWrapper.setAdapters(listOf(storiesAdapter))
            return
        }

        // caso normal: tem stories
        storiesAdapterWrapper.setAdapters(listOf(storiesAdapter))
        // The wrapper is reset before the stories are replaced, and only non-null entries are
        // copied into a new list.
        storiesAdapter.setStories(ArrayList(result.filterNotNull()))
    }

    /**
     * Posts the user cannot access (can_access false or null) open their action instead of the
     * detail screen. A VIDEO post that the main fragment intercepts stops here. All other posts
     * navigate.
     */
    fun onPostClicked(position: Int, item: Post) {
        if (item.action?.can_access != true) {
            openPostAction(item)
            return
        }
        if (item.type == "VIDEO" && mainFragment?.interceptPost(null, item) == true) {
            return
        }
        // The Z-axis transitions of 300 ms are set before navigate so they apply to this
        // navigation and to the return from it.
        exitTransition = MaterialSharedAxis(MaterialSharedAxis.Z, true).apply {
            duration = 300L
        }
        reenterTransition = MaterialSharedAxis(MaterialSharedAxis.Z, false).apply {
            duration = 300L
        }

        // The private-tag subclass uses the private live or private detail direction. Other
        // screens use VideoPostAction for live posts and PostDetailAction(-1, item) for the rest.
        navigate(
            navController, if (isPrivateTagFragment()) {
                if (item.is_live == true) {
                    PlaySdkPostDetailFragmentDirections.actionPlaySdkPostDetailFragmentToPrivateLiveStreamFragment(
                        item
                    )
                } else {
                    PlaySdkPostDetailFragmentDirections.actionPlaySdkPostDetailFragmentToPrivatePostDetailFragment(
                        item
                    )
                }
            } else {
                if (item.is_live == true) {
                    VideoPostAction(item)
                } else {
                    PostDetailAction(-1, item)
                }
            }
        )
    }

    /**
     * Does nothing when mainFragment is null. The action itself may be null.
     */
    fun openPostAction(item: Post) {
        mainFragment?.openAction(item.action)
    }

    /**
     * These one-line members are listener entry points that forward to onPostClicked,
     * openPostAction and openSelectedTag, so adapter callbacks share one path.
     */
    fun openPostDetail(position: Int, item: Post) = onPostClicked(position, item)

    fun onRestrictedPost(item: Post) = openPostAction(item)

    /** The app has no screen of another user's profile: a tap on the author opens the post. */
    fun openUserProfile(item: Post) = onPostClicked(-1, item)

    fun openPrivateTagFeed() = openSelectedTag()

    /**
     * Must run before setObservers, the fragment result listeners, releaseVideo or applyPosts,
     * since all of them call this lateinit field.
     */
    fun attachListeners(listeners: CommunityListeners) {
        baseCommunityListeners = listeners
    }

    /** The list's scroll asks for the next pages. */
    fun initRecyclerViewHandlers() = initAnalytics()

    fun initToolbar(toolbar: androidx.appcompat.widget.Toolbar) = setupToolbar(toolbar, "")

    /** The error's retry: the feed reloads from its first page. */
    fun onRefresh() = resetFeed(false)

    /**
     * This fragment gets Y-axis transitions, and the main fragment gets X-axis transitions because
     * navigation goes through its controller. When mainFragment is null, only this fragment's
     * transitions change and nothing navigates.
     */
    fun openCreatePost() {
        exitTransition = MaterialSharedAxis(MaterialSharedAxis.Y, true).apply {
            duration = 300L
        }
        reenterTransition = MaterialSharedAxis(MaterialSharedAxis.Y, false).apply {
            duration = 300L
        }
        val fragment = mainFragment
        if (fragment != null) {
            // Only the private-tag subclass passes its selectedTag. Every other screen sends a
            // null tag and isPrivate false.
            val tag = if (isPrivateTagFragment()) selectedTag else null
            val isPrivate = isPrivateTagFragment()
            fragment.exitTransition = MaterialSharedAxis(MaterialSharedAxis.X, true).apply {
                duration = 300L
            }
            fragment.reenterTransition = MaterialSharedAxis(MaterialSharedAxis.X, false).apply {
                duration = 300L
            }
            // The bundle keys CommunityTag and isPrivate must match the argument names the
            // destination reads.
            fragment.navController.navigate(
                R.id.postDetailFragment,
                bundleOf("CommunityTag" to tag, "isPrivate" to isPrivate),
                null,
                null
            )
        }
    }

    /**
     * Passes selectedTag's id, which is null when no tag is selected.
     */
    fun openSelectedTag() {
        mainFragment?.openTagPage(selectedTag?.id)
    }

    /**
     * Clears hasMore so isReady stays false until applyPosts receives the next page. The playing
     * video is released before the reload so the player does not outlive the rows it was attached
     * to.
     */
    open fun resetFeed(clearAdapter: Boolean) {
        hasMore = false
        releaseVideoIfPresent(postAdapter.playingPosition)
        postAdapter.reload()
    }

    fun releaseVideoIfPresent(position: Int?) {
        if (position != null) {
            releaseVideo(position)
        }
    }

    /**
     * The player fragment is found by the same tag playVideo uses. commit() is asynchronous, so
     * the removal completes after this returns. Clearing playingPosition keeps a later resetFeed
     * from releasing the same position again.
     */
    fun releaseVideo(position: Int) {
        if (LogRegistry.getLoggerCount() > 0) {
            LogRegistry.log("releasing")
        }
        val existingFragment = childFragmentManager.findFragmentByTag("video_player_fragment_community")
        existingFragment?.let {
            childFragmentManager.beginTransaction().remove(it).commit()
        }
        baseCommunityListeners.releaseVideoAt(position)
        postAdapter.playingPosition = null
    }

    // O estado do WorkManager não altera nada na tela por enquanto
    private fun updateVideoState(isPlaying: Boolean) {
    }

    open fun setObservers() {
        // observa o WorkManager
        workManager.getWorkInfosForUniqueWorkLiveData("create_story_worker").observe(viewLifecycleOwner) { infos ->
            if (isPrivateTagFragment()) {
                val running = infos?.firstOrNull {
                    it.state == WorkInfo.State.RUNNING
                            && it.tags.contains(selectedTag?.id.toString())
                } != null
                updateVideoState(running)
            } else {
                val running = infos?.firstOrNull {
                    it.state == WorkInfo.State.RUNNING
                } != null
                updateVideoState(running)
            }
        }

        // retorno do item curtido/favoritado
        viewModel.postUpdate.observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                Resource.Status.SUCCESS -> {
                    val updatedData = resource.data as Post?
                    updatedData?.let {
                        postAdapter.updatePost(it, true, true)
                    }
                }
                Resource.Status.ERROR -> { postAdapter.revertLastUpdate() }
                else -> {}
            }
        }

        viewModel.stories.observe(viewLifecycleOwner) { stories ->
            applyStories(stories)
        }

        viewModel.newPosts.observe(viewLifecycleOwner) { posts ->
            applyPosts(posts)
        }

        // Any emission marks the feed initialized, whatever its value.
        viewModel.feedLoaded.observe(viewLifecycleOwner) {
            initialized = true
        }

        // The snackbar is anchored to the main fragment's bottom navigation when one exists.
        viewModel.errorMessage.observe(viewLifecycleOwner) { message ->
            baseCommunityListeners.snackFromRecycler(
                message,
                {},
                mainFragment?.binding?.bottomNavigation
            )
        }

        // These observers have empty bodies, but registering them keeps the LiveData active while
        // the view exists.
        viewModel.likeResult.observe(viewLifecycleOwner) { }

        viewModel.blockResult.observe(viewLifecycleOwner) { }

        viewModel.shareResult.observe(viewLifecycleOwner) { }

        viewModel.saveResult.observe(viewLifecycleOwner) { }
    }

    /**
     * Shows progress at once and refreshes 100 ms later. Example: a tag with id 7 stores 7 in
     * currentPosition and calls resetFeed(true), while a tag with a null id stores -1 and calls
     * resetFeed(false). The catch covers only scheduling, not the delayed block. The parameter
     * shadows the selectedTag property, which this method leaves unchanged.
     */
    fun scheduleTagRefresh(selectedTag: CommunityTag) {
        try {
            baseCommunityListeners.showProgress(true)
            mainHandler.postDelayed({
                val position = selectedTag.id ?: -1
                currentPosition = position
                allowTagNavigation = true
                resetFeed(position != -1)
            }, 100L)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun clearVideoFragment() {
        videoPlayerFragment = null
    }

    /**
     * Stops the refresh and load-more indicators before anything else, so a failing page still
     * clears them.
     */
    private fun applyPosts(list: ArrayList<Post?>?) {
        baseCommunityListeners.stopRefreshing()
        baseCommunityListeners.setLoadingMore(false)
        if (LogRegistry.getLoggerCount() > 0) {
            LogRegistry.log("set data")
        }

        // se vieram menos de 15 posts, não há mais páginas
        hasMore = list?.let { ArrayList(it) }?.size?.let { it >= 15 } ?: false

        // Each cache entry stores ids in a ReportedPosts object. A missing entry gives an empty
        // list, so nothing is filtered by it.
        val reportedPosts = cacheManager.get(
            ReportedPosts::class.java,
            "reported_posts"
        ) as ReportedPosts?
        val idsReportedPosts: ArrayList<Int> = reportedPosts?.ids ?: arrayListOf()

        val reportedUsers = cacheManager.get(
            ReportedPosts::class.java,
            "reported_users"
        ) as ReportedPosts?
        val idsReportedUsers: ArrayList<Int> = reportedUsers?.ids ?: arrayListOf()

        if (LogRegistry.getLoggerCount() > 0) {
            LogRegistry.log("blocked users = $idsReportedUsers")
        }

        // A post is dropped when its id is reported or its appuser_id is in the reported-user
        // list. Reporting and blocking a user both write that same list.
        val retrievedList = list?.filter { post ->
            val isNotReportedPost = !idsReportedPosts.contains(post?.id)
            val isNotBlockedUser = !idsReportedUsers.contains(post?.appuser_id)
            isNotReportedPost && isNotBlockedUser
        }

        val len = postAdapter.postCount
        // The empty state appears only when the adapter holds no posts and this page adds none.
        // Its retry reloads the feed. Example: the adapter holds 20 posts and an empty page
        // arrives, so the else branch runs, adds nothing and hides the empty state.
        if (len == 0 && retrievedList.isNullOrEmpty()) {
            // Não temos posts, e não veio nada novo: mostra o estado vazio
            baseCommunityListeners.showEmptyState { resetFeed(false) }
            baseCommunityListeners.showProgress(false)
        } else {
            baseCommunityListeners.hideEmptyState()
            if (LogRegistry.getLoggerCount() > 0) {
                LogRegistry.log("adding data")
            }
            postAdapter.addPosts(retrievedList?.let { ArrayList(it) })
            // Sends the adapter's whole list, after filtering and accumulation, back to the view
            // model.
            viewModel.updatePosts(postAdapter.posts)
            baseCommunityListeners.showProgress(false)
        }
    }

    /**
     * Sets Y-axis transitions, then opens the private tag screen with the tag, false, and
     * savedPosition or -1.
     */
    private fun navigateToTag(selectedTag: CommunityTag) {
        exitTransition = MaterialSharedAxis(MaterialSharedAxis.Y, true).apply {
            duration = 300L
        }

        reenterTransition = MaterialSharedAxis(MaterialSharedAxis.Y, false).apply {
            duration = 300L
        }
        navigate(
            navController,
            PrivatePostTagAction(
                selectedTag,
                false,
                savedPosition ?: -1
            )
        )
    }

    /**
     * Returns false when the main fragment intercepts the post, and true once the player
     * transaction is committed. Any earlier player is removed first, so at most one player holds
     * the tag at a time.
     */
    fun playVideo(targetIndex: Int, item: Post): Boolean {
        val existingFragment = childFragmentManager.findFragmentByTag("video_player_fragment_community")
        existingFragment?.let {
            childFragmentManager.beginTransaction().remove(it).commit()
        }

        if (mainFragment?.interceptPost(null, item) == true) {
            return false
        }
        if (LogRegistry.getLoggerCount() > 0) {
            LogRegistry.log("Playing video URL = ${item.action?.url}")
        }
        // On first use the URL travels in the url_param argument. On later calls the reused player
        // receives it through setActionUrl.
        if (videoPlayerFragment == null) {
            val url = item.action?.url
            videoPlayerFragment = WebVideoPlayerFragment().apply {
                arguments = Bundle().apply {
                    putString("url_param", url)
                }
            }
        } else {
            videoPlayerFragment?.setActionUrl(
                item.action?.url.toString()
            )
            if (LogRegistry.getLoggerCount() > 0) {
                LogRegistry.log("setting new URL = ${item.action?.url}")
            }
        }

        childFragmentManager.beginTransaction()
            .apply {
                // targetIndex serves as the container view id, so callers must pass the id of a
                // view in this fragment's hierarchy. commitAllowingStateLoss lets this run after
                // state is saved, though the change can be lost on restore.
                replace(
                    targetIndex,
                    videoPlayerFragment ?: WebVideoPlayerFragment().apply {
                        arguments = Bundle().apply {
                            putString("url_param", null)
                        }
                    },
                    "video_player_fragment_community"
                )
                commitAllowingStateLoss()
            }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A created post returns its tag, and nothing happens when no tag comes back. After one
        // second, a private tag on a non-private screen navigates there once. A public tag stores
        // its id and reloads. Every other case, including a private tag in the private subclass, a
        // repeat private result or a null private flag, reloads without navigating.
        setFragmentResultListener("request_key_create_post") { _, data ->
            val newPostSelectedTag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                data.getParcelable("key_new_post_tag", CommunityTag::class.java)
            } else {
                data.getParcelable<Parcelable>("key_new_post_tag") as? CommunityTag
            }

            if (newPostSelectedTag != null) {
                try {
                    baseCommunityListeners.showProgress(true)
                    mainHandler.postDelayed({
                        if (newPostSelectedTag.private == true && !isPrivateTagFragment() && allowTagNavigation) {
                            navigateToTag(newPostSelectedTag)
                            allowTagNavigation = false
                        } else if (newPostSelectedTag.private == false) {
                            val position = newPostSelectedTag.id ?: -1
                            currentPosition = position
                            allowTagNavigation = true
                            resetFeed(position != -1)
                        } else {
                            resetFeed(false)
                        }
                    }, 1000L)
                } catch (e: Exception) {
                    // falha ao agendar é ignorada
                }
            }
        }

        // Resultado vindo do detalhe do post
        setFragmentResultListener("request_post_detail") { _, data ->
            try {
                // A bundle without "post" yields null, which skips every branch below.
                val post = if (data.containsKey("post")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        data.getParcelable("post", Post::class.java)
                    } else {
                        data.getParcelable<Parcelable>("post") as? Post
                    }
                } else {
                    null
                }
                val postType = data.getString("type")

                if (post != null) {
                    // The type is matched by substring, in this order: delete removes the post and
                    // shows a snackbar, report removes it quietly, block reloads the whole feed,
                    // and anything else updates the post in place. A type containing both "delete"
                    // and "block" counts as delete.
                    if (postType != null && postType.contains("delete")) {
                        postAdapter.removePost(post)
                        baseCommunityListeners.snackFromRecycler(
                            "Publicação removida",
                            {},
                            mainFragment?.binding?.bottomNavigation
                        )
                    } else if (postType != null && postType.contains("report")) {
                        postAdapter.removePost(post)
                    } else if (postType != null && postType.contains("block")) {
                        resetFeed(false)
                    } else {
                        postAdapter.updatePost(post, true, false)
                    }
                }
                (requireActivity() as MainActivity).requestAppRateIfEligible()
            } catch (e: Exception) {
                // falhas ao tratar o resultado são ignoradas
            }
        }

        // Registered in onCreate rather than in the view callbacks, so broadcasts keep arriving
        // while the view is recreated. onDestroy holds the matching unregister.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(storyReceiver, storyFilter)

        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(postReceiver, postFilter)
    }

    /**
     * Final, so a subclass cannot override away the unregistering of the two receivers.
     */
    final override fun onDestroy() {
        super.onDestroy()

        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(storyReceiver)

        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(postReceiver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (LogRegistry.getLoggerCount() > 0) {
            LogRegistry.log("on destroy view")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapters live on the fragment, so they are built only on the first view creation and
        // reused afterwards. StoriesAdapter receives a flag that is true only when the session is
        // logged in and stories are enabled in preferences.
        if (!this::storiesAdapter.isInitialized) {
            storiesAdapter = StoriesAdapter(
                this,
                sessionManager.isLoggedIn() && appPreferences.isStoriesEnabled()
            )

            // PREVENT_WHEN_EMPTY delays scroll-state restoration until the adapter has items.
            // Stable ids let the RecyclerView match rows across updates.
            storiesAdapter.stateRestorationPolicy =
                RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
            storiesAdapter.setHasStableIds(true)
            // Starts empty, and applyStories fills it once the view model emits stories.
            storiesAdapter.setStories(ArrayList())

            storiesAdapterWrapper = StoriesAdapterWrapper()
            storiesAdapterWrapper.setHasStableIds(true)
            storiesAdapterWrapper.stateRestorationPolicy =
                RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
            storiesAdapterWrapper.setAdapters(
                listOf(
                    storiesAdapter
                )
            )
        }
    }

    override fun onVideoStarted() {
    }

    final override fun onVideoPaused() {
    }

    final override fun onVideoResumed() {
    }

    override fun onVideoCompleted() {
    }

    override fun onVideoError() {
    }

    override fun onPlayerReady() {
    }

    final override fun onFullscreenChanged() {
    }

    override fun onMusicPaused() {
    }

    override fun onMusicResumed() {
    }

    final override fun onStoriesHeaderClicked() {
    }

    final override fun onCreateStoryClicked() {
        // The stories camera, for a story under the feed's tag (-1: none).
        navController.navigate(com.garreno.app.R.id.storiesCameraFragment, bundleOf("selected_tag_id_param" to (selectedTag?.id ?: -1)))
    }

    override fun onMusicStopped() {
    }

    override fun onVideoStateChanged(position: Int, unmuteAndPlay: Int, justCall: Boolean) {
    }

    override fun onSongChanged(song: ASong) {
    }

    /**
     * Opens the post at the adapter's playing position. Nothing happens when no video is playing
     * or that slot holds null.
     */
    final override fun onPostSelected() {
        val position = postAdapter.playingPosition
        position?.let {
            postAdapter.posts[it]?.let { item: Post ->
                onPostClicked(
                    it,
                    item
                )
            }
        }
    }

    /**
     * Stores the post id once in the cached reported list, removes the post from the view model
     * and reloads, so applyPosts filters it out of every later page.
     */
    fun onReportPost(item: Post) {
        val existingPostsData = cacheManager.get(
            ReportedPosts::class.java,
            "reported_posts"
        )
        val reportedPosts = existingPostsData as ReportedPosts?

        val idsReportedPosts: ArrayList<Int> = reportedPosts?.ids ?: arrayListOf()

        // Throws if the post has no id.
        val postId: Int = item.id!!
        // Evita duplicar o ID
        if (!idsReportedPosts.contains(postId)) {
            val postId: Int = item.id!!
            idsReportedPosts.add(postId)
            cacheManager.put(
                ReportedPosts(idsReportedPosts),
                "reported_posts"
            )
        }
        viewModel.removePost(item.id ?: 0)
        resetFeed(false)
        baseCommunityListeners.snackFromRecycler(
            "Publicação denunciada. Nossa equipe irá analisar esse conteúdo.",
            {},
            mainFragment?.binding?.bottomNavigation
        )
    }

    /**
     * Works like onReportPost but stores the author id, with 0 when it is null, under
     * reported_users. The reload then hides all of that author's posts.
     */
    fun onReportUser(item: Post) {
        val userId = item.appuser_id ?: 0

        val existingUsersData = cacheManager.get(
            ReportedPosts::class.java,
            "reported_users"
        )
        val reportedUsers = existingUsersData as ReportedPosts?

        val idsReportedUsers: ArrayList<Int> = reportedUsers?.ids ?: arrayListOf()

        // Evita duplicar o ID
        if (!idsReportedUsers.contains(userId)) {
            idsReportedUsers.add(userId)
            cacheManager.put(
                ReportedPosts(idsReportedUsers),
                "reported_users"
            )
        }
        viewModel.removePost(item.id ?: 0)
        resetFeed(false)
        baseCommunityListeners.snackFromRecycler(
            "Usuário denunciado. Nossa equipe irá analisar esse conteúdo.",
            {},
            mainFragment?.binding?.bottomNavigation
        )
    }

    /**
     * Writes the same reported_users list as onReportUser, so the two differ only in their
     * snackbar text.
     */
    fun onBlockUser(item: Post) {
        val userId = item.appuser_id ?: 0

        val existingUsersData = cacheManager.get(
            ReportedPosts::class.java,
            "reported_users"
        )
        val reportedUsers = existingUsersData as ReportedPosts?

        val idsReportedUsers: ArrayList<Int> = reportedUsers?.ids ?: arrayListOf()

        // Evita duplicar o ID
        if (!idsReportedUsers.contains(userId)) {
            idsReportedUsers.add(userId)
            cacheManager.put(
                ReportedPosts(idsReportedUsers),
                "reported_users"
            )
        }
        viewModel.removePost(item.id ?: 0)

        resetFeed(false)
        baseCommunityListeners.snackFromRecycler(
            "Usuário bloqueado. Você não verá mais conteúdos desse usuário.",
            {},
            mainFragment?.binding?.bottomNavigation
        )
    }

    /**
     * The share is registered before the chooser opens, so it counts even if the user cancels or
     * starting the chooser fails.
     */
    fun share(item: Post) {

        viewModel.registerShare(item.id ?: 0)

        val urlShare = item.url_share

        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, urlShare + "")
        try {
            // Any exception while starting the chooser is logged and shown as a snackbar instead
            // of crashing.
            startActivity(Intent.createChooser(sendIntent, "Compartilhar"))
        } catch (e: Exception) {
            e.printStackTrace()
            baseCommunityListeners.snackFromRecycler(
                "Nenhum aplicativo para compartilhar instalado",
                {},
                mainFragment?.binding?.bottomNavigation
            )
        }
    }

    /**
     * Passes the tapped group's index together with the whole array, so the stories screen can
     * start at that group and move through the others.
     */
    override fun openStories(
        position: Int,
        storiesGroups: Array<Stories>
    ) {
        navController.navigate(
            R.id.storiesActivity,
            bundleOf(
                "startGroupPosition" to position,
                "storiesGroup" to storiesGroups
            ),
            null,
            null
        )
    }
}
