package com.garreno.app.ui.lesson.quiz

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.quiz.nav.QuizClickListener
import app.quiz.nav.QuizFragmentArgs
import app.quiz.nav.QuizPagerAdapter
import com.garreno.app.api.Resource
import com.garreno.app.base.BaseFragment
import com.garreno.app.databinding.QuizFragmentBinding
import com.garreno.app.ui.lesson.quiz.question.QuestionFragment
import com.garreno.persistence.model.Lesson
import com.garreno.persistence.model.QuizPage
import com.garreno.persistence.model.SeenRequest
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * A quiz (argument "lesson"): its intro, one page per question and the result, in a pager moved
 * by the buttons. The action button starts the quiz, checks the shown question's answer, and on
 * the last page marks the lesson seen and closes the quiz; back goes to the previous page.
 */
class QuizFragment : BaseFragment() {

    private val viewModel: QuizViewModel by viewModel()
    var lesson: Lesson? = null
        private set
    var currentPage = 0
    var progressStep = 0
    var lastPage = false
    var pagerAdapter: QuizPagerAdapter? = null
        private set

    val binding: QuizFragmentBinding get() = viewBinding as QuizFragmentBinding

    companion object {
        /** The next button: the next page, or the end of the quiz on the last one. */
        @JvmStatic
        fun onNextClick(fragment: QuizFragment) {
            if (fragment.lastPage) fragment.finish() else fragment.binding.pager.currentItem = fragment.currentPage + 1
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lesson = QuizFragmentArgs.fromBundle(requireArguments()).lesson
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = QuizFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbarLayout.toolbar.title = "Questionário"
        binding.pager.isUserInputEnabled = false
        binding.nextButton.setOnClickListener(QuizClickListener(this, 0))
        binding.actionButton.setOnClickListener(QuizClickListener(this, 1))
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, QuizBackPressedCallback(this))
        viewModel.details.observe(viewLifecycleOwner) { resource ->
            val details = (resource as Resource<*>).data as? Lesson ?: return@observe
            lesson = details
            val pages = arrayListOf(QuizPage("INTRO", lesson = details))
            details.questions.orEmpty().forEach { pages += QuizPage("QUESTION", question = it) }
            pages += QuizPage("RESULT", lesson = details)
            pagerAdapter = QuizPagerAdapter(childFragmentManager, viewLifecycleOwner.lifecycle, pages)
            binding.pager.adapter = pagerAdapter
            binding.pager.registerOnPageChangeCallback(QuizPageChangeListener(this))
        }
        viewModel.seenLessonResponse.observe(viewLifecycleOwner) { resource ->
            if ((resource as Resource<*>).status != Resource.Status.LOADING) navigator().popBackStack()
        }
        binding.actionButton.text = "Começar"
        lesson?.id?.let { viewModel.setLessonId(it) }
    }

    /** The action button: start, check the shown question's answer, or end the quiz. */
    fun onActionClick() {
        when {
            lastPage -> finish()
            currentPage == 0 -> binding.pager.currentItem = 1
            else -> (childFragmentManager.findFragmentByTag("f${binding.pager.currentItem}") as? QuestionFragment)?.checkAnswer(lesson?.id ?: 0)
        }
    }

    fun updateProgress(step: Int) {
        binding.progress.progress = step
    }

    /** The quiz is done: the lesson counts as seen, and the quiz closes once the server has it. */
    private fun finish() {
        lesson?.id?.let { viewModel.setSeenRequest(SeenRequest(it, 100)) }
    }

    fun handleBackPressed() {
        if (currentPage > 0) binding.pager.currentItem = currentPage - 1 else navigator().popBackStack()
    }
}
