package com.garreno.app.base

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import analytics.AnalyticsTracker
import com.garreno.app.ui.main.MainFragment
import androidx.viewbinding.ViewBinding
import app.managers.SessionManager
import org.koin.android.ext.android.get
import session.SessionStorage
import org.koin.android.ext.android.inject

/** Keeps the screen's view binding from onCreateView until its view is destroyed. */
open class BaseFragment : Fragment() {

    var viewBinding: ViewBinding? = null

    private val sessionManager: SessionManager by inject()

    /** The app's key-value storage. */
    val localStorage: SessionStorage by inject()

    /** The session and the app's settings. */
    fun getPreferences() = sessionManager

    fun tracker(): AnalyticsTracker = get()

    /** A screen made by the fragment factory has arguments even when nothing was handed to it. */
    fun setupArguments() {
        if (arguments == null) arguments = android.os.Bundle()
    }

    fun navigator() = findNavController()

    /** The MainFragment whose tab shows this screen, if any. */
    fun getMainFragment(): MainFragment? = generateSequence(parentFragment) { it.parentFragment }.filterIsInstance<MainFragment>().firstOrNull()

    /** The screen's toolbar as the action bar, with its title and a back arrow. */
    fun setupToolbar(toolbar: Toolbar, title: String) {
        (requireActivity() as AppCompatActivity).setSupportActionBar(toolbar)
        toolbar.title = title
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        toolbar.setNavigationOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewBinding = null
    }
}
