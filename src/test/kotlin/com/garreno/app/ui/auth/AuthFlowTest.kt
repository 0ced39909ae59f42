/*
 * Walks the sign-in, recovery, confirmation and register screens of AuthFragment against the stub
 * server. openAuth hosts AuthFragment alone with a NavHostController on nav_main and navigates it
 * to the auth destination with type 0. openRegister instead navigates the running app's
 * MainFragment to the same destination with type 1. In both cases screen() then reports whichever
 * fragment is primary in AuthFragment's nested host. Each test types into the bindings, clicks,
 * and polls with waitUntil until the screen, an error text or the Koin-held session changes; some
 * tests first change the server's user records or SessionManager's configs.
 */
package com.garreno.app.ui.auth

import androidx.navigation.fragment.NavHostFragment
import com.garreno.app.R
import com.garreno.app.StubServerTest
import com.garreno.app.attachNavController
import com.garreno.app.launch
import com.garreno.app.ui.auth.login.LoginFragment
import com.garreno.app.ui.auth.register.RegisterFragment
import com.garreno.app.mainFragment
import com.garreno.app.signIn
import com.garreno.app.startApp
import com.garreno.app.withText
import android.content.Intent
import android.net.Uri
import androidx.navigation.fragment.findNavController
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.garreno.app.ui.auth.password_recovery.PasswordRecoveryEmailFragment
import com.garreno.app.ui.auth.password_recovery.PasswordRecoveryInfosFragment
import androidx.core.os.bundleOf
import com.garreno.app.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext
import session.SessionStorage

class AuthFlowTest : StubServerTest() {

    private fun openAuth(): Pair<AuthFragment, androidx.navigation.NavHostController> {
        val auth = launch(AuthFragment())
        val nav = attachNavController(auth, R.navigation.nav_main)
        // Type 0 is the same argument the profile tab passes in the first test, and with it the
        // auth host opens on login, which is what callers cast the first screen to.
        nav.navigate(R.id.action_mainFragment_to_authFragment, bundleOf("type" to 0))
        return auth to nav
    }

    /**
     * The nested NavHostFragment's primary navigation fragment is the screen on top, so callers
     * poll this until it has the expected type.
     */
    private fun AuthFragment.screen() =
        (childFragmentManager.findFragmentById(R.id.authHost) as NavHostFragment).childFragmentManager.primaryNavigationFragment

    @Test
    fun signedOutTheProfileTabOpensLoginWhoseSuccessStartsTheSession() {
        val activity = startApp()
        // Selecting the profile tab while signed out routes to AuthFragment in the activity's nav
        // host, with type 0.
        activity.mainFragment()!!.binding.bottomNavigation.selectedItemId = R.id.navigation_user_detail
        waitUntil { activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.lastOrNull() is AuthFragment }
        assertEquals(0, activity.navController.currentBackStackEntry?.arguments?.getInt("type"))
        val auth = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.last() as AuthFragment
        waitUntil { auth.screen() is LoginFragment }
        // "Criar conta" opens the register screen, and back returns to login.
        (auth.screen() as LoginFragment).binding.registerButton.performClick()
        waitUntil { auth.screen() is RegisterFragment }
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil { auth.screen() is LoginFragment }
        val login = auth.screen() as LoginFragment

        login.binding.emailEdt.setText("ana@garreno.test")
        login.binding.passwordEdt.setText("errada")
        login.binding.loginButton.performClick()
        // The refused login shows the server's message in errorText; polling for a non-empty text
        // waits for the request to finish.
        waitUntil { login.binding.errorText.text.isNotEmpty() }
        assertEquals("E-mail ou senha inválidos", login.binding.errorText.text.toString())

        // The new session's start-up data comes at once: its download limit, and the account's status.
        server.users()[0].addProperty("disabled", true)
        try {
            login.binding.passwordEdt.setText("segredo123")
            login.binding.loginButton.performClick()
            waitUntil { activity.navController.currentDestination?.id == R.id.appDisabledFragment }
        } finally {
            server.users()[0].remove("disabled")
        }
        assertEquals("ana@garreno.test", GlobalContext.get().get<SessionStorage>().user?.email)
        // The limiter's value changes only after the login response, so the test polls until it
        // reads 3.
        waitUntil { GlobalContext.get().get<downloads.DownloadLimiter>().getDownloadLimit() == 3 }
    }

