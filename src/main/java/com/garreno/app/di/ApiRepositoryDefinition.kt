package com.garreno.app.di

import com.garreno.app.api.Api
import com.garreno.app.repository.ApiRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ApiRepositoryDefinition : Function2<Scope, ParametersHolder, ApiRepository> {
    /**
     * Only the scope is read; p2 is ignored, so call-site parameters cannot change the Api passed
     * in.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): ApiRepository {
        // Dependencies are resolved from the scope by class, without qualifier or parameters
        return ApiRepository(p1.get(Api::class, null, null)
        )
    }
}
