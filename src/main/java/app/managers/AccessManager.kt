package app.managers

import com.garreno.persistence.model.Configs
import com.garreno.persistence.model.Subscription
import session.SessionStorage

/** What the signed-in user may see and do, from the session's user. */
class AccessManager(private val sessionStorage: SessionStorage) {
    fun loggedIn(): Boolean = !sessionStorage.token.isNullOrEmpty()

    fun getSubscription(): Subscription = sessionStorage.user?.subscription ?: Subscription()

    /** Premium is an active subscription. */
    fun isPremium(): Boolean = getSubscription().isActive()

    /** The community's private area is for premium users. */
    fun hasAccess(): Boolean = isPremium()

    private fun configs() = sessionStorage.get(Configs::class.java, "configs") as Configs?

    /** Lessons show their ratings, when the server's configs say so. */
    fun isRatingEnabled(): Boolean = configs()?.rating_enabled == true

    fun isGamificationEnabled(): Boolean = configs()?.gamification_enabled == true

    /** The user may mark a lesson finished. */
    fun isLessonFinishEnabled(): Boolean = configs()?.lesson_finish_enabled == true
}
