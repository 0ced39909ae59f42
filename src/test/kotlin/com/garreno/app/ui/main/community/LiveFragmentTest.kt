/*
 * Tests LiveFragment shown in a tab after sign-in, against the stub server's posts and live chats.
 * openLive starts the app, signs in as the given user and shows the fragment for a post id, and
 * chat reads that post's chat from server state. The tests cover the web player, chat polling and
 * sending, the picture-in-picture layout, and a message shown after a pause. They also cover a
 * single polling loop after the post is shown again, the moderator's chat switch, the locked cover
 * and paywall, and the like, share and result-on-close paths.
 */
package com.garreno.app.ui.main.community

import android.content.Intent
import android.view.View
import androidx.core.os.bundleOf
import com.garreno.app.StubServerTest
import com.garreno.app.advanceBy
import com.garreno.app.showInTab
import com.garreno.app.signIn
import com.garreno.app.startApp
import com.garreno.app.ui.main.community.live.LiveFragment
import com.garreno.app.ui.main.product_detail.web_videoplayer.WebVideoPlayerFragment
import com.garreno.app.waitUntil
import com.garreno.persistence.model.Post
import extensions.parcelable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LiveFragmentTest : StubServerTest() {

    private fun openLive(postId: Int, email: String = "ana@garreno.test", password: String = "segredo123"): Pair<com.garreno.app.ui.MainActivity, LiveFragment> {
        val activity = startApp()
        signIn(email, password)
        // The fragment receives only a Post with an id, and the rest (description, access, counts)
        // arrives when the post loads, which is why the tests wait on its fields.
        val live = activity.showInTab(LiveFragment().apply { arguments = bundleOf("post" to Post(id = postId)) })
        return activity to live
    }

    private fun chat(postId: Int) = server.state.getAsJsonObject("live_chats").getAsJsonObject("$postId")

    @Test
    fun aLiveOpensInTheWebPlayerAndItsChatIsPolledSentAndMessaged() {
        val (_, live) = openLive(2)
        // An accessible live loads a WebVideoPlayerFragment under the post player tag.
        waitUntil { live.childFragmentManager.findFragmentByTag("video_player_fragment_post") is WebVideoPlayerFragment }
        assertEquals("Aula ao vivo: revisão de Kotlin", live.getBinding().descriptionText.text.toString())
        // Opening the live records a view for the first user on the server.
        assertTrue(server.post("2", server.users()[0])!!["has_view"].asBoolean)
        // The seeded chat holds one comment, which the first poll brings in.
        waitUntil { live.getCommentsAdapter()?.currentList?.map { it.content } == listOf("Boa noite a todos!") }

        live.getBinding().commentInput.text.setText("Olá, professor!")
        live.getBinding().commentInput.findViewById<View>(com.garreno.app.R.id.sendButton)!!.performClick()
        waitUntil { live.getCommentsAdapter()?.currentList?.size == 2 }
        // The sent comment is appended after the seeded one, at index 1.
        assertEquals("Olá, professor!", chat(2).getAsJsonArray("comments")[1].asJsonObject["content"].asString)

        // Picture-in-picture keeps only the player (and its loaders and cover); leaving it restores the rest.
        live.onPlaybackStarted()
        assertEquals(View.VISIBLE, live.getBinding().descriptionText.visibility)
        live.onPictureInPictureModeChanged(true)
        assertEquals(View.GONE, live.getBinding().descriptionText.visibility)
        assertEquals(View.VISIBLE, live.getBinding().webviewPlayerLayout.visibility)
        live.onPictureInPictureModeChanged(false)
        assertEquals(View.VISIBLE, live.getBinding().descriptionText.visibility)

        // A message to this user shows once playback was paused, on the next poll.
        live.onPlaybackPaused()
        // The message comes with a poll, so each try advances the clock by 100 until a dialog
        // shows.
        waitUntil { advanceBy(100); ShadowDialog.getLatestDialog()?.isShowing == true }
        val message = ShadowDialog.getLatestDialog().findViewById<android.widget.TextView>(android.R.id.message)
        assertEquals("Ana, seu certificado já está disponível.", message!!.text.toString())
    }

    @Test
    fun thePostShownAgainKeepsOnePollingLoop() {
        val (_, live) = openLive(2)
        var polls = 0
        // Every emission of commentsData counts as one poll.
        live.getViewModel().commentsData().observeForever { polls++ }
        waitUntil { polls > 0 }
        // Half a poll later the post is shown again, as a resume or a recreated view replays it.
        advanceBy(1500)
        val shown = polls
        // Showing the post again must take over from the running loop, not start a second one
        // beside it.
        live.showPost(live.currentPost()!!)
        waitUntil { polls > shown }
        // The first loop's turn passes with no poll; the chat is asked for a poll's interval after the replay.
        val replayed = polls
        advanceBy(1500)
        // Advancing by zero with short sleeps lets pending work and background replies land, so a
        // stray poll from the first loop would be counted before the check.
        repeat(50) { advanceBy(0); Thread.sleep(10) }
        assertEquals(replayed, polls)
        // Replaying at 1500 into an interval of 3000 puts the first loop's turn at 3000, which
        // passed with no poll; only after another 1500, 3000 after the replay, does the next poll
        // come.
        advanceBy(1500)
        waitUntil { polls > replayed }
    }

    @Test
    fun aModeratorSwitchesTheChatOffAndOn() {
        // Signs in as the second seeded user, for whom the chat switch is shown.
        val (_, live) = openLive(2, "bruno@garreno.test", "senha456")
        waitUntil { live.getCommentsAdapter()?.currentList?.isNotEmpty() == true }
        live.onPlaybackStarted()
        assertEquals(View.VISIBLE, live.getBinding().chatVisibilityBtn.visibility)
        live.getBinding().chatVisibilityBtn.performClick()
        // The switch writes hide to the server first.
        waitUntil { chat(2)["hide"].asBoolean }
        // The screen follows on a later poll, so the clock is advanced until the list hides and
        // the button reads Chat OFF.
        waitUntil { advanceBy(100); live.getBinding().recycler.visibility == View.GONE && live.getBinding().chatVisibilityBtn.text.toString() == "Chat OFF" }
        live.getBinding().chatVisibilityBtn.performClick()
        waitUntil { !chat(2)["hide"].asBoolean }
    }

    @Test
    fun aLockedLiveShowsItsCoverAndTheActionOpensThePaywall() {
        val (activity, live) = openLive(3)
        // A post without access shows its cover, and no player fragment is added.
        waitUntil { live.currentPost()?.action?.can_access == false && live.getBinding().videoCover.visibility == View.VISIBLE }
        assertEquals(null, live.childFragmentManager.findFragmentByTag("video_player_fragment_post"))
        live.getBinding().actionBtn.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The action opens an ACTION_VIEW intent with the paywall link, which carries category 3.
        assertEquals("https://garreno.test/assinar?category_id=3", opened.dataString)
    }

    @Test
    fun likeAndShareReachTheServerAndBackReturnsThePost() {
        val (activity, live) = openLive(2)
        waitUntil { live.currentPost()?.views_count != null }
        live.getBinding().likeBtn.performClick()
        waitUntil { server.post("2", server.users()[0])!!["has_like"].asBoolean }
        // currentPost is updated locally, so likes_count reads 2 after the like reaches the
        // server.
        assertEquals(2, live.currentPost()?.likes_count)
        live.getBinding().shareBtn.performClick()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)
        // Sharing opens a chooser at once, while the server's shares record under key 1 is written
        // later and polled.
        waitUntil { server.state.getAsJsonObject("post_activity").getAsJsonObject("2").getAsJsonObject("shares")?.has("1") == true }

        var returned: Post? = null
        // Registering with the fragment as owner catches the result closeWithResult sets; it must
        // carry the post shown, id 2.
        live.parentFragmentManager.setFragmentResultListener("request_post_detail", live) { _, bundle -> returned = bundle.parcelable("post") }
        live.closeWithResult()
        assertEquals(2, returned?.id)
    }
}
