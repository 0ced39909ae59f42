/*
 * Shows the post feed of the tag passed in the navigation arguments, with that tag's header in a
 * collapsing app bar and stories above the posts. It fills in the display hooks of
 * BaseCommunityFragment (error, loading, empty, snackbar, refresh) over this screen's binding,
 * while the view model fetches pages for selectedTag. onCreateView sets selectedTag and the saved
 * position before onViewCreated builds the adapters and observers. onResume either hides the
 * loading layout when posts and adapter rows already exist, or fetches the first page. The status
 * bar is transparent from resume until stop.
 */
package com.garreno.app.ui.main.community.tags

import android.graphics.Color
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
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import args.PrivateTagPostsFragmentArgs
import com.garreno.app.R
import com.garreno.app.databinding.FragmentPrivateTagPostsBinding
import com.garreno.app.ui.main.community.BaseCommunityFragment
import com.garreno.app.ui.main.community.ResetFeedRunnable
import com.garreno.app.utils.views.CustomBottomNavigation
import com.garreno.persistence.model.CommunityRequest
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.transition.MaterialSharedAxis
import extensions.FileExtensions
import postlist.CommunityListeners
import postlist.PostAdapter
import postlist.PostViewHolder
import widget.RecyclerViews as RecyclerViewUtils
import utils.dp
import extensions.loadImage

class PrivateTagPostsFragment : BaseCommunityFragment(), MenuProvider, CommunityListeners {
    private val navArgs by navArgs<PrivateTagPostsFragmentArgs>()
    /**
     * Read on first use and kept. onCreateView also copies it into selectedTag.
     */
    val openedTag by lazy {
        navArgs.tag
    }

    /**
     * When true, each resume marks the feed for refresh, and view creation shows a toast about
     * removed stories.
     */
    private val showExpiredStoryMessage by lazy {
        navArgs.showExpiredStoryMessage
    }
    /**
     * Kept across view recreation. onViewCreated builds it, and a new postAdapter, only while it
     * is null.
     */
    private var adapter: ConcatAdapter? = null

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {

        menuInflater.inflate(R.menu.add_post_menu, menu)
        // The add post item is shown only when the tag allows creating posts.
        menu.findItem(R.id.add_post).isVisible = openedTag.canCreatePost()
    }

