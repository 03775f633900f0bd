package com.torsavio.hse28_2.basic.model

import android.content.Context
import android.util.Log
import androidx.fragment.app.Fragment
import com.baidu.mobstat.StatService

/*
 * Screen views and events. They go to the log and to Baidu Mobile Statistics (StatService), the
 * analytics service that the build carries.
 */

private const val ANALYTICS_LOG_TAG = "Analytics"

/** Records that the screen [tag] of [fragment] was shown. */
fun logFragmentScreenView(fragment: Fragment?, tag: String) {
    Log.i(ANALYTICS_LOG_TAG, "screen_view $tag")
    val context = fragment?.context ?: return
    runCatching { StatService.onEvent(context, "screen_view", tag) }
        .onFailure { Log.w(ANALYTICS_LOG_TAG, "screen view not recorded", it) }
}

@JvmName("logFragmentScreenViewOf")
fun Fragment.logFragmentScreenView(tag: String) = logFragmentScreenView(this, tag)

fun logScreenView(fragment: Fragment?, tag: String) = logFragmentScreenView(fragment, tag)

/** Records that the activity screen [tag] was shown. */
fun logScreenView(activity: android.app.Activity?, tag: String) {
    Log.i(ANALYTICS_LOG_TAG, "screen_view $tag")
    if (activity != null) runCatching { StatService.onEvent(activity, "screen_view", tag) }
        .onFailure { Log.w(ANALYTICS_LOG_TAG, "screen view not recorded", it) }
}

@JvmName("logScreenViewOf")
fun Fragment.logScreenView(tag: String) = logFragmentScreenView(this, tag)

fun logScreen(fragment: Fragment?, tag: String) = logFragmentScreenView(fragment, tag)

fun trackScreen(fragment: Fragment?, tag: String) = logFragmentScreenView(fragment, tag)

@JvmName("trackScreenOf")
fun Fragment.trackScreen(tag: String) = logFragmentScreenView(this, tag)

fun Fragment.logFragmentEvent(tag: String) = logFragmentScreenView(this, tag)

fun logFirebaseFragmentScreenView(fragment: Fragment?, tag: String) = logFragmentScreenView(fragment, tag)

/** Records that the screen of [fragment] in container [id] was closed. */
fun logFirebaseFragmentDestroy(fragment: Fragment?, id: Int) =
    logFragmentScreenView(fragment, "${fragment?.javaClass?.simpleName}_${id}_onDestroy")

/** Records the event [name] with its [params]. */
fun logAnalyticsEvent(context: Context?, name: String, params: Map<String, String?> = emptyMap()) {
    Log.i(ANALYTICS_LOG_TAG, "event $name $params")
    context ?: return
    runCatching { StatService.onEvent(context, name, params.entries.joinToString(",") { "${it.key}=${it.value}" }) }
        .onFailure { Log.w(ANALYTICS_LOG_TAG, "event not recorded", it) }
}

@JvmName("logAnalyticsEventOn")
fun Context.logAnalyticsEvent(name: String, params: Map<String, String?> = emptyMap()) = logAnalyticsEvent(this, name, params)

fun logAppEvent(context: Context?, name: String) = logAnalyticsEvent(context, name)

@JvmName("logAppEventOn")
fun Context.logAppEvent(name: String) = logAnalyticsEvent(this, name)

fun logEvent(context: Context?, name: String) = logAnalyticsEvent(context, name)
