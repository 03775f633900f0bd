/*
 * Callbacks for the result of a server request, plus one coroutine scope per implementing object.
 * The first read of scope creates it on the main dispatcher and stores it in delegateScopes, and
 * destroy cancels it.
 */
package com.torsavio.hse28_2.basic.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import org.json.JSONException
import org.json.JSONObject
import java.util.WeakHashMap

/**
 * Weakly keyed by delegate, so the scope of a delegate that is no longer referenced can be
 * collected.
 */
private val delegateScopes = WeakHashMap<NewServerRequestDelegate, CoroutineScope>()

interface NewServerRequestDelegate {
    val scope: CoroutineScope
        get() = synchronized(delegateScopes) {
            delegateScopes.getOrPut(this) { CoroutineScope(Dispatchers.Main) }
        }

    @Throws(JSONException::class)
    fun didSvrReqSuccess(jsonData: JSONObject, tagName: String)
    fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)
    fun destroy() {
        scope.cancel()
    }
}
