/*
 * These tests cover the account screens a signed-in user reaches from the profile, all against the
 * stub server. They check the profile's menu and navigation, the purchases list with its empty
 * state for a new user, subscriptions and their detail, and downloading a certificate into the PDF
 * reader. They also check that the profile's ranking row follows the gamification flag, and that a
 * disabled account sees the disabled screen. Screens come either from the Koin fragment factory or
 * from direct construction. List rows are read through rowText after a forced layout.
 */
package com.garreno.app.ui.main.profile

import com.garreno.app.StubServerTest
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.mainFragment
import com.garreno.app.R
import com.garreno.app.attachNavController
import com.garreno.app.await
import com.garreno.app.launch
import com.garreno.app.repository.AccountRepository
import com.garreno.app.ui.app_disabled.AppDisabledFragment
import com.garreno.app.ui.main.certificates.CertificatesFragment
import com.garreno.app.ui.main.my_purchases.MyPurchasesFragment
import com.garreno.app.ui.main.profile.my_subscriptions.MySubscriptionsFragment
import com.garreno.app.ui.main.profile.my_subscriptions.subscription_detail.SubscriptionDetailFragment
import com.garreno.app.waitUntil
import com.garreno.persistence.model.LoginRequest
import com.garreno.persistence.model.Subscription
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.koin.core.context.GlobalContext
import pdf.PdfReaderArgs
import stubs.StubServer
import java.io.File

class AccountListsTest : StubServerTest() {

    /**
     * Reads the Koin context each time it is used, not once per test instance.
     */
    private val koin get() = GlobalContext.get()

    @Before
    fun signIn() {
        koin.get<AccountRepository>().login(LoginRequest("ana@garreno.test", "segredo123")).await()
    }

    /** The screen as the app's fragment factory builds it. */
    private inline fun <reified F : Fragment> screen(): F =
        koin.get<FragmentFactory>().instantiate(javaClass.classLoader!!, F::class.java.name) as F

