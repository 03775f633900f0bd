package com.torsavio.hse28_2.epi.controller

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

/**
 * Click listener for reset icon, set when the criteria differ from the selected ones.
 *
 * @param controller LatestTransViewController instance
 */
internal class ReloadClickListener(
    private val controller: LatestTransViewController
) : ThrottledClickListener() {

    /**
     * Runs the same reset action as ResetClickListener, attached only when criteria differ from
     * the selection.
     */
    override fun onThrottledClick(v: View) {
        controller.onResetClicked()
    }
}
