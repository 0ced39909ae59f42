/*
 * Koin definition returning a new HomeFragment per call; it resolves nothing from the scope and
 * reads no parameters.
 */
package com.garreno.app.di

import com.garreno.app.ui.main.home.HomeFragment
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object HomeFragmentDefinition : Function2<Scope, ParametersHolder, Any?> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Any? {
        return HomeFragment()
    }
}
