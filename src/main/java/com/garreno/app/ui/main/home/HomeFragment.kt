/*
 * Builds the home screen: it picks a header layout from the home data, inflates it ahead of the
 * root's other children, and fills a header, a tag filter row and a list of category sections. The
 * section list is one ConcatAdapter that holds a title adapter followed by a content adapter for
 * each category, so filtered category i sits at adapter indices 2i and 2i+1. Picking a tag empties
 * the sections, rewrites the tag row, and after 600 ms stores the tag in the view model; the
 * selected-tag observer then rebuilds the sections through setCategoriesRecycler. The carousel
 * auto-slide timer and the delayed prompt and tag callbacks are started in onResume and bindHome,
 * and onStop cancels them.
 */
package com.garreno.app.ui.main.home

import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.ActionOnlyNavDirections
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import animation.CategoriesItemAnimator
import animation.TagsItemAnimator
import extensions.MediaUtils
import app.logging.LogRegistry
import com.garreno.app.R
import com.garreno.app.base.BaseFragment
import com.garreno.app.databinding.HomeFragmentBinding
import com.garreno.app.ui.main.home.carousel.CarouselViewHolder
import com.garreno.persistence.model.Home
import com.garreno.persistence.model.HomeCategory
import com.garreno.persistence.model.HomeCover
import com.garreno.persistence.model.HomeTag
import com.garreno.persistence.model.Lesson
import com.garreno.persistence.model.Product
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.transition.MaterialSharedAxis
import com.onesignal.OneSignal
import highlights.CarouselAdapter
import home.HomeCategoryAdapter
import homelist.HomeContentListener
import homelist.HomeTagsAdapter
import homelist.NoAccessImageProvider
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import transform.CarouselPageTransformer
import widget.CarouselItemDecoration
import widget.RecyclerViews
import widget.ThemeColors

/**
 * The fragment serves as the content listener and the no-access image provider for every section
 * adapter it creates.
 */
class HomeFragment : BaseFragment(), HomeContentListener, NoAccessImageProvider {

    /**
     * Created on the first bindHome and kept for the fragment's lifetime, across view recreation.
     * The isInitialized checks let lifecycle callbacks run safely before the first bind.
     */
    private lateinit var concatAdapter: ConcatAdapter

    val viewModel by viewModel<HomeViewModel>()

    /**
     * The running auto-slide timer, or null when none runs. Only cancelHighlightTimer and
     * startHighlightTimer change it.
     */
    var highlightTimer: CountDownTimer? = null
        private set
    /**
     * The latest section rebuild. It is cancelled before each new one starts and in onStop, so
     * only one coroutine edits concatAdapter at a time.
     */
    private var categoriesJob: Job? = null
    /**
     * Lazy because requireContext needs an attached fragment. There is a single shared instance,
     * so updateButtonBlink checks its started and ended state before restarting it.
     */
    private val liveButtonAnimation by lazy {
        AnimationUtils.loadAnimation(requireContext(), R.anim.live_button_blink)
    }
    /**
     * The header layout that bindHome inflated. It is null before the first bind and after
     * onDestroyView, and bindHome then inflates a new one.
     */
    var contentView: View? = null
        private set
    /**
     * Built once and reused, so bindHome can remove it before adding it and never registers it
     * twice on the same app bar.
     */
    private var appBarOffsetListener: HomeOffsetListener? = null

    /**
     * Separate main-thread handlers for the settings prompt, the notification request and tag
     * changes, so onStop can drop the pending callbacks of each.
     */
    private var promptHandler = Handler(Looper.getMainLooper())
    private var bannerHandler = Handler(Looper.getMainLooper())
    private var tagHandler = Handler(Looper.getMainLooper())
    /**
     * Set when the notification request runs, which stops onResume from scheduling it again for
     * this fragment instance.
     */
    private var notificationPromptShown = false

    /**
     * Outlives the view. A chip click goes to selectTag and the clear entry goes to
     * clearTagSelection.
     */
    private var tagsAdapter: HomeTagsAdapter? = HomeTagsAdapter(
        onClick = { _, tag -> selectTag(tag) },
        onClearFilters = { _, _ -> clearTagSelection() }
    )

    /**
     * Enabled only while a tag is selected; the selected-tag observer sets this.
     */
    private val backPressedCallback = HomeBackCallback(this)

