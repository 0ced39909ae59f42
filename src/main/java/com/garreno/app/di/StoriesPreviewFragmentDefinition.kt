/*
 * Koin definition returning a freshly constructed StoriesPreviewFragment on each invoke, with no
 * dependencies taken from the scope or parameters.
 */
package com.garreno.app.di

import com.garreno.app.ui.stories.preview.StoriesPreviewFragment
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object StoriesPreviewFragmentDefinition : Function2<Scope, ParametersHolder, Any?> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Any? {
        return StoriesPreviewFragment()
    }
}
