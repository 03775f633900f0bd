/*
 * Throttled click handler whose callback is empty, so taps are ignored.
 */
package com.torsavio.hse28_2.estate.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

class FloorplanEmptyClick : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
    }
}
