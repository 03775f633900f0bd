/*
 * Declares a click callback for multi-item dialogs carrying the view, the position and the item of
 * type T.
 */
package com.torsavio.hse28_2.basic.View.FormCustomView

import android.view.View

interface DialogMultiItemCallbacks<T> {
    fun onItemClick (view : View, position: Int, item : T)
}
