package app.managers

import com.garreno.persistence.model.Subscription
import session.SessionStorage

/** What the signed-in user may see and do, from the session's user. */
class AccessManager(private val sessionStorage: SessionStorage) {
    fun loggedIn(): Boolean = !sessionStorage.token.isNullOrEmpty()

    fun getSubscription(): Subscription = sessionStorage.user?.subscription ?: Subscription()

    /** Premium is an active subscription. */
    fun isPremium(): Boolean = getSubscription().isActive()
}
