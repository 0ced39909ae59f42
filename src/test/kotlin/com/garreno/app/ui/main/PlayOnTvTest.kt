/*
 * Checks that a play-on-TV request connects only once the stub server's first TV is paired. The
 * test signs in through the account repository, asks the main fragment view model to play lesson
 * 11 and expects a false connection flag. It then marks the TV paired in the server's shared state
 * and expects a true flag, with the TV recording the lesson.
 */
package com.garreno.app.ui.main

import com.garreno.app.StubServerTest
import androidx.lifecycle.LiveData
import com.garreno.app.api.Resource
import com.garreno.app.await
import com.garreno.app.repository.AccountRepository
import com.garreno.persistence.model.LoginRequest
import com.garreno.persistence.model.RequestPlayOnTV
import com.garreno.persistence.model.TVConnectionResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext
import stubs.StubServer

class PlayOnTvTest : StubServerTest() {

    @Suppress("UNCHECKED_CAST")
    @Test
    fun playsOnlyOnAPairedTv() {
        val koin = GlobalContext.get()
        koin.get<AccountRepository>().login(LoginRequest("ana@garreno.test", "segredo123")).await()
        val viewModel = koin.get<MainFragmentViewModel>()
        // The same LiveData serves both requests, so it is cast once and read after each call.
        val response = viewModel.playOnTVResponse as LiveData<Resource<TVConnectionResponse>>

        viewModel.requestPlayOnTV(RequestPlayOnTV(3, lesson_id = 11))
        assertEquals(false, response.await().data?.con)

        server.state.getAsJsonArray("tvs")[0].asJsonObject.addProperty("paired_with", 1)
        viewModel.requestPlayOnTV(RequestPlayOnTV(3, lesson_id = 11))
        // The first value may still be the earlier false reply, so this await keeps waiting until
        // it sees a true flag.
        assertEquals(true, response.await { it.data?.con == true }.data?.con)
        assertEquals(11, server.state.getAsJsonArray("tvs")[0].asJsonObject["playing"].asJsonObject["lesson_id"].asInt)
    }
}
