package com.torsavio.hse28_2.basic.model

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/*
 * Fragment transactions shared by every screen. Callers spell the same four arguments in many
 * ways (container id, fragment, manager, tag), so the alternative names are accepted too; the
 * first one given wins.
 */

private const val FRAGMENT_LOG_TAG = "FragmentExtensions"

private fun firstId(vararg ids: Int): Int = ids.firstOrNull { it != 0 } ?: 0

private fun commitTransaction(
    fragmentManager: FragmentManager?, containerId: Int, fragment: Fragment?, tag: String?,
    replace: Boolean, addToBackStack: Boolean
) {
    if (fragmentManager == null || fragment == null || containerId == 0) {
        Log.w(FRAGMENT_LOG_TAG, "transaction skipped: manager=$fragmentManager fragment=$fragment id=$containerId")
        return
    }
    if (fragmentManager.isDestroyed || fragment.isAdded) return
    val transaction = fragmentManager.beginTransaction()
    if (replace) transaction.replace(containerId, fragment, tag) else transaction.add(containerId, fragment, tag)
    if (addToBackStack) transaction.addToBackStack(tag)
    if (fragmentManager.isStateSaved) transaction.commitAllowingStateLoss() else transaction.commit()
}

/** Pushes [fragment] over the container: added on top and put on the back stack under its tag. */
fun showFragment(
    viewId: Int = 0,
    fragment: Fragment? = null,
    hostFragmentManager: FragmentManager? = null,
    tag: String? = null,
    addToBackStack: Boolean = true,
    container: Int = 0,
    containerId: Int = 0,
    containerViewId: Int = 0,
    fragmentContainerID: Int = 0,
    fragmentContainerViewId: Int = 0,
    resid: Int = 0,
    vcId: Int = 0,
    targetFragment: Fragment? = null,
    fragmentManager: FragmentManager? = null,
    childFragmentManager: FragmentManager? = null,
    fm: FragmentManager? = null,
    TAG: String? = null,
    frgamentTAG: String? = null,
    logTag: String? = null
) {
    commitTransaction(
        hostFragmentManager ?: fragmentManager ?: childFragmentManager ?: fm,
        firstId(viewId, container, containerId, containerViewId, fragmentContainerID, fragmentContainerViewId, resid, vcId),
        fragment ?: targetFragment,
        tag ?: TAG ?: frgamentTAG ?: logTag,
        replace = false, addToBackStack = addToBackStack
    )
}

/** Adds [fragment] over the container and puts it on the back stack under its tag (the screens it adds close with popBackStack). */
fun addFragment(containerViewId: Int, fragment: Fragment, fragmentManager: FragmentManager?, tag: String? = null) {
    commitTransaction(fragmentManager, containerViewId, fragment, tag, replace = false, addToBackStack = true)
}

/** Adds [fragment] to the container and records it on the back stack. */
fun addFragmentToBackStack(containerViewId: Int, fragment: Fragment, fragmentManager: FragmentManager?, tag: String? = null) {
    commitTransaction(fragmentManager, containerViewId, fragment, tag, replace = false, addToBackStack = true)
}

/** Replaces whatever the container holds with [fragment]; back returns to the previous content. */
fun replaceFragment(containerViewId: Int, fragment: Fragment, fragmentManager: FragmentManager?, tag: String? = null) {
    commitTransaction(fragmentManager, containerViewId, fragment, tag, replace = true, addToBackStack = true)
}

// Screens remove their fragments from onDestroy, which runs while the manager executes the pop or
// replace that closes them: the removal is queued behind that transaction (a commitNow would throw).
private fun removeFrom(fragmentManager: FragmentManager, target: Fragment) {
    if (fragmentManager.isDestroyed || !target.isAdded || target.isRemoving) return
    val transaction = fragmentManager.beginTransaction().remove(target)
    if (fragmentManager.isStateSaved) transaction.commitAllowingStateLoss() else transaction.commit()
}

private fun Fragment.managersForLookup(): List<FragmentManager> =
    listOfNotNull(if (isAdded) childFragmentManager else null, if (isAdded || isRemoving) parentFragmentManager else null)

/**
 * Removes the fragment that sits in container [id], looked up among this fragment's children and siblings;
 * in its own container that is this fragment (not the page beneath it).
 */
