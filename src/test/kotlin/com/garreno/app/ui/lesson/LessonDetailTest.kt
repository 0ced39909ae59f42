/*
 * Exercises the lesson detail screen against the stub server. It covers which player goes into the
 * player container for each lesson type, offline file and access state; how the row's buttons,
 * progress saving and comments reach the server; the download limit; and comment paging. Lessons
 * are read from product 1's modules as served to the first seeded user, so every test shares the
 * server's seeded content. Where a player is expected, serveBinder is called beforehand with the
 * service class that player binds to. Screens are either launched alone, with a nav controller
 * attached to watch navigation, or shown in a tab of the started app.
 */
package com.garreno.app.ui.lesson

import android.content.Intent
import android.net.Uri
import android.view.View
import com.garreno.persistence.model.DownloadItem
import extensions.parcelable
import com.android.player.service.SongPlayerService
import com.garreno.app.ui.lesson.lesson_detail.ExoPlayerService
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import androidx.core.os.bundleOf
import com.garreno.app.R
import com.garreno.app.StubServerTest
import com.garreno.app.advanceBy
import com.garreno.app.attachNavController
import com.garreno.app.launch
import com.garreno.app.showInTab
import com.garreno.app.signIn
import com.garreno.app.startApp
import com.garreno.app.serveBinder
import com.garreno.app.texts
import com.garreno.app.ui.lesson.lesson_detail.LessonDetailFragment
import com.garreno.app.ui.lesson.lesson_detail.html.HtmlLessonFragment
import com.garreno.app.ui.main.audio_player.AudioPlayerFragment
import com.garreno.app.ui.main.exoplayer_video.ExoPlayerVideoFragment
import com.garreno.app.waitUntil
import com.garreno.persistence.model.Lesson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import app.managers.SessionManager
import com.garreno.app.di.download.DownloadFileService
import com.garreno.persistence.model.Configs
import com.garreno.persistence.model.attachments.AttachmentItem
import org.koin.core.context.GlobalContext
import stubs.StubServer
import kotlinx.coroutines.runBlocking
import com.garreno.persistence.repository.local.MyDatabase

/** A tall screen, so the lesson's row and comments are laid out under its player. */
@Config(qualifiers = "w360dp-h1200dp")
class LessonDetailTest : StubServerTest() {

    /**
     * Resolved from the global Koin context on each use, so each test reads the container that is
     * currently started.
     */
    private val koin get() = GlobalContext.get()

    /** The lesson as the product's list hands it to the screen. */
    private fun lesson(id: Int): Lesson = server.product("1", server.users()[0])!!.getAsJsonArray("modules")
        .flatMap { it.asJsonObject.getAsJsonArray("lessons") }.map { StubServer.gson.fromJson(it, Lesson::class.java) }.first { it.id == id }

    /**
     * The screen takes its lesson from the "lesson" argument.
     */
    private fun lessonDetail(lesson: Lesson) = LessonDetailFragment().apply { arguments = bundleOf("lesson" to lesson) }

    @Test
    fun aVideoLessonPlaysInItsContainerAndItsProgressReachesTheServer() {
        val activity = startApp()
        signIn()
        // The video service binder is served with the lesson's own file as its video URI before
        // the screen is shown, so the video player can bind as it starts.
        serveBinder(ExoPlayerService::class.java, Intent().putExtra("video_uri", lesson(11).file))
        val detail = activity.showInTab(lessonDetail(lesson(11)))
        assertTrue(detail.childFragmentManager.findFragmentById(R.id.playerContainer) is ExoPlayerVideoFragment)
        assertTrue(detail.getBinding().root.texts().containsAll(listOf("Boas-vindas", "Vídeo - 3 min")))
        // The 50 passed here must be what the server stores as percent_seen. The wait polls the
        // first user's seen state for lesson 11 until it shows that value.
        detail.saveProgress(50, 90, false)
        waitUntil { server.userState("seen", server.users()[0]).getAsJsonObject("11")?.get("percent_seen")?.asInt == 50 }
    }

