/*
 * Reports a click with the clicked view and an integer position.
 */
package com.torsavio.hse28_2.property.adapter

import android.view.View

interface menuCallbacks<container> {
    fun onItemClick(view: View, position: Int)
}
