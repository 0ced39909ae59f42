package com.garreno.app.ui.main

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.NavController
import app.managers.SessionManager
import com.garreno.app.repository.AccountRepository
import com.garreno.app.ui.MainActivity
import com.garreno.app.ui.main.community.BaseCommunityFragment
import com.garreno.persistence.model.NotificationDirection
import com.garreno.app.R
import com.garreno.app.base.BaseFragment
import com.garreno.app.databinding.MainFragmentBinding
import com.garreno.persistence.model.Action
import com.garreno.persistence.model.Lesson
import com.garreno.persistence.model.Product
import com.garreno.persistence.model.Post
import android.content.Intent
import androidx.core.os.bundleOf
import extensions.openUrl
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import androidx.lifecycle.Observer
import com.garreno.persistence.model.RequestPlayOnTV
import extensions.parcelable

/** The app's tabs under the bottom navigation, each with its own navigation graph and back stack. */
class MainFragment : BaseFragment() {

    private val sessionManager: SessionManager by inject()
    private val accountRepository: AccountRepository by inject()
    private val viewModel: MainFragmentViewModel by viewModel()
    /** The app's tabs, the account first. */
    private val tabs = listOf(
        R.id.navigation_user_detail to R.navigation.nav_profile,
        R.id.navigation_home to R.navigation.nav_home,
        R.id.navigation_community to R.navigation.nav_community
    )
    private var selected = 1

