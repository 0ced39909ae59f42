package app.managers

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garreno.app.api.AuthResource
import com.garreno.persistence.model.Configs
import com.garreno.persistence.model.User
import session.SessionStorage

/** The user's session and the app's settings as the screens ask about them. */
class SessionManager(private val sessionStorage: SessionStorage) {

    private val authState = MutableLiveData(state())

    /** Kept as a field: preferences hold their listeners weakly. */
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == "token" || key == "user") authState.postValue(state())
    }

    init {
        sessionStorage.addChangeListener(listener)
    }

    private fun state(): AuthResource<User> = if (isLoggedIn()) AuthResource(AuthResource.AuthStatus.AUTHENTICATED, sessionStorage.user)
    else AuthResource(AuthResource.AuthStatus.NOT_AUTHENTICATED, null)

    fun isLoggedIn(): Boolean = !sessionStorage.token.isNullOrEmpty()

    fun getUserId(): Int? = sessionStorage.user?.id

    fun currentUser(): User? = sessionStorage.user

    fun getUser() = currentUser()

    fun saveUser(user: User?) {
        sessionStorage.user = user
    }

    /** The value stored under key, read back as clazz. */
    fun get(clazz: Class<*>, key: String) = sessionStorage.get(clazz, key)

    /** Hands the session to its observers now, as it is stored. */
    fun refresh() {
        authState.value = state()
    }

    fun isAdmin(): Boolean = sessionStorage.user?.is_admin == true

    /** Admins and the live chat's moderators may switch a live's chat off and on. */
    fun canModerateChat(): Boolean = isAdmin() || sessionStorage.user?.chat_moderator == true

    /** Signed in or out, with the user, as it changes. */
    fun getAuthState(): LiveData<AuthResource<User>> = authState

    fun getSessionLiveData() = getAuthState()

    fun isDarkTheme(): Boolean = sessionStorage.get(Boolean::class.javaObjectType, "dark_theme") == true

    fun setDarkTheme(dark: Boolean) = sessionStorage.put(dark, "dark_theme")

    /** The feed shows the stories row when the configs allow it. */
    fun isStoriesEnabled(): Boolean = getConfigs()?.stories_enabled == true

    /** The create-post screen shows the community's fixed notice when the configs ask for it. */
    fun showFixedLayout(): Boolean = getConfigs()?.create_post_notice == true

    /** The home shows its theme switch when the configs allow it. */
    fun isThemeSwitchVisible(): Boolean = getConfigs()?.theme_switch_enabled == true

    /** The settings prompt is due once, when the configs ask for it; asking marks it shown. */
    fun shouldShowPrompt(): Boolean {
        if (getConfigs()?.settings_prompt != true || sessionStorage.get(Boolean::class.javaObjectType, "settings_prompt_shown") == true) return false
        sessionStorage.put(true, "settings_prompt_shown")
        return true
    }

    /** The register form asks for a coupon, with this subtitle, when the settings say so. */
    fun isCouponEnabled(): Boolean = getConfigs()?.coupon_enabled == true

    fun couponSubtitle(): String? = getConfigs()?.coupon_subtitle

    fun getConfigs(): Configs? = sessionStorage.get(Configs::class.java, "configs") as Configs?

    fun setConfigs(configs: Configs?) = sessionStorage.put(configs, "configs")

    /** Screen recording is allowed for the users the configs name. */
    fun isRecordingAllowed(): Boolean = getConfigs()?.allow_screen_recording_user_ids?.contains(getUserId()) == true

    /** The code of the TV this device was paired with. */
    fun saveCastCode(code: String?) = sessionStorage.put(code, "cast_code")

    /** Forgets what was kept about downloads: the download limit. */
    fun clearDownloads() = sessionStorage.put(null, "download_limit")
}