    @Test
    fun eachTypeGetsItsPlayerAndALockedLessonNone() {
        signIn()
        serveBinder(SongPlayerService::class.java)
        // Lesson 12 gets the audio player, so the song service binder is served first.
        val audio = launch(lessonDetail(lesson(12)))
        assertTrue(audio.childFragmentManager.findFragmentById(R.id.playerContainer) is AudioPlayerFragment)

        // Lesson 10 puts the HTML lesson fragment in the container, and its button navigates to
        // the PDF reader. The nav controller starts at lessonDetailFragment so that action is
        // available.
        val pdf = launch(lessonDetail(lesson(10)))
        val nav = attachNavController(pdf, R.navigation.nav_product, R.id.lessonDetailFragment)
        val button = pdf.childFragmentManager.findFragmentById(R.id.playerContainer) as HtmlLessonFragment
        button.requireView().findViewById<View>(R.id.lesson_button)!!.performClick()
        assertEquals(R.id.pdfReaderFragment, nav.currentDestination?.id)

        // A lesson kept offline plays its file on the device.
        serveBinder(ExoPlayerService::class.java, Intent().putExtra("video_uri", "/offline/aula.wav"))
        // When a download row is passed with the lesson, the video player's URI argument, stored
        // under Uri's class name, is the row's download_path instead of the lesson's file.
        val offline = launch(LessonDetailFragment().apply {
            arguments = bundleOf("lesson" to lesson(11), "downloadItem" to DownloadItem(lesson_id = 11, download_status = 3, download_path = "/offline/aula.wav"))
        })
        val player = offline.childFragmentManager.findFragmentById(R.id.playerContainer) as ExoPlayerVideoFragment
        assertEquals(Uri.parse("/offline/aula.wav"), player.requireArguments().parcelable<Uri>(Uri::class.java.name))

        // Clearing can_access on the lesson's action shows the locked button and leaves the player
        // container empty. The safe call leaves the lesson unchanged if it has no action.
        val locked = launch(lessonDetail(lesson(11).apply { action?.can_access = false }))
        assertEquals(View.VISIBLE, locked.getBinding().lockedButton.visibility)
        assertEquals(null, locked.childFragmentManager.findFragmentById(R.id.playerContainer))
    }

