/*
 * Exercises the repositories against the stub server, using instances taken from Koin. It covers
 * login errors and the stored session, search endpoints that behave differently once a session
 * exists, a file upload that needs a token, and BaseRepository's handling of error bodies and
 * thrown exceptions. Each call is awaited to a Resource, and its status, data, error and extras
 * are compared.
 */
package com.garreno.app.repository

import com.garreno.app.StubServerTest
import com.garreno.app.api.Api
import com.garreno.app.api.Resource.Status
import com.garreno.app.await
import com.garreno.persistence.model.LoginRequest
import com.garreno.persistence.model.RequestFileUpload
import com.garreno.persistence.model.SearchUpdateRequest
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.koin.core.context.GlobalContext
import retrofit2.HttpException
import retrofit2.Response
import session.SessionStorage
import stubs.StubServer
import java.io.File

class RepositoryTest : StubServerTest() {

    /**
     * A getter, so every use reads the current global Koin context instead of one captured when
     * the test object was built.
     */
    private val koin get() = GlobalContext.get()

    /**
     * The default password is the one the stub server accepts; any other password reaches the
     * refused branch.
     */
    private fun login(password: String = "segredo123") =
        koin.get<AccountRepository>().login(LoginRequest("ana@garreno.test", password)).await()

    @Test
    fun loginRefusedGivesServerMessageAndAcceptedKeepsSession() {
        val refused = login("errada")
        assertEquals(Status.ERROR, refused.status)
        assertEquals("E-mail ou senha inválidos", refused.error?.errorMsg)
        assertEquals(401, refused.error?.statusCode)

        val accepted = login()
        assertEquals(Status.SUCCESS, accepted.status)
        assertEquals("Ana Souza", accepted.data?.user?.name)
        // A successful login also carries the HTTP code in extras under this key, and its token
        // becomes the session's token.
        assertEquals(200, accepted.extras?.get("status_code_key"))
        assertEquals(accepted.data?.token, koin.get<SessionStorage>().token)
    }

    @Test
    fun searchUsesSignedInEndpointsOnlyWithSession() {
        // Saved searches depend on the signed-in state: the query saved without a session is not
        // visible after login, which gives 404 until a new one is saved.
        val search = SearchRepository(koin.get<Api>(), koin.get())
        search.updateSearch(SearchUpdateRequest("c1", "python")).await()
        assertEquals("python", search.search("c1").await().data?.query)

        login()
        // The signed-in user has no saved search of their own yet.
        assertEquals(404, search.search("c1").await().error?.statusCode)
        search.updateSearch(SearchUpdateRequest("c1", "kotlin")).await()
        assertEquals("kotlin", search.search("c1").await().data?.query)
    }

    @Test
    fun uploadNeedsTokenAndServesTheFileBack() {
        val file = File.createTempFile("perfil", ".png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        val files = FilesRepository(koin.get(), koin.get())
        fun upload(type: String?) = files.uploadFile(RequestFileUpload(type, file, "post"), file.asRequestBody()).await()

        // Without a session the upload is refused with the server's expiry message.
        assertEquals("Sessão expirada", upload("profile").error?.errorMsg)
        login()
        // A missing type throws before the call: an error without a server response.
        assertNull(upload(null).error)
        val uploaded = upload("profile")
        assertEquals(Status.SUCCESS, uploaded.status)
        // A plain client with no token fetches the returned URL, so the served file can be read
        // without the session.
        val served = OkHttpClient().newCall(Request.Builder().url(uploaded.data!!.file!!).build()).execute()
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), served.body!!.bytes())
    }

    @Test
    fun errorsWithoutMessageKeepOnlyTheStatus() {
        val repository = object : BaseRepository() {}
        // An empty JSON object parses but has no msg, so only the passed status code is kept.
        val noMsg = repository.parseErrorResponse<Any>("{}".toResponseBody(), 500)
        assertEquals(Status.ERROR, noMsg.status)
        assertEquals(500, noMsg.error?.statusCode)
        assertNull(noMsg.error?.errorMsg)

        // A body that is not JSON keeps the status.
        assertEquals(502, repository.apiCall<Any>({ Response.error(502, "<html>".toResponseBody()) }).await().error?.statusCode)
        // An IllegalStateException stands for 406.
        assertEquals(406, repository.apiCall<Any>({ throw IllegalStateException() }).await().error?.statusCode)
        // An HttpException that wraps a 403 response is read from its body, so the msg field
        // becomes the error message.
        val thrown = HttpException(Response.error<Any>(403, """{"msg":"Bloqueado"}""".toResponseBody()))
        assertEquals("Bloqueado", repository.apiCall<Any>({ throw thrown }).await().error?.errorMsg)
    }
}
