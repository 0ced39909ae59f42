/*
 * Koin definition creating a SelectPostTypeFragment through its empty constructor each time. The
 * scope and parameters holder it receives are left unused.
 */
package com.garreno.app.di

import com.garreno.app.ui.main.community.create_post.select_post_type.SelectPostTypeFragment
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SelectPostTypeFragmentDefinition : Function2<Scope, ParametersHolder, Any?> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Any? {
        return SelectPostTypeFragment()
    }
}
