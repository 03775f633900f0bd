/*
 * On a click let through by the ThrottledClickListener base, it runs JavaScript in the
 * controller's map web view. The script calls resetNorth() and then setPosition with the
 * controller's center latitude, longitude and zoom, with popup turned off. The values are
 * interpolated as text, and nothing happens without a map view.
 */
package com.torsavio.hse28_2.propertymapsearchgov.controller

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

class ResetNorthClickListener(private val controller: PropertyMapSearchGovController) :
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
