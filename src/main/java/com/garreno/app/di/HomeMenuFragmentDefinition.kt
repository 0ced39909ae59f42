/*
 * Builds a HomeMenuFragment with its empty constructor each time invoke is called, ignoring both
 * the Scope and ParametersHolder.
 */
package com.garreno.app.di

import com.garreno.app.ui.main.home_menu.HomeMenuFragment
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object HomeMenuFragmentDefinition : Function2<Scope, ParametersHolder, Any?> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Any? {
        return HomeMenuFragment()
    }
}
