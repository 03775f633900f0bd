package com.torsavio.hse28_2.basic.model

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import reporting.ErrorReporter

/*
 * Exceptions that a screen catches and keeps going after: they go to the ErrorReporter. The
 * context is the caller's (some pass none).
 */

fun reportError(context: Context?, e: Throwable) = ErrorReporter.getInstance().recordException(e)

@JvmName("reportErrorOn")
fun Context.reportError(e: Throwable) = reportError(this, e)

fun reportException(context: Context?, e: Throwable) = reportError(context, e)

@JvmName("reportExceptionOn")
fun Context.reportException(e: Throwable) = reportError(this, e)

fun handleException(context: Context?, e: Throwable) = reportError(context, e)

@JvmName("handleExceptionOn")
fun Context.handleException(e: Throwable) = reportError(this, e)

fun logException(context: Context?, e: Throwable) = reportError(context, e)

@JvmName("logExceptionOn")
fun Context.logException(e: Throwable) = reportError(this, e)

/** The package's helpers under the name that some callers reach them by. */
object ViewUtilsKt {
    fun parseJsonArray(text: String?): JSONArray? = com.torsavio.hse28_2.basic.model.parseJsonArray(text)
    fun parseJsonObject4(text: String?): JSONObject? = com.torsavio.hse28_2.basic.model.parseJsonObject4(text)
    fun reportException(context: Context?, e: Throwable) = com.torsavio.hse28_2.basic.model.reportException(context, e)
}
