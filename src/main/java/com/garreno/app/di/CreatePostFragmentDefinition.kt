/*
 * Koin definition producing a new CreatePostFragment per call through the empty constructor, with
 * the Scope and ParametersHolder both ignored.
 */
package com.garreno.app.di

import com.garreno.app.ui.main.community.create_post.CreatePostFragment
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CreatePostFragmentDefinition : Function2<Scope, ParametersHolder, Any?> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Any? {
        return CreatePostFragment()
    }
}
