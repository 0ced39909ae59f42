package session

import android.content.Context
import com.garreno.persistence.model.User
import com.google.gson.Gson

/** The signed-in session (token and user), kept in the app's preferences. */
class SessionStorage(context: Context) {

    private val preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE)
    private val gson = Gson()

    var token: String?
        get() = preferences.getString("token", null)
        set(value) = preferences.edit().putString("token", value).apply()

    var user: User?
        get() = preferences.getString("user", null)?.let { gson.fromJson(it, User::class.java) }
        set(value) = preferences.edit().putString("user", value?.let(gson::toJson)).apply()
}
