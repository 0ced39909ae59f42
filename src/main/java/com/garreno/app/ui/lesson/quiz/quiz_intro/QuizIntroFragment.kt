/*
 * Fills the quiz's intro page from the Lesson argument, using its name as the title and a count of
 * its questions as the text.
 */
package com.garreno.app.ui.lesson.quiz.quiz_intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.garreno.app.databinding.QuizPageFragmentBinding
import com.garreno.persistence.model.Lesson
import extensions.parcelable

/** The quiz's first page: its lesson (argument "lesson") and how many questions it has. */
class QuizIntroFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = QuizPageFragmentBinding.inflate(inflater, container, false)
        val lesson = arguments?.parcelable<Lesson>("lesson")
        binding.title.text = lesson?.name.orEmpty()
        // The count comes from questions_count, then the size of questions, then 0. With no lesson
        // at all, the title is empty and the text reads "0 questões".
        binding.text.text = "${lesson?.questions_count ?: lesson?.questions?.size ?: 0} questões"
        return binding.root
    }
}
