package com.torsavio.hse28_2.basic.model

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * The action behind the "restart app" buttons: the launch activity is started again on a new task
 * and the current one finishes.
 */
fun restartActionProvider(activity: Activity): () -> Unit = {
    activity.packageManager.getLaunchIntentForPackage(activity.packageName)?.let { intent ->
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
    }
    activity.finish()
}

/** The system page with this app's notification settings. */
fun notificationSettingsIntentForFragment(fragment: Fragment): Intent = notificationSettingsIntent(fragment.requireContext())

/** The fragment's activity while it is added, else null. */
fun Fragment.getSafeActivity(): Activity? = if (isAdded) activity else null

fun showFragmentToast(fragment: Fragment, message: String?) = showToast(fragment, message)
