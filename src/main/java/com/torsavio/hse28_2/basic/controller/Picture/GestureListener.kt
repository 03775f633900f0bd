/*
 * Gesture callbacks for a GestureDetector. Only onDown changes the default behaviour.
 */
package com.torsavio.hse28_2.basic.controller.Picture

import android.view.GestureDetector
import android.view.MotionEvent

class GestureListener : GestureDetector.SimpleOnGestureListener()
{
    private val zoomStep = 100
    private val panStep = 100

    /**
     * Delegates to the default handling, which does not consume the event.
     */
    override fun onContextClick(e: MotionEvent): Boolean
    {
        return super.onContextClick(e)
    }

    override fun onDoubleTap(e: MotionEvent): Boolean
    {
        return super.onDoubleTap(e)
    }

    override fun onDoubleTapEvent(e: MotionEvent): Boolean
    {
        return super.onDoubleTapEvent(e)
    }

    /**
     * Returning true claims the gesture at the first touch; a GestureDetector drops the rest of
     * the gesture if onDown returns false.
     */
    override fun onDown(e: MotionEvent): Boolean = true

    override fun onLongPress(e: MotionEvent)
    {
        super.onLongPress(e)
    }

    override fun onShowPress(e: MotionEvent)
    {
        super.onShowPress(e)
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean
    {
        return super.onSingleTapConfirmed(e)
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean
    {
        return super.onSingleTapUp(e)
    }
}
