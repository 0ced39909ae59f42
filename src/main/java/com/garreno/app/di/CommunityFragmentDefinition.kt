/*
 * Returns a fresh CommunityFragment each time invoke runs. It needs nothing from the scope or
 * parameters, and the return type is Any?.
 */
package com.garreno.app.di

import com.garreno.app.ui.main.community.CommunityFragment
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CommunityFragmentDefinition : Function2<Scope, ParametersHolder, Any?> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Any? {
        return CommunityFragment()
    }
}
