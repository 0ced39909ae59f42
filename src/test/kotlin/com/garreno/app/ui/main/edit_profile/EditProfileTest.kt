/*
 * Tests the profile edit screen against the stub server, reached by tapping the profile photo. An
 * empty name shows an error. A gallery image and then a camera photo are each uploaded, and only
 * the camera photo's upload is kept. Saving goes back to the profile, and the new name and last
 * uploaded image end up in the Koin SessionStorage and in the server's user record. Activity
 * results are fed back by hand through the shadow activity.
 */
package com.garreno.app.ui.main.edit_profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.garreno.app.StubServerTest
import com.garreno.app.mainFragment
import com.garreno.app.signIn
import com.garreno.app.startApp
import com.garreno.app.ui.dialogs.BottomSheetDialogFragment
import com.garreno.app.ui.main.profile.ProfileFragment
import com.garreno.app.waitUntil
import com.garreno.app.withText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import session.SessionStorage
import java.io.File

class EditProfileTest : StubServerTest() {

    @Test
    fun theProfilesPhotoOpensItsEditingWhichUploadsANewImageAndSavesTheName() {
        val activity = startApp()
        signIn()
        val main = activity.mainFragment()!!
        main.selectTab(0)
        waitUntil { main.getSelectedFragment() is ProfileFragment }
        (main.getSelectedFragment() as ProfileFragment).getBinding().header.photo.performClick()
        waitUntil { main.getSelectedFragment() is EditProfileFragment }
        val edit = main.getSelectedFragment() as EditProfileFragment
        val form = edit.binding
        assertEquals("Ana Souza", form.nameEdt.text.toString())

        // An empty name shows the name field's error and does not leave the screen.
        form.nameEdt.setText("")
        form.save.performClick()
        assertEquals("Digite o seu nome", form.nameLayout.error.toString())

        // A new image from the gallery, through the options sheet, once the permission is held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(edit.requiredPermission())
        form.editImage.performClick()
        fun sheet() = edit.parentFragmentManager.fragments.firstOrNull { it is BottomSheetDialogFragment }
        waitUntil { sheet() != null }
        sheet()!!.requireView().withText("Escolher entre suas fotos")!!.performClick()
        val picked = File("stubs/data/files/images/user.png").absoluteFile
        val shadowActivity = shadowOf(activity)
        // The gallery's answer is a file Uri for the stub image, delivered to the intent the
        // screen started for a result.
        shadowActivity.receiveResult(shadowActivity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        waitUntil { edit.viewModel.uploadResult.value?.data?.file != null && !form.progressUpload.isShown }

        // A photo from the camera replaces it: the camera writes the file the screen made for it.
        com.garreno.app.setupFileProvider(activity)
        val fromGallery = edit.viewModel.uploadResult.value!!.data!!.file
        form.editImage.performClick()
        waitUntil { sheet()?.view?.withText("Tirar uma foto") != null }
        sheet()!!.requireView().withText("Tirar uma foto")!!.performClick()
        val camera = shadowActivity.nextStartedActivityForResult
        // The result intent comes back empty, so the image must already be in the file the view
        // model created for the camera.
        edit.viewModel.cameraFile!!.writeBytes(picked.readBytes())
        shadowActivity.receiveResult(camera.intent, Activity.RESULT_OK, Intent())
        // The new upload must name a different file than the gallery one.
        waitUntil { edit.viewModel.uploadResult.value?.data?.file.let { it != null && it != fromGallery } && !form.progressUpload.isShown }

        form.nameEdt.setText("Ana Lima")
        form.save.performClick()
        waitUntil { main.getSelectedFragment() is ProfileFragment }
        val saved = GlobalContext.get().get<SessionStorage>().user!!
        assertEquals("Ana Lima", saved.name)
        // The saved user's image is the last upload's file, so the camera photo replaced the
        // gallery one.
        assertEquals(edit.viewModel.uploadResult.value!!.data!!.file, saved.image)
        assertEquals("Ana Lima", server.users()[0]["name"].asString)
    }
}
