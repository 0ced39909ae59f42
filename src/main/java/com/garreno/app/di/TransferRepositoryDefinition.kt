/*
 * Creates a TransferRepository for Koin from the calling scope's TransferApi and UserRepository,
 * passed to the constructor in that order. The ParametersHolder argument is never read.
 */
package com.garreno.app.di

import com.garreno.app.repository.UserRepository
import com.garreno.app.api.TransferApi
import com.garreno.app.repository.TransferRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TransferRepositoryDefinition : Function2<Scope, ParametersHolder, TransferRepository> {
    /**
     * Both lookups happen on every call, so definitions for TransferApi and UserRepository must be
     * reachable from p1.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): TransferRepository {
        // Dependencies are resolved from the scope by class, without qualifier or parameters
        return TransferRepository(p1.get(TransferApi::class, null, null)
        ,p1.get(UserRepository::class, null, null)
        )
    }
}
