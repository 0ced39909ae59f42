package com.garreno.app.base

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import analytics.AnalyticsTracker
import com.garreno.app.ui.main.MainFragment
import androidx.viewbinding.ViewBinding
import app.managers.SessionManager
import app.managers.AccessManager
import coil.imageLoader
import org.koin.android.ext.android.get
import session.SessionStorage
import org.koin.android.ext.android.inject

/** Keeps the screen's view binding from onCreateView until its view is destroyed. */
open class BaseFragment : Fragment() {

    @set:JvmName("assignViewBinding")
    var viewBinding: ViewBinding? = null

    fun viewBinding() = viewBinding

    var _binding: ViewBinding?
        get() = viewBinding
        set(value) {
            viewBinding = value
        }

    fun setViewBinding(binding: ViewBinding) {
        viewBinding = binding
    }

    private val sessionManager: SessionManager by inject()

    val appPreferences get() = sessionManager

    val accessControl: AccessManager by inject()

    /** The app's key-value storage. */
    val localStorage: SessionStorage by inject()

    val cacheManager get() = localStorage

    fun imageLoader() = requireContext().imageLoader

    /** The session and the app's settings. */
    fun getPreferences() = sessionManager

    fun sessionViewModel() = sessionManager

    fun session() = sessionManager

    fun preferences() = sessionManager

    fun tracker(): AnalyticsTracker = get()

    /** A screen made by the fragment factory has arguments even when nothing was handed to it. */
    fun setupArguments() {
        if (arguments == null) arguments = android.os.Bundle()
    }

    fun navigator() = findNavController()

    fun getNavController() = navigator()

    fun navController() = navigator()

    @get:JvmName("navControllerOf")
    val navController: NavController get() = screenNavController()

    /** The navigation this screen's navController stands for: its own. */
    open fun screenNavController() = navigator()

    fun navigate(navController: NavController, directions: NavDirections) = navController.navigate(directions)

    fun navigateToAction(navController: NavController, directions: NavDirections) = navController.navigate(directions)

    /** A tab's first screen fades in when it is shown. */
    fun initialize() {
        enterTransition = com.google.android.material.transition.MaterialFadeThrough()
    }

    /** The MainFragment whose tab shows this screen, if any. */
    fun getMainFragment(): MainFragment? = generateSequence(parentFragment) { it.parentFragment }.filterIsInstance<MainFragment>().firstOrNull()

    fun parentMainFragment() = getMainFragment()

    @get:JvmName("mainFragmentOf")
    val mainFragment get() = getMainFragment()

    /** The screen's toolbar as the action bar, with its title and a back arrow. */
    fun setupToolbar(toolbar: Toolbar, title: String?) {
        (requireActivity() as AppCompatActivity).setSupportActionBar(toolbar)
        toolbar.title = title
        // A screen with no title is a tab's first screen: nothing to go back to.
        if (title == null) return
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        toolbar.setNavigationOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }
    }

    /** The permission that reading the user's images needs on this device. */
    fun requiredPermission() =
        if (android.os.Build.VERSION.SDK_INT >= 33) android.Manifest.permission.READ_MEDIA_IMAGES else android.Manifest.permission.READ_EXTERNAL_STORAGE

    fun hasPermissions(permission: String) =
        androidx.core.content.ContextCompat.checkSelfPermission(requireContext(), permission) == android.content.pm.PackageManager.PERMISSION_GRANTED

    /** Switches between the dark and the light theme, keeps the choice, then runs onChanged. */
    fun toggleTheme(onChanged: () -> Unit) {
        val dark = !sessionManager.isDarkTheme()
        sessionManager.setDarkTheme(dark)
        AppCompatDelegate.setDefaultNightMode(if (dark) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
        onChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewBinding = null
    }
}
