/*
 * Declares a click callback that passes the clicked view, its position and the matching item of
 * type T.
 */
package com.torsavio.hse28_2.basic.View.FormCustomView

import android.view.View

interface DialogItemCallbacks<T> {
    fun onItemClick (view : View, position: Int, item : T)
}
