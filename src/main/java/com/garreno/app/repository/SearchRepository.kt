/*
 * Runs search queries and search updates through apiCall. Each one uses the authenticated endpoint
 * when the user repository has a template and the plain endpoint otherwise.
 */
package com.garreno.app.repository

import com.garreno.app.api.Api
import com.garreno.persistence.model.SearchUpdateRequest

class SearchRepository(
    private val api: Api,
    private val userRepository: UserRepository
) : BaseRepository() {

    fun search(collectionId: String) = apiCall(call = {
        api.run {
            // The endpoint is chosen each time the call runs inside the LiveData block, not when
            // the LiveData is created.
            if (userRepository.hasTemplate())
                searchAuth(collectionId)
            else
                search(collectionId)
        }
    })

    fun updateSearch(searchUpdate: SearchUpdateRequest) = apiCall(call = {
        api.run {
            if (userRepository.hasTemplate())
                updateSearchAuth(searchUpdate)
            else
                updateSearch(searchUpdate)
        }
    })
}
