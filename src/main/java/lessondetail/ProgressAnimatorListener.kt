/*
 * Copies each animation frame's value into the fragment's progress bar, so the animator must
 * produce Int values or the cast throws ClassCastException.
 */
package lessondetail

import android.animation.ValueAnimator
import com.garreno.app.ui.lesson.lesson_detail.LessonDetailFragment

class ProgressAnimatorListener(val fragment: LessonDetailFragment) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
    fragment.binding.progressContainer.progressBar.progress = animation.animatedValue as Int
    }
}
