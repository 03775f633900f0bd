/*
 * Throttles RadioGroup selection changes. A change more than 500 ms after the last accepted one
 * makes every child unclickable, schedules them to become clickable again after the interval, and
 * passes the change to onOptionChecked. A change inside the window does none of this and is not
 * forwarded.
 */
package com.torsavio.hse28_2.basic.controller.Filter

import android.os.Handler
import android.os.Looper
import android.widget.RadioGroup

abstract class ThrottledCheckedChangeListener : RadioGroup.OnCheckedChangeListener {
    private var lastClickTime: Long = 0
    private var intervalMillis = 500.toLong()

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        val currentTime = System.currentTimeMillis()
        // lastClickTime starts at 0, so the first change is always accepted.
        if (currentTime - lastClickTime > intervalMillis) {

            // Block clicks on all children while the interval runs
            for (i in 0 until group.childCount) {
                val child = group.getChildAt(i)
                child.isClickable = false
            }

            // Re-enable after delay
            Handler(Looper.getMainLooper()).postDelayed({
                enableRadioChildren(group)
            }, intervalMillis)

            // position receives the checked view id from the RadioGroup, not the child's index.
            onOptionChecked(group, checkedId)
            lastClickTime = currentTime
        }
    }

    companion object {
        /**
         * Public, so callers can restore clickability on every child early, for example when the
         * group is reset.
         */
        fun enableRadioChildren(group: RadioGroup) {

            for (i in 0 until group.childCount) {
                val child = group.getChildAt(i)
                child.isClickable = true
            }
        }
    }

    abstract fun onOptionChecked(radioGroup: RadioGroup?, position: Int)

}
