/*
 * Turns suspend Retrofit calls into LiveData that emits a loading Resource followed by one success
 * or error Resource. Non-2xx responses go through parseErrorResponse, and thrown exceptions go
 * through the catch branch. Both error paths try to read a "msg" field from a JSON error body into
 * ErrorResponse. The optional onSuccess and onError callbacks can replace the resource before it
 * is emitted.
 */
package com.garreno.app.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.garreno.app.api.Resource.Status
import com.garreno.persistence.model.ErrorResponse
import kotlinx.coroutines.Dispatchers
import okhttp3.ResponseBody
import org.json.JSONObject
import com.garreno.app.api.Resource
import retrofit2.HttpException
import retrofit2.Response
import state.loading

abstract class BaseRepository {

    /**
     * Reads the whole error body as a string. For body {"msg":"Expired"} and code 401 the result
     * is ERROR with ErrorResponse("Expired", 401); otherwise only the status code is kept.
     */
    fun <T> parseErrorResponse(errorBody: ResponseBody?, statusCode: Int): Resource<T> {
        val errorMessage = errorBody?.string() ?: ""
        var errorResponse: ErrorResponse

        // A body that is not a JSON object, including an empty one, is read as one without "msg".
        runCatching { JSONObject(errorMessage) }.getOrNull()?.apply {
            if (has("msg")) {
                val errorMsg = getString("msg")
                errorResponse = ErrorResponse(message = errorMsg, statusCode = statusCode)
                return Resource(Status.ERROR, null, errorResponse, null)
            }
        }

        errorResponse = ErrorResponse(statusCode = statusCode)
        return Resource(Status.ERROR, null, errorResponse, null)
    }

    /**
     * The LiveData block runs on Dispatchers.IO and is cancelled 5000 ms after its last observer
     * goes away.
     */
    fun <T : Any> apiCall(
        call: suspend () -> Response<T>,
        onSuccess: ((resource: Resource<T>) -> Resource<T>)? = null,
        onError: ((resource: Resource<T>) -> Resource<T>)? = null
    ): LiveData<Resource<T>> =
        liveData(Dispatchers.IO, 5000L) {

            try {
                emit(loading<T>())

                val response = call.invoke()
                val statusCode = response.code()

                // On success the data is response.body(), and the HTTP code travels in the map
                // under "status_code_key".
                if (response.isSuccessful) {
                    val successResource = Resource<T>(
                        Status.SUCCESS,
                        response.body(),
                        null,
                        hashMapOf("status_code_key" to statusCode)
                    )
                    // When onSuccess is given, only its returned resource is emitted. An exception
                    // it throws lands in the catch below and is reported as an error.
                    onSuccess?.let {
                        emit(it(successResource))
                    } ?: emit(
                        successResource
                    )
                } else {
                    val errorResource = parseErrorResponse<T>(response.errorBody(), statusCode)
                    onError?.let {
                        emit(it(errorResource))
                    } ?: emit(
                        errorResource
                    )
                }
            }
            catch (exception: Throwable) {
                // An IllegalStateException is reported with status code 406. Any throwable other
                // than HttpException gives an error with no ErrorResponse.
                val errorResource = when (exception) {
                    is HttpException -> {
                        // Codes 400 to 500 inclusive get the same "msg" lookup as
                        // parseErrorResponse. Any other code, an unreadable body or a body without
                        // "msg" keeps only the code, and an HttpException without a response gives
                        // an error with no ErrorResponse.
                        exception.response()?.code()?.let { httpCode ->
                            if (httpCode in 400..500) {
                                try {
                                    JSONObject((exception.response()?.errorBody() as ResponseBody).string()).run {
                                        if (has("msg")) {
                                            val errorMsg = getString("msg")
                                            val errorResponse = ErrorResponse(
                                                message = errorMsg,
                                                statusCode = httpCode
                                            )
                                            Resource<T>(Status.ERROR, null, errorResponse, null)
                                        } else {
                                            Resource<T>(Status.ERROR, null, ErrorResponse(statusCode = httpCode), null)
                                        }
                                    }
                                } catch (exception: Exception) {
                                    Resource<T>(Status.ERROR, null, ErrorResponse(statusCode = httpCode), null)
                                }
                            } else {
                                Resource<T>(Status.ERROR, null, ErrorResponse(statusCode = httpCode), null)
                            }
                        } ?: run {
                            Resource<T>(Status.ERROR, null, null, null)
                        }
                    }
                    is IllegalStateException -> Resource<T>(
                        Status.ERROR, null, ErrorResponse(statusCode = 406), null)
                    else -> Resource<T>(Status.ERROR, null, null, null)
                }

                // onError also transforms errors that come from exceptions, not only those from
                // non-2xx responses.
                onError?.let {
                    emit(it(errorResource))
                } ?: emit(errorResource)
            }
        }
}
