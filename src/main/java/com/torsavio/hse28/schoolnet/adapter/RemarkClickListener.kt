/*
 * Passes the hot property's URL to the holder's remark handler on a throttled tap; a null or empty
 * URL makes the tap do nothing.
 */
package com.torsavio.hse28.schoolnet.adapter

import android.view.View
import app.school.Hotproperty
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

class RemarkClickListener(
    private val data: Hotproperty,
    private val holder: SchoolnetDetailAdapter.RemarkHolder
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        data.url?.takeIf { it.isNotEmpty() }?.let {
            holder.getRemarkHandler().onRemarkClicked(it)
        }
    }
}
