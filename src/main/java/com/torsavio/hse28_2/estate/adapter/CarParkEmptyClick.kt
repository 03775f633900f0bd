/*
 * Throttled click handler that does nothing when the view is tapped.
 */
package com.torsavio.hse28_2.estate.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

class CarParkEmptyClick : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
    }
}
