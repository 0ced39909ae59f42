package gallery

import android.app.Activity
import android.widget.ImageView

/** Makes a post's image open its gallery: a tap on the target hands over to the listener. */
class ImageGalleryBuilder(private val activity: Activity) {
    private var listener: (() -> Unit)? = null
    private var target: ImageView? = null

    fun setListener(listener: () -> Unit) {
        this.listener = listener
    }

    fun setTarget(target: ImageView?) {
        this.target = target
    }

    fun attach() {
        target?.setOnClickListener { if (!activity.isFinishing) listener?.invoke() }
    }
}
