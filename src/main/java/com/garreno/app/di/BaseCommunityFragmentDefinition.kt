/*
 * Koin definition that builds a BaseCommunityFragment with its no-argument constructor; both
 * invoke arguments are unused and the result is untyped.
 */
package com.garreno.app.di

import com.garreno.app.ui.main.community.BaseCommunityFragment
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object BaseCommunityFragmentDefinition : Function2<Scope, ParametersHolder, Any?> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Any? {
        return BaseCommunityFragment()
    }
}
