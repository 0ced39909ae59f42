/*
 * Supplies a newly constructed AttachmentsFragment on every invoke. It reads neither the Scope nor
 * the ParametersHolder it is given.
 */
package com.garreno.app.di

import com.garreno.app.ui.lesson.attachments.AttachmentsFragment
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AttachmentsFragmentDefinition : Function2<Scope, ParametersHolder, Any?> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Any? {
        return AttachmentsFragment()
    }
}
