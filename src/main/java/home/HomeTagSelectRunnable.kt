/*
 * A Runnable that carries one tag: action 0 passes it to HomeFragment.selectTagDelayed, and any
 * other value selects it directly on the fragment's view model.
 */
package home

import com.garreno.app.ui.main.home.HomeFragment
import com.garreno.persistence.model.HomeTag

class HomeTagSelectRunnable(
    private val fragment: HomeFragment,
    private val tag: HomeTag,
    private val action: Int
) : Runnable {
    override fun run() {
        when (action) {
            0 -> HomeFragment.selectTagDelayed(fragment, tag)
            else -> fragment.viewModel.selectTag(tag)
        }
    }
}
