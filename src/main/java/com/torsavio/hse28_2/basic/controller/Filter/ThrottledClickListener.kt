/*
 * Base click listener that calls onThrottledClick only when more than intervalMillis (500 by
 * default) have passed since the last accepted click. Haptic feedback runs on every click,
 * including ignored ones.
 */
package com.torsavio.hse28_2.basic.controller.Filter

import android.view.HapticFeedbackConstants
import android.view.View

abstract class ThrottledClickListener(
    var intervalMillis: Long = 500.toLong(),
    var hapticFeedbackEnabled: Boolean = true
) : View.OnClickListener {
    private var lastClickTime: Long = 0

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime > intervalMillis) {
            onThrottledClick(v)
            lastClickTime = currentTime
        }
        if (hapticFeedbackEnabled) {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        }
    }

    abstract fun onThrottledClick(v: View)
}
