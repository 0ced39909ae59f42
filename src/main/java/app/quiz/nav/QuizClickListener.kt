/*
 * Routes a click on a quiz button: action 0 calls the fragment's static next handler, and any
 * other value calls its action handler.
 */
package app.quiz.nav

import android.view.View
import com.garreno.app.ui.lesson.quiz.QuizFragment

class QuizClickListener(val fragment: QuizFragment, val action: Int) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                QuizFragment.onNextClick(fragment)
            }
            else -> {
                fragment.onActionClick()
            }
        }
    }
}
