/*
 * Cancels a RecyclerView drag that begins more across than along the layout's single scroll axis.
 * As a touch listener it stores each gesture's start point and, until dragging begins, the latest
 * offset from it. As a scroll listener it checks that offset at the idle-to-dragging change and
 * stops the scroll if the cross-axis part is larger. Both roles must be registered on the same
 * view, because they share the stored offsets and scroll state.
 */
package app.recyclerview

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class DirectionLockListener: RecyclerView.OnScrollListener(), RecyclerView.OnItemTouchListener {

    private var activePointerId = MotionEvent.INVALID_POINTER_ID
    private var scrollState = RecyclerView.SCROLL_STATE_IDLE
    private var downX = 0
    private var downY = 0
    private var deltaX = 0
    private var deltaY = 0

    // Tracks the touch offset from the gesture start so a drag against the layout's orientation can be stopped
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                activePointerId = e.getPointerId(0)
                // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10.6 gives 11.
                downX = (e.x + 0.5f).toInt()
                downY = (e.y + 0.5f).toInt()
            }

            // A new finger becomes the tracked pointer, and its landing point becomes the new
            // origin.
            MotionEvent.ACTION_POINTER_DOWN -> {
                val actionIndex = e.actionIndex
                activePointerId = e.getPointerId(actionIndex)
                downX = (e.getX(actionIndex) + 0.5f).toInt()
                downY = (e.getY(actionIndex) + 0.5f).toInt()
            }

            MotionEvent.ACTION_MOVE -> {
                val index = activePointerId.let { e.findPointerIndex(it) }
                // The tracked pointer may be missing from this event, so the move is skipped.
                if (index < 0) {
                    return false
                }

                val x = (e.getX(index) + 0.5f).toInt()
                val y = (e.getY(index) + 0.5f).toInt()
                // Offsets stop updating once dragging starts, keeping the ones that began the
                // drag.
                if (scrollState != RecyclerView.SCROLL_STATE_DRAGGING) {
                    val dx = x - downX
                    val dy = y - downY
                    deltaX = dx
                    deltaY = dy
                }
            }
        }

        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        val oldState = scrollState
        scrollState = newState

        if(oldState == RecyclerView.SCROLL_STATE_IDLE && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            val layoutManager = recyclerView.layoutManager ?: return
            val canScrollHorizontally = layoutManager.canScrollHorizontally()
            val canScrollVertically = layoutManager.canScrollVertically()

            // When both axes or neither axis can scroll, there is no cross direction to reject.
            if (canScrollHorizontally == canScrollVertically) {
                return
            }

            // E.g. a horizontal list with deltaX 5 and deltaY 20 stops, while deltaX 20 and deltaY
            // 5 keeps scrolling.
            if(canScrollHorizontally && abs(deltaY) > abs(deltaX) || canScrollVertically && abs(deltaX) > abs(deltaY)) {
                recyclerView.stopScroll()
            }
        }

    }
}
