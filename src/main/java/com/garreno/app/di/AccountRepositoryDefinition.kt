/*
 * Creates an AccountRepository for Koin. It takes the Api, UserRepository and SessionStorage from
 * the calling scope and passes them to the constructor in that order. The ParametersHolder
 * argument is never read.
 */
package com.garreno.app.di

import com.garreno.app.repository.UserRepository
import com.garreno.app.api.Api
import com.garreno.app.repository.AccountRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import session.SessionStorage

internal object AccountRepositoryDefinition : Function2<Scope, ParametersHolder, AccountRepository> {
    /**
     * Each call builds a new repository, so the three dependencies must be resolvable from p1 at
     * that moment.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): AccountRepository {
        // Dependencies are resolved from the scope by class, without qualifier or parameters
        return AccountRepository(p1.get(Api::class, null, null)
        ,p1.get(UserRepository::class, null, null)
        ,p1.get(SessionStorage::class, null, null)
        )
    }
}