    @Test
    fun recoveryByEmailSendsAndGoesBackToLogin() {
        val (auth, _) = openAuth()
        (auth.screen() as LoginFragment).binding.forgotPasswordButton.performClick()
        waitUntil { auth.screen() is PasswordRecoveryInfosFragment }
        (auth.screen() as PasswordRecoveryInfosFragment).binding.sendButton.performClick()
        waitUntil { auth.screen() is PasswordRecoveryEmailFragment }
        val recovery = auth.screen() as PasswordRecoveryEmailFragment

        recovery.binding.emailEdt.setText("ninguem@garreno.test")
        recovery.binding.sendButton.performClick()
        // The unknown address fails on the server, and the server's message is shown as the input
        // layout's error.
        waitUntil { recovery.binding.inputLayoutRecoveryEmail.error != null }
        assertEquals("E-mail não cadastrado", recovery.binding.inputLayoutRecoveryEmail.error.toString())

        recovery.binding.emailEdt.setText("ana@garreno.test")
        recovery.binding.sendButton.performClick()
        // A known address sends the recovery and returns to login.
        waitUntil { auth.screen() is LoginFragment }
    }

    @Test
    fun recoveryByCpfChecksTheNumberFindsTheAccountAndFillsTheLogin() {
        // The configs are set before the screen opens, so the contact button later has the
        // WhatsApp number to link to.
        GlobalContext.get().get<app.managers.SessionManager>().setConfigs(com.garreno.persistence.model.Configs(whatsapp = "5511999990000"))
        val (auth, _) = openAuth()
        (auth.screen() as LoginFragment).binding.forgotPasswordButton.performClick()
        waitUntil { auth.screen() is PasswordRecoveryInfosFragment }
        val infos = auth.screen() as PasswordRecoveryInfosFragment
        fun send(cpf: String) {
            infos.binding.cpfEdt.setText(cpf)
            infos.binding.nextBtn.performClick()
        }

        // The checks follow the click directly, so formatting the digits into the mask and
        // refusing a number that fails the CPF check both happen without waiting on the server.
        send("12345678900")
        assertEquals("123.456.789-00", infos.binding.cpfEdt.text.toString())
        assertEquals("Informe um CPF válido", infos.binding.inputLayoutRecoveryCpf.error.toString())

        // A valid CPF of no account: the server's message, and the WhatsApp contact.
        send("12345678909")
        waitUntil { infos.binding.msg.text.toString() == "Não encontramos uma conta com esses dados." }
        assertEquals("Contato", infos.binding.continueButton.text.toString())
        infos.binding.continueButton.performClick()
        // nextStartedActivity takes the intent the contact button started; its data is the wa.me
        // link built from the configured number.
        assertEquals("https://wa.me/5511999990000", org.robolectric.Shadows.shadowOf(infos.requireActivity()).nextStartedActivity.dataString)

        // Punctuation in the typed CPF is accepted; this number matches an account, so the success
        // message shows and continuing returns to login.
        send("529.982.247-25")
        waitUntil { infos.binding.titleMsg.text.toString() == "Dados enviados com sucesso" }
        infos.binding.continueButton.performClick()
        waitUntil { auth.screen() is LoginFragment }
        // The login email is filled in from the found account; it is polled for because it is set
        // after navigation.
        waitUntil { (auth.screen() as LoginFragment).binding.emailEdt.text.toString() == "ana@garreno.test" }
    }

