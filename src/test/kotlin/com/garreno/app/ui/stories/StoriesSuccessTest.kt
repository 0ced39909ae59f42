/*
 * This test checks that the success screen, built through the app's fragment factory, leaves on
 * "done" by going back to the main screen.
 */
package com.garreno.app.ui.stories

import androidx.fragment.app.FragmentFactory
import com.garreno.app.AppTest
import com.garreno.app.R
import com.garreno.app.attachNavController
import com.garreno.app.launch
import com.garreno.app.ui.stories.success.StoriesSuccessFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext

class StoriesSuccessTest : AppTest() {

    @Test
    fun successScreenFromItsDefinitionLeavesOnDone() {
        val factory = GlobalContext.get().get<FragmentFactory>()
        // The fragment is built by the Koin-provided factory, so it gets whatever the factory
        // injects.
        val success = launch(factory.instantiate(javaClass.classLoader!!, StoriesSuccessFragment::class.java.name) as StoriesSuccessFragment)
        val nav = attachNavController(success, R.navigation.nav_main)
        // Any screen above the start stands for the story creation that the success screen ends.
        nav.navigate(R.id.action_mainFragment_to_emailConfirmationFragment)
        success.binding.doneButton.performClick()
        // The done button pops back to the main screen instead of returning to the screen above
        // it.
        assertEquals(R.id.mainFragment, nav.currentDestination?.id)
    }
}
