package com.garreno.app

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.garreno.app.api.Resource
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
