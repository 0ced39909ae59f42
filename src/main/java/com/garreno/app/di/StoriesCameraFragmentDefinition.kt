/*
 * Produces a new StoriesCameraFragment per call with no constructor arguments. It ignores its
 * Scope and ParametersHolder and returns Any?.
 */
package com.garreno.app.di

import com.garreno.app.ui.stories.camera.StoriesCameraFragment
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object StoriesCameraFragmentDefinition : Function2<Scope, ParametersHolder, Any?> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Any? {
        return StoriesCameraFragment()
    }
}
