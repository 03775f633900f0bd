/*
 * Lets a RecyclerView's vertical scrolling be switched off at runtime; each can-scroll check ANDs
 * a flag with the base LinearLayoutManager answer, so a false flag blocks scrolling and a true one
 * defers to the orientation.
 */
package com.torsavio.hse28_2.basic.controller.customlinearlayout

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

class CustomLinearLayoutManager(context: Context?) : LinearLayoutManager(context) {
    private var verticalScrollEnabled = true
    private var horizontalScrollEnabled = true

    fun setVerticalScrollEnabled(verticalScrollEnabled: Boolean) {
        this.verticalScrollEnabled = verticalScrollEnabled
    }

    override fun canScrollHorizontally(): Boolean {
        var getBooleanValue = this.horizontalScrollEnabled && super.canScrollHorizontally()
        return getBooleanValue
    }

    override fun canScrollVertically(): Boolean {
        return this.verticalScrollEnabled && super.canScrollVertically()
    }
}
