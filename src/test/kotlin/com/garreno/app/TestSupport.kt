package com.garreno.app

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.garreno.app.api.Resource
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Observes a repository call until it leaves LOADING (10 s at most) and returns its result. */
fun <T> LiveData<Resource<T>>.await(): Resource<T> {
    var last: Resource<T>? = null
    val observer = Observer<Resource<T>> { last = it }
    observeForever(observer)
    val deadline = System.currentTimeMillis() + 10_000
    while ((last == null || last!!.status == Resource.Status.LOADING) && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    removeObserver(observer)
    return last!!
}

/** Shows fragment in a started activity, as the app's screens host it, and returns it. */
fun <F : Fragment> launch(fragment: F): F {
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    shadowOf(Looper.getMainLooper()).idle()
    return fragment
}

/** Closes the app's database, whose file goes with the test's app data. */
fun closeDatabase() {
    val field = com.garreno.persistence.repository.local.MyDatabase::class.java.getDeclaredField("instance")
    field.isAccessible = true
    (field.get(null) as com.garreno.persistence.repository.local.MyDatabase?)?.close()
    field.set(null, null)
}
