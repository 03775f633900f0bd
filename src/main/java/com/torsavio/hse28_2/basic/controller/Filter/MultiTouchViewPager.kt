/*
 * A ViewPager that pages only after setPagingEnabled(true) and that briefly lifts a
 * disallow-intercept request while two or more fingers are down, so multi-finger swipes can still
 * reach its intercept logic.
 */
package com.torsavio.hse28_2.basic.controller.Filter

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class MultiTouchViewPager : ViewPager {
    var disallowIntercept: Boolean = false

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Starts null, which the touch overrides treat as disabled, so the pager ignores swipes until
     * enabled.
     */
    private var pagingEnabled: Boolean? = null

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The flag is cleared only for this dispatch and restored afterwards;
        // requestDisallowInterceptTouchEvent also forwards each change up to the parent.
        if (ev.pointerCount > 1 && disallowIntercept) {
            requestDisallowInterceptTouchEvent(
                false
            ) // intercept if there is more than one touch point (2-finger swiping)
            val handled = super.dispatchTouchEvent(ev)
            requestDisallowInterceptTouchEvent(true)
            return handled
        } else {
            return super.dispatchTouchEvent(ev)
        }
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (this.pagingEnabled == true) {
            super.onInterceptTouchEvent(event)
        } else false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (this.pagingEnabled == true) {
            super.onTouchEvent(event)
        } else false
    }

    override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        this.disallowIntercept = disallowIntercept
        super.requestDisallowInterceptTouchEvent(disallowIntercept)
    }

    fun setPagingEnabled(enabled: Boolean) {
        this.pagingEnabled = enabled
    }
}
