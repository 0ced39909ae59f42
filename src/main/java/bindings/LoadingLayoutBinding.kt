package bindings

import android.view.View
import androidx.viewbinding.ViewBinding

/** A dialog's loading overlay (layout loading_view), of which only the root is used. */
class LoadingLayoutBinding(private val root: View) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun bind(view: View) = LoadingLayoutBinding(view)
    }
}
