/*
 * Robolectric tests of the home tab against the stub server. They cover the highlight card and
 * sections, a redraw after a theme change while paused, tag filtering and how it clears, the
 * header buttons, lesson thumbnails, the theme switch and the settings prompt. openHome starts the
 * app, takes the selected tab as HomeFragment and waits until the loaded home texts are on screen.
 * Tests that add to the server state, the `storage` preferences or the night mode undo it in a
 * finally block.
 */
package com.garreno.app.ui.main.home

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.garreno.app.R
import com.garreno.app.StubServerTest
import com.garreno.app.advanceBy
import com.garreno.app.mainFragment
import com.garreno.app.startApp
import com.garreno.app.texts
import com.garreno.app.withText
import com.garreno.app.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HomeTest : StubServerTest() {

    /**
     * The cast assumes the home is the tab selected at start. The wait requires all five texts at
     * once, so the card, both sections and the product are all shown before the test goes on.
     */
    private fun openHome(): Pair<com.garreno.app.ui.MainActivity, HomeFragment> {
        val activity = startApp()
        val home = activity.mainFragment()!!.getSelectedFragment() as HomeFragment
        waitUntil { home.requireView().texts().containsAll(listOf("Bem-vinda à escola", "Primeiras aulas", "Boas-vindas", "Cursos", "Curso de Kotlin")) }
        return activity to home
    }

    @Test
    fun theHomeShowsItsCardAndSectionsAndOpensTheirProducts() {
        val (_, home) = openHome()
        val view = home.requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.home_main_second_button)!!.visibility)

        // Paused and resumed with its view kept, the home redraws its sections in a theme changed meanwhile.
        val list = view.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.homeRecyclerView)!!
        val sections = (list.adapter as androidx.recyclerview.widget.ConcatAdapter).adapters.filterIsInstance<HomeCategoriesAdapter>()
        var redrawn = 0
        sections.forEach { it.registerAdapterDataObserver(object : androidx.recyclerview.widget.RecyclerView.AdapterDataObserver() { override fun onChanged() { redrawn++ } }) }
        // Capping the lifecycle at STARTED pauses the fragment but keeps its view. The theme then
        // changes while it is paused.
        home.parentFragmentManager.beginTransaction().setMaxLifecycle(home, androidx.lifecycle.Lifecycle.State.STARTED).commitNow()
        home.sessionViewModel().setDarkTheme(true)
        home.parentFragmentManager.beginTransaction().setMaxLifecycle(home, androidx.lifecycle.Lifecycle.State.RESUMED).commitNow()
        // Each section adapter is registered once, so the count must equal the number of section
        // adapters once the fragment is resumed.
        assertEquals(sections.size, redrawn)
        // Light theme is set back so the rest of the test does not run in dark mode.
        home.sessionViewModel().setDarkTheme(false)

        (view.withText("Curso de Kotlin")!!.parent as View).performClick()
        // Going to the product must also destroy the home's view, which the `home.view == null`
        // check confirms.
        waitUntil { home.findNavController().currentDestination?.id == R.id.productDetailFragment && home.view == null }
        home.findNavController().popBackStack()
        waitUntil { home.isResumed }
        // The view left behind no longer holds the sections.
        assertEquals(null, list.adapter)

        // After going back, the home builds a new view; its "Ver curso" button also opens the
        // product.
        waitUntil { home.requireView().withText("Ver curso") != null }
        home.requireView().withText("Ver curso")!!.performClick()
        waitUntil { home.findNavController().currentDestination?.id == R.id.productDetailFragment }
    }

    @Test
    fun highlightsSlideByThemselvesAndTheirButtonsOpenTheirActions() {
        // The first highlight has a URL button action; the second has only a title.
        val highlights = com.google.gson.Gson().fromJson(
            """[{"title": "Aula ao vivo", "cta_caption": "Assistir", "first_button_action": {"type": "URL", "url": "https://garreno.test/live"}},
                {"title": "Novo curso"}]""", com.google.gson.JsonArray::class.java
        )
        server.state.getAsJsonObject("home").add("highlights", highlights)
        try {
            val activity = startApp()
            val home = activity.mainFragment()!!.getSelectedFragment() as HomeFragment
            val carousel = { home.requireView().findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.home_highlights_carousel) }
            waitUntil { carousel()?.adapter?.itemCount == 2 && home.requireView().texts().contains("Primeiras aulas") }
            assertEquals(0, carousel()!!.currentItem)
            // Advancing 500 ms per poll lets the carousel slide by itself to the second highlight.
            waitUntil { advanceBy(500); carousel()!!.currentItem == 1 }

            // Jumping back without animation brings the first highlight and its button into view
            // at once.
            carousel()!!.setCurrentItem(0, false)
            waitUntil { home.requireView().withText("Assistir")?.isShown == true }
            home.requireView().withText("Assistir")!!.performClick()
            val opened = shadowOf(activity).nextStartedActivity
            assertEquals("https://garreno.test/live", opened.dataString)
        } finally {
            server.state.getAsJsonObject("home").add("highlights", com.google.gson.JsonArray())
        }
    }

    @Test
    fun aTagFiltersTheSectionsUntilClearedOrBack() {
        val (activity, home) = openHome()
        val view = home.requireView()
        fun sections() = view.findViewById<View>(R.id.homeRecyclerView)!!.texts()
        // With no tag chosen, reloading the tags keeps the sections.
        home.reloadTags()
        advanceBy(1000)
        assertTrue(sections().contains("Primeiras aulas"))

        (view.withText("Avançado")!!.parent as View).performClick()
        waitUntil { advanceBy(100); !sections().contains("Primeiras aulas") }
        assertTrue(sections().contains("Cursos"))
        assertEquals(listOf("Limpar", "Avançado"), view.findViewById<View>(R.id.home_tags_list)!!.texts())

        // Back clears the filter and restores the three tags; the home stays the selected tab.
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil { advanceBy(100); sections().contains("Primeiras aulas") }
        assertEquals(listOf("Iniciante", "Avançado", "Lives"), view.findViewById<View>(R.id.home_tags_list)!!.texts())
        assertTrue(activity.mainFragment()!!.getSelectedFragment() is HomeFragment)

        (view.withText("Lives")!!.parent as View).performClick()
        waitUntil { advanceBy(100); view.findViewById<View>(R.id.emptyLayout)!!.isShown }
        assertEquals(emptyList<String>(), sections())
        assertTrue(view.findViewById<View>(R.id.emptyLayout)!!.texts().contains("Limpar filtros"))

        (view.withText("Limpar")!!.parent as View).performClick()
        waitUntil { advanceBy(100); sections().containsAll(listOf("Primeiras aulas", "Cursos")) }
        assertEquals(View.GONE, view.findViewById<View>(R.id.emptyLayout)!!.visibility)
    }

    @Test
    fun aTagChosenBeforeTheHomeLoadsFiltersItOnceLoaded() {
        // What would end the app on a device is only printed by this thread's own handler.
        val thread = Thread.currentThread()
        // The thread's handler is saved so the finally block can put it back after collecting any
        // crash.
        val handler = thread.uncaughtExceptionHandler
        val crashes = mutableListOf<Throwable>()
        thread.setUncaughtExceptionHandler { _, e -> crashes += e }
        // With the server stopped, the home's first load fails while the tag is chosen.
        server.stop()
        // The try expression yields the fragment, and the finally block restarts the server
        // whatever happens.
        val home = try {
            val activity = startApp()
            (activity.mainFragment()!!.getSelectedFragment() as HomeFragment).also {
                // Tag 2 is chosen before any home data has arrived.
                it.viewModel.setSelectedTag(com.garreno.persistence.model.HomeTag(2))
                advanceBy(100)
            }
        } finally {
            server = stubs.StubServer().start()
            thread.uncaughtExceptionHandler = handler
        }
        assertEquals(emptyList<Throwable>(), crashes)
        // Loading again with the server back must apply the earlier tag: "Cursos" shows and
        // "Primeiras aulas" does not.
        home.viewModel.loadHome()
        val sections = { home.requireView().findViewById<View>(R.id.homeRecyclerView)!!.texts() }
        waitUntil { advanceBy(100); sections().contains("Cursos") }
        assertTrue(!sections().contains("Primeiras aulas"))
    }

    @Test
    fun theHeaderButtonsOpenTheAccountNotificationsAndTheMenusOneItem() {
        val (activity, home) = openHome()
        val view = home.requireView()

        view.findViewById<View>(R.id.home_menu_button)!!.performClick()
        // With one menu item, the menu button opens its address directly as an activity.
        assertEquals("http://localhost:8089/files/docs/apostila.pdf", shadowOf(activity).nextStartedActivity.dataString)

        view.findViewById<View>(R.id.home_notification_button)!!.performClick()
        waitUntil { home.findNavController().currentDestination?.id == R.id.notificationsFragment }
        home.findNavController().popBackStack()

        // Signed out, the account button leads into the sign-in flow.
        view.findViewById<View>(R.id.account_top_button)!!.performClick()
        waitUntil { activity.navController.currentDestination?.id == R.id.authFragment }
    }

    @Test
    fun aLessonCardLoadsItsThumbnailAndOpensItsProductAtItAndAMenuOfSeveralItemsOpensItsScreen() {
        // A second item makes the menu button open a menu screen instead of an activity.
        server.state.getAsJsonObject("home").getAsJsonObject("menu").getAsJsonArray("menuitems")
            .add(com.google.gson.Gson().toJsonTree(mapOf("title" to "Blog", "action" to mapOf("type" to "URL", "url" to "https://garreno.test/blog"))))
        // Lesson 12 gets a thumbnail served by the stub server; the finally block removes it
        // again.
        server.state.getAsJsonArray("lessons").map { it.asJsonObject }.first { it["id"].asInt == 12 }
            .addProperty("thumb", "http://localhost:8089/files/images/user.png")
        try {
            com.garreno.app.signIn()
            val (activity, home) = openHome()
            // The card is two levels above its title text.
            val card = home.requireView().withText("Podcast")!!.parent.parent as View
            val thumb = card.findViewById<android.widget.ImageView>(R.id.image)!!
            // Until the thumbnail arrives, the card shows its placeholder.
            waitUntil { thumb.drawable.let { (it as? coil.drawable.CrossfadeDrawable)?.end ?: it }.let { it is android.graphics.drawable.BitmapDrawable && shadowOf(it).createdFromResId != R.drawable.microsoft_loading } }
            card.performClick()
            waitUntil { activity.mainFragment()!!.getSelectedFragment() is com.garreno.app.ui.main.product_detail.ProductDetailFragment }
            val detail = activity.mainFragment()!!.getSelectedFragment()!!
            // The product screen receives the tapped lesson, id 12, in its `lesson` argument.
            assertEquals(12, detail.requireArguments().getParcelable<com.garreno.persistence.model.Lesson>("lesson")?.id)
            home.findNavController().popBackStack()
            waitUntil { home.isResumed }

            home.requireView().findViewById<View>(R.id.home_menu_button)!!.performClick()
            waitUntil { activity.mainFragment()!!.getSelectedFragment() is com.garreno.app.ui.main.home_menu.HomeMenuFragment }
            val menu = activity.mainFragment()!!.getSelectedFragment()!!.requireView()
            waitUntil { menu.texts().containsAll(listOf("Suporte", "Blog")) }
            (menu.withText("Blog")!!.parent as View).performClick()
            assertEquals("https://garreno.test/blog", shadowOf(activity).nextStartedActivity.dataString)
        } finally {
            // Index 1 is the item added above; removing it leaves only the original menu item.
            server.state.getAsJsonObject("home").getAsJsonObject("menu").getAsJsonArray("menuitems").remove(1)
            server.state.getAsJsonArray("lessons").map { it.asJsonObject }.first { it["id"].asInt == 12 }.remove("thumb")
        }
    }

    @Test
    fun theThemeSwitchShowsWhenTheConfigsAllowAndTogglesTheDarkTheme() {
        // The configs are written as JSON into the `storage` preferences before the app starts, so
        // the home reads them from the start.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("storage", 0).edit()
            .putString("configs", """{"theme_switch_enabled": true}""").commit()
        try {
            val (_, home) = openHome()
            val toggle = home.requireView().findViewById<android.widget.ImageView>(R.id.home_toggle_theme_button)!!
            assertEquals(View.VISIBLE, toggle.visibility)
            toggle.performClick()
            assertTrue(home.sessionViewModel().isDarkTheme())
            // The switch sets both the session's flag and AppCompat's default night mode; the
            // finally block sets the mode back to follow the system.
            assertEquals(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES, androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode())
        } finally {
            androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
    }

    @Test
    fun theSettingsPromptOpensOnceAfterTheResume() {
        // The prompt flag is set both in the server's configs and in the stored configs.
        server.state.getAsJsonObject("configs").addProperty("settings_prompt", true)
        try {
            org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("storage", 0).edit()
                .putString("configs", """{"settings_prompt": true}""").commit()
            val (_, home) = openHome()
            // After the resume, the prompt navigates on its own to the profile screen.
            waitUntil { advanceBy(500); home.findNavController().currentDestination?.id == R.id.profileFragment }
            home.findNavController().popBackStack()
            waitUntil { home.isResumed }
            // Five more seconds with the home resumed must not open the profile a second time.
            advanceBy(5000)
            assertEquals(R.id.homeFragment, home.findNavController().currentDestination?.id)
        } finally {
            server.state.getAsJsonObject("configs").remove("settings_prompt")
        }
    }
}
