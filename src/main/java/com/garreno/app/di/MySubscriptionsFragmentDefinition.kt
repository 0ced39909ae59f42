/*
 * Produces a fresh MySubscriptionsFragment through its no-argument constructor on each invoke,
 * reading neither the scope nor the parameters holder passed in.
 */
package com.garreno.app.di

import com.garreno.app.ui.main.profile.my_subscriptions.MySubscriptionsFragment
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MySubscriptionsFragmentDefinition : Function2<Scope, ParametersHolder, Any?> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Any? {
        return MySubscriptionsFragment()
    }
}
