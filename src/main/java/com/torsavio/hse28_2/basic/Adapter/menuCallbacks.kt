/*
 * Declares a generic click callback that receives the clicked view and its position.
 */
package com.torsavio.hse28_2.basic.Adapter

import android.view.View

interface menuCallbacks<T> {
    fun onItemClick (view : View, position: Int)
}
