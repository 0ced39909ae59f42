/*
 * Turns a quiz answer into the server's check of it: each call to answer sets a new request, and
 * answerResult switches to the repository's response for that request.
 */
package com.garreno.app.ui.lesson.quiz.question

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import com.garreno.app.repository.AccountRepository
import com.garreno.persistence.model.QuizAnswer

/** The answer to one question, as the server checks it. */
class QuestionViewModel(private val repository: AccountRepository) : ViewModel() {

    /**
     * Holds the latest lesson, question and choice; setting it again with the same values still
     * starts a new check.
     */
    private val answer = MutableLiveData<Triple<Int, Int, QuizAnswer>>()
    val answerResult = answer.switchMap { (lessonId, questionId, choice) -> repository.answerQuestion(lessonId, questionId, choice) }

    fun answer(lessonId: Int, questionId: Int, optionId: Int) { answer.value = Triple(lessonId, questionId, QuizAnswer(optionId)) }
}
