/*
 * Checks that in a bare BaseHost activity under Robolectric, mayLaunchUrl followed by open ends in
 * an ACTION_VIEW intent for the same URL, the next activity the host starts.
 */
package app.customtabs

import com.garreno.app.AppTest
import android.content.Intent
import android.net.Uri
import com.garreno.app.base.BaseHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class CustomTabsManagerTest : AppTest() {

    @Test
    fun withoutACustomTabsBrowserLinksOpenInTheBrowser() {
        val host = Robolectric.buildActivity(BaseHost::class.java).setup().get()
        host.getCustomTabsManager().mayLaunchUrl(Uri.parse("https://garreno.test/aula"))
        host.getCustomTabsManager().open(Uri.parse("https://garreno.test/aula"))
        // nextStartedActivity takes the first intent the host started, or null.
        val started = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://garreno.test/aula", started.dataString)
    }
}