    @Test
    fun theLessonsActionsAndCommentsReachTheServer() {
        val activity = startApp()
        signIn()
        koin.get<SessionManager>().setConfigs(Configs(lesson_finish_enabled = true, rating_enabled = true))
        serveBinder(ExoPlayerService::class.java, Intent().putExtra("video_uri", lesson(11).file))
        val detail = activity.showInTab(lessonDetail(lesson(11)))
        // Looks each view up inside the recycler on every call, so it finds the row's current
        // view. The non-null assertion throws if the row is not laid out.
        fun row(id: Int) = detail.binding.recycler.findViewById<View>(id)!!
        // Re-read on every call, so each wait sees the server's latest favorites for the first
        // user.
        val favorites = { server.userState("favorites", server.users()[0]) }

        row(R.id.btAddToMyList).performClick()
        // The first tap adds lesson 11 to the server's favorites while the row shows its loading
        // view.
        waitUntil { favorites().has("11") && row(R.id.loading).visibility == View.VISIBLE }
        // The state turns FAVORITE 500 ms after the server's answer.
        waitUntil { advanceBy(50); row(R.id.checkAnimation).visibility == View.VISIBLE }
        // A second tap removes the favorite, and the row returns to its add icon.
        row(R.id.btAddToMyList).performClick()
        waitUntil { !favorites().has("11") && row(R.id.imgAdd).visibility == View.VISIBLE }

        // Finishing keeps where the player is, and the lesson opens there again.
        (detail.childFragmentManager.findFragmentById(R.id.playerContainer) as ExoPlayerVideoFragment).player!!.apply { pause(); seekTo(1_000) }
        row(R.id.btFinish).performClick()
        val seen = { server.userState("seen", server.users()[0]).getAsJsonObject("11") }
        // The 1000 ms position is stored as last_time_seconds 1, and finishing sets percent_seen
        // to 100.
        waitUntil { seen()?.get("last_time_seconds")?.asInt == 1 }
        assertEquals(100, seen()!!["percent_seen"].asInt)
        val reopened = activity.showInTab(lessonDetail(lesson(11)))
        // The reopened screen passes the kept position, in milliseconds, to its player under
        // "arg.position".
        assertEquals(1_000L, reopened.childFragmentManager.findFragmentById(R.id.playerContainer)!!.requireArguments().getLong("arg.position"))

        // The notification permission is granted before the download tap. The wait only checks
        // that DownloadFileService was started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS")
        row(R.id.btDownload).performClick()
        waitUntil { shadowOf(RuntimeEnvironment.getApplication()).allStartedServices.any { it.component?.className == DownloadFileService::class.java.name } }

        // One seeded comment on lesson 11 puts the title count at 1.
        waitUntil { detail.getListAdapter()?.currentList?.map { it.comment } == listOf("Ótima aula!") }
        assertEquals("Comentários (1)", detail.binding.commentsTitle.text.toString())
        detail.binding.commentButton.performClick()
        // Sets the input text, waits for the send button to enable, then taps it.
        fun send(text: String) {
            val sendButton = detail.binding.commentPopup.commentInput.findViewById<View>(R.id.sendButton)!!
            detail.binding.commentPopup.commentInput.text.setText(text)
            waitUntil { sendButton.isEnabled }
            sendButton.performClick()
        }
        send("Muito boa")
        // A new comment goes first in the list, the popup hides, and the count rises to 2.
        waitUntil { detail.getListAdapter()?.currentList?.firstOrNull()?.comment == "Muito boa" }
        assertEquals(View.GONE, detail.binding.commentPopup.root.visibility)
        assertEquals("Comentários (2)", detail.binding.commentsTitle.text.toString())
        // Opening the popup for comment 21 makes the next send a reply. The popup names the author
        // being answered, and the text lands in comment 21's reply list instead of at the top of
        // the list.
        detail.openCommentPopup(detail.getListAdapter()!!.currentList.first { it.id == 21 })
        assertEquals("Respondendo Bruno Lima", detail.binding.commentPopup.replyingToText.text.toString())
        send("Concordo")
        waitUntil { detail.getListAdapter()?.currentList?.first { it.id == 21 }?.reply?.map { it.comment } == listOf("Concordo") }

        // The user's own comment is deleted after confirming.
        val mine = detail.getListAdapter()!!.currentList.first { it.comment == "Muito boa" }
        // confirmDeleteComment only opens a dialog, and nothing is deleted until its positive
        // button is pressed. After that the comment is gone from the list and from the server's
        // lesson_comments for lesson 11, and the count is back to 1.
        detail.confirmDeleteComment(mine)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { detail.getListAdapter()?.currentList?.none { it.id == mine.id } == true }
        assertTrue(server.state.getAsJsonObject("lesson_comments").getAsJsonArray("11").none { it.asJsonObject["id"].asInt == mine.id })
        assertEquals("Comentários (1)", detail.binding.commentsTitle.text.toString())
        // openDiscussion shows the comment popup again.
        detail.openDiscussion()
        assertEquals(View.VISIBLE, detail.binding.commentPopup.root.visibility)
    }

    @Test
    fun aDownloadPastTheLimitOfValidDownloadsIsRefused() {
        val app = RuntimeEnvironment.getApplication()
        val activity = startApp()
        signIn()
        // The limit is set through DownloadLimiter before the stored rows are written.
        koin.get<downloads.DownloadLimiter>().setDownloadLimit(3)
        // Three kept downloads and one expired: the fourth valid one is over the limit.
        runBlocking {
            // Creation time 0 goes to lesson 30's row and the current time to lessons 31 to 33.
            // Lesson 30's old row is therefore the one that must not count toward the limit.
            listOf(0L, System.currentTimeMillis(), System.currentTimeMillis(), System.currentTimeMillis()).forEachIndexed { i, created ->
                MyDatabase.getInstance(app).downloadDao().insertDownload(DownloadItem(lesson_id = 30 + i, download_status = 3, download_created_at = created))
            }
        }
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS")
        serveBinder(SongPlayerService::class.java)
        val detail = activity.showInTab(lessonDetail(lesson(12)))
        detail.binding.recycler.findViewById<View>(R.id.btDownload)!!.performClick()
        // The refusal shows as a dialog titled "Limite de downloads", and no DownloadFileService
        // is started.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString() == "Limite de downloads" }
        assertTrue(shadowOf(app).allStartedServices.none { it.component?.className == DownloadFileService::class.java.name })
    }

