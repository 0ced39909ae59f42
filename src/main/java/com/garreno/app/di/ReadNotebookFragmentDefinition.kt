/*
 * Builds a fresh ReadNotebookFragment with no arguments per invoke, ignoring the Scope and
 * ParametersHolder, and returns it as Any?.
 */
package com.garreno.app.di

import com.garreno.app.ui.notebook.read_notebook.ReadNotebookFragment
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ReadNotebookFragmentDefinition : Function2<Scope, ParametersHolder, Any?> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Any? {
        return ReadNotebookFragment()
    }
}
