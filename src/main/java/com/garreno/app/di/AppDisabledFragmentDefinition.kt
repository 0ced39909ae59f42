/*
 * Koin definition function that ignores its scope and parameters and returns a new
 * AppDisabledFragment, typed only as Any?.
 */
package com.garreno.app.di

import com.garreno.app.ui.app_disabled.AppDisabledFragment
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AppDisabledFragmentDefinition : Function2<Scope, ParametersHolder, Any?> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Any? {
        return AppDisabledFragment()
    }
}
