/*
 * Tracks objects whose code has thrown once enabled. Each report records the object in a weak set
 * that isShielded then checks, may forward the throwable to the SDK calls, and hands it to
 * rethrowOnMainThread.
 */
package fensatix

import android.os.Handler
import android.os.Looper

import androidx.annotation.VisibleForTesting

import com.facebook.FacebookSdk
import com.facebook.internal.instrument.InstrumentData
import com.facebook.internal.instrument.a_2

import java.util.Collections
import java.util.WeakHashMap

object FensaTix {
    /**
     * Weak keys let reported objects be collected. Membership uses their equals and hashCode.
     */
    private val reportedObjects = Collections.newSetFromMap(WeakHashMap<Any, Boolean>())

    private var enabled = false

    @JvmStatic
    fun enable() {
        enabled = true
    }

    @JvmStatic
    fun isShielded(`object`: Any): Boolean {
        return reportedObjects.contains(`object`)
    }

    @JvmStatic
    fun report(t: Throwable?, `object`: Any) {
        // Before enable(), nothing is recorded, so isShielded stays false.
        if (!enabled) {
            return
        }
        // Recorded before the SDK check, so shielding holds even when nothing is forwarded.
        reportedObjects.add(`object`)
        if (FacebookSdk.p()) {
            a_2.c(t)
            InstrumentData.a_2.b(t, InstrumentData.Type.FensaTix).g()
        }
        rethrowOnMainThread(t)
    }

    @JvmStatic
    @VisibleForTesting
    fun isDebugMode(): Boolean {
        // Because this returns false, rethrowOnMainThread posts nothing.
        return false
    }

    // In debug mode the shielded error is rethrown on the main thread so it surfaces as a crash
    @JvmStatic
    @VisibleForTesting
    fun rethrowOnMainThread(t: Throwable?) {
        if (isDebugMode()) {
            Handler(Looper.getMainLooper()).post { throw RuntimeException(t) }
        }
    }
}
