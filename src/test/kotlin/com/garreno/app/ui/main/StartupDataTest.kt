/*
 * Drives the main view model against the stub server. One test follows the session manager's auth
 * state from not authenticated to authenticated across a login. It then loads startup data
 * (configs, flags, account status), sends viewed posts and asks for a download limit, checking
 * each result in LiveData, in server state or in the download limiter. The other test plants an
 * alert in server state and checks that it reaches the user repository's network events as a
 * single-use event.
 */
package com.garreno.app.ui.main

import com.garreno.app.StubServerTest
import app.managers.SessionManager
import com.garreno.app.api.AuthResource
import com.garreno.app.api.Resource
import com.garreno.app.await
import com.garreno.app.awaitValue
import com.garreno.app.repository.AccountRepository
import com.garreno.app.repository.UserRepository
import com.garreno.app.ui.MainViewModel
import com.garreno.app.waitUntil
import com.garreno.persistence.model.LoginRequest
import com.garreno.persistence.model.PostsViewRequest
import downloads.DownloadLimiter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext
import stubs.StubServer

class StartupDataTest : StubServerTest() {

    /**
     * A getter, so the global Koin context is resolved on each access rather than once when the
     * test object is constructed.
     */
    private val koin get() = GlobalContext.get()

    @Test
    fun sessionStateFollowsLoginAndStartupDataArrives() {
        val session = koin.get<SessionManager>()
        // The auth state may be null at first, so the wait skips nulls before reading the status.
        assertEquals(AuthResource.AuthStatus.NOT_AUTHENTICATED, session.getAuthState().awaitValue { it != null }?.status)
        koin.get<AccountRepository>().login(LoginRequest("ana@garreno.test", "segredo123")).await()
        assertEquals("Ana Souza", session.getAuthState().awaitValue { it?.status == AuthResource.AuthStatus.AUTHENTICATED }?.data?.name)

        val viewModel = koin.get<MainViewModel>()
        viewModel.loadInitialData()
        assertEquals(true, viewModel.configs.await().data?.prevent_screen_recording)
        assertEquals("convertido", viewModel.flags.awaitValue { it != null }?.facebookpixel)
        assertEquals(false, viewModel.accountStatus.await().data?.disabled)

        viewModel.sendViewedPosts(PostsViewRequest(arrayListOf(4, 5)))
        assertEquals(Resource.Status.SUCCESS, viewModel.viewedPostsResult.await().status)
        // The server keeps viewed posts keyed by id as strings, so sending 4 and 5 leaves the keys
        // "4" and "5" in the first user's record.
        assertEquals(setOf("4", "5"), server.userState("viewed_posts", server.users()[0]).keySet())

        viewModel.loadDownloadLimit(1)
        // The limit is not exposed as LiveData here, so the test polls the limiter until it
        // reports 3.
        waitUntil { koin.get<DownloadLimiter>().getDownloadLimit() == 3 }
    }

    @Test
    fun aServerAlertReachesTheNetworkEventsOnce() {
        server.state.addProperty("alert", "Manutenção às 22h")
        val viewModel = koin.get<MainViewModel>()
        viewModel.loadInitialData()
        // Awaiting the configs makes sure the startup request that carries the alert has completed
        // before the events are read.
        viewModel.configs.await()
        val events = koin.get<UserRepository>().getNetworkEvents()
        val event = events.awaitValue { it != null }!!
        assertEquals(6, event.status)
        // Reading contentIfNotHandled marks the event handled, so the first read returns the alert
        // text and the second, on the next line, returns null.
        assertEquals("Manutenção às 22h", event.contentIfNotHandled)
        assertEquals(null, event.contentIfNotHandled)
    }
}
