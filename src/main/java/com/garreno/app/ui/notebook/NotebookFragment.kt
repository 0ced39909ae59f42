/*
 * Lists the user's notes on the shared list screen, with the lesson name as the title and the note
 * text below it. A tap opens the reading screen with the note.
 */
package com.garreno.app.ui.notebook

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.navigation.fragment.findNavController
import com.garreno.app.R
import com.garreno.app.base.ListScreenFragment
import com.garreno.app.base.RowAdapter
import com.garreno.app.repository.ContentRepository
import com.garreno.persistence.model.Note
import org.koin.android.ext.android.inject

/** The user's notes, a lesson each; a tap reads one. */
class NotebookFragment : ListScreenFragment() {

    private val repository: ContentRepository by inject()
    /**
     * Nothing is fetched until the refresh callback sets reload. Each new value starts another
     * fetchNotes, and switchMap drops the previous source.
     */
    private val reload = MutableLiveData<Boolean>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showList<Note>("Meu caderno", reload.switchMap { repository.fetchNotes() }, { reload.value = true }, "Você ainda não fez anotações.") { notes ->
            RowAdapter(notes, { it.lesson_name to it.text }) {
                // The note goes under "note" to the reading screen.
                findNavController().navigate(R.id.action_notebookFragment_to_readNotebookFragment, bundleOf("note" to it))
            }
        }
    }
}
