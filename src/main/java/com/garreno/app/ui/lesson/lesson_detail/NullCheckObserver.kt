/*
 * An Observer of Resource values that takes no action for either kind. The shared primary and
 * secondary instances let callers attach an observer without creating new ones.
 */
package com.garreno.app.ui.lesson.lesson_detail

import androidx.lifecycle.Observer
import com.garreno.app.api.Resource

class NullCheckObserver(private val kind: Int) : Observer<Resource<*>> {

    companion object {
        val primary = NullCheckObserver(0)
        val secondary = NullCheckObserver(1)
    }

    // Observes the resource without acting on it.
    override fun onChanged(resource: Resource<*>) {
        when (kind) {
            0 -> {
            }
            else -> {
            }
        }
    }
}