    @Test
    fun recoveryByPhoneFindsTheAccountFromThePickersNumber() {
        val (auth, _) = openAuth()
        (auth.screen() as LoginFragment).binding.forgotPasswordButton.performClick()
        waitUntil { auth.screen() is PasswordRecoveryInfosFragment }
        val infos = auth.screen() as PasswordRecoveryInfosFragment
        // The number goes in the picker's field (Brazil, +55, is its first country).
        val picker = infos.binding.phoneComposeView.getChildAt(0) as androidx.compose.ui.node.RootForTest
        fun field(node: androidx.compose.ui.semantics.SemanticsNode): androidx.compose.ui.semantics.SemanticsNode? =
            node.takeIf { it.config.contains(androidx.compose.ui.semantics.SemanticsActions.SetText) } ?: node.children.firstNotNullOfOrNull(::field)
        // Invoking SetText directly enters the digits as the picker's field would receive them,
        // and the recovery then succeeds from that phone number.
        field(picker.semanticsOwner.unmergedRootSemanticsNode)!!.config[androidx.compose.ui.semantics.SemanticsActions.SetText].action!!
            .invoke(androidx.compose.ui.text.AnnotatedString("11987654321"))
        infos.binding.nextBtn.performClick()
        waitUntil { infos.binding.titleMsg.text.toString() == "Dados enviados com sucesso" }
    }

    @Test
    fun emailConfirmationShowsTheAddressAndBackLeavesIt() {
        // Set before the fragment is launched, so its email text has a user to read from.
        GlobalContext.get().get<SessionStorage>().user = com.garreno.persistence.model.User(email = "ana@garreno.test")
        val confirmation = launch(com.garreno.app.ui.main.email_confirmation.EmailConfirmationFragment())
        val nav = attachNavController(confirmation, R.navigation.nav_main)
        nav.navigate(R.id.action_mainFragment_to_emailConfirmationFragment)
        assertEquals("ana@garreno.test", confirmation.binding.email.text.toString())
        // Back on the confirmation screen pops it, leaving mainFragment as the current
        // destination.
        confirmation.requireActivity().onBackPressedDispatcher.onBackPressed()
        assertEquals(R.id.mainFragment, nav.currentDestination?.id)
    }

    /** The app's register screen: the auth flow opened over MainFragment at type 1. */
    private fun openRegister(activity: com.garreno.app.ui.MainActivity): Pair<AuthFragment, RegisterFragment> {
        val nav = activity.mainFragment()!!.findNavController()
        // Type 1 opens the auth flow on its register screen instead of login.
        nav.navigate(R.id.action_mainFragment_to_authFragment, bundleOf("type" to 1))
        waitUntil { activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.lastOrNull() is AuthFragment }
        val auth = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.last() as AuthFragment
        waitUntil { auth.screen() is RegisterFragment }
        return auth to auth.screen() as RegisterFragment
    }

