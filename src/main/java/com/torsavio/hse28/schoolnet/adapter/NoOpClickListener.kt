package com.torsavio.hse28.schoolnet.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

/**
 * Click listener that does nothing on tap.
 */
class NoOpClickListener : ThrottledClickListener() {
    /**
     * Keeps the throttled click behaviour while ignoring the tap.
     */
    override fun onThrottledClick(v: View) {
        // No-op
    }
}
