package com.torsavio.hse28_2.basic.model

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.search.AppNavigation
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment

/*
 * Opens the page that an AppNavigation (the server's redirect / url_check answer) points at.
 * Screens that the server names by target_application open through a factory registered by that
 * part of the app; a target without a registered screen opens its target_url in the web view.
 */

private const val NAVIGATION_LOG_TAG = "Navigation"

/** Builds the screen for one target_application; [extras] are the caller's arguments, if any. */
typealias AppNavigationScreenFactory = (navigation: AppNavigation, extras: Bundle?) -> Fragment?

/** Screens by target_application tag (AppNavigationDataModel.APPLICATION.tag). */
val appNavigationScreens: MutableMap<String, AppNavigationScreenFactory> = mutableMapOf()

/** The screen that [navigation] points at, or null when it points at nothing that can be shown. */
fun appNavigationScreen(navigation: AppNavigation, extras: Bundle? = null): Fragment? {
    appNavigationScreens[navigation.targetApplication]?.invoke(navigation, extras)?.let { return it }
    val url = navigation.targetUrl
    if (url.isEmpty()) return null
    return WebViewFragment.create(vrLink = url, title = navigation.promptMsg)
}

/**
 * Opens the target of this navigation in [containerId] of [fragmentManager]. A navigation with
 * only a prompt message shows the message. [isRemoveAll] first clears the manager's back stack;
 * [delay] waits before opening (milliseconds).
 */
fun AppNavigation.navigateToPage(
    containerId: Int = 0,
    fragmentManager: FragmentManager? = null,
    sourceFragment: Fragment? = null,
    activity: Activity? = null,
    delegate: Any? = null,
    addToBackStack: Boolean = true,
    fragMgr: FragmentManager? = null,
    containerViewId: Int = 0,
    context: Context? = null,
    arguments: Bundle? = null,
    fragManagerId: Int = 0,
    fragManager: FragmentManager? = null,
    isPush: Boolean = true,
    isRemoveAll: Boolean = false,
    vcId: Int = 0,
    animated: Boolean = false,
    extras: Bundle? = null,
    fragment: Fragment? = null,
    preCloseAction: Any? = null,
    owner: Any? = null,
    activityContext: Context? = null,
    ignoreMemberInStack: Boolean = false,
    isSrcRoot: Boolean = false,
    delay: Long = 0L
) {
    val id = listOf(containerId, containerViewId, fragManagerId, vcId).firstOrNull { it != 0 } ?: 0
    val manager = fragmentManager ?: fragMgr ?: fragManager
    val source = sourceFragment ?: fragment ?: delegate as? Fragment ?: preCloseAction as? Fragment ?: owner as? Fragment
    val uiContext = context ?: activityContext ?: activity ?: source?.context ?: owner as? Context
    Log.i(NAVIGATION_LOG_TAG, "navigate to $targetApplication $targetSubApplications $targetUrl root=$isSrcRoot animated=$animated member=$ignoreMemberInStack")
    val screen = appNavigationScreen(this, arguments ?: extras)
    if (screen == null) {
        if (promptMsg.isNotEmpty()) uiContext.showMessageDialog(uiContext, null, promptMsg)
        return
    }
    val open = {
        if (manager != null && !manager.isDestroyed) {
            if (isRemoveAll && !manager.isStateSaved) {
                manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
            showFragment(id, screen, manager, "AppNavigation_$targetApplication", addToBackStack = addToBackStack && isPush)
        }
    }
    if (delay > 0) Handler(Looper.getMainLooper()).postDelayed(open, delay) else open()
}

fun navigateToPage(
    appNavigate: AppNavigation?,
    fragmentId: Int,
    fragmentManager: FragmentManager?,
    activity: Activity? = null,
    delay: Long = 0L
) {
    appNavigate?.navigateToPage(fragmentId, fragmentManager, activity = activity, delay = delay)
}

/** Follows a server redirect: the same as navigateToPage. */
fun AppNavigation.redirect(containerId: Int, fragmentManager: FragmentManager?, sourceFragment: Fragment? = null) =
    navigateToPage(containerId, fragmentManager, sourceFragment = sourceFragment)

fun AppNavigation.showNavigation(containerId: Int, fragmentManager: FragmentManager?, activity: Activity? = null) =
    navigateToPage(containerId, fragmentManager, activity = activity)
