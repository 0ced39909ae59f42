/*
 * Returns a newly constructed LoginFragment, typed as Any?, from each invoke. It takes no
 * dependencies from the scope or parameters.
 */
package com.garreno.app.di

import com.garreno.app.ui.auth.login.LoginFragment
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LoginFragmentDefinition : Function2<Scope, ParametersHolder, Any?> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Any? {
        return LoginFragment()
    }
}