fun Fragment.removeFragmentById(id: Int) {
    if (id == this.id) {
        if (isAdded) removeFrom(parentFragmentManager, this)
        return
    }
    for (manager in managersForLookup()) {
        val target = manager.findFragmentById(id) ?: continue
        removeFrom(manager, target)
        return
    }
}

@JvmName("removeFragmentByIdOf")
fun removeFragmentById(fragment: Fragment, id: Int) = fragment.removeFragmentById(id)

fun FragmentActivity.removeFragmentById(id: Int) {
    supportFragmentManager.findFragmentById(id)?.let { removeFrom(supportFragmentManager, it) }
}

/** Removes the fragment tagged [tag], looked up among this fragment's children and siblings. */
fun Fragment.removeFragmentByTag(tag: String?) {
    if (tag == null) return
    for (manager in managersForLookup()) {
        val target = manager.findFragmentByTag(tag) ?: continue
        removeFrom(manager, target)
        return
    }
}

@JvmName("removeFragmentByTagOf")
fun removeFragmentByTag(fragment: Fragment, tag: String?) = fragment.removeFragmentByTag(tag)

fun FragmentActivity.removeFragmentByTag(tag: String?) {
    tag?.let { supportFragmentManager.findFragmentByTag(it) }?.let { removeFrom(supportFragmentManager, it) }
}

/** Removes every child fragment of this fragment. */
fun Fragment.removeAllFragments() {
    if (!isAdded) return
    childFragmentManager.fragments.forEach { removeFrom(childFragmentManager, it) }
}

/** Releases this fragment's children and the fragment in container [id] when a screen closes. */
fun Fragment.releaseFragment(id: Int) {
    dismissFragmentDialogs()
    removeAllFragments()
    removeFragmentById(id)
}

fun clearFragmentResources(fragment: Fragment, id: Int) = fragment.releaseFragment(id)

/** Dismisses dialog fragments held by this fragment and any dialog or loading view shown for its activity. */
fun Fragment.dismissFragmentDialogs() {
    if (isAdded) {
        childFragmentManager.fragments.filterIsInstance<DialogFragment>().forEach { it.dismissAllowingStateLoss() }
    }
    context?.let { dismissDialogs(it) }
}

@JvmName("dismissFragmentDialogsOf")
fun dismissFragmentDialogs(fragment: Fragment) = fragment.dismissFragmentDialogs()

/** Sends [result] under [requestKey] to the listeners of this fragment's manager. */
fun Fragment.sendFragmentResult(requestKey: String, result: Bundle) {
    if (isAdded) parentFragmentManager.setFragmentResult(requestKey, result)
}

@JvmName("sendFragmentResultOf")
fun sendFragmentResult(fragment: Fragment, requestKey: String, result: Bundle) =
    fragment.sendFragmentResult(requestKey, result)

fun Fragment.setFragmentResult(requestKey: String, result: Bundle) = sendFragmentResult(requestKey, result)

/** Listens on the parent manager for results under [requestKey] while this fragment is alive. */
fun Fragment.listenFragmentResult(requestKey: String, listener: (String, Bundle) -> Unit) {
    parentFragmentManager.setFragmentResultListener(requestKey, this) { key, bundle -> listener(key, bundle) }
}

fun listenForResult(fragment: Fragment, requestKey: String, listener: (String, Bundle) -> Unit) =
    fragment.listenFragmentResult(requestKey, listener)

/** The fragment's context while it is attached, else null. */
fun Fragment.getSafeContext(): Context? = if (isAdded) context else null

@JvmName("getSafeContextOf")
fun getSafeContext(fragment: Fragment?): Context? = fragment?.getSafeContext()

fun Fragment.safeContext(): Context? = getSafeContext()

@JvmName("safeContextOf")
fun safeContext(fragment: Fragment?): Context? = fragment?.getSafeContext()

/** Before a screen is left: the keyboard hidden and its dialogs closed. */
fun Fragment.prepareToLeave() {
    hideKeyboardForFragment()
    dismissFragmentDialogs()
}

fun prepareForExit(fragment: Fragment?) { fragment?.prepareToLeave() }

/** The tool bar [toolbarId] of this screen (or of [activity]), null when neither has it. */
fun Fragment.setupToolbar(toolbarId: Int, activity: android.app.Activity?): View? =
    view?.findViewById(toolbarId) ?: activity?.findViewById(toolbarId)
