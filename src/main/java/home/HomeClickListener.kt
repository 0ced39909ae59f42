/*
 * Sends a click to one of several HomeFragment handlers, picked by the index fixed at
 * construction, so one listener class can serve many views. Index 1 gives the fragment vertical
 * shared-axis exit and reenter transitions of 300 ms and then navigates to the search destination.
 * Any index outside 0 to 6 calls onMenuItemClicked with the clicked view.
 */
package home

import android.view.View
import androidx.transition.z
import com.garreno.app.R
import com.garreno.app.ui.main.home.HomeFragment
import com.google.android.material.transition.MaterialSharedAxis
import navigation.NavigateToAction

// The action index selects which fragment click handler runs
class HomeClickListener(private val fragment: HomeFragment, private val action: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> fragment.viewModel.handleClick()
            1 -> {
                // Forward-direction axis for the fragment leaving the screen, set before navigate
                // so the transaction that navigate starts can use it.
                val exitTransition: z = MaterialSharedAxis(
                    MaterialSharedAxis.Y, true
                ).apply {
                    setDuration(300L)
                }
                fragment.setExitTransition(exitTransition)
                
                // Backward-direction axis, used when this fragment comes back into view.
                val reenterTransition: z = MaterialSharedAxis(
                    MaterialSharedAxis.Y, false
                ).apply {
                    setDuration(300L)
                }
                fragment.setReenterTransition(reenterTransition)
                fragment.navigate(
                    fragment.i0(), NavigateToAction(R.id.action_homeFragment_to_searchFragment)
                )
            }
            2 -> HomeFragment.openSettingsDialog(fragment)
            3 -> HomeFragment.onBannerClicked(fragment, v)
            4 -> HomeFragment.setAppBarListenersFor(fragment)
            5 -> HomeFragment.onMainActionClicked(fragment)
            6 -> HomeFragment.openMainSecondaryAction(fragment)
            else -> HomeFragment.onMenuItemClicked(fragment, v)
        }
    }
}
