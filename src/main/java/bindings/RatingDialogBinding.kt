/*
 * Holds the rating dialog's views, handed in ready-made, so the dialog reads them as fields. Its
 * loading overlay comes as a nested LoadingLayoutBinding, and getRoot returns the
 * LinearLayoutCompat given as root.
 */
package bindings

import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.viewbinding.ViewBinding
import com.garreno.app.utils.views.LessonRatingBar
import com.google.android.material.card.MaterialCardView

/** The views of the rating dialog (layout rating_dialog), as RatingDialogFragment finds them. */
class RatingDialogBinding(
    private val root: LinearLayoutCompat,
    val closeButton: ImageView,
    val subtitle: TextView,
    val imageCard: MaterialCardView,
    val lessonImage: ImageView,
    val loadingLayout: LoadingLayoutBinding,
    val ratingBar: LessonRatingBar,
    val title: TextView
) : ViewBinding {
    override fun getRoot() = root
}
