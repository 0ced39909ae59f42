/*
 * These Robolectric tests check the product detail screen against a stub server. Each test signs
 * in first, then opens the fragment for product 1 and waits until its content shows. Helpers lay
 * out the lesson list at a fixed size so row views exist, and count the adapter's items. One test
 * seeds two download records in the local database before opening, then checks download states,
 * the error dialog, navigation to a lesson and collapsing a module. The other favourites the
 * product, sends a seen-lesson request and opens the description.
 */
package com.garreno.app.ui.main.product_detail

import com.garreno.app.StubServerTest
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.R
import com.garreno.app.attachNavController
import com.garreno.app.await
import com.garreno.app.launch
import com.garreno.app.repository.AccountRepository
import com.garreno.app.waitUntil
import com.garreno.persistence.model.DownloadItem
import com.garreno.persistence.model.Lesson
import com.garreno.persistence.model.LoginRequest
import com.garreno.persistence.model.Product
import com.garreno.persistence.repository.local.MyDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import stubs.StubServer

class ProductDetailFragmentTest : StubServerTest() {

    @Before
    fun signIn() {
        // Signs in through the Koin-provided account repository and waits for the result, so every
        // test starts with a session.
        GlobalContext.get().get<AccountRepository>().login(LoginRequest("ana@garreno.test", "segredo123")).await()
    }

    private fun open(): ProductDetailFragment {
        val fragment = launch(ProductDetailFragment().apply { arguments = bundleOf("product" to Product(id = 1, name = "Curso")) })
        // Returns only once the content layout is visible, so the row assertions don't run against
        // a list that hasn't loaded.
        waitUntil { fragment.binding.content.root.visibility == View.VISIBLE }
        return fragment
    }

    private fun ProductDetailFragment.row(position: Int): View {
        val recycler = binding.content.recycler
        // RecyclerView creates view holders only after a measure and layout pass. The fixed
        // 1080×4000 pass is tall enough for rows 0 to 4, so the lookup below finds them instead of
        // returning null, which the !! would turn into a failure.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 4000)
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Counts adapter items rather than laid-out views, so collapsing a module drops its lessons
     * from the count.
     */
    private val ProductDetailFragment.rows: Int get() = (binding.content.recycler.adapter as RecyclerView.Adapter<*>).itemCount

    @Test
    fun showsModulesLessonsAndDownloadStatesAndOpensALesson() {
        val dao = MyDatabase.getInstance(RuntimeEnvironment.getApplication()).downloadDao()
        runBlocking {
            // Lessons 10 and 11 of module 1 get download records before the screen opens. The
            // assertions expect lesson 10 at row 1 with a progress bar, lesson 11 at row 2 with an
            // error icon, and lesson 12 at row 3 with no record.
            dao.insertDownload(DownloadItem(product_id = 1, module_id = 1, lesson_id = 10, download_status = 1))
            dao.insertDownload(DownloadItem(product_id = 1, module_id = 1, lesson_id = 11, download_status = 4, lesson_name = "Boas-vindas"))
        }
        val fragment = open()
        // Module 1 with its three lessons, module 2 closed.
        assertEquals(5, fragment.rows)
        assertEquals(View.VISIBLE, fragment.row(1).findViewById<View>(R.id.download_progress)!!.visibility)
        val failed = fragment.row(2)
        assertEquals(View.VISIBLE, failed.findViewById<View>(R.id.error_icon)!!.visibility)
        // Tapping the error icon must open a dialog, which the shadow reports as the latest one
        // shown.
        failed.findViewById<View>(R.id.error_icon)!!.performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // The graph is attached only now, so the earlier taps run without navigation.
        val nav = attachNavController(fragment, R.navigation.nav_product)
        fragment.row(3).performClick()
        assertEquals(R.id.lessonDetailFragment, nav.currentDestination?.id)
        // Row 3 is module 1's third lesson, and the lesson it passes as the "lesson" argument has
        // id 12.
        assertEquals(12, (nav.currentBackStackEntry?.arguments?.getParcelable<Lesson>("lesson"))?.id)

        // Tapping module 1's header collapses it: five rows (two headers and three lessons) become
        // the two module headers.
        fragment.row(0).findViewById<View>(R.id.container)!!.performClick()
        assertEquals(2, fragment.rows)
    }

    @Test
    fun favouritesTheProductAndOpensItsDescription() {
        val fragment = open()
        fragment.binding.appBar.favoriteButton.performClick()
        // The server keeps favourites per user, keyed by product id, so product 1 shows up as "1".
        waitUntil { server.userState("favorites", server.users()[0]).has("1") }
        waitUntil { fragment.getProduct()?.favorite == true }
        // A lesson marked seen through the screen's view model reaches the server.
        fragment.viewModel.requestSeenLesson(com.garreno.persistence.model.SeenRequest(10, 100))
        fragment.viewModel.seenLessonResponse.await()
        // SeenRequest(10, 100) marks lesson 10 as 100 percent seen, which the server stores under
        // key "10" as percent_seen.
        assertEquals(100, server.userState("seen", server.users()[0]).getAsJsonObject("10")["percent_seen"].asInt)

        val nav = attachNavController(fragment, R.navigation.nav_product)
        fragment.binding.appBar.descriptionButton.performClick()
        assertEquals(R.id.productDescriptionFragment, nav.currentDestination?.id)

        // The description screen is launched directly with the arguments the navigation carried,
        // so its text comes from those arguments.
        val description = launch(ProductDescriptionFragment().apply { arguments = nav.currentBackStackEntry?.arguments })
        assertEquals("Um curso completo.", description.binding.description.text.toString().trim())
        assertEquals(View.VISIBLE, description.binding.shortDesc.visibility)
    }
}