    /**
     * The two callbacks open a highlight's first or last button action through the parent main
     * fragment. A cover without that action does nothing.
     */
    private val highlightsAdapter = CarouselAdapter(
        { cover -> cover.first_button_action?.let { parentMainFragment()?.openAction(it) } },
        { cover -> cover.last_button_action?.let { parentMainFragment()?.openAction(it) } }
    )

    /**
     * Registered on the carousel in bindHome and unregistered in onStop.
     */
    private val pageChangeCallback = HomePageChangeListener(this)

    /**
     * Casts the binding stored by the base class. It is valid only between setViewBinding in
     * onCreateView and the view's destruction.
     */
    val binding: HomeFragmentBinding
        get() = viewBinding() as HomeFragmentBinding

    companion object {
        const val initialIndex = 0
    }

    /**
     * A result under the confirm-email key makes the view model load the home data again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initialize()

        setFragmentResultListener("request_key_confirm_email") { _, _ ->
            viewModel.loadHome()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A transparent status bar lets the header draw behind it; onStop puts back
        // colorPrimaryDark.
        requireActivity().window.statusBarColor = Color.TRANSPARENT
        setViewBinding(HomeFragmentBinding.inflate(inflater, container, false))
        return binding.root
    }

    /**
     * The offset listener is taken off the old app bar while contentView still points to it.
     */
    override fun onDestroyView() {
        appBarOffsetListener?.let {
            contentView?.findViewById<AppBarLayout>(R.id.main_appbar)
                ?.removeOnOffsetChangedListener(it)
        }
        // The adapter outlives the view: the old list lets go of it, and bindHome hands it to the next.
        binding.homeRecyclerView.adapter = null
        super.onDestroyView()
        // With contentView cleared, the next bindHome inflates a fresh header into the new root.
        contentView = null
    }

