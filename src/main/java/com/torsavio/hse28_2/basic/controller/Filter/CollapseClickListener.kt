/*
 * Expands the filter menu on a throttled tap by hiding the collapsed bar, showing the popup
 * container and expanded layout, marking the controller shown and then submitting the search
 * criteria.
 */
package com.torsavio.hse28_2.basic.controller.Filter

import android.view.View
import android.widget.LinearLayout

class CollapseClickListener(
    private val collapsedLayout: LinearLayout,
    private val controller: FilterMenuController,
    private val expandedLayout: LinearLayout
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        collapsedLayout.visibility = View.INVISIBLE
        controller.popup_container?.visibility = View.VISIBLE
        expandedLayout.visibility = View.VISIBLE
        controller.isShow = true
        controller.submitSearchCriteria()
    }
}
