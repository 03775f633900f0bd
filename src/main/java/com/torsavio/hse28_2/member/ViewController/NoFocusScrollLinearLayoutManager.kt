/*
 * Linear layout manager that refuses every child's request to scroll itself into view. Returning
 * false means a focused child, such as a text field, does not make the list jump.
 */
package com.torsavio.hse28_2.member.ViewController

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class NoFocusScrollLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean)
    : LinearLayoutManager(context, orientation, reverseLayout) {
    override fun requestChildRectangleOnScreen(parent: RecyclerView, child: View, rect: Rect, immediate: Boolean): Boolean {
        return false
    }
}
