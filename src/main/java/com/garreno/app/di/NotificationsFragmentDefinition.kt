/*
 * Constructs a NotificationsFragment with its empty constructor whenever invoke runs. Both
 * arguments are ignored and the return type is Any?.
 */
package com.garreno.app.di

import com.garreno.app.ui.main.notifications.NotificationsFragment
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object NotificationsFragmentDefinition : Function2<Scope, ParametersHolder, Any?> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Any? {
        return NotificationsFragment()
    }
}
