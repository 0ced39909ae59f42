/*
 * This test walks a note through the notebook screens against the stub server. It edits note 11
 * and saves it through a navigation graph primed with the read and edit destinations, then checks
 * that the server stored the text. It then opens the notebook list and the read screen. Last, it
 * connects the read view model to a TV by code and expects a successful response.
 */
package com.garreno.app.ui.notebook

import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import com.garreno.app.R
import com.garreno.app.StubServerTest
import com.garreno.app.attachNavController
import com.garreno.app.await
import com.garreno.app.launch
import com.garreno.app.repository.AccountRepository
import com.garreno.app.ui.notebook.edit_notebook.EditNotebookFragment
import com.garreno.app.ui.notebook.read_notebook.ReadNotebookFragment
import com.garreno.app.waitUntil
import com.garreno.persistence.model.LoginRequest
import com.garreno.persistence.model.Note
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext

class NotebookTest : StubServerTest() {

    @Test
    fun writesSavesListsAndReadsANote() {
        GlobalContext.get().get<AccountRepository>().login(LoginRequest("ana@garreno.test", "segredo123")).await()
        val edit = launch(EditNotebookFragment().apply { arguments = bundleOf("note" to Note(11, "Boas-vindas")) })
        // The graph starts at the notebook list and moves to read and then edit, so saving has a
        // read destination to go back to.
        val nav = attachNavController(edit, R.navigation.nav_profile, R.id.notebookFragment)
        nav.navigate(R.id.action_notebookFragment_to_readNotebookFragment)
        nav.navigate(R.id.action_readNotebookFragment_to_editNotebookFragment)
        edit.binding.text.setText("Rever o exemplo do minuto 3")
        edit.binding.saveButton.performClick()
        waitUntil { nav.currentDestination?.id == R.id.readNotebookFragment }
        // The server keeps notes per user, keyed by note id, so note 11 sits under "11".
        assertEquals("Rever o exemplo do minuto 3", server.userState("notes", server.users()[0])["11"].asJsonObject["text"].asString)

        val list = launch(NotebookFragment())
        val recycler = list.binding.recycler
        // The list is laid out only once it holds exactly the one saved note.
        waitUntil { (recycler.adapter?.itemCount ?: 0) == 1 }
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 2000)
        val row = recycler.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Boas-vindas", row.findViewById<TextView>(R.id.title)!!.text.toString())

        val read = launch(ReadNotebookFragment().apply { arguments = bundleOf("note" to Note(11, "Boas-vindas", "Rever o exemplo do minuto 3")) })
        assertEquals("Rever o exemplo do minuto 3", read.binding.text.text.toString())

        // The notebook's view model connects to the TV whose code it is given.
        val tv = GlobalContext.get().get<com.garreno.app.ui.notebook.read_notebook.ReadNotebookViewModel>()
        tv.setConnectRequest("abc123")
        // The connect response must resolve with SUCCESS status for the code "abc123".
        assertEquals(com.garreno.app.api.Resource.Status.SUCCESS, tv.connectResponse.await().status)
    }
}
