/*
 * Supplies one fragment per quiz page to a ViewPager2, chosen by the page's screen_type: INTRO
 * gives an intro fragment, QUESTION a question fragment, RESULT a result fragment, and any other
 * value falls back to a question fragment. Each fragment receives its page data as a Parcelable
 * bundle argument.
 */
package app.quiz.nav

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.garreno.app.ui.lesson.quiz.QuizResultFragment
import com.garreno.app.ui.lesson.quiz.question.QuestionFragment
import com.garreno.app.ui.lesson.quiz.quiz_intro.QuizIntroFragment
import com.garreno.persistence.model.Lesson
import com.garreno.persistence.model.Question
import com.garreno.persistence.model.QuizPage

class QuizPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    var pages: ArrayList<QuizPage>
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount(): Int {
        if (!pages.isNullOrEmpty()) {
            return pages.size!!
        }
        return 0
    }

    override fun createFragment(position: Int): Fragment {
        // String equals compares case by case, so for example "intro" does not match here and
        // reaches the final else branch, which shows a question screen.
        if(pages[position].screen_type.equals("INTRO")){
            val fragment = QuizIntroFragment()
            fragment.arguments = Bundle().apply {
                // A missing lesson is replaced by a default Lesson, so the fragment always
                // receives a non-null argument.
                putParcelable("lesson", pages[position].lesson ?: Lesson())
            }
            return fragment
        } else if(pages[position].screen_type.equals("QUESTION")) {
            val fragment = QuestionFragment()
            fragment.arguments = Bundle().apply {
                putParcelable("question", pages[position].question ?: Question())
            }
            return fragment
        } else if(pages[position].screen_type.equals("RESULT")) {
            val fragment = QuizResultFragment()
            fragment.arguments = Bundle().apply {
                putParcelable("question", pages[position].lesson ?: Lesson())
            }
            return fragment
        }
        else {
            val fragment = QuestionFragment()
            fragment.arguments = Bundle().apply {
                putParcelable("question", pages[position].question ?: Question())
            }
            return fragment
        }
    }

}
