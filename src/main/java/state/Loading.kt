/*
 * Makes a LOADING Resource of any type, its other fields null.
 */
package state

import com.garreno.app.api.Resource

fun <T> loading(): Resource<T> = Resource(Resource.Status.LOADING, null, null, null)