    val binding: MainFragmentBinding
        get() = viewBinding as MainFragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = MainFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        selected = savedInstanceState?.getInt("selected_tab") ?: selected
        binding.bottomNavigation.setOnItemSelectedListener { item ->
            // selectTab checks the item itself; only a tap on another tab switches.
            tabs.indexOfFirst { it.first == item.itemId }.takeIf { it != selected }?.let { selectTab(it) }
            tabs[selected].first == item.itemId
        }
        sessionManager.getAuthState().observe(viewLifecycleOwner) { state ->
            binding.bottomNavigation.loadProfileImage(state.data?.image.orEmpty())
        }
        selectTab(selected)
        viewModel.playOnTVResponse.observe(viewLifecycleOwner, Observer<Any?> {})
        (requireActivity() as MainActivity).directionLiveData.observe(viewLifecycleOwner) { direction ->
            direction?.let { handleNotificationDirection(it) }
        }
    }

    /**
     * A notification's screen: a post, comment, live or story (as its post) opens in the community
     * tab; a product, or a lesson within its product, in the home tab. The direction is then spent.
     */
    fun handleNotificationDirection(direction: NotificationDirection) {
        (requireActivity() as MainActivity).clearNotificationDirection()
        val community = tabs.indexOfFirst { it.first == R.id.navigation_community }
        val home = tabs.indexOfFirst { it.first == R.id.navigation_home }
        when (direction.screen) {
            "post", "comment" -> {
                selectTab(community)
                navController.navigate(R.id.postDetailFragmentV2, bundleOf("post" to Post(id = direction.id), "commentId" to (direction.commentId ?: -1)))
            }
            "live" -> {
                selectTab(community)
                navController.navigate(R.id.liveFragment, bundleOf("post" to Post(id = direction.id)))
            }
            "story" -> {
                selectTab(community)
                navController.navigate(R.id.communityFragment, bundleOf("story_id" to direction.id))
            }
            "product" -> {
                selectTab(home)
                navController.navigate(R.id.nav_product, bundleOf("product" to Product(id = direction.id)))
            }
            "lesson" -> accountRepository.fetchLessonDetails(direction.id).observe(viewLifecycleOwner) { result ->
                val lesson = result.data ?: return@observe
                selectTab(home)
                openAction(Action(type = "LESSON"), lesson = lesson)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("selected_tab", selected)
    }

    /** Shows tab index (its graph is created the first time), keeping the others' back stacks. */
    fun selectTab(index: Int) {
        // Signed out, the account tab leads into the sign-in flow instead.
        if (tabs[index].first == R.id.navigation_user_detail && !sessionManager.isLoggedIn()) return findNavController().navigate(ActionMainFragmentToAuthFragment(0))
        selected = index
        val tag = "tab_$index"
        val transaction = childFragmentManager.beginTransaction()
        childFragmentManager.fragments.filter { it.tag?.startsWith("tab_") == true && it.tag != tag }.forEach { transaction.hide(it) }
        val host = childFragmentManager.findFragmentByTag(tag)?.also { transaction.show(it) }
            ?: NavHostFragment.create(tabs[index].second).also { transaction.add(R.id.tabContainer, it, tag) }
        transaction.setPrimaryNavigationFragment(host).commitNow()
        if (binding.bottomNavigation.selectedItemId != tabs[index].first) binding.bottomNavigation.selectedItemId = tabs[index].first
    }

    /** Whether the tabs are the screen on top (no other screen of the app covers them). */
    fun isCurrentTab() = findNavController().currentDestination?.id == R.id.mainFragment

    /** Another screen of the app covers the tabs: the tabs' own prompts and taps wait. */
    fun isBusy() = !isCurrentTab()

    fun canShowPrompt() = !isBusy()

    /** The selected tab's navigation. */
    override fun screenNavController(): NavController = (childFragmentManager.findFragmentByTag("tab_$selected") as NavHostFragment).navController

    /** A post tapped while another screen covers the tabs is not opened. */
    fun interceptPost(lesson: Lesson?, post: Post?) = isBusy()

    /** The private area's feed of the tag with id: the community feed's tag of that id, with its header and whether it takes posts. */
    fun openTagPage(id: Int?) {
        val tag = (getSelectedFragment() as? BaseCommunityFragment)?.viewModel?.tags?.firstOrNull { it.id == id }
        navController.navigate(R.id.privateTagPostsFragment, bundleOf("tag_id" to (id ?: 0), "tag" to tag))
    }

    /**
     * A lesson's or post's video on the paired TV. With none paired yet, the pairing screen opens
     * for it, and its result (the TV it paired with) sends it.
     */
    fun playOnTV(lesson: Lesson?, post: Post?) {
        val tvId = viewModel.tvId
        if (tvId != null) return viewModel.requestPlayOnTV(RequestPlayOnTV(tvId, lesson?.id, post?.hls))
        childFragmentManager.findFragmentByTag("tab_$selected")!!.childFragmentManager.setFragmentResultListener("request_key_cast_tv", viewLifecycleOwner) { _, result ->
            viewModel.tvId = result.getInt("tv_id")
            playOnTV(result.parcelable("lesson"), result.parcelable("Post"))
        }
        navController.navigate(R.id.castTVFragment, bundleOf("lesson" to lesson, "post" to post))
    }

    fun openNotifications() = navController.navigate(R.id.notificationsFragment)

    fun openUrl(url: String?) {
        url?.takeIf { it.isNotEmpty() }?.let { requireActivity().openUrl(it) }
    }

    /**
     * What a content opens: the e-mail confirmation, the paywall, its file or page (openExternal: in
     * the browser), or its product (at lesson) in the selected tab.
     */
    fun openAction(action: Action?, product: Product? = null, lesson: Lesson? = null, openExternal: Boolean = false) {
        when (action?.type) {
            "EMAIL_CONFIRMATION" -> showEmailConfirmation()
            "PAYWALL" -> openPaywall(action.url)
            "FILE", "EXTERNAL_URL", "URL" -> if (openExternal) startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(action.url))) else openUrl(action.url)
            "PRODUCT", "LESSON" -> (product ?: lesson?.let { Product(id = it.product_id) })?.let {
                navController.navigate(R.id.nav_product, bundleOf("product" to it, "lesson" to lesson))
            }
        }
    }

    /** The offer's page for the content (category_id) that asked for it. */
    fun openPaywall(url: String?, category_id: Int? = null) {
        val page = url?.takeIf { it.isNotEmpty() } ?: return
        openUrl(if (category_id == null) page else Uri.parse(page).buildUpon().appendQueryParameter("category_id", "$category_id").toString())
    }

    fun showEmailConfirmation() = findNavController().navigate(R.id.action_mainFragment_to_emailConfirmationFragment)

    /** The screen shown in the selected tab. */
    fun getSelectedFragment(): Fragment? = childFragmentManager.findFragmentByTag("tab_$selected")
        ?.childFragmentManager?.let { it.primaryNavigationFragment ?: it.fragments.firstOrNull() }
}
