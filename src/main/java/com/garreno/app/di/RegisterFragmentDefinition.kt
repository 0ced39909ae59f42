/*
 * Returns a new RegisterFragment on every invoke. It resolves nothing from the scope and reads no
 * parameters.
 */
package com.garreno.app.di

import com.garreno.app.ui.auth.register.RegisterFragment
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object RegisterFragmentDefinition : Function2<Scope, ParametersHolder, Any?> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Any? {
        return RegisterFragment()
    }
}