    override fun setErrorVisible(visible: Boolean) {
        binding.errorLayout.root.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setLoadingVisible(visible: Boolean) {
        binding.loadingLayout.root.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * f runs before the background color is set, so the snackbar always ends with the error
     * background. When an anchor is given, the snackbar is anchored to it.
     */
    override fun showSnackbar(message: String, f: Snackbar.() -> Unit, anchorView: CustomBottomNavigation?) {
        with(binding.recycler) {
            Snackbar.make(this, message, Snackbar.LENGTH_SHORT).apply {
                f.invoke(this)
                view.setBackgroundColor(ContextCompat.getColor(this@with.context, R.color.error_background))
                anchorView?.also {
                    setAnchorView(it)
                }
            }.show()
        }
    }

    override fun hideEmptyState() {
        binding.emptyLayout.root.visibility = View.GONE
    }

    /**
     * A full reset runs the base reset and then requests offset 0 for selectedTag. A sticky reset
     * only releases the currently playing video.
     */
    override fun resetFeed(stickyLoadMore: Boolean) {
        if (!stickyLoadMore) {
            super.resetFeed(stickyLoadMore)
            viewModel.fetchPosts(
                CommunityRequest(
                    0,
                    selectedTag?.id
                )
            )

        } else {
            releaseVideoIfPresent(postAdapter.currentPlayingItem())
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.add_post) {
            openCreatePost()
        }
        // Returns false even after add_post is handled, so the event is not reported as consumed.
        return false
    }

    override fun showCoverAt(position: Int) {
        // The safe cast gives null when no PostViewHolder is bound at that position, and then
        // nothing happens.
        with(binding) {
            (recycler.findViewHolderForAdapterPosition(position) as? PostViewHolder)?.showCover()
        }
    }

    override fun stopRefreshing() {
        binding.swipeRefresh.isRefreshing = false
    }

    override fun postToRecycler(runnable: ResetFeedRunnable) {
        // Posting queues the runnable on the recycler's UI thread, so it runs after the current
        // call returns.
        binding.recycler.post(runnable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Enter moves forward on the Z axis and return moves backward, each over 300 ms.
        enterTransition = MaterialSharedAxis(MaterialSharedAxis.Z, true).apply {
            duration = 300L
        }
        returnTransition = MaterialSharedAxis(MaterialSharedAxis.Z, false).apply {
            duration = 300L
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        FileExtensions.prepare(this)
        _binding = FragmentPrivateTagPostsBinding.inflate(inflater, container, false)
        // Set here so that observers and fetches started later in the view setup use this tag.
        selectedTag = openedTag

        // The provider follows the view lifecycle. It is active only while RESUMED and is removed
        // when the view is destroyed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        savedPosition = navArgs.savedPosition
        return binding.root
    }
    override fun onResume() {
        super.onResume()
        requireActivity().window.run {
            this.statusBarColor = Color.TRANSPARENT
        }
        analytics?.also {
            binding.recycler.addOnScrollListener(it)
        }
        if (showExpiredStoryMessage) {
            markPendingRefresh()
        }
        // Posts in the view model plus rows in the adapter mean the feed can be shown as it is.
        // Otherwise page 0 is fetched, as happens when a rebuilt view has an empty adapter.
        if (!viewModel.posts.isNullOrEmpty() && (viewModel.posts.isNotEmpty() == true && postAdapter.itemCount != 0)) {
            binding.loadingLayout.root.visibility = View.GONE
        } else {
            viewModel.fetchPosts(
                CommunityRequest(
                    0,
                    selectedTag?.id
                )
            )
        }
    }

    override fun onStop() {
        super.onStop()
        requireActivity().window.run {
            // Restores the app's background color, undoing the transparent bar set in onResume.
            this.statusBarColor = ContextCompat.getColor(requireContext(), R.color.background)
        }
    }


    private fun initBaseHandlers() {
        // The header texts fall back to empty strings when the tag has no value.
        binding.appBarDetails.root.addOnOffsetChangedListener(TagPostsOffsetListener(this))
        with(binding.appBarDetails) {
            title.text = openedTag.title ?: ""
            shortDesc.text = openedTag.shortDesc ?: ""
            name.text = openedTag.name ?: ""
            coverImg.loadImage(openedTag.image.toString(), placeholder = 2131231357)
        }



        binding.swipeRefresh.setColorSchemeResources(R.color.purple)
        binding.emptyLayout.emptyTitle.text = getString(R.string.no_posts)
        binding.emptyLayout.emptyMessage.text = getString(R.string.be_the_first)
        binding.loadingLayout.root.setPadding(0, 0, 0, 120.dp)
        binding.emptyLayout.root.setPadding(0, 0, 0, 120.dp)
        binding.errorLayout.root.setPadding(0, 0, 0, 120.dp)
        // Recycler handlers are set up after the header views are filled.
        initRecyclerViewHandlers()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        attachListeners(this)
        initToolbar(binding.appBarDetails.toolbar)
        initBaseHandlers()
        // With a cache size of 0, rows that scroll off go straight to the recycled pool and are
        // rebound when they return.
        binding.recycler.setItemViewCacheSize(0)
        // Tells the recycler that adapter changes don't change its own size, so its layout size
        // isn't recalculated for them.
        binding.recycler.setHasFixedSize(true)
        RecyclerViewUtils.configure(binding.recycler)
        if (adapter == null) {
            postAdapter = PostAdapter(this, lifecycle, imageLoader())
            // Under SHARED_STABLE_IDS, ids from the stories adapter and the post adapter share one
            // space, so they must not collide.
            postAdapter.setHasStableIds(true)
            // Scroll position is not restored until the post adapter has items.
            postAdapter.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
            val config = ConcatAdapter.Config.Builder().apply {
                // With shared view types, child adapters must not use the same view type number
                // for different layouts.
                setIsolateViewTypes(false)
                setStableIdMode(ConcatAdapter.Config.StableIdMode.SHARED_STABLE_IDS)
            }.build()
            adapter = ConcatAdapter(
                config
            ).apply {
                // Stories come first, so post rows start after the story rows in concat positions,
                // which is what showCoverAt receives.
                addAdapter(storiesAdapterWrapper)
                addAdapter(postAdapter)
            }
        }
        // Set on every view creation, because the recycler view is new each time while the adapter
        // is kept.
        binding.recycler.adapter = adapter
        setObservers()
        binding.swipeRefresh.setOnRefreshListener {
            // Pull to refresh always does a full, non-sticky reset.
            resetFeed(false)
        }
        binding.errorLayout.retryButton.setOnClickListener {
            onRefresh()
        }
        if (showExpiredStoryMessage) {
            Toast.makeText(requireContext(), getString(R.string.stories_removed_message), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The cast to a non-null type fails while _binding is null, so this works only between
     * onCreateView and the view's destruction.
     */
    val binding: FragmentPrivateTagPostsBinding
        get() = _binding as FragmentPrivateTagPostsBinding

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
