package com.garreno.app.di

import com.garreno.app.api.Api
import com.garreno.app.repository.ContentRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import session.SessionStorage

internal object ContentRepositoryDefinition : Function2<Scope, ParametersHolder, ContentRepository> {
    /**
     * Api comes first and SessionStorage second, matching the constructor, and p2 is never
     * consulted.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): ContentRepository {
        // Dependencies are resolved from the scope by class, without qualifier or parameters
        return ContentRepository(p1.get(Api::class, null, null)
        ,p1.get(SessionStorage::class, null, null)
        )
    }
}
