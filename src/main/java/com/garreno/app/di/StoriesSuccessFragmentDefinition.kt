/*
 * Constructs a StoriesSuccessFragment with its no-argument constructor whenever invoked. Both
 * arguments go unread, and the result is typed Any?.
 */
package com.garreno.app.di

import com.garreno.app.ui.stories.success.StoriesSuccessFragment
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object StoriesSuccessFragmentDefinition : Function2<Scope, ParametersHolder, Any?> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Any? {
        return StoriesSuccessFragment()
    }
}
