/*
 * Calls CreatePostViewModel directly after a repository login. The test refreshes the tags,
 * uploads a temporary image file and creates an image post with the file path the upload returned.
 * It then checks that the stub server's first post carries the text, the uploaded file and the
 * signed-in author. Each step awaits the previous LiveData, because the create request needs the
 * upload's result.
 */
package com.garreno.app.ui.main.community

import androidx.lifecycle.SavedStateHandle
import com.garreno.app.StubServerTest
import com.garreno.app.api.Resource
import com.garreno.app.await
import com.garreno.app.repository.AccountRepository
import com.garreno.app.ui.main.community.create_post.CreatePostViewModel
import com.garreno.persistence.model.CreatePostRequest
import com.garreno.persistence.model.LoginRequest
import com.garreno.persistence.model.RequestFileUpload
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext
import java.io.File

class CreatePostViewModelTest : StubServerTest() {

    @Test
    fun tagsUploadAndCreateThePostThatHeadsTheFeed() {
        val koin = GlobalContext.get()
        koin.get<AccountRepository>().login(LoginRequest("ana@garreno.test", "segredo123")).await()
        // Built by hand from two Koin-resolved dependencies and an empty SavedStateHandle.
        val viewModel = CreatePostViewModel(koin.get(), koin.get(), SavedStateHandle())

        viewModel.refreshTags()
        // Without a post type to restrict them, both seeded tags come back, in server order.
        assertEquals(listOf("Geral", "Avisos"), viewModel.getTagsLiveData().await().data?.map { it.name })

        val image = File.createTempFile("post", ".png").apply { writeBytes(byteArrayOf(9, 8, 7)) }
        viewModel.setFile(image)
        // The upload reads the file set just before through getFile.
        viewModel.uploadFile(RequestFileUpload("post", viewModel.getFile(), "post"))
        val uploaded = viewModel.getUploadLiveData().await().data?.file
        viewModel.createPost(CreatePostRequest("IMAGE", uploaded, "Minha primeira foto", "1", false))
        assertEquals(Resource.Status.SUCCESS, viewModel.getCreateLiveData().await().status)

        // The server puts the new post first, so index 0 is the one just created.
        val head = server.state.getAsJsonArray("posts")[0].asJsonObject
        assertEquals("Minha primeira foto", head["text"].asString)
        assertEquals(uploaded, head["file"].asString)
        assertEquals("Ana Souza", head["appuser"].asJsonObject["name"].asString)
    }
}