    /**
     * Waits until the adapter holds the position, then forces a 1080×2000 layout so the view
     * holder exists. It returns the title and detail joined by " | ", for example "Plano anual |
     * Ativa".
     */
    private fun RecyclerView.rowText(position: Int): String {
        waitUntil { (adapter?.itemCount ?: 0) > position }
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 2000)
        val row = findViewHolderForAdapterPosition(position)!!.itemView
        return row.findViewById<TextView>(R.id.title)!!.text.toString() + " | " + row.findViewById<TextView>(R.id.detail)!!.text
    }

    @Test
    fun profileShowsTheUserAndOpensTheAccountScreens() {
        val fragment = launch(ProfileFragment())
        assertEquals("Ana Souza", fragment.getBinding().header.name.text.toString())
        val nav = attachNavController(fragment, R.navigation.nav_profile)
        // This first call only waits until the menu has four rows before they are read.
        fragment.getBinding().menu.rowText(3)
        assertEquals(listOf("Minhas assinaturas", "Meu caderno", "Certificados", "Minhas compras"),
            (0..3).map { fragment.getBinding().menu.rowText(it).substringBefore(" |") })
        // Position 2 is "Certificados", so the click must land on the certificates destination.
        fragment.getBinding().menu.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(R.id.certificatesFragment, nav.currentDestination?.id)
    }

    @Test
    fun listsPurchases() {
        val fragment = launch(screen<MyPurchasesFragment>())
        assertEquals("Curso de Kotlin | PRODUCT · R$ 197,00 · 2026-11-02", fragment.binding.recycler.rowText(0))

        // A newly registered user has none: the empty state.
        koin.get<session.SessionStorage>().token = null
        // With the token cleared, registering signs in a fresh user, so the next purchases screen
        // loads an account with no purchases.
        koin.get<AccountRepository>().register(com.garreno.persistence.model.RegisterRequest("Nova Pessoa", "nova.compras@garreno.test", "senha123", null, true, null, null, null, false)).await()
        val empty = launch(screen<MyPurchasesFragment>())
        waitUntil { empty.binding.emptyLayout.root.visibility == View.VISIBLE }
        assertEquals("Você ainda não fez compras.", empty.binding.emptyLayout.message.text.toString())
    }

    @Test
    fun listsSubscriptionsAndOpensOne() {
        val fragment = launch(screen<MySubscriptionsFragment>())
        // Starting the graph at the subscriptions destination lets the row's click action resolve
        // from there.
        val nav = attachNavController(fragment, R.navigation.nav_profile, R.id.mySubscriptionsFragment)
        assertEquals("Plano anual | Ativa", fragment.binding.recycler.rowText(0))
        fragment.binding.recycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(R.id.subscriptionDetailFragment, nav.currentDestination?.id)

        // The detail screen is built by the factory and given the arguments of the back stack
        // entry the click created.
        val detail = launch(screen<SubscriptionDetailFragment>().apply { arguments = nav.currentBackStackEntry?.arguments })
        assertEquals("R$ 39,90 / mês", detail.binding.price.text.toString())
        assertEquals("Próxima cobrança: 2027-01-02", detail.binding.nextCharge.text.toString())
    }

    @Test
    fun downloadsACertificateAndOpensIt() {
        val fragment = launch(CertificatesFragment())
        val nav = attachNavController(fragment, R.navigation.nav_profile, R.id.certificatesFragment)
        assertEquals("Curso de Kotlin | 2026-12-01", fragment.binding.recycler.rowText(0))
        fragment.binding.recycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil { nav.currentDestination?.id == R.id.pdfReaderFragment }
        val args = PdfReaderArgs.fromBundle(nav.currentBackStackEntry!!.arguments!!)
        // The file the reader opens must match the stub server's PDF byte for byte, so the
        // download stored the full content.
        assertArrayEquals(File("stubs/data/files/docs/apostila.pdf").readBytes(), File(args.downloadItem!!.download_path!!).readBytes())
    }

    @Test
    fun theProfilesRankingRowShowsTheRankingAndItsRulesWhileGamificationIsOn() {
        // This test runs the whole app rather than a single fragment, because the ranking row
        // depends on the access manager's gamification state.
        val activity = com.garreno.app.startApp()
        val main = activity.mainFragment()!!
        val access = koin.get<app.managers.AccessManager>()
        waitUntil { access.isGamificationEnabled() }
        main.selectTab(0)
        waitUntil { main.getSelectedFragment() is ProfileFragment }
        val menu = (main.getSelectedFragment() as ProfileFragment).getBinding().menu
        assertEquals("Ranking", menu.rowText(4).substringBefore(" |"))
        menu.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        waitUntil { main.getSelectedFragment() is br.com.alvebex.gamification.ranking.RankingFragment }
        val view = main.getSelectedFragment()!!.requireView()
        // Walks the Compose semantics tree depth first from the root view's first child,
        // collecting every Text value in order.
        fun texts(): List<String> {
            fun walk(node: androidx.compose.ui.semantics.SemanticsNode): List<String> =
                node.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.Text).orEmpty().map { it.text } +
                    node.children.flatMap(::walk)
            return walk(((view as android.view.ViewGroup).getChildAt(0) as androidx.compose.ui.node.RootForTest).semanticsOwner.unmergedRootSemanticsNode)
        }
        // Waits for both the rules and the user's position, since they may arrive separately.
        waitUntil { texts().contains("• Comentar: 2 pontos") && texts().contains("Sua posição: 2º, 120 pontos") }
        assertEquals(listOf("Ranking", "Sua posição: 2º, 120 pontos", "1º Bruno Lima: 340 pontos", "2º Ana Souza: 120 pontos", "Regras do ranking"), texts().take(5))

        // With gamification off (the configs reloaded), the profile has no ranking row.
        server.state.getAsJsonObject("configs").addProperty("gamification_enabled", false)
        // The finally block puts the flag back whether or not the assertions pass.
        try {
            activity.mainViewModel().reload()
            waitUntil { !access.isGamificationEnabled() }
            // Popping the back stack leaves the ranking and returns to the profile, which is
            // rebuilt with the reloaded configs.
            main.screenNavController().popBackStack()
            waitUntil { (main.getSelectedFragment() as? ProfileFragment)?.view != null }
            // Four rows is the menu without the ranking row.
            assertEquals(4, (main.getSelectedFragment() as ProfileFragment).getBinding().menu.adapter!!.itemCount)
        } finally {
            server.state.getAsJsonObject("configs").addProperty("gamification_enabled", true)
        }
    }

    @Test
    fun aDisabledAccountSeesTheAppDisabledScreenInsteadOfTheApp() {
        try {
            // The account is flagged disabled on the server before signing in, and the finally
            // block removes the flag afterwards.
            server.users()[0].addProperty("disabled", true)
            signIn()
            val activity = com.garreno.app.startApp()
            waitUntil { activity.navController.currentDestination?.id == R.id.appDisabledFragment }
            // The disabled screen is the last child fragment of the navigation host, and its first
            // child view holds the title.
            val fragment = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.last() as AppDisabledFragment
            assertEquals("App indisponível", ((fragment.requireView() as android.view.ViewGroup).getChildAt(0) as TextView).text.toString())
        } finally {
            server.users()[0].remove("disabled")
        }
    }
}
