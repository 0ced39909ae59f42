/*
 * Koin definition that returns a new PrivateTagPostsFragment on each call. It does not read the
 * scope or the parameters it is given.
 */
package com.garreno.app.di

import com.garreno.app.ui.main.community.tags.PrivateTagPostsFragment
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PrivateTagPostsFragmentDefinition : Function2<Scope, ParametersHolder, Any?> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Any? {
        return PrivateTagPostsFragment()
    }
}
