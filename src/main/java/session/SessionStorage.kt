package session

import android.content.Context
import com.garreno.persistence.model.User
import com.google.gson.Gson

/**
 * The app's key-value storage: each value kept as JSON under its key in the app's preferences.
 * The signed-in session (token and user) is kept in it too.
 */
class SessionStorage(context: Context) {

    private val preferences = context.getSharedPreferences("storage", Context.MODE_PRIVATE)
    private val gson = Gson()

    /** The value stored under key, read back as clazz; null when nothing is stored. */
    fun get(clazz: Class<*>, key: String): Any? =
        preferences.getString(key, null)?.let { gson.fromJson(it, clazz) }

    /** Stores value under key; null removes the key. */
    fun put(value: Any?, key: String) =
        preferences.edit().putString(key, value?.let(gson::toJson)).apply()

    fun addChangeListener(listener: android.content.SharedPreferences.OnSharedPreferenceChangeListener) =
        preferences.registerOnSharedPreferenceChangeListener(listener)

    var token: String?
        get() = get(String::class.java, "token") as String?
        set(value) = put(value, "token")

    var user: User?
        get() = get(User::class.java, "user") as User?
        set(value) = put(value, "user")
}
