/*
 * Throttled click handler with an empty callback, so taps change nothing.
 */
package com.torsavio.hse28_2.estate.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

class CarParkNoOpClick : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
    }
}
