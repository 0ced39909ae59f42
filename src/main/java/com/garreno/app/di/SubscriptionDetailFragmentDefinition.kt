/*
 * Koin definition that returns a new SubscriptionDetailFragment for each call, built with no
 * arguments. It ignores both the Scope and the ParametersHolder.
 */
package com.garreno.app.di

import com.garreno.app.ui.main.profile.my_subscriptions.subscription_detail.SubscriptionDetailFragment
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SubscriptionDetailFragmentDefinition : Function2<Scope, ParametersHolder, Any?> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Any? {
        return SubscriptionDetailFragment()
    }
}
