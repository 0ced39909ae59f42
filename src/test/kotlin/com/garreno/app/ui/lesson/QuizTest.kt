/*
 * Walks a quiz lesson from its intro to its result against the stub server. Lesson 13's quiz loads
 * four pages: an intro, two questions and a final page. The action button starts the quiz, checks
 * the current page's chosen option and, on the last page, ends the quiz, while a separate next
 * button moves between questions. Ending must mark the lesson 100 percent seen on the server and
 * leave the quiz destination.
 */
package com.garreno.app.ui.lesson

import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import com.garreno.app.R
import com.garreno.app.StubServerTest
import com.garreno.app.advanceBy
import com.garreno.app.attachNavController
import com.garreno.app.launch
import com.garreno.app.signIn
import com.garreno.app.ui.lesson.quiz.QuizFragment
import com.garreno.app.waitUntil
import com.garreno.persistence.model.Lesson
import org.junit.Assert.assertEquals
import org.junit.Test

class QuizTest : StubServerTest() {

    @Test
    fun aQuizGoesFromItsIntroThroughCheckedAnswersToItsResultAndMarksTheLessonSeen() {
        signIn()
        val quiz = launch(QuizFragment().apply { arguments = bundleOf("lesson" to Lesson(id = 13, name = "Quiz final", type = "QUIZ")) })
        val nav = attachNavController(quiz, R.navigation.nav_product, R.id.quizFragment)
        waitUntil { quiz.pagerAdapter?.itemCount == 4 }
        assertEquals("Começar", quiz.binding.actionButton.text.toString())

        // The pager scrolls to a page over some frames.
        fun page() = advanceBy(1000).let { quiz.childFragmentManager }.findFragmentByTag("f${quiz.binding.pager.currentItem}")!!.requireView()
        fun answer(optionId: Int) {
            page().findViewById<RadioGroup>(R.id.options)!!.check(optionId)
            quiz.binding.actionButton.performClick()
        }

        quiz.binding.actionButton.performClick()
        waitUntil { quiz.currentPage == 1 }
        assertEquals("Questão 1 de 2", quiz.binding.toolbarLayout.toolbar.title)
        // Called only for its clock advance, so the first question page is on screen before the
        // check.
        page()
        // Checking with no option chosen shows a prompt instead of a result.
        quiz.binding.actionButton.performClick()
        assertEquals("Escolha uma resposta", page().findViewById<TextView>(R.id.result)!!.text.toString())
        // Option 11 is a wrong answer to question 1. Option 21 answers question 2 correctly, after
        // which that option is disabled.
        answer(11)
        waitUntil { page().findViewById<TextView>(R.id.result)!!.text.toString() == "Resposta incorreta" }

        quiz.binding.nextButton.performClick()
        waitUntil { quiz.currentPage == 2 }
        page()
        answer(21)
        waitUntil { page().findViewById<TextView>(R.id.result)!!.text.toString() == "Resposta correta!" }
        assertEquals(false, page().findViewById<View>(21)!!.isEnabled)

        quiz.binding.nextButton.performClick()
        // Past the last question, the action button reads "Ok", and tapping it ends the quiz.
        waitUntil { quiz.lastPage }
        assertEquals("Ok", quiz.binding.actionButton.text.toString())
        quiz.binding.actionButton.performClick()
        waitUntil { server.userState("seen", server.users()[0]).getAsJsonObject("13")?.get("percent_seen")?.asInt == 100 }
        waitUntil { nav.currentDestination?.id != R.id.quizFragment }
    }
}
