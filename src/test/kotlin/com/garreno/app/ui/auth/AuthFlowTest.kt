package com.garreno.app.ui.auth

import androidx.navigation.fragment.NavHostFragment
import com.garreno.app.R
import com.garreno.app.StubServerTest
import com.garreno.app.attachNavController
import com.garreno.app.launch
import com.garreno.app.ui.auth.login.LoginFragment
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
        nav.navigate(R.id.action_mainFragment_to_authFragment, bundleOf("type" to 0))
        return auth to nav
    }

    private fun AuthFragment.screen() =
        (childFragmentManager.findFragmentById(R.id.authHost) as NavHostFragment).childFragmentManager.primaryNavigationFragment

    @Test
    fun loginRefusedShowsTheMessageAndAcceptedKeepsTheSessionAndClosesAuth() {
        val (auth, nav) = openAuth()
        assertEquals(R.id.authFragment, nav.currentDestination?.id)
        assertEquals(0, nav.currentBackStackEntry?.arguments?.getInt("type"))
        val login = auth.screen() as LoginFragment

        login.binding.emailEdt.setText("ana@garreno.test")
        login.binding.passwordEdt.setText("errada")
        login.binding.loginButton.performClick()
        waitUntil { login.binding.errorText.text.isNotEmpty() }
        assertEquals("E-mail ou senha inválidos", login.binding.errorText.text.toString())

        login.binding.passwordEdt.setText("segredo123")
        login.binding.loginButton.performClick()
        waitUntil { nav.currentDestination?.id == R.id.mainFragment }
        assertEquals("Ana Souza", GlobalContext.get().get<SessionStorage>().user?.name)
    }

    @Test
    fun recoveryByEmailSendsAndGoesBackToLogin() {
        val (auth, _) = openAuth()
        (auth.screen() as LoginFragment).binding.forgotPasswordButton.performClick()
        waitUntil { auth.screen() is PasswordRecoveryInfosFragment }
        (auth.screen() as PasswordRecoveryInfosFragment).getBinding.sendButton.performClick()
        waitUntil { auth.screen() is PasswordRecoveryEmailFragment }
        val recovery = auth.screen() as PasswordRecoveryEmailFragment

        recovery.getBinding.emailEdt.setText("ninguem@garreno.test")
        recovery.getBinding.sendButton.performClick()
        waitUntil { recovery.getBinding.inputLayoutRecoveryEmail.error != null }
        assertEquals("E-mail não cadastrado", recovery.getBinding.inputLayoutRecoveryEmail.error.toString())

        recovery.getBinding.emailEdt.setText("ana@garreno.test")
        recovery.getBinding.sendButton.performClick()
        waitUntil { auth.screen() is LoginFragment }
    }

    @Test
    fun recoveryByCpfChecksTheNumberFindsTheAccountAndFillsTheLogin() {
        GlobalContext.get().get<app.managers.SessionManager>().setConfigs(com.garreno.persistence.model.Configs(whatsapp = "5511999990000"))
        val (auth, _) = openAuth()
        (auth.screen() as LoginFragment).binding.forgotPasswordButton.performClick()
        waitUntil { auth.screen() is PasswordRecoveryInfosFragment }
        val infos = auth.screen() as PasswordRecoveryInfosFragment
        fun send(cpf: String) {
            infos.getBinding.cpfEdt.setText(cpf)
            infos.getBinding.nextBtn.performClick()
        }

        send("12345678900")
        assertEquals("123.456.789-00", infos.getBinding.cpfEdt.text.toString())
        assertEquals("Informe um CPF válido", infos.getBinding.inputLayoutRecoveryCpf.error.toString())

        // A valid CPF of no account: the server's message, and the WhatsApp contact.
        send("12345678909")
        waitUntil { infos.getBinding.msg.text.toString() == "Não encontramos uma conta com esses dados." }
        assertEquals("Contato", infos.getBinding.continueButton.text.toString())
        infos.getBinding.continueButton.performClick()
        assertEquals("https://wa.me/5511999990000", org.robolectric.Shadows.shadowOf(infos.requireActivity()).nextStartedActivity.dataString)

        send("529.982.247-25")
        waitUntil { infos.getBinding.titleMsg.text.toString() == "Dados enviados com sucesso" }
        infos.getBinding.continueButton.performClick()
        waitUntil { auth.screen() is LoginFragment }
        waitUntil { (auth.screen() as LoginFragment).binding.emailEdt.text.toString() == "ana@garreno.test" }
    }

    @Test
    fun emailConfirmationShowsTheAddressAndBackLeavesIt() {
        GlobalContext.get().get<SessionStorage>().user = com.garreno.persistence.model.User(email = "ana@garreno.test")
        val confirmation = launch(com.garreno.app.ui.main.email_confirmation.EmailConfirmationFragment())
        val nav = attachNavController(confirmation, R.navigation.nav_main)
        nav.navigate(R.id.action_mainFragment_to_emailConfirmationFragment)
        assertEquals("ana@garreno.test", confirmation.binding.email.text.toString())
        confirmation.requireActivity().onBackPressedDispatcher.onBackPressed()
        assertEquals(R.id.mainFragment, nav.currentDestination?.id)
    }
}
