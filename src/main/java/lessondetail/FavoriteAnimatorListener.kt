package lessondetail

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/** Once the check has played, the lesson stays a favourite without playing it again on the next bind. */
class FavoriteAnimatorListener(private val adapter: LessonDetailAdapter) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) = adapter.setFavoriteState(LessonDetailAdapter.FavoriteRequestState.INITIAL_FAVORITE)
}
