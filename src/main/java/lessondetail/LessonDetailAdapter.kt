/*
 * Adapts a list of LessonDetailItem rows into LessonDetailViewHolder instances inflated from the
 * lesson_detail layout. The adapter holds the favourite state, access manager and session manager,
 * and the holder reads them while binding, so how a row looks depends on state kept here as well
 * as on its item. updateFavoriteState stores a new state and redraws the first row, while
 * setFavoriteState only stores it and leaves the redraw to the next bind. canDownload combines
 * login, lesson kind and download status to decide whether the holder shows its download button.
 */
package lessondetail

import com.garreno.app.R

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.utils.views.HtmlTextView
import com.garreno.persistence.model.LessonDetailItem
import android.view.View
import androidx.viewbinding.ViewBindings
import app.managers.AccessManager
import app.managers.SessionManager
import com.garreno.app.databinding.LayActionsBinding
import com.garreno.app.databinding.LessonDetailBinding

class LessonDetailAdapter(
    private val fragment: LessonDetailListener?,
    private val accessManager: AccessManager,
    private val sessionManager: SessionManager,
    private var favoriteState: FavoriteRequestState
) : ListAdapter<LessonDetailItem, RecyclerView.ViewHolder>(LessonDetailDiff()) {

    /** The favourite's state as the row shows it; onFavoriteClick dispatches on the ordinal: 1 adds, 2 and 3 remove. */
    enum class FavoriteRequestState { LOADING, NORMAL, FAVORITE, INITIAL_FAVORITE }

    fun getAccessManager() = accessManager

    fun getSessionManager() = sessionManager

    fun getFavoriteState() = favoriteState

    /**
     * Nothing is redrawn here, so a row already on screen keeps its old favourite icons until it
     * is rebound.
     */
    fun setFavoriteState(state: FavoriteRequestState) {
        favoriteState = state
    }

    fun updateFavoriteState(state: FavoriteRequestState) {
        favoriteState = state
        // Only position 0 is refreshed, so a favourite control on any other row is not updated by
        // this call.
        notifyItemChanged(0)
    }

    /**
     * Every child the binding needs is checked before LessonDetailBinding.bind, so a layout that
     * lacks one fails here and names the missing resource instead of failing later during binding.
     * viewType is not consulted, so every row gets the same holder type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.lesson_detail, parent, false)
        // Each required child is looked up in turn; the id of the first missing one is reported
        var missingId = R.id.descriptionLabel
        val descriptionLabel = ViewBindings.findChildViewById<View>(view, R.id.descriptionLabel) as TextView?
        if (descriptionLabel != null) {
            missingId = R.id.layActions
            val layActionsView = ViewBindings.findChildViewById<View>(view, R.id.layActions)
            if (layActionsView != null) {
                val layActions = LayActionsBinding.bind(layActionsView)
                missingId = R.id.lessonDescription
                val lessonDescription = ViewBindings.findChildViewById<View>(view, R.id.lessonDescription) as HtmlTextView?
                if (lessonDescription != null) {
                    missingId = R.id.lessonType
                    val lessonType = ViewBindings.findChildViewById<View>(view, R.id.lessonType) as TextView?
                    if (lessonType != null) {
                        missingId = R.id.lessonName
                        val lessonName = ViewBindings.findChildViewById<View>(view, R.id.lessonName) as TextView?
                        if (lessonName != null) {
                            missingId = R.id.text_container
                            val layout = ViewBindings.findChildViewById<View>(view, R.id.text_container) as LinearLayout?
                            if (layout != null) {
                                missingId = R.id.txtGamificationInfo
                                val txtGamificationInfo =
                                    ViewBindings.findChildViewById<View>(view, R.id.txtGamificationInfo) as AppCompatTextView?
                                if (txtGamificationInfo != null) {
                                    missingId = R.id.ratingLayout
                                    val ratingLayout =
                                        ViewBindings.findChildViewById<View>(view, R.id.ratingLayout) as AppCompatTextView?
                                    if (ratingLayout != null) {
                                        missingId = R.id.lessonImage
                                        val lessonImage = ViewBindings.findChildViewById<View>(view, R.id.lessonImage) as ImageView?
                                        if (lessonImage != null) {
                                            // This is reached only when all nine lookups succeed,
                                            // and the root must be a ConstraintLayout or the cast
                                            // throws.
                                            val binding = LessonDetailBinding.bind(view as ConstraintLayout)
                                            return LessonDetailViewHolder(adapter = this, fragment = fragment, binding)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // missingId still holds the id set just before the lookup that returned null, for example
        // R.id.lessonType when lessonDescription was found but lessonType was not.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Other holder types are left unbound, and onCreateViewHolder only produces this one.
        if (holder is LessonDetailViewHolder) {
            val item = getItem(position)
            holder.bind(item = item)
        }
    }

    override fun getItemId(position: Int): Long {
        val item = currentList[position]
        // The id comes from the hash of the lesson id, so a row with no lesson or no lesson id
        // gets 0, and two such rows share that value.
        return item.lesson?.id?.hashCode()?.toLong() ?: 0L
    }

    fun canDownload(item: LessonDetailItem): Boolean {
        val lesson = item.lesson ?: return false
        val download = item.downloadItem
        val status = download?.download_status

        // A missing lesson gives false. Otherwise the result needs a session and a non-quiz
        // lesson, plus one of two things: a lesson with a download whose status is null, -1 or 5,
        // or a status of 0 or 1 whatever hasDownload says. For example, status 3 with hasDownload
        // true gives false, and status 0 with hasDownload false gives true.
        return sessionManager.isLoggedIn() && !lesson.isQuiz() &&
                (lesson.hasDownload() && (download == null || status == -1 || status == 5) ||
                        status == 1 || status == 0)
    }
}
