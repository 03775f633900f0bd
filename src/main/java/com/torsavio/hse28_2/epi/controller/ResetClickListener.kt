package com.torsavio.hse28_2.epi.controller

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

/**
 * Click listener for reset icon.
 *
 * @param controller LatestTransViewController instance
 */
internal class ResetClickListener(
    private val controller: LatestTransViewController
) : ThrottledClickListener() {

    /**
     * Throttling is inherited from the base class, so rapid taps do not reset repeatedly.
     */
    override fun onThrottledClick(v: View) {
        controller.onResetClicked()
    }
}
