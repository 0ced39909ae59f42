/*
 * Constructs an EditNotebookFragment with no arguments on every invoke. It leaves the given scope
 * and parameters untouched and returns Any?.
 */
package com.garreno.app.di

import com.garreno.app.ui.notebook.edit_notebook.EditNotebookFragment
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EditNotebookFragmentDefinition : Function2<Scope, ParametersHolder, Any?> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Any? {
        return EditNotebookFragment()
    }
}
