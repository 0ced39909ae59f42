/*
 * Carries a search query together with the collection_id it targets.
 */
package com.garreno.persistence.model

data class SearchUpdateRequest(val collection_id: String, val query: String)