    @Test
    fun theRowOpensTheNotebookTheRatingAndTheMaterials() {
        signIn()
        // The lesson is given a single empty attachment before launch. The loop then expects the
        // materials button to reach the attachments screen.
        val detail = launch(lessonDetail(lesson(10).apply { attachments = arrayListOf(AttachmentItem()) }))
        val nav = attachNavController(detail, R.navigation.nav_product, R.id.lessonDetailFragment)
        // popBackStack after each check returns to lesson detail, so each button's action starts
        // from the same destination.
        for ((button, destination) in listOf(R.id.btNotebook to R.id.editNotebookFragment, R.id.btRate to R.id.ratingDialogFragment, R.id.btMaterials to R.id.attachmentsFragment)) {
            detail.binding.recycler.findViewById<View>(button)!!.performClick()
            assertEquals(destination, nav.currentDestination?.id)
            nav.popBackStack()
        }
    }

    @Test
    fun theUsersOwnCommentIsEditedFromItsOptions() {
        signIn()
        serveBinder(SongPlayerService::class.java)
        val detail = launch(lessonDetail(lesson(12)))
        val nav = attachNavController(detail, R.navigation.nav_product, R.id.lessonDetailFragment)
        // Waits until the adapter holds a list, even an empty one, before writing a comment.
        waitUntil { detail.getListAdapter()?.currentList != null }
        detail.binding.commentButton.performClick()
        val input = detail.binding.commentPopup.commentInput
        input.text.setText("Muito boa")
        waitUntil { input.findViewById<View>(R.id.sendButton)!!.isEnabled }
        input.findViewById<View>(R.id.sendButton)!!.performClick()
        waitUntil { detail.getListAdapter()?.currentList?.firstOrNull()?.comment == "Muito boa" }

        val mine = detail.getListAdapter()!!.currentList.first()
        // showCommentOptions navigates to the bottom sheet. The test then posts that sheet's
        // result itself on the parent fragment manager, with option 1 "Editar", instead of tapping
        // the sheet.
        detail.showCommentOptions(mine)
        assertEquals(R.id.bottomSheetDialogFragment, nav.currentDestination?.id)
        detail.parentFragmentManager.setFragmentResult("request_key_bottom_dialog", bundleOf("BottomSheetDialogOption" to com.garreno.persistence.model.BottomSheetDialogOption(1, "Editar")))
        // Choosing edit puts the comment's text back in the input. Sending then replaces the
        // comment in place, first in the list and under the same id on the server, and hides the
        // popup.
        assertEquals("Muito boa", input.text.text.toString())
        input.text.setText("Muito boa mesmo")
        waitUntil { input.findViewById<View>(R.id.sendButton)!!.isEnabled }
        input.findViewById<View>(R.id.sendButton)!!.performClick()
        waitUntil { detail.getListAdapter()?.currentList?.first()?.comment == "Muito boa mesmo" }
        assertEquals(View.GONE, detail.binding.commentPopup.root.visibility)
        assertEquals("Muito boa mesmo", server.state.getAsJsonObject("lesson_comments").getAsJsonArray("12").first { it.asJsonObject["id"].asInt == mine.id }.asJsonObject["comment"].asString)
    }

    @Test
    fun moreLessonCommentsComeOnScroll() {
        // Replaces lesson 12's comments on the server with a new array. The next line fills it
        // with twelve comments, ids 301 to 312, all from the same author.
        val comments = com.google.gson.JsonArray().also { server.state.getAsJsonObject("lesson_comments").add("12", it) }
        (1..12).forEach { i -> comments.add(StubServer.gson.fromJson("""{"id": ${300 + i}, "comment": "Comentário $i", "appuser": {"id": 2, "name": "Bruno Lima"}}""", com.google.gson.JsonObject::class.java)) }
        signIn()
        serveBinder(SongPlayerService::class.java)
        val detail = launch(lessonDetail(lesson(12)))
        // Pages hold 10; the list asks for the next one as its end comes within five rows.
        waitUntil { detail.getListAdapter()?.currentList?.isNotEmpty() == true }
        // Scrolling by 100000 pixels reaches the list's end. All twelve ids, newest first from 312
        // down to 301, appear only once the second page has loaded.
        detail.binding.recycler.scrollBy(0, 100_000)
        waitUntil { detail.getListAdapter()?.currentList?.map { it.id } == (312 downTo 301).toList() }
    }
}
