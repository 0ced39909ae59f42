/*
 * Holds either a Context with an optional Intent, or a method name with a list of listener
 * objects, chosen by the constructor used. In the first form c() supplies an Intent to open. In
 * the second, a() and b() register listeners and d() passes one value by reflection to the named
 * method on each listener still present.
 */
package com.onesignal

import android.content.Context
import android.content.Intent

import java.lang.ref.WeakReference
import java.lang.reflect.InvocationTargetException

class w_2 {
    /**
     * A Context in the first constructor, the method name that d() looks up in the second.
     */
    private var target: Any?
    private var payload: Cloneable?
    private var useLaunchIntent: Boolean

    constructor(context: Context, intent: Intent?, useLaunchIntent: Boolean) {
        target = context
        payload = intent
        this.useLaunchIntent = useLaunchIntent
    }

    constructor(target: String?, useLaunchIntent: Boolean) {
        this.target = target
        this.useLaunchIntent = useLaunchIntent
        payload = ArrayList<Any?>()
    }

    fun c(): Intent? {
        return if (payload != null) payload as Intent? else if (!useLaunchIntent) null else {
            val launchIntent = (target as Context?)!!.packageManager.getLaunchIntentForPackage((target as Context?)!!.packageName)
            if (launchIntent != null) {
                // The launch intent is rebuilt with its package restriction cleared and flags that
                // start it in a new task, or bring forward an existing one.
                launchIntent.setPackage(null)
                launchIntent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            }
            launchIntent
        }
    }

    fun d(data: Any): Boolean {
        var fired = false
        for (weakReferenceTarget in (payload as MutableList<*>?)!!) {
            if (weakReferenceTarget is WeakReference<*>)
                // handleDispatch is evaluated before the || so every listener is called even after
                // one has fired; cleared weak references and null entries are skipped.
                weakReferenceTarget.get()?.run { fired = handleDispatch(data, this) || fired }
            else weakReferenceTarget?.run { fired = handleDispatch(data, this) || fired }
        }
        return fired
    }

    private fun handleDispatch(data: Any?, weakReferenceTarget: Any): Boolean {
        var fired = false
        val clazz: Class<out Any?> = weakReferenceTarget.javaClass
        try {
            // The method must be declared on the listener's own class, with a parameter type equal
            // to data's runtime class: a String value only matches a method taking String.
            val method = clazz.getDeclaredMethod(target as String?, data!!.javaClass)
            method.isAccessible = true
            // The call is only posted here, so fired reports that the method was found, not that
            // the call succeeded.
            if (useLaunchIntent) OSUtils.runOnMainUIThread {
                try {
                    method.invoke(weakReferenceTarget, data)
                } catch (e: ReflectiveOperationException) {
                    e.printStackTrace()
                }
            } else try {
                method.invoke(weakReferenceTarget, data)
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }
            fired = true
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        }
        return fired
    }

    /**
     * Weakly held listeners can be collected, while b() keeps a strong reference.
     */
    fun a(o: Any?) {
        (payload as MutableList<Any?>).add(WeakReference<Any?>(o))
    }

    fun b(o: Any?) {
        (payload as MutableList<Any?>).add(o)
    }
}
