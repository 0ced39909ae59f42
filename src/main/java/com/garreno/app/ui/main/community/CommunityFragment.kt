/*
 * Shows a community feed in a RecyclerView backed by a ConcatAdapter that stacks a stories wrapper
 * and the post adapter; once tags arrive, a spacer adapter holding the horizontal tag list is put
 * in front of them. The view model's LiveData drive the screen. Tag emissions update the tag list,
 * restore and mark the selected tag, and load the first page if there are no posts yet. Post
 * emissions switch the loading overlay and handle errors. onViewCreated builds the adapters once
 * and then calls setObservers. onResume reattaches the analytics scroll listener and reloads an
 * empty feed, while onPause, onStop and onDestroyView release video and listeners.
 */
package com.garreno.app.ui.main.community

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.R
import com.garreno.app.api.Resource.Status
import com.garreno.app.databinding.CommunityFragmentBinding
import com.garreno.app.utils.views.CustomBottomNavigation
import com.garreno.persistence.model.ASong
import com.garreno.persistence.model.CommunityRequest
import com.garreno.persistence.model.CommunityTag
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.garreno.app.api.Resource
import app.logging.LogRegistry
import extensions.MediaUtils
import postlist.CommunityListeners
import postlist.DelayedScrollRunnable
import postlist.PostAdapter
import postlist.PostViewHolder
import postlist.RefreshListener
import postlist.UniqueWorkEnqueuer
import widget.RecyclerViews
import tags.FeedListener
import tags.SpacerAdapter
import tags.TagAdapter
import tags.TagHolder

class CommunityFragment : BaseCommunityFragment(), FeedListener, CommunityListeners, MenuProvider {

    /**
     * Holds the tag adapter as its single item; updateTagList adds it to the ConcatAdapter at
     * index 0 only after a non-empty tag list has been submitted.
     */
    private var spacerAdapter: SpacerAdapter? = null

    /**
     * Casts the base class's binding on every access; onCreateView sets it, so this must not be
     * read before that.
     */
    val binding: CommunityFragmentBinding get() = viewBinding() as CommunityFragmentBinding

    private var tagAdapter: TagAdapter? = null

    override fun hideEmptyState() {
        binding.emptyLayout.root.visibility = View.GONE
    }

    /**
     * With showLoader the cached posts are dropped, the list jumps to the top and a full refresh
     * runs; without it, page 0 of the current tag is requested and the shown posts stay.
     */
    override fun resetFeed(showLoader: Boolean) {
        super.resetFeed(showLoader)
        if (showLoader) {
            viewModel.posts = ArrayList()
            binding.recycler.scrollToPosition(0)
            viewModel.refresh()
        } else {
            viewModel.loadPosts(CommunityRequest(0, selectedTag?.id))
        }
    }

    /**
     * Returns quietly when there is no ConcatAdapter, the feed is empty or the position is past
     * the tag count, e.g. 5 tags and position 5.
     */
    private fun scrollToTagPosition(position: Int) {
        val concatAdapter = concatAdapter ?: return

        val itemCount = concatAdapter.itemCount
        if (itemCount == 0) {
            return
        }

        val tagAdapterSize = tagAdapter?.itemCount ?: 0
        if (tagAdapterSize <= position) {
            return
        }

        if (LogRegistry.getLoggerCount() > 0) {
            LogRegistry.log("scrolling_horizontal scrolling to pos $position")
        }

        try {
            // The horizontal tag list lives inside the first item of the feed
            val holder = binding.recycler.findViewHolderForAdapterPosition(0) as? TagHolder
            // The holder is null when item 0 is not laid out or is not a TagHolder; the null chain
            // then ends at the return below.
            val tagListBinding = holder?.binding
            val recycler = tagListBinding?.recycler
            val layoutManager = recycler?.layoutManager as? LinearLayoutManager
                ?: return

            if (LogRegistry.getLoggerCount() > 0) {
                LogRegistry.log("scrolling")
            }
            // The first tag sits flush at the start edge, and any later tag is placed 36dp from
            // it.
            val padding = if (position > 0) MediaUtils.dpToPx(36) else 0
            layoutManager.scrollToPositionWithOffset(position, padding)
        } catch (_: Exception) {
        }
    }

