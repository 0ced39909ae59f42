/*
 * Shows a fixed completion title and the name of the Lesson passed under the "question" key.
 */
package com.garreno.app.ui.lesson.quiz

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.garreno.app.databinding.QuizPageFragmentBinding
import com.garreno.persistence.model.Lesson
import extensions.parcelable

/** The quiz's last page: the quiz (its lesson, argument "question") is done. */
class QuizResultFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = QuizPageFragmentBinding.inflate(inflater, container, false)
        binding.title.text = "Questionário concluído!"
        // This key holds a Lesson here, not a Question. A missing argument gives empty text, and
        // the binding is not kept, so nothing updates the view later.
        binding.text.text = arguments?.parcelable<Lesson>("question")?.name.orEmpty()
        return binding.root
    }
}
