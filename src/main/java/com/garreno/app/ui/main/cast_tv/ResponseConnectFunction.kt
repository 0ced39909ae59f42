/*
 * Adapts the repository's TV connection call to a plain function from code to LiveData. It
 * supplies the identifier from ConnectSource, converted to a string, as the second argument.
 */
package com.garreno.app.ui.main.cast_tv

import androidx.lifecycle.LiveData
import com.garreno.app.api.Resource
import com.garreno.app.repository.ContentRepository
import com.garreno.persistence.model.TVConnectionResponse
import data.ConnectSource

internal class ResponseConnectFunction(private val repository: ContentRepository, private  val source: ConnectSource) : (String) -> LiveData<Resource<TVConnectionResponse>> {
    override fun invoke(code: String): LiveData<Resource<TVConnectionResponse>> {
        // The identifier is read on each invoke, not captured once at construction.
        return repository.connectTV(code, source.identifier().toString())
    }
}