    /**
     * Observers are bound to viewLifecycleOwner, so they detach with the view and are added again
     * on each onViewCreated.
     */
    override fun setObservers() {
        super.setObservers()
        // The lock item follows the tags' request.
        viewModel.resource.observe(viewLifecycleOwner) { requireActivity().invalidateMenu() }
        viewModel.tagsLiveData.observe(viewLifecycleOwner, object : Observer<ArrayList<CommunityTag>> {
            override fun onChanged(value: ArrayList<CommunityTag>) {
                // This block runs after the tag list is committed, or at once when updateTagList
                // sees no change.
                updateTagList(value) {
                    val existingTags = viewModel.tags
                    // A positive currentPosition is matched against tag ids. It is reset to -1
                    // whether or not a tag matched, so the restore happens only once.
                    if (currentPosition > 0) {
                        val tag = existingTags.firstOrNull { it.id == currentPosition }
                        if (LogRegistry.getLoggerCount() > 0) {
                            LogRegistry.log("found tag = $tag")
                        }
                        if (tag != null) {
                            selectedTag = tag
                            if (LogRegistry.getLoggerCount() > 0) {
                                LogRegistry.log("set selected tag = $selectedTag")
                            }
                        }
                        currentPosition = -1
                    }

                    markTagSelected(selectedTag?.id) { scrollToTagPosition(it) }

                    resetScrollPosition()

                    // Loads the first page only when nothing is cached, so repeated tag emissions
                    // do not reload posts.
                    if (viewModel.posts.isEmpty()) {
                        viewModel.loadPosts(CommunityRequest(0, selectedTag?.id))
                    }
                }
            }
        })
        viewModel.postsLiveData.observe(viewLifecycleOwner) { resource ->

            when (resource.status) {
                Status.SUCCESS -> {
                    LogRegistry.log("posts loaded")
                }
                Status.LOADING -> {
                    // The full-screen loader shows only before any tags exist; after that, loading
                    // happens behind the existing content.
                    binding.loadingLayout.root.visibility = if (viewModel.tags.isEmpty()) View.VISIBLE else View.GONE
                }
                Status.ERROR -> {
                    // Unless a refresh is already pending, shows the failure state and a toast,
                    // then starts a new refresh.
                    if (!isPendingRefresh) {
                        onLoadFailed()
                        Toast.makeText(
                            requireContext(),
                            getString(R.string.error_loading_posts),
                            Toast.LENGTH_LONG
                        ).show()
                        viewModel.refresh()
                    }
                }
                else -> {}
            }
        }
    }

