/*
 * Wraps HomeFragment callbacks as a Runnable so they can go wherever a Runnable is expected. Index
 * 3 clears the view model's tag selection by passing null, and any index other than 0 to 3 scrolls
 * to the top.
 */
package home

import com.garreno.app.ui.main.home.HomeFragment

// The action index selects which fragment callback runs
class HomeFragmentRunnable(private val fragment: HomeFragment, private val action: Int) :
    Runnable {
    override fun run() {
        when (action) {
            0 -> HomeFragment.scheduleDelayedRefresh(fragment)
            1 -> HomeFragment.refreshMainFragment(fragment)
            2 -> HomeFragment.requestNotificationPermission(fragment)
            3 -> fragment.viewModel.selectTag(null)
            else -> HomeFragment.scrollToTop(fragment)
        }
    }
}
