package databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.google.android.material.card.MaterialCardView

/** The views of a download row (layout download_item), as DownloadItemAdapter finds them. */
class DownloadRowBinding(
    private val root: MaterialCardView,
    val actionIcon: ImageView,
    val thumbContainer: FrameLayout,
    val thumbCard: MaterialCardView,
    val lessonImg: ImageView,
    val subtitleText: TextView,
    val titleText: TextView,
    val progressSeen: ProgressBar,
    val header: View,
    val textContainer: LinearLayout,
    val typeIcon: ImageView
) : ViewBinding {
    /** The remove button of the row. */
    val card: View get() = actionIcon

    override fun getRoot(): MaterialCardView = root
}
