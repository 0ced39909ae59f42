/*
 * Exercises the community feed end to end in Robolectric against a stub server that is reset from
 * its seed before each test. Helpers start the app, sign in, switch to the feed tab, wait for the
 * seeded content and then find rows by their text. The tests cover tag filtering, stories, post
 * detail and lives, the post menu, paging, error and retry, text and image posts, the private tags
 * page and reloads on broadcast. Most steps poll with waitUntil because loading, navigation and
 * server writes are asynchronous. Many assertions read server.state or the feed's local storage to
 * see what the app sent.
 */
package com.garreno.app.ui.main.community

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.R
import com.garreno.app.StubServerTest
import com.garreno.app.mainFragment
import com.garreno.app.signIn
import com.garreno.app.startApp
import com.garreno.app.texts
import com.garreno.app.withText
import com.garreno.app.waitUntil
import com.garreno.persistence.model.PostsViewRequest
import com.garreno.persistence.model.ReportedPosts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import stubs.StubServer
import org.robolectric.annotation.Config
import androidx.core.os.bundleOf
import com.garreno.app.advanceBy
import com.garreno.app.ui.main.community.create_post.CreatePostFragment
import com.garreno.persistence.model.BottomSheetDialogOption

/** A tall screen, so the feed lays out all of its posts. */
@Config(qualifiers = "h4000dp")
class CommunityTest : StubServerTest() {

    /** Each test starts from the seed: removing a post or voting changes the server's state. */
    @Before
    fun freshServer() {
        // The old server is stopped before a new one starts from the seed; reassigning the
        // inherited field makes every later read of server.state in this class use the fresh
        // instance.
        server.stop()
        server = StubServer().start()
    }

