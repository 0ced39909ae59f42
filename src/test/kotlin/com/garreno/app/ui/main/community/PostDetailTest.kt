/*
 * Robolectric tests that drive the post detail screen against the stub server. Each test shows
 * PostDetailFragmentV2 with a bare Post id, waits for the answer, and then works through the
 * fragment's own methods and views. It checks both what the screen shows and the stub server's
 * JSON state. The helpers below hide the details: the comment list leaves out placeholder rows,
 * and sending and confirming are done through the views. Where a test stops the server or adds an
 * `hls` address to a post, it restarts the server or removes the address in a finally block.
 */
package com.garreno.app.ui.main.community

import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import com.garreno.app.R
import com.garreno.app.StubServerTest
import com.garreno.app.attachNavController
import com.garreno.app.launch
import com.garreno.app.mainFragment
import com.garreno.app.texts
import com.garreno.app.ui.dialogs.BottomSheetDialogFragment
import com.garreno.persistence.model.BottomSheetDialogOption
import com.garreno.persistence.model.BottomSheetDialogRequest
import extensions.parcelable
import com.garreno.app.showInTab
import com.garreno.app.signIn
import com.garreno.app.startApp
import com.garreno.app.ui.main.community.post_detail_v2.PostDetailFragmentV2
import com.garreno.app.ui.main.product_detail.web_videoplayer.WebVideoPlayerFragment
import com.garreno.app.waitUntil
import com.garreno.persistence.model.Post
import com.garreno.persistence.model.ReportedComments
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class PostDetailTest : StubServerTest() {

    /**
     * The argument carries only the id. The helper returns once the fragment's post reports a
     * non-null type, so every caller starts from a post that has its type set.
     */
    private fun openPost(postId: Int): Pair<com.garreno.app.ui.MainActivity, PostDetailFragmentV2> {
        val activity = startApp()
        signIn()
        val detail = activity.showInTab(PostDetailFragmentV2().apply { arguments = bundleOf("post" to Post(id = postId)) })
        waitUntil { detail.getPost()?.type != null }
        return activity to detail
    }

    /**
     * Rows with id -1 are dropped so that the placeholder or loading row never counts as a
     * comment. With no adapter yet, the result is an empty list.
     */
    private fun PostDetailFragmentV2.comments() = getCommentAdapter()?.currentList.orEmpty().filter { it.id != -1 }

    /** Every page has come (the last one empty) and its loading row is gone: no late page replaces the list. */
    private fun PostDetailFragmentV2.commentsSettled() =
        comments().isNotEmpty() && viewModel.commentsResult.value?.data?.isEmpty() == true && getCommentAdapter()?.currentList?.none { it.id == -1 } == true

    /**
     * The same two steps post a new comment, a reply or an edit. What sending does depends on the
     * state that onReplyClicked or onEditClicked left in the fragment. The send button is looked
     * up inside the input view, and `!!` fails the test if it is missing.
     */
    private fun PostDetailFragmentV2.send(text: String) {
        binding.commentPopup.input.text.setText(text)
        binding.commentPopup.input.findViewById<View>(R.id.sendButton)!!.performClick()
    }

    /**
     * Reads the live comment array the stub server keeps for the post, keyed by the id as a
     * string. It throws if the post has no comment entry.
     */
    private fun serverComments(postId: Int) = server.state.getAsJsonObject("post_comments").getAsJsonArray("$postId").map { it.asJsonObject }

    /**
     * Assumes the latest dialog is an AlertDialog. Any other dialog fails the cast.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test
    fun aPostOpensWithItsCountersAndCommentsAndALikeReachesTheServer() {
        val (_, detail) = openPost(1)
        assertEquals("Bem-vindos à comunidade!", detail.postAdapter?.currentList?.first()?.desc)
        waitUntil { detail.comments().map { it.id } == listOf(11) }
        assertEquals("Seja bem-vindo!", detail.comments()[0].reply?.single()?.content)
        // Opening the post alone is enough for the stub server to mark it as viewed by the first
        // user.
        assertTrue(server.post("1", server.users()[0])!!["has_view"].asBoolean)

        // The like goes through updateLikeStatus with a copy of the post, `has_like` true and one
        // like. Only the server's flag is awaited.
        detail.updateLikeStatus(detail.getPost()!!.copy(has_like = true, likes_count = 1))
        waitUntil { server.post("1", server.users()[0])!!["has_like"].asBoolean }
    }

    @Test
    fun commentsAreAddedRepliedEditedAndDeletedAnd406ClosesTheInput() {
        val (_, detail) = openPost(1)
        waitUntil { detail.commentsSettled() }
        detail.openCommentInput()
        assertEquals(View.VISIBLE, detail.binding.commentPopup.root.visibility)
        detail.send("Ótima comunidade")
        // The new comment is expected first on screen, while the server appends it last (checked
        // next). The two orders differ on purpose.
        waitUntil { detail.comments().first().content == "Ótima comunidade" }
        waitUntil { detail.binding.commentPopup.root.visibility == View.GONE }
        val mine = detail.comments().first()
        assertEquals(mine.id, serverComments(1).last()["id"].asInt)

        detail.onReplyClicked(detail.comments().first { it.id == 11 })
        detail.send("Obrigada, Bruno")
        // Comment 11 starts with a single reply (see the first test), so two replies means the
        // send went out as a reply.
        waitUntil { detail.comments().first { it.id == 11 }.reply?.size == 2 }

        detail.onEditClicked(mine)
        detail.send("Ótima comunidade!")
        waitUntil { detail.comments().first { it.id == mine.id }.content == "Ótima comunidade!" }
        assertEquals("Ótima comunidade!", serverComments(1).first { it["id"].asInt == mine.id }["content"].asString)

        // Deletion is called on the view model directly, without any confirmation dialog.
        detail.viewModel.deleteComment(detail.comments().first { it.id == mine.id })
        waitUntil { detail.comments().none { it.id == mine.id } }

        // Marks post 1 as closed to comments in the server's live state. The comment count taken
        // before sending is compared afterwards to prove nothing was stored, while the popup still
        // closes.
        server.state.getAsJsonArray("posts").first { it.asJsonObject["id"].asInt == 1 }.asJsonObject.addProperty("comments_closed", true)
        val before = serverComments(1).size
        detail.openCommentInput()
        detail.send("Mais um")
        waitUntil { detail.binding.commentPopup.root.visibility == View.GONE }
        assertEquals(before, serverComments(1).size)

        // Without the server, the comment's progress ends and the retry message shows.
        server.stop()
        try {
            detail.openCommentInput()
            detail.send("Sem rede")
            // Each poll moves the clock forward 100 ms so delayed work can run. The check needs
            // both the retry message somewhere in the window and the popup's progress no longer
            // shown.
            waitUntil { com.garreno.app.advanceBy(100); detail.requireActivity().window.decorView.texts().contains("Ops, algo deu errado. Tente novamente.") && !detail.binding.commentPopup.progress.isShown }
        } finally {
            // A new StubServer is assigned to `server`, so the test harness keeps working with a
            // running server.
            server = stubs.StubServer().start()
        }
    }

    @Test
    fun reportsAndBlocksReachTheServerAndHideTheContent() {
        val (_, detail) = openPost(1)
        waitUntil { detail.commentsSettled() }
        // Reporting is confirmed in a dialog. After that the server holds report "11" for the
        // first user, comment 11 leaves the list, and local storage lists its id under
        // `reported_comments`.
        detail.confirmReportComment(detail.comments().first { it.id == 11 })
        confirm()
        waitUntil { server.userState("reports", server.users()[0]).has("11") }
        assertTrue(detail.comments().none { it.id == 11 })
        assertEquals(arrayListOf(11), (detail.localStorage.get(ReportedComments::class.java, "reported_comments") as ReportedComments).ids)

        var result: String? = null
        // The listener is registered before the menu action so the result bundle's `type` is
        // captured. The detail fragment is its lifecycle owner.
        detail.parentFragmentManager.setFragmentResultListener("request_post_detail", detail) { _, bundle -> result = bundle.getString("type") }
        // The post's options: another user's post is reported, or its author reported or blocked, after confirming.
        detail.requireView().findViewById<View>(R.id.menuButton)!!.performClick()
        val menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
        // Only visible items are compared, in menu order, so hidden options of the same menu do
        // not count.
        assertEquals(listOf(R.id.action_report_post, R.id.action_report_user, R.id.action_block_user),
            (0 until menu.menu.size()).map { menu.menu.getItem(it) }.filter { it.isVisible }.map { it.itemId })
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.action_report_post))
        confirm()
        waitUntil { server.userState("reports", server.users()[0]).has("1") }
        // The post report also sends the fragment result `request_post_detail` with type `report`
        // to the parent fragment manager.
        assertEquals("report", result)
    }

    /**
     * The very tall screen qualifier lets the feed's RecyclerView lay out all its posts at once,
     * so their texts can be read without scrolling.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h4000dp")
    fun reportingTheAuthorHidesTheAuthorsPostsInTheFeed() {
        val (activity, detail) = openPost(6)
        detail.requireView().findViewById<View>(R.id.menuButton)!!.performClick()
        val menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.action_report_user))
        confirm()
        // Tab 2 is expected to hold the CommunityFragment feed; the cast fails otherwise.
        activity.mainFragment()!!.selectTab(2)
        val feed = activity.mainFragment()!!.getSelectedFragment() as CommunityFragment
        // Bruno's (user 2) posts are hidden; the post whose id is 2 stays.
        waitUntil { feed.binding.recycler.texts().containsAll(listOf("Aula ao vivo: revisão de Kotlin", "Terminei o módulo 1!")) }
        assertTrue(feed.binding.recycler.texts().none { it == "Resumo da semana em vídeo" || it == "Qual tema na próxima live?" })
    }

    @Test
    fun videoPostsPlayOrShowTheirLockAndTurnFullscreen() {
        val (activity, locked) = openPost(5)
        // Post 5 is shown locked: the exclusive mask and the lock icon are both visible.
        waitUntil { locked.binding.maskExclusive.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, locked.binding.lockIcon.visibility)
        locked.binding.maskExclusive.performClick()
        // Tapping the mask starts an ACTION_VIEW activity, read back from the shadow activity. Its
        // data is checked against the stub's subscription address.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://garreno.test/assinar", opened.action to opened.dataString)

        val video = activity.showInTab(PostDetailFragmentV2().apply { arguments = bundleOf("post" to Post(id = 4)) })
        waitUntil { video.childFragmentManager.findFragmentByTag("video_player_fragment_post") is WebVideoPlayerFragment }
        // No real rotation happens. A copy of the current configuration with landscape orientation
        // is passed to onConfigurationChanged, which hides the toolbar and sets `fullscreen`.
        video.onConfigurationChanged(Configuration(video.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        assertEquals(View.GONE, video.binding.toolbar.visibility)
        assertTrue(video.fullscreen)
    }

    @Test
    fun theHelpSheetOpensAndItsChoiceSwitchesToTheWebPlayer() {
        signIn()
        // The fragment is launched alone and given a nav controller on nav_community, starting at
        // its own destination, so that showVideoHelp's navigation can be read back.
        val detail = launch(PostDetailFragmentV2().apply { arguments = bundleOf("post" to Post(id = 4)) })
        val nav = attachNavController(detail, R.navigation.nav_community, R.id.postDetailFragmentV2)
        waitUntil { detail.getPost()?.type == "VIDEO" }
        detail.showVideoHelp()
        assertEquals(R.id.bottomSheetDialogFragment, nav.currentDestination?.id)
        // The sheet request travels as the `request` argument of the back stack entry. Its two
        // option titles are checked in order.
        val request = nav.currentBackStackEntry!!.arguments!!.parcelable<BottomSheetDialogRequest>("request")!!
        assertEquals(listOf("Recarregar vídeo", "Utilizar outro player"), request.options.map { it.title })

        // The sheet hands the choice back under the request's key.
        val sheet = launch(BottomSheetDialogFragment().apply { arguments = bundleOf("request" to request) })
        var chosen: BottomSheetDialogOption? = null
        sheet.parentFragmentManager.setFragmentResultListener(request.requestKey, sheet) { _, bundle -> chosen = bundle.parcelable("BottomSheetDialogOption") }
        (sheet.requireView().findViewById<android.view.ViewGroup>(R.id.options)!!.getChildAt(1)).performClick()
        assertEquals(2, chosen?.id)

        // "Use the other player" puts a new web player in place of the one playing.
        waitUntil { detail.childFragmentManager.findFragmentByTag("video_player_fragment_post") != null }
        val before = detail.childFragmentManager.findFragmentByTag("video_player_fragment_post")
        // The same key and bundle name are set on the detail's parent fragment manager, so the
        // detail handles the choice as if the sheet had sent it.
        detail.parentFragmentManager.setFragmentResult(request.requestKey, bundleOf("BottomSheetDialogOption" to chosen))
        // The `!==` identity check requires a new WebVideoPlayerFragment instance under the tag,
        // not the one already there.
        waitUntil { detail.childFragmentManager.findFragmentByTag("video_player_fragment_post").let { it is WebVideoPlayerFragment && it !== before } }
    }

    @Test
    fun anHlsVideoPostsQualitySheetListsItsQualitiesAndPinsTheChosenOne() {
        val url = "http://localhost:8089/files/video/aula.m3u8"
        // This is the live JSON object inside the server state, so `hls` changes what the server
        // returns for post 4 until the finally block removes it.
        val post = server.state.getAsJsonArray("posts").map { it.asJsonObject }.first { it["id"].asInt == 4 }
        post.addProperty("hls", url)
        try {
            com.garreno.app.addAvcDecoder()
            signIn()
            // Binds ExoPlayerService for the stream's address through a test helper, before the
            // fragment starts playing.
            com.garreno.app.serveBinder(com.garreno.app.ui.lesson.lesson_detail.ExoPlayerService::class.java, Intent().putExtra("video_uri", url))
            val detail = launch(PostDetailFragmentV2().apply { arguments = bundleOf("post" to Post(id = 4)) })
            val nav = attachNavController(detail, R.navigation.nav_community, R.id.postDetailFragmentV2)
            waitUntil { detail.childFragmentManager.findFragmentByTag("video_player_fragment_post") is com.garreno.app.ui.main.exoplayer_video.ExoPlayerVideoFragment }
            val video = detail.childFragmentManager.findFragmentByTag("video_player_fragment_post") as com.garreno.app.ui.main.exoplayer_video.ExoPlayerVideoFragment
            // The mapped track info is only set once the player has read the stream's tracks.
            // Advancing 100 ms per poll lets that happen.
            waitUntil { com.garreno.app.advanceBy(100); video.trackSelector?.currentMappedTrackInfo != null }

            video.getViewBinding()!!.qualityText.performClick()
            assertEquals(R.id.bottomSheetDialogFragment, nav.currentDestination?.id)
            val request = nav.currentBackStackEntry!!.arguments!!.parcelable<BottomSheetDialogRequest>("request")!!
            assertEquals(listOf("Automática", "360p", "720p"), request.options.map { it.title })
            // Option 2 is "720p" in the list asserted above. The next lines read the label and the
            // track selector without waiting, so the choice must take effect synchronously.
            detail.parentFragmentManager.setFragmentResult(request.requestKey, bundleOf("BottomSheetDialogOption" to request.options[2]))
            assertEquals("720p", video.getViewBinding()!!.qualityText.text.toString())
            assertEquals(1280 to 720, video.trackSelector!!.parameters.let { it.maxVideoWidth to it.maxVideoHeight })
            // Automatic drops the pin.
            detail.parentFragmentManager.setFragmentResult(request.requestKey, bundleOf("BottomSheetDialogOption" to request.options[0]))
            // Choosing automatic shows the label "AUTO" rather than the option's title, and the
            // width cap goes back to Int.MAX_VALUE.
            assertEquals("AUTO" to Int.MAX_VALUE, video.getViewBinding()!!.qualityText.text.toString() to video.trackSelector!!.parameters.maxVideoWidth)

            // The picture-in-picture window goes on playing it.
            assertTrue(video.player!!.playWhenReady)
            // The picture-in-picture change is simulated by calling the fragment's handler with
            // true.
            detail.onPictureInPictureModeChanged(true)
            assertTrue(video.player!!.playWhenReady)
        } finally {
            post.remove("hls")
        }
    }

    @Test
    fun moreCommentsComeOnScrollAndBlockingKeepsTheUserHidden() {
        // A fresh array replaces post 4's comments in the server state. It is filled afterwards
        // through the same reference.
        val comments = com.google.gson.JsonArray().also { server.state.getAsJsonObject("post_comments").add("4", it) }
        (1..14).forEach { i -> comments.add(stubs.StubServer.gson.fromJson("""{"id": ${200 + i}, "post_id": 4, "content": "Comentário $i", "appuser": {"id": 2, "name": "Bruno Lima"}}""", com.google.gson.JsonObject::class.java)) }
        comments.add(stubs.StubServer.gson.fromJson("""{"id": 230, "post_id": 4, "content": "Meu comentário", "appuser": {"id": 1, "name": "Ana Souza"}}""", com.google.gson.JsonObject::class.java))
        val activity = startApp()
        signIn()
        val detail = activity.showInTab(PostDetailFragmentV2().apply { arguments = bundleOf("post" to Post(id = 4)) })
        // The first page holds 10 comments, and loading more must be allowed before the scroll.
        waitUntil { detail.comments().size == 10 && detail.viewModel.canLoadMore().value == true }
        // The 100,000 px scroll reaches the end of the list whatever the row heights, which
        // triggers the next page.
        detail.binding.recycler.scrollBy(0, 100_000)
        // Ids are put into a set so that repeated rows cannot make up the count. 15 distinct ids
        // means every comment arrived.
        waitUntil { detail.comments().map { it.id }.toSet().size == 15 }

        // Blocking reports to the server, keeps the user in the hide list, and reloads the comments.
        detail.confirmBlockUser(2, detail.comments().first())
        confirm()
        waitUntil { server.userState("reports", server.users()[0]).has("201") }
        assertEquals(arrayListOf(2), (detail.localStorage.get(ReportedComments::class.java, "reported_users") as ReportedComments).ids)
    }
}