    override fun onCreateMenu(
        menu: android.view.Menu,
        inflater: MenuInflater
    ) {
        inflater.inflate(R.menu.toolbar_menu_general, menu)
        // The shared toolbar menu includes an add action that this screen keeps hidden.
        menu.findItem(R.id.action_add).isVisible = false
        updateMenuItems(menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        updateMenuItems(menu)
    }

    override fun onMenuItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_lock) {
            openPrivateTagFeed()
            return true
        }
        return false
    }

    override fun onMenuClosed(menu: Menu) {
    }

    private fun updateMenuItems(menu: Menu) {
        // A null resource, or any status other than SUCCESS, hides the lock item; the resource
        // observer invalidates the menu so this is re-evaluated.
        val showItems = (viewModel.resource.value as Resource?)?.status == Status.SUCCESS
        menu.findItem(R.id.action_lock).isVisible = accessControl.hasAccess() && showItems
    }

    /**
     * Only a holder that is currently bound is updated; an off-screen position does nothing.
     */
    override fun refreshViewHolder(adapterPosition: Int) {
        val viewHolder =
            binding.recycler.findViewHolderForAdapterPosition(adapterPosition) as? PostViewHolder
        viewHolder?.showCover()
    }

    override fun onPlaybackStarted() {
    }

    override fun setErrorVisible(value: Boolean) {
        binding.errorLayout.root.isVisible = value
    }

    override fun setLoadingVisible(value: Boolean) {
        binding.loadingLayout.root.isVisible = value
    }

    override fun onLoadStarted() {
    }

    override fun stopRefreshing() {
        binding.swipeRefresh.isRefreshing = false
    }

    override fun onErrorState() {

    }

    override fun onEmptyState() {
    }

    override fun onRefreshFinished() {
    }

    /**
     * f runs before the background color is set, so this screen's snackbar color replaces any
     * background f sets. The snackbar is anchored only when a navigation view is passed.
     */
    override fun showSnackbar(
        message: String,
        f: (Snackbar) -> Unit,
        view: CustomBottomNavigation?
    ) {
        val context = binding.recycler.context
        val snackBar = Snackbar.make(
            binding.recycler,
            message,
            Snackbar.LENGTH_SHORT
        )
        f(snackBar)
        snackBar.view.setBackgroundColor(
            ContextCompat.getColor(context, R.color.snackbar_background)
        )
        if (view != null) {
            snackBar.anchorView = view
        }
        snackBar.show()
    }

    /**
     * Posting defers the runnable to the list's message queue, after the current layout pass.
     */
    override fun postOnList(runnable: ResetFeedRunnable) {
        binding.recycler.post(runnable)
    }

    override fun onPageStateChanged(page: Int, page1: Int, value: Boolean) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any view exists, so initialize must not touch the binding.
        initialize()
    }

    override fun onSongSelected(song: ASong) {
    }

    override fun onPlaybackStopped() {
    }

    private var concatAdapter: ConcatAdapter? = null

    override fun onFeedReady() {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        bundle: Bundle?
    ): View {
        setViewBinding(CommunityFragmentBinding.inflate(inflater, container, false))
        // The provider is tied to the view lifecycle: it is active only while RESUMED and removed
        // when the view is destroyed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        // Bundle.getInt returns 0 for a missing key, so this is null only when the fragment has no
        // arguments.
        savedPosition = arguments?.getInt("story_id")
        return binding.root
    }

    override fun onDestroyView() {
        // Video is released before super so the adapter and binding are still reachable.
        releaseVideoIfPresent(postAdapter.getCurrentVideoPosition())
        if (LogRegistry.getLoggerCount() > 0) {
            LogRegistry.log("community destroy")
        }
        super.onDestroyView()
    }

    override fun onPause() {
        if (LogRegistry.getLoggerCount() > 0) {
            LogRegistry.log("on pause")
        }
        releaseVideoIfPresent(postAdapter.getCurrentVideoPosition())
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (analytics != null) {
            // A resume without a stop finds it still added: it is added once.
            binding.recycler.removeOnScrollListener(analytics!!)
            binding.recycler.addOnScrollListener(analytics!!)
        }
        // Also covers the case where the view model still holds posts but a recreated adapter
        // shows none.
        if (viewModel.posts.isEmpty() ||
           (viewModel.posts.isNotEmpty() && postAdapter.itemCount == 0)
        ) {
            // A saved story id wins unless a refresh is pending. Otherwise, a feed with no tags
            // gets a full refresh, and one with tags reloads page 0 of the selected tag.
            if (savedPosition != null && !isPendingRefresh) {
                viewModel.loadPostsById(savedPosition!!)
            } else if (viewModel.tags.isEmpty()) {
                viewModel.refresh()
            } else {
                viewModel.loadPosts(CommunityRequest(0, selectedTag?.id))
            }
        }
    }

    override fun onStop() {
        if (analytics != null) {
            val r = analytics!!
            binding.recycler.removeOnScrollListener(r)
        }
        // Clears every pending callback on the shared handler, including runnables queued by other
        // members.
        mainHandler.removeCallbacksAndMessages(null)
        clearVideoFragment()
        super.onStop()
    }

    override fun onViewCreated(
        view: View,
        bundle: Bundle?
    ) {
        super.onViewCreated(view, bundle)
        // Registers this fragment as the base class's listener before any observer or adapter can
        // call back.
        baseCommunityListeners = this

        val toolbarTitle = getString(R.string.comunidade_screen_title)
        setupToolbar(binding.appBar.toolbar, toolbarTitle)
        binding.emptyLayout.title.text = getString(R.string.community_no_posts_tab_header)
        binding.emptyLayout.message.text = getString(R.string.community_no_posts_tab_message)
        binding.loadingLayout.root.setPadding(0, 0, 0, MediaUtils.dpToPx(120))
        binding.emptyLayout.root.setPadding(0, 0, 0, MediaUtils.dpToPx(120))
        binding.errorLayout.root.setPadding(0, 0, 0, MediaUtils.dpToPx(120))

        initAnalytics()

        binding.swipeRefresh.setOnRefreshListener(RefreshListener(this))
        (binding.errorLayout.retry as MaterialButton).setOnClickListener(UniqueWorkEnqueuer(this))
        binding.swipeRefresh.setColorSchemeResources(R.color.white)
        // With a cache size of 0, every item that scrolls back into view is rebound rather than
        // reused from the cache.
        binding.recycler.setItemViewCacheSize(0)
        binding.recycler.setHasFixedSize(true)
        RecyclerViews.configure(binding.recycler)

        // Adapters are built only on the first view creation; later views of the same fragment
        // instance reattach the same ConcatAdapter.
        if (concatAdapter == null) {
            postAdapter = PostAdapter(
                this,
                lifecycle,
                imageLoader()
            )
            postAdapter.setHasStableIds(true)
            // Saved scroll state is held back until the adapter has items, so restoring does not
            // land on an empty list.
            postAdapter.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY

            spacerAdapter = SpacerAdapter()
            spacerAdapter!!.setHasStableIds(true)
            spacerAdapter?.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY

            tagAdapter = TagAdapter(this).apply {
                submitList(ArrayList())
                stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
                setHasStableIds(true)
            }
            spacerAdapter?.submitList(listOf(tagAdapter))

            // Without isolated view types, view type ids must not clash across child adapters;
            // shared stable ids must be unique across all of them.
            concatAdapter = ConcatAdapter(ConcatAdapter.Config
                .Builder()
                .setIsolateViewTypes(false)
                .setStableIdMode(ConcatAdapter.Config.StableIdMode.SHARED_STABLE_IDS)
                .build())
            concatAdapter?.addAdapter(storiesAdapterWrapper)
            concatAdapter?.addAdapter(postAdapter)
        }
        binding.recycler.adapter = concatAdapter
        setObservers()

        if (viewModel.posts.isNotEmpty() || postAdapter.hasLoadedItems()) {
            binding.loadingLayout.root.visibility = View.GONE
        }

        // Posted so it runs after the adapter is attached and the first layout is queued.
        binding.recycler.post(DelayedScrollRunnable(this, 0))
    }

    /**
     * Copies the current list, unselects any other selected tag, selects the tags whose id matches
     * and records the last matching index, or -1 if none match. For ids [3,7,9] with 3 selected
     * and id 9, the result is 3 off and 9 on, with position 2. Changed tags are new copies, so the
     * diff sees them, and onFinished runs after the commit.
     */
    private fun markTagSelected(id: Int?, onFinished: (Int) -> Unit) {
        val existingTags = ArrayList(tagAdapter?.currentList.orEmpty())
        var position = -1
        for (i in existingTags.indices) {
            val tag = existingTags[i]
            if (tag.isSelected == true && tag.id != id) {
                existingTags[i] = tag.copy(isSelected = false)
            } else if (tag.id == id) {
                position = i
                existingTags[i] = tag.copy(isSelected = true)
            }
        }
        tagAdapter?.submitList(existingTags) {
            onFinished(position)
        }
    }

    /**
     * Clears posts in both the view model and the adapter right away; page 0 of the tag is
     * requested on the next loop of the list's queue.
     */
    fun selectTag(item: CommunityTag) {
        selectedTag = item
        markTagSelected(item.id) { }
        viewModel.posts = ArrayList()
        postAdapter.clearPosts()
        binding.recycler.post {
            viewModel.loadPosts(CommunityRequest(0, item.id))
        }
    }

    /**
     * When the first visible item is past index 10, the list jumps to 10 before the posted scroll
     * runs. A layout manager of any other type makes the cast fail, and that failure is swallowed.
     */
    fun resetScrollPosition() {
        try {
            val layoutManager = binding.recycler.layoutManager as LinearLayoutManager

            if (layoutManager.findFirstVisibleItemPosition() > 10) {
                binding.recycler.scrollToPosition(10)
            }

            binding.recycler.post(DelayedScrollRunnable(this, 1))
        } catch (e: Exception) {
            // noop
        }
    }

    /**
     * A non-empty list of the same size is treated as unchanged, even if its contents differ, and
     * only the callback runs. Otherwise the incoming tags are marked by selected id in place,
     * copied into the view model, and the first tag becomes the default when nothing is selected.
     */
    private fun updateTagList(tags: ArrayList<CommunityTag>, onFinished: () -> Unit) {
        if (tags.size == viewModel.tags.size && viewModel.tags.isNotEmpty()) {
            onFinished()
            return
        }

        for (tag in tags) {
            tag.isSelected = tag.id == selectedTag?.id
        }

        viewModel.tags = ArrayList(tags)

        if (selectedTag == null && viewModel.tags.isNotEmpty()) {
            viewModel.tags.first().isSelected = true
            selectedTag = viewModel.tags.first()
        }

        tagAdapter?.submitList(viewModel.tags) {
            onFinished()
            // Show the tag row above the feed once there are tags to display
            if (viewModel.tags.isNotEmpty()) {
                val adapters = concatAdapter?.adapters
                // The contains check keeps the spacer from being added twice on later emissions.
                if (adapters != null && !adapters.contains(spacerAdapter)) {
                    concatAdapter?.addAdapter(0, spacerAdapter!!)
                }
            }
        }
    }

    /**
     * Scrolls to every index whose id matches the selected tag; with unique ids this is one
     * scroll.
     */
    fun scrollToSelectedTag() {
        if (selectedTag != null) {
            for (tag in viewModel.tags.withIndex()) {
                if (tag.value.id == selectedTag?.id) {
                    scrollToTagPosition(tag.index)
                }
            }
        }
    }
}