    /**
     * Pauses every content section adapter and passes it the current dark-mode flag.
     */
    override fun onPause() {
        super.onPause()

        if (::concatAdapter.isInitialized) {
            concatAdapter.adapters.forEach {
                if (it is HomeCategoriesAdapter) {
                    it.pause(viewModel.isDarkMode())
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The home data are requested again on every resume.
        viewModel.loadHome()

        // Undoes onPause. A section already resumed by bindHome is left as it is.
        if (::concatAdapter.isInitialized) {
            concatAdapter.adapters.forEach {
                if (it is HomeCategoriesAdapter) {
                    it.resume(viewModel.isDarkMode())
                }
            }
        }

        val mainActivity = requireActivity()
        mainActivity.window.statusBarColor = Color.TRANSPARENT
        updateToggleIcon()

        // The settings prompt, shown after 4 s, takes priority. The notification request is
        // scheduled for 5 s only when no settings prompt is due, the parent allows prompts or
        // there is no parent, and it has not run before.
        var shouldDelay = false
        if (sessionViewModel().shouldShowPrompt()) {
            promptHandler.postDelayed({ openSettingsDialog() }, 4000)
            shouldDelay = true
        }
        if (!shouldDelay) {
            val mainFragment = parentMainFragment()
            if (mainFragment == null || mainFragment.canShowPrompt()) {
                if (!notificationPromptShown) {
                    bannerHandler.postDelayed({ requestNotificationPermission() }, 5000)
                }
            }
        }
    }

    /**
     * Stops everything that runs while the screen is visible: the section rebuild, the button
     * blink, the current carousel page, the page callback, the auto-slide timer and all pending
     * handler callbacks.
     */
    override fun onStop() {
        categoriesJob?.cancel()
        contentView?.findViewById<AppCompatButton>(R.id.home_main_button)?.clearAnimation()
        liveButtonAnimation.cancel()
        // A ViewPager2's first child is its internal RecyclerView, so the holder at currentItem is
        // the visible page, and it is paused when it is a CarouselViewHolder.
        contentView?.findViewById<ViewPager2>(R.id.home_highlights_carousel)?.let {
            val pausedView =
                (it.getChildAt(0) as? RecyclerView)
                    ?.findViewHolderForAdapterPosition(it.currentItem)
            (pausedView as? CarouselViewHolder)?.pause()
        }
        contentView?.findViewById<ViewPager2>(R.id.home_highlights_carousel)
            ?.unregisterOnPageChangeCallback(pageChangeCallback)

        cancelHighlightTimer()
        promptHandler.removeCallbacksAndMessages(null)
        bannerHandler.removeCallbacksAndMessages(null)
        tagHandler.removeCallbacksAndMessages(null)
        requireActivity().window.statusBarColor =
            ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark)
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Dark mode is read from the view model.
        ThemeColors(viewModel.isDarkMode())

        // setCategoriesRecycler shows this empty layout when filtering leaves no categories.
        binding.emptyLayout.titleText.text = getString(R.string.reset_filters)
        binding.emptyLayout.messageText.text = getString(R.string.filter_unavailable_for_plan)
        binding.emptyLayout.root.gravity = Gravity.TOP

        (binding.headerLayout.settingsButton as MaterialButton).setOnClickListener { openSettingsDialog() }

        // Bound to viewLifecycleOwner, so the dispatcher drops the callback when the view is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback)

        viewModel.getHomeLiveData().observe(viewLifecycleOwner, HomeObserver(this))
        // A change of tag enables or disables back handling and rebuilds the sections from the
        // stored home data, filtered by the new tag.
        viewModel.getSelectedTagLiveData().observe(viewLifecycleOwner) {
            backPressedCallback.isEnabled = it != null
            setCategoriesRecycler(viewModel.getHome())
        }
        // On each session change the user is fetched and the notification icon is refreshed.
        sessionViewModel().getSessionLiveData().observe(viewLifecycleOwner) {
            refreshUser()
            updateNotificationBadge()
        }
        // Binds whatever home data the view model already holds; bindHome returns at once on null.
        bindHome(viewModel.getHome())
    }

    /**
     * A lesson without an action is ignored.
     */
    override fun onLessonClicked(item: Lesson) {
        item.action?.let { parentMainFragment()?.openAction(action = it, lesson = item) }
    }

    /**
     * Sets a 300 ms Z-axis shared transition for leaving and for coming back before navigating to
     * the product.
     */
    override fun onProductClicked(item: Product) {
        exitTransition = MaterialSharedAxis(MaterialSharedAxis.Z, true).apply {
            duration = 300
        }
        reenterTransition = MaterialSharedAxis(MaterialSharedAxis.Z, false).apply {
            duration = 300
        }

        navigateToAction(getNavController(), HomeProductDirections(item, null))
    }

    /**
     * Gives the image URL shown on locked content, or null when no configs are loaded.
     */
    override fun getNoAccessImage(): String? {
        val response = sessionViewModel().getConfigs()
        return response?.no_access_img
    }

    /**
     * Fills the screen in stages: choose and, if needed, inflate the header; fill it for the
     * current layout; update the tag row; attach the section list once; then hand the sections to
     * setCategoriesRecycler. It does nothing for null input.
     */
    fun bindHome(home: Home?) {
        if (home == null) return

        // With null or empty highlights this gives "card", otherwise "carousel". For example, one
        // highlight selects the carousel layout.
        var configView = if (home.highlights.isNullOrEmpty()) "card" else "carousel"
        // When the layout is unchanged and a header exists, only the menu button is refreshed;
        // otherwise the header is replaced.
        if (configView == viewModel.getConfigView() && contentView != null) {
            updateMenuButton(home)
        } else {
            val layoutId = when (configView) {
                "regular" -> R.layout.fragment_home_regular
                "card" -> R.layout.fragment_home_card
                "carousel" -> R.layout.fragment_home_carousel
                else -> R.layout.fragment_home_regular
            }

            // The root's first child is removed only when it holds main_appbar, that is, only when
            // it is a previous header, so the root's other children stay.
            if (binding.root[0].findViewById<View>(R.id.main_appbar) != null) {
                binding.root.removeViewAt(0)
            }

            // Inflating without attaching and then adding at index 0 puts the header ahead of the
            // root's other children.
            contentView = LayoutInflater.from(requireContext()).inflate(layoutId, binding.root, false)
            binding.root.addView(contentView, 0)

            val mainToolbar = contentView?.findViewById<MaterialToolbar>(R.id.main_toolbar)
            setupToolbar(mainToolbar!!, null)
            if (appBarOffsetListener == null) {
                appBarOffsetListener = HomeOffsetListener(this)
            }
            // Removing before adding keeps a single registration, even when the same app bar is
            // bound again.
            contentView?.findViewById<AppBarLayout>(R.id.main_appbar)?.removeOnOffsetChangedListener(appBarOffsetListener)
            contentView?.findViewById<AppBarLayout>(R.id.main_appbar)?.addOnOffsetChangedListener(appBarOffsetListener)

            contentView?.findViewById<ImageButton>(R.id.account_top_button)?.setOnClickListener { onAccountClicked(it) }
            contentView?.findViewById<ImageButton>(R.id.home_notification_button)?.setOnClickListener { openNotifications() }
            contentView?.findViewById<TextView>(R.id.home_greetings)?.setOnClickListener { scrollToTop() }
            contentView?.findViewById<ImageView>(R.id.home_toggle_theme_button)?.setOnClickListener { onToggleThemeClicked() }
            contentView?.findViewById<AppCompatButton>(R.id.home_main_button)?.setOnClickListener { onMainActionClicked() }
            contentView?.findViewById<AppCompatButton>(R.id.home_main_second_button)?.setOnClickListener { onMainSecondaryActionClicked() }
            contentView?.findViewById<ImageView>(R.id.home_menu_button)?.setOnClickListener { onMenuClicked(it) }

            updateToggleIcon()
            updateMenuButton(home)

            sessionViewModel().getUser()
            // Storing the layout name lets the next bind with the same layout take the short path
            // above.
            viewModel.setConfigView(configView)
        }

        // A cover-less regular or card layout skips storing main and highlights on the current home
        run bindConfig@{
            // Fills the header from the stored layout name. The regular and card layouts need a
            // main cover; card also sets the second button.
            when (viewModel.getConfigView()) {
                "regular" -> {
                    val main = home.main ?: return@bindConfig
                    val subtitleView = contentView?.findViewById<TextView>(R.id.home_main_subtitle)
                    val mainButton = contentView?.findViewById<AppCompatButton>(R.id.home_main_button)
                    val titleView = contentView?.findViewById<TextView>(R.id.home_main_title)
                    titleView?.text = main.title
                    updateNotificationBadge()
                    subtitleView?.text = main.subtitle
                    // The subtitle is hidden when it is null or empty, and the button captions
                    // below follow the same rule.
                    subtitleView?.visibility = if (main.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
                    contentView?.findViewById<ImageView>(R.id.home_main_image)?.let {
                        MediaUtils.loadImage(
                            imageView = it,
                            url = main.image.toString(),
                            placeholder = R.drawable.avatar_placeholder
                        )
                    }
                    mainButton?.text = main.cta_caption
                    mainButton?.visibility = if (main.cta_caption.isNullOrEmpty()) View.GONE else View.VISIBLE
                    updateButtonBlink(main)
                }
                "card" -> {
                    val main = home.main ?: return@bindConfig
                    val subtitleView = contentView?.findViewById<TextView>(R.id.home_main_subtitle)
                    val mainButton = contentView?.findViewById<AppCompatButton>(R.id.home_main_button)
                    val secondButton = contentView?.findViewById<AppCompatButton>(R.id.home_main_second_button)
                    val titleView = contentView?.findViewById<TextView>(R.id.home_main_title)
                    titleView?.text = main.title
                    updateNotificationBadge()
                    subtitleView?.text = main.subtitle
                    subtitleView?.visibility = if (main.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
                    contentView?.findViewById<ImageView>(R.id.home_main_image)?.let {
                        MediaUtils.loadImage(
                            imageView = it,
                            url = main.image.toString(),
                            placeholder = R.drawable.avatar_placeholder
                        )
                    }
                    mainButton?.text = main.cta_caption
                    mainButton?.visibility = if (main.cta_caption.isNullOrEmpty()) View.GONE else View.VISIBLE
                    secondButton?.text = main.cta_caption_second
                    secondButton?.visibility = if (main.cta_caption_second.isNullOrEmpty()) View.GONE else View.VISIBLE
                    updateButtonBlink(main)
                }
                "carousel" -> {
                    // The adapter, spacing decoration and page transformer are set only while the
                    // pager has no adapter, so decorations do not pile up on repeated binds.
                    val highlights = home.highlights
                    updateNotificationBadge()
                    val carousel = contentView?.findViewById<ViewPager2>(R.id.home_highlights_carousel)
                    if (carousel != null) {
                        if (carousel.adapter == null) {
                            carousel.adapter = highlightsAdapter
                            carousel.addItemDecoration(CarouselItemDecoration())
                            carousel.setPageTransformer(CarouselPageTransformer(10))
                        }
                        // Unregistering first keeps one page callback registered however often
                        // this runs.
                        carousel.unregisterOnPageChangeCallback(pageChangeCallback)
                        carousel.registerOnPageChangeCallback(pageChangeCallback)
                        // The timer restarts on every bind, using the interval from the stored
                        // home data.
                        startHighlightTimer()
                        highlightsAdapter.submitList(highlights)
                    }
                }
            }

            // Copies the new cover and highlights onto the home object held by the view model.
            viewModel.getHome()?.main = home.main
            viewModel.getHome()?.highlights = home.highlights
        }

        val recyclerTags = contentView?.findViewById<RecyclerView>(R.id.home_tags_list)
        // The view model's filter decides which tags appear; an empty result hides the whole row.
        val items = viewModel.filterTags(home.tags)

        when {
            items.isEmpty() -> {
                recyclerTags?.visibility = View.GONE
                // A selection that no longer has any visible tags is cleared.
                if (viewModel.getSelectedTag() != null) {
                    clearTagSelection()
                }
            }
            else -> {
                recyclerTags?.visibility = View.VISIBLE

                // First attach on this view: the animator has no change animation and 250 ms
                // moves.
                if (recyclerTags?.adapter == null) {
                    val tagsAnimator = TagsItemAnimator().apply {
                        changeDuration = 0L
                        supportsChangeAnimations = false
                        moveDuration = 250L
                    }
                    recyclerTags?.itemAnimator = tagsAnimator
                    // Restores a saved scroll position only after the adapter has items.
                    tagsAdapter?.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY)
                    // An empty tag adapter is filled: with the plain tag list, or with the
                    // selected-tag row built by selectTag from this home's tags.
                    if (tagsAdapter?.itemCount == 0) {
                        val selectedTag = viewModel.getSelectedTag()
                        if (selectedTag == null) {
                            tagsAdapter?.submitList(items)
                        } else {
                            selectTag(selectedTag, home)
                        }
                    }
                    recyclerTags?.adapter = tagsAdapter
                } else {
                    // An attached row is replaced only when the tags changed and no tag is
                    // selected, so a selected row keeps its reduced form.
                    if (viewModel.getHome()?.tags != home.tags) {
                        if (viewModel.getSelectedTag() == null) {
                            tagsAdapter?.submitList(items)
                        }
                    }
                }
            }
        }

        // The list is set up only when it has no adapter, which happens after each view creation
        // because onDestroyView clears it.
        if (binding.homeRecyclerView.adapter == null) {
            RecyclerViews.configure(binding.homeRecyclerView)
            binding.homeRecyclerView.itemAnimator = CategoriesItemAnimator().apply {
                moveDuration = 400L
                supportsChangeAnimations = false
            }
            binding.homeRecyclerView.setHasFixedSize(true)

            if (!::concatAdapter.isInitialized) {
                // With view types shared, sections with the same view type reuse one pool, so
                // equal view type numbers must mean the same holder. SHARED_STABLE_IDS requires
                // item ids to be unique across all sections.
                val config = ConcatAdapter.Config.Builder().apply {
                    setIsolateViewTypes(false)
                    setStableIdMode(ConcatAdapter.Config.StableIdMode.SHARED_STABLE_IDS)
                }
                concatAdapter = ConcatAdapter(config.build())
            } else {
                // The existing adapter goes back onto the new list, and its content sections are
                // resumed first.
                concatAdapter.adapters.forEach {
                    if (it is HomeCategoriesAdapter) {
                        it.resume(viewModel.isDarkMode())
                    }
                }
            }
            binding.homeRecyclerView.adapter = concatAdapter
        }

        binding.loadingLayout.root.visibility = View.GONE

        setCategoriesRecycler(home)
    }

    fun reloadTags() {
        clearTagSelection()
    }

    /**
     * Moves to the next page and wraps to the start. For example, with 3 pages and current 2 it
     * goes to 0; with 0 pages, next is 0. The timer is then restarted so the next move comes a
     * full interval later.
     */
    fun advanceCarousel() {
        contentView?.findViewById<ViewPager2>(R.id.home_highlights_carousel)?.let { carousel ->
            val adapterSize = carousel.adapter?.itemCount ?: 0
            val current = carousel.currentItem
            val next = if (current < adapterSize - 1) current + 1 else 0
            carousel.setCurrentItem(next, true)
            cancelHighlightTimer()
            startHighlightTimer()
        }
    }

    /**
     * Runs on lifecycleScope after cancelling the previous run. It makes no change before
     * concatAdapter exists or while the fragment is not resumed.
     */
    private fun setCategoriesRecycler(home: Home?) {
        categoriesJob?.cancel()
        categoriesJob = lifecycleScope.launch {
            if (!::concatAdapter.isInitialized || !isResumed) return@launch

            val filtered = viewModel.filterCategoriesByTag(home)

            // An empty adapter gets every filtered category in order. For example, three
            // categories give titles at 0, 2, 4 and contents at 1, 3, 5.
            if (concatAdapter.itemCount == 0) {
                filtered.forEachIndexed { index, category ->
                    addCategoryAdapter(category, index * 2)
                }
                viewModel.updateHome(home)
            } else {
                // The shown sections are computed from the stored home data before it is updated,
                // so they can be compared with the new filter result.
                val currentFiltered = viewModel.filterCategoriesByTag(viewModel.getHome())

                // Tags and menu are copied onto the stored home data before the early return, so
                // they are kept even when the sections are unchanged.
                if (home?.tags != viewModel.getHome()?.tags) {
                    viewModel.getHome()?.tags = home?.tags
                }
                if (home?.menu != viewModel.getHome()?.menu) {
                    viewModel.getHome()?.menu = home?.menu
                }

                // Identical filter results leave the sections and the empty layout untouched.
                if (currentFiltered == filtered) return@launch

                // Each section is matched to a filtered category by id, using the title adapter's
                // first category. A match gets a one-item list with the new data; no match removes
                // the adapter. Other adapter types use id -1.
                concatAdapter.adapters.asReversed().forEach { otherAdapter ->
                    val categoryId = when (otherAdapter) {
                        is HomeCategoriesAdapter -> otherAdapter.getCategoryId()
                        is HomeCategoryAdapter -> otherAdapter.getFirstCategoryId()
                        else -> -1
                    }
                    val filteredCategory = filtered.find { it.id == categoryId }
                    if (filteredCategory != null) {
                        when (otherAdapter) {
                            is HomeCategoriesAdapter -> {
                                otherAdapter.submitList(listOf(filteredCategory))
                            }
                            is HomeCategoryAdapter -> {
                                otherAdapter.submitList(listOf(filteredCategory))
                            }
                        }
                    } else {
                        concatAdapter.removeAdapter(otherAdapter)
                    }
                }

                // Categories not shown yet are inserted at 2 × their filtered index. That position
                // assumes every earlier pair is present.
                filtered.forEachIndexed { index, category ->
                    if (currentFiltered.find { it.id == category.id } == null) {
                        addCategoryAdapter(category, index * 2)
                    }
                }

                viewModel.updateHome(home)
            }

            // The empty layout shows exactly when the filter leaves no categories.
            if (filtered.isEmpty()) {
                binding.emptyLayout.root.visibility = View.VISIBLE
            } else {
                binding.emptyLayout.root.visibility = View.GONE
            }
        }
    }

    /**
     * Adds a title adapter at the given index and a content adapter at the next index, both for
     * one category. It does nothing before concatAdapter exists.
     */
    private fun addCategoryAdapter(category: HomeCategory, categoriesTypeIndex: Int?) {
        if (::concatAdapter.isInitialized) {
            // The item scale comes from MediaUtils.getItemWidth for this activity and is passed to
            // the content adapter.
            val itemScale = MediaUtils.getItemWidth(requireActivity())
            val titleAdapter = HomeCategoryAdapter().apply {
                // Stable ids are switched on before adding, as the shared stable id mode needs.
                setHasStableIds(true)
                stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
                submitList(listOf(category))
            }
            concatAdapter.addAdapter(categoriesTypeIndex!!, titleAdapter)
            val categoryAdapter = HomeCategoriesAdapter(
                contentListener = this,
                noAccessImageProvider = this,
                itemScale = itemScale
            ).apply {
                stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
                setHasStableIds(true)
                submitList(listOf(category))
            }
            concatAdapter.addAdapter(categoriesTypeIndex + 1, categoryAdapter)
        }
    }

    /**
     * Empties the sections, then builds a row of one entry with a null id followed by the tags
     * whose id matches the picked tag, marked selected. For example, tags A, B and C with B picked
     * give a null-id entry and B selected. Tags come from the given home, else from the adapter's
     * current list, else none.
     */
    private fun selectTag(tag: HomeTag, home: Home? = null) {
        detachCategoryAdapters()
        val tags = home?.tags ?: tagsAdapter?.currentList?.toList() ?: mutableListOf()
        val newTags = mutableListOf<HomeTag>().apply {
            add(0, HomeTag(null))
            tags.filter { it.id == tag.id }
                .forEach { add(it.copy(isSelected = true)) }
        }
        // The selection is stored only after the row change is committed.
        tagsAdapter?.submitList(newTags) { onTagSelected(tag) }
    }

    private fun onTagSelected(tag: HomeTag) {
        // Posting on tagHandler lets onStop cancel the change if the screen stops within 600 ms.
        tagHandler.postDelayed({ viewModel.setSelectedTag(tag) }, 600)
    }

    /**
     * Removes every section, leaving the adapter empty, so the next setCategoriesRecycler takes
     * its first-fill path.
     */
    private fun detachCategoryAdapters() {
        if (!::concatAdapter.isInitialized) return
        concatAdapter.adapters.asReversed().forEach {
            concatAdapter.removeAdapter(it)
        }
    }

    private fun refreshUser() {
        sessionViewModel().getUser()
    }

    /**
     * Rebuilds the row from the view model's tags, marking each tag unselected and dropping
     * entries with a null id. Once the list is committed, the selection is cleared after 600 ms.
     */
    private fun clearTagSelection() {
        // With nothing selected, the sections and the tag row stay as they are.
        if (viewModel.getSelectedTag() == null) return
        detachCategoryAdapters()

        val newTags = viewModel.tags().toMutableList()
        // From the end, so a removal does not shift the entries still to come.
        newTags.toList().withIndex().reversed().forEach { (i, tag) ->
            if (tag.isSelected == true) {
                newTags[i] = tag.copy(isSelected = false)
            }
            if (tag.id == null) {
                newTags.removeAt(i)
            }
        }
        tagsAdapter?.submitList(newTags) { onTagsCleared() }
    }

    private fun onTagsCleared() {
        // The same 600 ms delay as selecting a tag; onStop drops it if it is still pending.
        tagHandler.postDelayed({ viewModel.setSelectedTag(null) }, 600)
    }

    fun cancelHighlightTimer() {
        highlightTimer?.cancel()
        highlightTimer = null
    }

    /**
     * The interval comes from the stored home's highlight_timer. A null, zero or negative value
     * only cancels any running timer; a positive one replaces the timer with a newly started
     * HomeAutoSlideTimer.
     */
    fun startHighlightTimer() {
        val interval = viewModel.getHome()?.highlight_timer ?: 0L

        if (interval > 0L) {
            cancelHighlightTimer()

            highlightTimer = HomeAutoSlideTimer(interval, this).start()
        } else {
            cancelHighlightTimer()
        }
    }

    /**
     * Ignored while the parent is busy or when the cover has no action. The cover's product and
     * lesson go along with the action.
     */
    private fun onMainActionClicked() {
        if (parentMainFragment()?.isBusy() != true) {
            val cover = viewModel.getHome()?.main
            cover?.action?.let { action ->
                parentMainFragment()?.openAction(
                    action = action,
                    product = cover.product,
                    lesson = cover.lesson
                )
            }
        }
    }

    /**
     * Same as the main action, but uses action_second.
     */
    private fun onMainSecondaryActionClicked() {
        if (parentMainFragment()?.isBusy() != true) {
            val cover = viewModel.getHome()?.main
            cover?.action_second?.let { action ->
                parentMainFragment()?.openAction(
                    action = action,
                    product = cover.product,
                    lesson = cover.lesson
                )
            }
        }
    }

    /**
     * Skipped while the parent is busy; otherwise sets a 300 ms Y-axis transition and opens
     * settings.
     */
    private fun openSettingsDialog() {
        if (parentMainFragment()?.isBusy() != true) {
            exitTransition = MaterialSharedAxis(MaterialSharedAxis.Y, true).apply {
                duration = 300
            }
            reenterTransition = MaterialSharedAxis(MaterialSharedAxis.Y, false).apply {
                duration = 300
            }
            navigateToAction(getNavController(), ActionOnlyNavDirections(R.id.action_settings))
        }
    }

    /**
     * A hidden button does nothing; a visible one switches the parent to tab 0.
     */
    private fun onAccountClicked(view: View) {
        if (view.visibility != View.VISIBLE) return
        parentMainFragment()?.selectTab(0)
    }

    /**
     * A hidden button does nothing. Exactly one menu item opens its action directly, with its
     * external flag. No items, a null list or several items open the menu screen with an X-axis
     * transition.
     */
    private fun onMenuClicked(menu: View) {
        if (menu.visibility != View.VISIBLE) return

        val items = viewModel.getHome()?.menu?.menuitems
        if (items != null && items.size == 1) {
            val item = items.firstOrNull()
            parentMainFragment()?.openAction(action = item?.action, openExternal = item?.open_external == true)
        } else {
            exitTransition = MaterialSharedAxis(MaterialSharedAxis.X, false).apply {
                duration = 300
            }
            reenterTransition = MaterialSharedAxis(MaterialSharedAxis.X, true).apply {
                duration = 300
            }
            navigateToAction(getNavController(), HomeMenuDirections(viewModel.getHome()?.menu))
        }
    }

    /**
     * Scrolls the sections to the top and expands the app bar, both animated.
     */
    private fun scrollToTop() {
        binding.homeRecyclerView.smoothScrollToPosition(0)
        contentView?.findViewById<AppBarLayout>(R.id.main_appbar)?.setExpanded(true, true)
    }

    private fun requestNotificationPermission() {
        // Set before the parent check, so the request is not scheduled again even when there is no
        // parent.
        notificationPromptShown = true

        val mainFragment = parentMainFragment() ?: return
        val notificationManager =
            mainFragment.requireContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // areNotificationsEnabled needs API 24, so older versions are never prompted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !notificationManager.areNotificationsEnabled()) {
            OneSignal.promptForPushNotifications()
        }
    }

    private fun openNotifications() {
        parentMainFragment()?.openNotifications()
    }

    /**
     * Visibility follows the session's theme-switch flag, and the icon shows the theme the user
     * would switch to.
     */
    private fun updateToggleIcon() {
        contentView?.findViewById<ImageView>(R.id.home_toggle_theme_button)?.visibility =
            if (sessionViewModel().isThemeSwitchVisible()) View.VISIBLE else View.GONE
        contentView?.findViewById<ImageView>(R.id.home_toggle_theme_button)?.setImageResource(
            if (sessionViewModel().isDarkTheme()) R.drawable.ic_toggle_light else R.drawable.ic_toggle_dark
        )
    }

    private fun onToggleThemeClicked() {
        toggleTheme { updateToggleIcon() }
    }

    /**
     * The button shows only when the menu has at least one item. Its image is loaded only in that
     * case, and the log line is written only when a logger is registered.
     */
    private fun updateMenuButton(home: Home?) {
        val hasMenu = !home?.menu?.menuitems.isNullOrEmpty()
        contentView?.findViewById<ImageView>(R.id.home_menu_button)?.visibility =
            if (hasMenu) View.VISIBLE else View.GONE

        if (LogRegistry.getLoggerCount() > 0) {
            LogRegistry.log("Menu $hasMenu - URL: ${home?.menu?.image}")
        }

        if (hasMenu) {
            contentView?.findViewById<ImageView>(R.id.home_menu_button)?.let {
                MediaUtils.loadImage(
                    imageView = it,
                    url = home?.menu?.image.toString(),
                    placeholder = R.drawable.image_avatar_default
                )
            }
        }
    }

    /**
     * A missing user counts as zero, which gives the plain icon; any positive count gives the
     * badge icon.
     */
    private fun updateNotificationBadge() {
        contentView?.findViewById<ImageView>(R.id.home_notification_button)?.let { badge ->
            val count = sessionViewModel().getUser()?.notifications_count ?: 0
            badge.setImageResource(
                if (count > 0) R.drawable.ic_notifications_badge else R.drawable.ic_notifications
            )
        }
    }

    /**
     * Starts the blink only when it has not started or has ended, so an animation already running
     * is not restarted. A cover without blink_button set to true stops it.
     */
    private fun updateButtonBlink(cover: HomeCover) {
        if (cover.blink_button == true) {
            if (!liveButtonAnimation.hasStarted() || liveButtonAnimation.hasEnded()) {
                contentView?.findViewById<AppCompatButton>(R.id.home_main_button)?.clearAnimation()
                contentView?.findViewById<AppCompatButton>(R.id.home_main_button)?.startAnimation(
                    liveButtonAnimation
                )
            }
        } else {
            contentView?.findViewById<AppCompatButton>(R.id.home_main_button)?.clearAnimation()
        }
    }
}
