/*
 * Runs one of four deferred UI updates on a LessonDetailFragment, picked by type. Type 0 marks the
 * adapter's favourite as FAVORITE, type 1 hides the animation overlay and the system UI, type 2
 * redraws the chart, and any other type scrolls the list.
 */
package lessondetail

import android.view.View
import lessondetail.LessonDetailAdapter.FavoriteRequestState
import com.garreno.app.ui.lesson.lesson_detail.LessonDetailFragment
import extensions.MediaUtils

class LessonDetailRunnable(val fragment: LessonDetailFragment, val type: Int) : Runnable {
    override fun run() {
        when (type) {
            0 -> fragment.getAdapter()?.updateFavoriteState(FavoriteRequestState.FAVORITE)
            1 -> {
                try {
                    fragment.binding.animationContainer.root.visibility = View.GONE
                    MediaUtils.hideSystemUi(fragment.requireActivity())
                } catch (e: Exception) {
                    // Failures here are ignored
                }
            }
            2 -> {
                try {
                    fragment.binding.chart.invalidate()
                    fragment.binding.chart.requestLayout()
                } catch (e: Exception) {
                    // Failures here are ignored
                }
            }
            else -> fragment.binding.recycler.scrollToPosition(1)
        }
    }

}
