/*
 * Passes its text to the adapter's text click handler on a throttled tap; null or empty text is
 * ignored.
 */
package com.torsavio.hse28.schoolnet.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

class DetailTextClickListener(
    private val text: String?,
    private val adapter: SchoolnetDetailAdapter
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        text?.takeIf { it.isNotEmpty() }
            ?.let { adapter.getTextClickHandler().onTextClicked(it) }
    }
}