    @Test
    fun registerChecksTheFormUploadsTheImageThenSignsTheNewUserIn() {
        val activity = startApp()
        GlobalContext.get().get<app.managers.SessionManager>().setConfigs(com.garreno.persistence.model.Configs(coupon_enabled = true, coupon_subtitle = "Ganhe um mês"))
        val (auth, register) = openRegister(activity)
        val form = register.binding
        assertEquals("Ganhe um mês", form.couponSubtitle.text.toString())

        // An empty submit puts an error on each of the four inputs; the coupon input is included
        // because the configs enable it.
        form.registerBtn.performClick()
        assertEquals(listOf("Informe seu e-mail", "Informe uma senha", "Informe seu nome", "Informe o cupom"),
            listOf(form.emailInput, form.passwordInput, form.nameInput, form.couponInput).map { it.error.toString() })
        form.emailEdt.setText("novo@")
        form.registerBtn.performClick()
        assertEquals("E-mail inválido", form.emailInput.error.toString())

        // The image comes after the terms: from the gallery, uploaded before the account exists.
        fun sheet() = auth.childFragmentManager.fragments.single().childFragmentManager.fragments.firstOrNull { it is com.garreno.app.ui.dialogs.BottomSheetDialogFragment }
        // Before the terms are accepted the form can still scroll down; clicking add image then
        // opens no sheet and scrolls to the end instead.
        assertTrue(form.scrollView.canScrollVertically(1))
        form.addImageBtn.performClick()
        assertEquals(null, sheet())
        // Without the terms accepted, the form scrolls down to them (no frames are drawn here, so the test moves its scroller).
        waitUntil { form.scrollView.computeScroll(); !form.scrollView.canScrollVertically(1) }
        form.termsCheck.isChecked = true
        // The register screen's own required permission is granted, so the next add-image click
        // opens the source sheet.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(register.requiredPermission())
        form.addImageBtn.performClick()
        waitUntil { sheet() != null }
        sheet()!!.requireView().withText("Escolher entre suas fotos")!!.performClick()
        val picked = java.io.File("stubs/data/files/images/user.png").absoluteFile
        val shadowActivity = shadowOf(activity)
        // The gallery result goes back to the intent the sheet started and carries the picked
        // file's URI; the upload that follows renames the button.
        shadowActivity.receiveResult(shadowActivity.nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        waitUntil { form.addImageBtn.text.toString() == "Trocar imagem" }

        // A photo from the camera replaces it: the camera writes the file the form made for it.
        com.garreno.app.setupFileProvider(activity)
        // The gallery upload's file URL is kept so the wait below can tell the camera upload apart
        // from it.
        val first = register.viewModel.uploadState().value?.data?.file
        form.addImageBtn.performClick()
        waitUntil { sheet() != null }
        sheet()!!.requireView().withText("Tirar uma foto")!!.performClick()
        val camera = shadowActivity.nextStartedActivityForResult
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // ACTION_IMAGE_CAPTURE returns no data when it writes to the given output, so the test
        // fills photoFile itself and sends an empty result.
        register.viewModel.photoFile()!!.writeBytes(picked.readBytes())
        shadowActivity.receiveResult(camera.intent, android.app.Activity.RESULT_OK, Intent())
        waitUntil { register.viewModel.uploadState().value?.data?.file.let { it != null && it != first } }

        form.nameEdt.setText("Nova Pessoa")
        form.emailEdt.setText("nova@garreno.test")
        form.passwordEdt.setText("senha123")
        form.couponEdt.setText("MES")
        form.registerBtn.performClick()
        // The auth fragment leaves the nav host once registration and sign-in succeed.
        waitUntil { activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.lastOrNull() !is AuthFragment }
        val user = GlobalContext.get().get<SessionStorage>().user!!
        assertEquals("Nova Pessoa", user.name)
        // The new user's image points at the profile upload, and the stub server's record holds
        // the typed name.
        assertTrue(user.image!!.contains("/files/profile/"))
        assertEquals("Nova Pessoa", server.users().first { it["email"].asString == "nova@garreno.test" }["name"].asString)
    }

    @Test
    fun aSignedInUserCompletesTheProfile() {
        val activity = startApp()
        signIn()
        val (_, register) = openRegister(activity)
        val form = register.binding
        // For a signed-in user the form hides the email and prefills the name; only the changed
        // name and the accepted terms are submitted.
        assertEquals(android.view.View.GONE, form.emailInput.visibility)
        assertEquals("Ana Souza", form.nameEdt.text.toString())
        form.nameEdt.setText("Ana S. Lima")
        form.termsCheck.isChecked = true
        form.registerBtn.performClick()
        // Both the server record and the session's user must take the new name.
        waitUntil { server.users()[0]["name"].asString == "Ana S. Lima" }
        waitUntil { GlobalContext.get().get<SessionStorage>().user?.name == "Ana S. Lima" }
    }
}
