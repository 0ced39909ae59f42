/*
 * Edits one note. The text starts from the argument; Save sends a new Note with the argument's
 * lesson and the typed text. saveResult drives the progress bar and either closes the screen on
 * success or shows a snackbar on error. saving is true only while the last result is LOADING, and
 * the back callback can read it through isSaving.
 */
package com.garreno.app.ui.notebook.edit_notebook

import extensions.parcelable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import com.garreno.app.api.Resource
import com.garreno.app.base.BaseFragment
import com.garreno.app.databinding.EditNotebookFragmentBinding
import com.garreno.persistence.model.Note
import com.google.android.material.snackbar.Snackbar
import org.koin.androidx.viewmodel.ext.android.viewModel

/** Writes the note of a lesson (argument "note": its lesson, and the text so far) and saves it. */
class EditNotebookFragment : BaseFragment() {

    private val viewModel: EditNotebookViewModel by viewModel()
    private var saving = false

    val binding: EditNotebookFragmentBinding
        get() = viewBinding as EditNotebookFragmentBinding

    /**
     * Read by EditNotebookBackCallback, which is handed this fragment.
     */
    fun isSaving() = saving

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = EditNotebookFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val note = arguments?.parcelable<Note>("note")
        setupToolbar(binding.appBar.toolbar, note?.lesson_name.orEmpty())
        // Set only on first creation, so text restored after recreation is not overwritten by the
        // argument.
        if (savedInstanceState == null) binding.text.setText(note?.text)
        // Tied to the view's lifecycle, so the callback is removed with the view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, EditNotebookBackCallback(this))
        viewModel.saveResult.observe(viewLifecycleOwner) { value ->
            val resource = value as Resource<*>
            // Any result other than LOADING, including ERROR, ends the saving state, so Save can
            // be pressed again.
            saving = resource.status == Resource.Status.LOADING
            binding.progress.isVisible = saving
            when (resource.status) {
                // On success the screen closes, returning to where it was opened from.
                Resource.Status.SUCCESS -> findNavController().popBackStack()
                Resource.Status.ERROR -> Snackbar.make(binding.root, "Não foi possível salvar a anotação.", Snackbar.LENGTH_LONG).show()
                Resource.Status.LOADING -> {}
            }
        }
        binding.saveButton.setOnClickListener {
            // Builds a new note instead of editing the argument. Without an argument, lesson id
            // and name are null.
            viewModel.saveNote(Note(note?.lesson_id, note?.lesson_name, binding.text.text.toString()))
        }
    }
}
