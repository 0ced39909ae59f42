/*
 * Shows one note read-only. onCreateView inflates the binding and stores it in viewBinding, which
 * `binding` then reads. onViewCreated takes the parcelable "note" argument, titles the toolbar
 * with its lesson name and fills the text. The edit button passes that same note to the edit
 * screen under the same "note" key.
 */
package com.garreno.app.ui.notebook.read_notebook

import extensions.parcelable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.garreno.app.R
import com.garreno.app.base.BaseFragment
import com.garreno.app.databinding.ReadNotebookFragmentBinding
import com.garreno.persistence.model.Note

/** One note (argument "note"), to read; "Editar" opens it for writing. */
class ReadNotebookFragment : BaseFragment() {

    /**
     * This is a cast of the shared viewBinding field, so it is only valid once onCreateView has
     * set it.
     */
    val binding: ReadNotebookFragmentBinding
        get() = viewBinding as ReadNotebookFragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = ReadNotebookFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without the argument, note is null: the toolbar title becomes "", the text is null, and
        // the edit screen gets "note" as null.
        val note = arguments?.parcelable<Note>("note")
        setupToolbar(binding.appBar.toolbar, note?.lesson_name.orEmpty())
        binding.text.text = note?.text
        binding.editButton.setOnClickListener {
            findNavController().navigate(R.id.action_readNotebookFragment_to_editNotebookFragment, bundleOf("note" to note))
        }
    }
}
