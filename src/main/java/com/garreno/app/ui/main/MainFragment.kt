package com.garreno.app.ui.main

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import app.managers.SessionManager
import com.garreno.app.R
import com.garreno.app.base.BaseFragment
import com.garreno.app.databinding.MainFragmentBinding
import com.garreno.persistence.model.Action
import extensions.openUrl
import org.koin.android.ext.android.inject

/** The app's tabs under the bottom navigation, each with its own navigation graph and back stack. */
class MainFragment : BaseFragment() {

    private val sessionManager: SessionManager by inject()
    /** The tabs whose screens have landed; home (nav_home) and community (nav_community) join when theirs do. */
    private val tabs = listOf(
        R.id.navigation_user_detail to R.navigation.nav_profile
    )
    private var selected = 0

    val binding: MainFragmentBinding
        get() = viewBinding as MainFragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = MainFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        selected = savedInstanceState?.getInt("selected_tab") ?: 0
        binding.bottomNavigation.setOnItemSelectedListener { item ->
            selectTab(tabs.indexOfFirst { it.first == item.itemId })
            true
        }
        sessionManager.getAuthState().observe(viewLifecycleOwner) { state ->
            binding.bottomNavigation.loadProfileImage(state.data?.image.orEmpty())
        }
        selectTab(selected)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("selected_tab", selected)
    }

    /** Shows tab index (its graph is created the first time), keeping the others' back stacks. */
    fun selectTab(index: Int) {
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

    fun openUrl(url: String?) {
        url?.takeIf { it.isNotEmpty() }?.let { requireActivity().openUrl(it) }
    }

    /** What a locked or linked content opens: the e-mail confirmation, the paywall, or its file or page. */
    fun openAction(action: Action?) {
        when (action?.type) {
            "EMAIL_CONFIRMATION" -> showEmailConfirmation()
            "PAYWALL" -> openPaywall(action.url)
            "FILE", "EXTERNAL_URL" -> openUrl(action.url)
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
