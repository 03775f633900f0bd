/*
 * Holds a RecyclerView reference together with scroll-tracking fields, which resetState sets back
 * to zero and false. Attaching the same view again does nothing, and attaching a different view
 * first clears the old reference through detachRecyclerView. The nested IAttachListener declares
 * an attach and detach pair for views.
 */
package com.torsavio.hse28_2.basic.View

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ScrollHelper {

    var recyclerView: RecyclerView? = null

    var lastScrollOffset = 0
    var lastFirstPosition = 0
    var isTracking = false
    var isLocked = false

    init {
        resetState()
    }

    fun attachRecyclerView(recyclerView: RecyclerView) {
        if (this.recyclerView == recyclerView) return

        detachRecyclerView()

        this.recyclerView = recyclerView
    }

    fun detachRecyclerView() {
        recyclerView = null
    }

    fun resetState() {
        isTracking = false
        isLocked = false
        lastScrollOffset = 0
        lastFirstPosition = 0
    }

    /**
     * Contract for an object that takes a view to attach to and can later detach from it.
     */
    interface IAttachListener {
        fun attach(view: View)
        fun detach()
    }

    companion object
}
