/*
 * On tap, passes the text to the adapter's search handler, ignoring null or empty text and setting
 * no history flag.
 */
package com.torsavio.hse28.schoolnet.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

internal class SearchTextClickListener(
    private val text: String?,
    private val adapter: SchoolnetDetailAdapter
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        text?.run { if (isNotEmpty()) adapter.searchHandler.search(this) }
    }
}
