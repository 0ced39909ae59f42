/*
 * Checks that notification intents route the app to the right screen. onNewIntent is called on the
 * started activity by reflection, with string extras where "screen" names the target and "id" its
 * key. Each case then waits for the main fragment's selected fragment or nav destination to
 * change. The comment case must pass the comment id on as an Int, and the lesson case must resolve
 * the id to a full lesson from the server. The story case must open the feed filtered to its one
 * post.
 */
package com.garreno.app.ui.main

import android.content.Intent
import com.garreno.app.R
import com.garreno.app.StubServerTest
import com.garreno.app.mainFragment
import com.garreno.app.signIn
import com.garreno.app.startApp
import com.garreno.app.waitUntil
import com.garreno.app.texts
import com.garreno.persistence.model.Lesson
import extensions.parcelable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

class NotificationDirectionTest : StubServerTest() {

    @Test
    fun aNotificationOpensItsCommentProductOrLesson() {
        val activity = startApp()
        signIn()
        val main = activity.mainFragment()!!
        // Builds an Intent with each pair as a string extra and calls the activity's onNewIntent
        // through reflection.
        fun open(vararg extras: Pair<String, String>) = ReflectionHelpers.callInstanceMethod<Unit>(
            activity, "onNewIntent", ClassParameter.from(Intent::class.java, Intent().apply { extras.forEach { putExtra(it.first, it.second) } })
        )

        open("screen" to "comment", "id" to "1", "comment_id" to "2")
        waitUntil { main.getSelectedFragment() is com.garreno.app.ui.main.community.post_detail_v2.PostDetailFragmentV2 }
        // comment_id is sent as a string and arrives as the Int argument "commentId", 2.
        assertEquals(2, main.getSelectedFragment()!!.requireArguments().getInt("commentId"))

        open("screen" to "product", "id" to "1")
        waitUntil { main.navController.currentDestination?.id == R.id.productDetailFragment }

        // Pops the product detail off the back stack before the lesson case.
        main.navController.popBackStack()
        open("screen" to "lesson", "id" to "12")
        waitUntil { main.getSelectedFragment()?.arguments?.containsKey("lesson") == true }
        // Lesson id 12 resolves to the server's lesson named "Podcast".
        assertEquals("Podcast", main.getSelectedFragment()!!.requireArguments().parcelable<Lesson>("lesson")?.name)
    }

    @Test
    fun aStoryNotificationOpensTheFeedAtItsPost() {
        val activity = startApp()
        signIn()
        ReflectionHelpers.callInstanceMethod<Unit>(
            activity, "onNewIntent", ClassParameter.from(Intent::class.java, Intent().putExtra("screen", "story").putExtra("id", "4"))
        )
        val main = activity.mainFragment()!!
        // The story case selects the community feed with a story_id argument. Once the post's text
        // shows, the feed holds exactly one post.
        waitUntil { (main.getSelectedFragment() as? com.garreno.app.ui.main.community.CommunityFragment)?.arguments?.containsKey("story_id") == true }
        val feed = main.getSelectedFragment() as com.garreno.app.ui.main.community.CommunityFragment
        waitUntil { feed.binding.recycler.texts().contains("Resumo da semana em vídeo") }
        assertEquals(1, feed.viewModel.posts.size)
    }
}
