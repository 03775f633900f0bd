package com.torsavio.hse28_2.basic.model

import android.app.Activity
import android.content.Context
import android.text.InputType
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.Fragment

/* Showing and hiding the soft keyboard. */

private fun View.inputMethodManager() = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

/** Hides the keyboard opened for this view. */
fun View.hideKeyboard() {
    inputMethodManager()?.hideSoftInputFromWindow(windowToken, 0)
}

/** Hides the keyboard of the fragment's screen and clears the focused field. */
fun Fragment.hideKeyboardForFragment() {
    val focused = activity?.currentFocus ?: view
    focused?.clearFocus()
    (focused ?: return).hideKeyboard()
}

@JvmName("hideKeyboardForFragmentOf")
fun hideKeyboardForFragment(fragment: Fragment?) { fragment?.hideKeyboardForFragment() }

@JvmName("hideKeyboardOfFragment")
fun Fragment.hideKeyboard() = hideKeyboardForFragment()

@JvmName("hideKeyboardOf")
fun hideKeyboard(fragment: Fragment?) { fragment?.hideKeyboardForFragment() }

fun Fragment.hideFragmentKeyboard() = hideKeyboardForFragment()

fun Fragment.closeKeyboard() = hideKeyboardForFragment()

fun View.hideInputKeyboard() = hideKeyboard()

fun hideKeyboardFor(view: View?) { view?.hideKeyboard() }

/** Takes the focus off [view] and hides the keyboard. */
fun clearFocusAndHideKeyboard(view: View?) {
    view?.clearFocus()
    view?.hideKeyboard()
}

@JvmName("clearFocusAndHideKeyboardIn")
fun clearFocusAndHideKeyboard(fragment: Fragment, view: View?) {
    clearFocusAndHideKeyboard(view ?: fragment.view)
    fragment.hideKeyboardForFragment()
}

/** Focuses [view] and opens the keyboard for it. */
fun showKeyboard(view: View?) {
    view ?: return
    view.requestFocus()
    view.post { view.inputMethodManager()?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT) }
}

fun showKeyboardFor(view: View?) = showKeyboard(view)

/** Opens a number keyboard for [editText]. */
fun showNumericKeyboard(fragment: Fragment, editText: EditText?) {
    editText ?: return
    editText.inputType = InputType.TYPE_CLASS_NUMBER
    if (fragment.isAdded) showKeyboard(editText)
}
