package listeners

import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.core.view.children

/** Hands the window insets on to every child, so each screen under a NavHost can use them. */
class InsetsListener : View.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
        (view as? ViewGroup)?.children?.forEach { it.dispatchApplyWindowInsets(insets) }
        return insets
    }
}
