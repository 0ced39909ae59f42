package com.garreno.app.ui.auth

import androidx.navigation.fragment.NavHostFragment
import com.garreno.app.R
import com.garreno.app.StubServerTest
import com.garreno.app.attachNavController
import com.garreno.app.launch
import com.garreno.app.ui.auth.login.LoginFragment
import com.garreno.app.ui.auth.password_recovery.PasswordRecoveryEmailFragment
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
