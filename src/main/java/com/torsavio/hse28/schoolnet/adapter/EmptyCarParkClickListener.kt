/*
 * Subclasses ThrottledClickListener with an empty onThrottledClick body, so a click reaching it
 * runs no code.
 */
package com.torsavio.hse28.schoolnet.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

/** No-op click listener. */
class EmptyCarParkClickListener : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {}
}
