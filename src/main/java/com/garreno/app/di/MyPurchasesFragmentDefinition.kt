/*
 * Koin definition that creates a MyPurchasesFragment with no arguments on every call; the Scope
 * and ParametersHolder play no part.
 */
package com.garreno.app.di

import com.garreno.app.ui.main.my_purchases.MyPurchasesFragment
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MyPurchasesFragmentDefinition : Function2<Scope, ParametersHolder, Any?> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Any? {
        return MyPurchasesFragment()
    }
}