    /** The row of the feed that shows text. */
    private fun CommunityFragment.row(text: String): View {
        // Only rows the RecyclerView has laid out are children, which is why the class asks for a
        // tall screen.
        val recycler = binding.recycler
        // first throws NoSuchElementException when no laid-out row contains the text, so a missing
        // post fails the test at the lookup.
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }.first { it.withText(text) != null }
    }

    /**
     * Every test in this class starts here, then returns both the activity and the feed fragment
     * so tests can check navigation and started activities.
     */
    private fun openFeed(): Pair<com.garreno.app.ui.MainActivity, CommunityFragment> {
        val activity = startApp()
        signIn()
        // The app opens on home; its header takes the action bar once it has loaded.
        waitUntil { (activity.mainFragment()!!.getSelectedFragment() as? com.garreno.app.ui.main.home.HomeFragment)?.contentView != null }
        // Tab index 2 is the community feed; switching before home has loaded would leave the
        // action bar to home's header afterwards.
        activity.mainFragment()!!.selectTab(2)
        val feed = activity.mainFragment()!!.getSelectedFragment() as CommunityFragment
        // The wait needs the seeded tags, the story author and the posts all rendered together, so
        // later row lookups find them.
        waitUntil { feed.binding.recycler.texts().containsAll(listOf("Geral", "Avisos", "Bruno Lima", "Terminei o módulo 1!", "Resumo da semana em vídeo")) }
        return activity to feed
    }

    /** The feed's new post: the post type chosen on its screen, then the create screen once its tags load. */
    private fun openCreatePost(activity: com.garreno.app.ui.MainActivity, feed: CommunityFragment, type: (com.garreno.app.ui.main.community.create_post.select_post_type.SelectPostTypeFragment) -> View): CreatePostFragment {
        feed.openCreatePost()
        // The selected fragment changes asynchronously after the click, so the lambda reassigns
        // select on each poll and stops once it has a view.
        var select: com.garreno.app.ui.main.community.create_post.select_post_type.SelectPostTypeFragment? = null
        waitUntil { select = activity.mainFragment()!!.getSelectedFragment() as? com.garreno.app.ui.main.community.create_post.select_post_type.SelectPostTypeFragment; select?.view != null }
        type(select!!).performClick()
        var create: CreatePostFragment? = null
        // Waiting for loaded tags, not just the view, lets callers read getTags and choose a tag
        // straight away.
        waitUntil { create = activity.mainFragment()!!.getSelectedFragment() as? CreatePostFragment; create?.viewModel?.getTags()?.isNotEmpty() == true }
        return create!!
    }

    /** Publishes text under the "Geral" tag, chosen as its sheet hands it back, and waits for the feed to show it. */
    private fun publish(create: CreatePostFragment, feed: CommunityFragment, text: String) {
        create.binding.descEdt.setText(text)
        // Sends the result the tag sheet would send, so the test picks tag 1 without opening the
        // sheet; the request key and bundle key must match what CreatePostFragment listens for.
        create.parentFragmentManager.setFragmentResult("request_create_post_tags", bundleOf("BottomSheetDialogOption" to BottomSheetDialogOption(1, "Geral")))
        // Publish stays disabled until both text and tag are set, so the click waits for it.
        waitUntil { create.binding.publishBtn.isEnabled }
        create.binding.publishBtn.performClick()
        // Each poll advances the clock by 200 so delayed work after publishing runs, until the
        // feed is resumed again and shows the new post.
        waitUntil { advanceBy(200); feed.isResumed && feed.binding.recycler.texts().contains(text) }
    }

    @Test
    fun theFeedShowsTagsStoriesAndPostsAndFiltersByTag() {
        val (_, feed) = openFeed()
        val texts = feed.binding.recycler.texts()
        // The Avisos post is hidden while no tag is chosen, and the live story marker shows.
        assertFalse(texts.contains("Bem-vindos à comunidade!"))
        assertTrue(texts.contains("AO VIVO"))
        // The posts laid out are recorded as viewed in local storage, so at least ids 7, 6 and 4
        // must be there.
        val viewed = feed.localStorage.get(PostsViewRequest::class.java, "viewed_posts") as PostsViewRequest
        assertTrue(viewed.posts!!.containsAll(listOf(7, 6, 4)))

        // The tag's text view sits inside its clickable item, so the click goes to the parent.
        feed.row("Avisos").withText("Avisos")!!.let { (it.parent as View).performClick() }
        waitUntil { feed.binding.recycler.texts().contains("Bem-vindos à comunidade!") }
        // Once the tag is chosen, posts from other tags drop out of the list.
        assertFalse(feed.binding.recycler.texts().contains("Terminei o módulo 1!"))
    }

    @Test
    fun aStoryGroupOpensTheViewerWhichPlaysItsStoriesAndClosesAfterTheLast() {
        val (activity, feed) = openFeed()
        (feed.row("Seu story").withText("Bruno Lima")!!.parent as View).performClick()
        // Tapping the story group starts StoriesActivity; the test then builds that activity from
        // the same intent to run the viewer itself.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(br.com.alvebex.stories.StoriesActivity::class.java.name, opened.component?.className)
        val viewer = org.robolectric.Robolectric.buildActivity(br.com.alvebex.stories.StoriesActivity::class.java, opened).setup().get()
        // The viewer draws with Compose, so its texts are read from the semantics tree, not from
        // views.
        val content = viewer.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as android.view.ViewGroup
        fun texts(): List<String> {
            fun walk(node: androidx.compose.ui.semantics.SemanticsNode): List<String> =
                node.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::walk)
            return walk((content.getChildAt(0) as androidx.compose.ui.node.RootForTest).semanticsOwner.unmergedRootSemanticsNode)
        }
        waitUntil { texts().contains("Bruno Lima") }
        // The photo shows for its 3 s, then the video plays to its end, and the viewer closes.
        waitUntil { advanceBy(100); viewer.isFinishing }
    }

    @Test
    fun aPostOpensItsDetailOrItsLiveAndIsLikedAndVoted() {
        val (activity, feed) = openFeed()
        feed.row("Resumo da semana em vídeo").performClick()
        // A video post opens the post detail destination in the feed's navigation graph.
        waitUntil { feed.findNavController().currentDestination?.id == R.id.postDetailFragmentV2 }
        // Leaving the app from a video post it may play goes picture-in-picture, where the device has it.
        waitUntil { (activity.mainFragment()!!.getSelectedFragment() as? com.garreno.app.ui.main.community.post_detail_v2.PostDetailFragmentV2)?.isVideoAccessible() == true }
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(android.content.pm.PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        // callActivityOnUserLeaving runs the activity's user-leave hint, which is where
        // picture-in-picture is entered.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(activity)
        assertTrue(activity.isInPictureInPictureMode)
        feed.findNavController().popBackStack()
        // Back on the feed, the wait also needs the poll post rendered before its row is used.
        waitUntil { feed.isResumed && feed.binding.recycler.texts().contains("Qual tema na próxima live?") }

        feed.row("Terminei o módulo 1!").findViewById<View>(R.id.shareButton)!!.performClick()
        // The count shows 1 on screen at once, while the server's record of the like for post 7
        // arrives later and is polled.
        assertEquals("1", feed.row("Terminei o módulo 1!").findViewById<TextView>(R.id.likesCount)!!.text.toString())
        waitUntil { server.state.getAsJsonObject("post_activity").getAsJsonObject("7")?.getAsJsonObject("likes")?.has("1") == true }

        val poll = feed.row("Qual tema na próxima live?")
        (poll.withText("Compose")!!.parent as View).performClick()
        waitUntil { feed.row("Qual tema na próxima live?").findViewById<RecyclerView>(R.id.pollList)!!.texts().contains("100%") }
        // After the vote the poll list shows 100%, and the server stores 62 under key 1 of post
        // 6's votes.
        assertEquals(62, server.state.getAsJsonObject("post_activity").getAsJsonObject("6").getAsJsonObject("votes")["1"].asInt)

        // Scrolling to position 4 lays out the live post's row so row() can find it.
        feed.binding.recycler.scrollToPosition(4)
        waitUntil { feed.binding.recycler.texts().contains("Aula ao vivo: revisão de Kotlin") }
        feed.row("Aula ao vivo: revisão de Kotlin").performClick()
        // A live post opens liveFragment, not the post detail.
        waitUntil { feed.findNavController().currentDestination?.id == R.id.liveFragment }
    }

    @Test
    fun aPostsCallToActionOpensItsLinkAndItsCoverPlaysItsVideoInPlace() {
        val (activity, feed) = openFeed()
        feed.row("Resumo da semana em vídeo").findViewById<View>(R.id.callToActionButton)!!.performClick()
        // The call to action starts an activity whose data is the post's link.
        assertEquals("https://garreno.test/cursos/501", shadowOf(activity).nextStartedActivity.data.toString())

        feed.row("Resumo da semana em vídeo").findViewById<View>(R.id.cover)!!.performClick()
        // Tapping the cover plays the video inside the feed, in a child fragment with this tag,
        // instead of navigating.
        waitUntil { feed.childFragmentManager.findFragmentByTag("video_player_fragment_community")?.isResumed == true }
        assertEquals(View.GONE, feed.row("Resumo da semana em vídeo").findViewById<View>(R.id.cover)!!.visibility)
        assertEquals(R.id.communityFragment, feed.findNavController().currentDestination?.id)
    }

    /**
     * Opens the row's menu, clicks the item through the latest popup's shadow listener, then
     * confirms with the positive button of the latest dialog, which must be the confirmation this
     * item shows.
     */
    private fun choose(feed: CommunityFragment, post: String, item: Int) {
        feed.row(post).findViewById<View>(R.id.menuButton)!!.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun thePostMenuRemovesReportsAndBlocksAfterConfirming() {
        // Giving post 2 author 3 separates its author from the video post's, so blocking that
        // author leaves post 2 shown and reporting post 2's author adds 3 to the list.
        server.state.getAsJsonArray("posts").map { it.asJsonObject }.first { it["id"].asInt == 2 }.addProperty("appuser_id", 3)
        val (_, feed) = openFeed()
        // Returns the ids of the items the menu shows, in menu order, skipping hidden ones.
        val menuOf = { post: String ->
            feed.row(post).findViewById<View>(R.id.menuButton)!!.performClick()
            ShadowPopupMenu.getLatestPopupMenu().menu.let { menu -> (0 until menu.size()).filter { menu.getItem(it).isVisible }.map { menu.getItem(it).itemId } }
        }
        // The two posts get different item sets: this one only removal, the video post only the
        // report and block items.
        assertEquals(listOf(R.id.action_remove_post), menuOf("Terminei o módulo 1!"))
        assertEquals(listOf(R.id.action_report_post, R.id.action_report_user, R.id.action_block_user), menuOf("Resumo da semana em vídeo"))

        choose(feed, "Terminei o módulo 1!", R.id.action_remove_post)
        waitUntil { !feed.binding.recycler.texts().contains("Terminei o módulo 1!") }
        // Removal is checked on the server too, where post 7 leaves the posts array.
        waitUntil { server.state.getAsJsonArray("posts").none { it.asJsonObject["id"].asInt == 7 } }

        choose(feed, "Mentoria ao vivo (assinantes)", R.id.action_report_post)
        // Requiring the video post as well makes sure the feed has been drawn again rather than
        // being empty.
        waitUntil { !feed.binding.recycler.texts().contains("Mentoria ao vivo (assinantes)") && feed.binding.recycler.texts().contains("Resumo da semana em vídeo") }
        // Reporting a post stores its id, 3, in local storage under reported_posts.
        assertEquals(listOf(3), (feed.localStorage.get(ReportedPosts::class.java, "reported_posts") as ReportedPosts).ids)

        choose(feed, "Resumo da semana em vídeo", R.id.action_block_user)
        // Blocking the video post's author hides the poll as well, since both share that author,
        // while the live post by author 3 stays.
        waitUntil { !feed.binding.recycler.texts().contains("Qual tema na próxima live?") }
        assertFalse(feed.binding.recycler.texts().contains("Resumo da semana em vídeo"))
        assertTrue(feed.binding.recycler.texts().contains("Aula ao vivo: revisão de Kotlin"))

        // Reporting an author removes the post and hides the author's posts as blocking does.
        choose(feed, "Aula ao vivo: revisão de Kotlin", R.id.action_report_user)
        waitUntil { !feed.binding.recycler.texts().contains("Aula ao vivo: revisão de Kotlin") }
        // The list ends as 2 then 3: the author blocked earlier, then the author of post 2.
        assertEquals(listOf(2, 3), (feed.localStorage.get(ReportedPosts::class.java, "reported_users") as ReportedPosts).ids)
    }

    @Test
    fun theFeedLoadsItsNextPageOfFifteenAtTheEnd() {
        val posts = server.state.getAsJsonArray("posts")
        // Copies of the last seeded post get ids 101 to 115 and the texts "Publicação" 1 to 15,
        // which makes the feed longer than its first page of fifteen.
        val textPost = posts[posts.size() - 1].asJsonObject
        (1..15).forEach { n -> posts.add(textPost.deepCopy().apply { addProperty("id", 100 + n); addProperty("desc", "Publicação $n") }) }
        val (_, feed) = openFeed()
        // Paused and resumed without a stop (a screen on top that leaves it visible), the feed keeps one scroll listener.
        listOf(androidx.lifecycle.Lifecycle.State.STARTED, androidx.lifecycle.Lifecycle.State.RESUMED).forEach {
            // setMaxLifecycle to STARTED pauses the feed and RESUMED resumes it, and each step is
            // committed at once.
            feed.parentFragmentManager.beginTransaction().setMaxLifecycle(feed, it).commitNow()
        }
        // The RecyclerView keeps its scroll listeners in a private field, so the test reads it by
        // reflection.
        val listeners = RecyclerView::class.java.getDeclaredField("mScrollListeners").apply { isAccessible = true }.get(feed.binding.recycler) as List<*>
        assertEquals(1, listeners.count { it is CommunityAnalytics })
        // The first page holds the seven seeded posts and "Publicação" 1 to 8; the rest come at the end.
        waitUntil {
            // Each poll scrolls to the current last item, which makes the next page load and grow
            // the adapter, until the fifteenth copy is shown.
            feed.binding.recycler.scrollToPosition(feed.binding.recycler.adapter!!.itemCount - 1)
            feed.binding.recycler.texts().contains("Publicação 15")
        }
    }

    @Test
    fun aFailedPageShowsTheErrorAndRetryReloads() {
        val (_, feed) = openFeed()
        // With the server stopped, choosing a tag fails and shows the error layout.
        server.stop()
        try {
            (feed.row("Avisos").withText("Avisos")!!.parent as View).performClick()
            waitUntil { feed.binding.errorLayout.root.isShown }
        } finally {
            // The finally block restarts the server even if the wait times out, so the class field
            // never stays pointing at a stopped server.
            server = StubServer().start()
        }
        // The test signs in again against the restarted server before retrying.
        signIn()
        feed.binding.errorLayout.retry.performClick()
        waitUntil { !feed.binding.errorLayout.root.isShown && feed.binding.recycler.texts().contains("Bem-vindos à comunidade!") }
    }

    @Test
    fun aTextPostIsPublishedAndTheFeedReloadsUnderItsTag() {
        val (activity, feed) = openFeed()
        // The text post type is chosen on the select screen.
        val create = openCreatePost(activity, feed) { it.binding.textPost }
        // Avisos is for admins only.
        assertEquals(listOf("Geral"), create.viewModel.getTags().map { it.name })

        publish(create, feed, "Minha primeira publicação")
        assertTrue(activity.mainFragment()!!.getSelectedFragment() is CommunityFragment)
        // The new post heads the server's posts with tag_id "1", the tag handed back by the sheet.
        assertEquals("1", server.state.getAsJsonArray("posts")[0].asJsonObject["tag_id"].asString)
    }

    @Test
    fun anImagePostUploadsThePickedPhotoAndIsPublishedWithIt() {
        val (activity, feed) = openFeed()
        val create = openCreatePost(activity, feed) { it.binding.imagePost }

        // The photo comes from the system's picker, through the options sheet, once the permission is held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(create.requiredPermission())
        create.binding.addImageButton.performClick()
        // The options sheet is found among the create screen's sibling fragments each time, since
        // each tap on the image may show a new one.
        fun sheet() = create.parentFragmentManager.fragments.firstOrNull { it is com.garreno.app.ui.dialogs.BottomSheetDialogFragment }
        waitUntil { sheet() != null }
        sheet()!!.requireView().withText("Escolher entre suas fotos")!!.performClick()
        val shadowActivity = shadowOf(activity)
        val picker = shadowActivity.nextStartedActivityForResult
        // The gallery option starts the system photo picker, and the test answers it with a file
        // Uri of a stub image.
        assertEquals(android.provider.MediaStore.ACTION_PICK_IMAGES, picker.intent.action)
        val photo = android.net.Uri.fromFile(java.io.File("stubs/data/files/images/user.png").absoluteFile)
        shadowActivity.receiveResult(picker.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(photo))
        waitUntil { create.viewModel.getUploadLiveData().value?.data?.file != null }
        // The first upload's file is kept so the camera upload can later be told apart from it.
        val picked = create.viewModel.getUploadLiveData().value!!.data!!.file

        // Another photo whose upload fails leaves the post without an image.
        create.binding.descEdt.setText("Minha foto")
        create.parentFragmentManager.setFragmentResult("request_create_post_tags", bundleOf("BottomSheetDialogOption" to BottomSheetDialogOption(1, "Geral")))
        waitUntil { create.binding.publishBtn.isEnabled }
        // With the server stopped, the second upload ends in ERROR and publish turns off, even
        // though text and tag are set.
        server.stop()
        try {
            create.binding.postImage.performClick()
            waitUntil { sheet()?.view?.withText("Escolher entre suas fotos") != null }
            sheet()!!.requireView().withText("Escolher entre suas fotos")!!.performClick()
            shadowActivity.receiveResult(shadowActivity.nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(photo))
            waitUntil { create.viewModel.getUploadLiveData().value?.status == com.garreno.app.api.Resource.Status.ERROR }
            assertFalse(create.binding.publishBtn.isEnabled)
        } finally {
            // Restarted in finally, as in the retry test, so a failed wait cannot leave the server
            // down.
            server = StubServer().start()
        }
        signIn()

        // A photo from the camera takes its place.
        com.garreno.app.setupFileProvider(activity)
        create.binding.postImage.performClick()
        waitUntil { sheet()?.view?.withText("Tirar uma foto") != null }
        sheet()!!.requireView().withText("Tirar uma foto")!!.performClick()
        val camera = shadowActivity.nextStartedActivityForResult
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The camera result carries no data; the picture is expected in the view model's file, so
        // the test writes the stub image there before returning RESULT_OK.
        create.viewModel.getFile()!!.writeBytes(java.io.File("stubs/data/files/images/user.png").readBytes())
        shadowActivity.receiveResult(camera.intent, android.app.Activity.RESULT_OK, android.content.Intent())
        // The wait needs a file different from the picked one, so it ends only when the camera
        // upload has replaced it.
        waitUntil { create.viewModel.getUploadLiveData().value?.data?.file.let { it != null && it != picked } }

        publish(create, feed, "Minha foto")
        val post = server.state.getAsJsonArray("posts")[0].asJsonObject
        // The published post is stored as IMAGE with a path under the server's post files.
        assertEquals("IMAGE", post["type"].asString)
        assertTrue(post["image"].asString.contains("/files/post/"))
        // Its image opens the post, through the gallery's target.
        feed.row("Minha foto").findViewById<View>(R.id.postImage)!!.performClick()
        // Tapping the post's image opens the post detail destination.
        waitUntil { feed.findNavController().currentDestination?.id == R.id.postDetailFragmentV2 }
    }

    @Test
    fun theLockItemOpensTheTagsPageForSubscribers() {
        // The private area's tag.
        server.state.getAsJsonArray("community_tags")[0].asJsonObject.addProperty("private", true)
        val (activity, feed) = openFeed()
        val toolbar = feed.binding.appBar.toolbar
        // The lock item appears only once the private tag has loaded, so it is waited for before
        // being triggered.
        waitUntil { toolbar.menu.findItem(R.id.action_lock)?.isVisible == true }
        toolbar.menu.performIdentifierAction(R.id.action_lock, 0)
        var page: com.garreno.app.ui.main.community.tags.PrivateTagPostsFragment? = null
        waitUntil { page = activity.mainFragment()!!.getSelectedFragment() as? com.garreno.app.ui.main.community.tags.PrivateTagPostsFragment; page?.view != null }
        waitUntil { page!!.binding.recycler.texts().containsAll(listOf("Terminei o módulo 1!", "Qual tema na próxima live?")) }
        // The private tag's page lists only that tag's posts, so the Avisos post is absent.
        assertFalse(page!!.binding.recycler.texts().contains("Bem-vindos à comunidade!"))

        page!!.binding.swipeRefresh.isRefreshing = true
        // onRefresh is called directly with the indicator already on; the wait checks that the
        // indicator turns off and the posts are still listed.
        page!!.onRefresh()
        waitUntil { !page!!.binding.swipeRefresh.isRefreshing && page!!.binding.recycler.texts().contains("Terminei o módulo 1!") }

        // The page has the whole tag: its header, and, as the tag takes posts, Create post with that tag.
        assertEquals("Geral", page!!.binding.appBarDetails.name.text.toString())
        val pageToolbar = page!!.binding.appBarDetails.toolbar
        waitUntil { pageToolbar.menu.findItem(R.id.add_post)?.isVisible == true }
        pageToolbar.menu.performIdentifierAction(R.id.add_post, 0)
        var select: com.garreno.app.ui.main.community.create_post.select_post_type.SelectPostTypeFragment? = null
        waitUntil { select = activity.mainFragment()!!.getSelectedFragment() as? com.garreno.app.ui.main.community.create_post.select_post_type.SelectPostTypeFragment; select?.view != null }
        select!!.binding.textPost.performClick()
        var create: CreatePostFragment? = null
        waitUntil { create = activity.mainFragment()!!.getSelectedFragment() as? CreatePostFragment; create?.view != null }
        // Coming from the tag page, the create screen starts with the tag already filled in, so
        // the test only adds text before publishing.
        assertEquals("Geral", create!!.binding.tagEdt.text.toString())
        create!!.binding.descEdt.setText("Publicação da página")
        waitUntil { create!!.binding.publishBtn.isEnabled }
        create!!.binding.publishBtn.performClick()
        // Each poll advances the clock by 200 until the page is resumed and lists the new post.
        waitUntil { advanceBy(200); page!!.isResumed && page!!.binding.recycler.texts().contains("Publicação da página") }
        val texts = page!!.binding.recycler.texts()
        // The new post is listed above the older one.
        assertTrue(texts.indexOf("Publicação da página") < texts.indexOf("Terminei o módulo 1!"))
    }

    @Test
    fun anUpdatedPostBroadcastReloadsTheFeed() {
        val (activity, feed) = openFeed()
        // The seventh seeded post's text is changed only on the server, so the new text can appear
        // only if the broadcast makes the feed fetch again.
        server.state.getAsJsonArray("posts").get(6).asJsonObject.addProperty("desc", "Terminei o módulo 2!")
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(android.content.Intent("POST_HAS_BEEN_UPDATED"))
        waitUntil { feed.binding.recycler.texts().contains("Terminei o módulo 2!") }
    }
}
