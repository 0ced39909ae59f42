/*
 * Koin definition returning a new NotebookFragment per call, typed Any?, and resolving no
 * dependencies from its scope.
 */
package com.garreno.app.di

import com.garreno.app.ui.notebook.NotebookFragment
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object NotebookFragmentDefinition : Function2<Scope, ParametersHolder, Any?> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Any? {
        return NotebookFragment()
    }
}
