/*
 * When ThrottledClickListener lets a click through, it evaluates resetNorth() followed by
 * setPosition in the map web view. It uses the controller's current center and zoom and passes
 * popup false. There is no effect when the controller has no map view, and the script's result is
 * ignored.
 */
package com.torsavio.hse28_2.propertymapsearchgov.controller

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

class SetPositionClickListener(private val controller: PropertyMapSearchGovController) :
    ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        controller.getMapView()?.apply {
            val centerLat = controller.getCenterLat()
            val centerLng = controller.getCenterLng()
            val zoom = controller.getZoom()
            this.evaluateJavascript(
                """
                               resetNorth();
                               setPosition($centerLat, $centerLng, $zoom, { popup: false });
                            """.trimIndent(), null
            )
        }
    }
}
