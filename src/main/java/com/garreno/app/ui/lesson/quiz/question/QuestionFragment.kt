/*
 * One RadioButton is built per option, and the option's id is used as the view id, so
 * checkedRadioButtonId is the option id sent to the server. QuizFragment finds this page by its
 * tag and calls checkAnswer. The answer goes out through QuestionViewModel.answer and comes back
 * on answerResult, which writes the verdict and disables the options.
 */
package com.garreno.app.ui.lesson.quiz.question

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.core.view.children
import androidx.fragment.app.Fragment
import com.garreno.app.api.Resource
import com.garreno.app.databinding.QuestionFragmentBinding
import com.garreno.persistence.model.Question
import extensions.parcelable
import org.koin.androidx.viewmodel.ext.android.viewModel

/** One question of a quiz (argument "question"): its options, and the server's verdict once checked. */
class QuestionFragment : Fragment() {

    private val viewModel: QuestionViewModel by viewModel()
    private var binding: QuestionFragmentBinding? = null
    /**
     * This is read from the arguments on each access, and is null without an argument.
     */
    private val question get() = arguments?.parcelable<Question>("question")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = QuestionFragmentBinding.inflate(inflater, container, false)
        binding!!.title.text = question?.title.orEmpty()
        // An option without an id gets a generated view id, and checkAnswer would then send that
        // id as the chosen option.
        question?.options.orEmpty().forEach { option ->
            binding!!.options.addView(RadioButton(requireContext()).apply { id = option.id ?: View.generateViewId(); text = option.text })
        }
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.answerResult.observe(viewLifecycleOwner) { resource ->
            val answer = resource.data ?: return@observe
            // Only a successful result changes the view. Data that arrives with any other status
            // is ignored.
            if (resource.status != Resource.Status.SUCCESS) return@observe
            binding?.result?.text = if (answer.correct == true) "Resposta correta!" else "Resposta incorreta"
            // Disabling every option keeps the choice fixed once a verdict is shown.
            binding?.options?.children?.forEach { it.isEnabled = false }
        }
    }

    override fun onDestroyView() {
        // After this, checkAnswer reads NO_ID through the null binding, so it sends nothing.
        binding = null
        super.onDestroyView()
    }

    /** Sends the chosen option to be checked; without one, asks for it. */
    fun checkAnswer(lessonId: Int) {
        val chosen = binding?.options?.checkedRadioButtonId ?: View.NO_ID
        val questionId = question?.id
        // With no option checked, or a question without an id, only the prompt is shown and no
        // request is made.
        if (chosen == View.NO_ID || questionId == null) {
            binding?.result?.text = "Escolha uma resposta"
            return
        }
        viewModel.answer(lessonId, questionId, chosen)
    }
}
