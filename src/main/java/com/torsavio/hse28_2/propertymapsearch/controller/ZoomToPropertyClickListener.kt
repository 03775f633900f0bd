/*
 * Handles onThrottledClick by animating googleMap, when present, to the controller's defaultLatLng
 * at defaultZoomLevel. Nothing moves while the map is null.
 */
package com.torsavio.hse28_2.propertymapsearch.controller

import android.view.View
import com.google.android.gms.maps.CameraUpdateFactory
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

class ZoomToPropertyClickListener(private val controller: PropertyMapSearchViewController) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        controller.googleMap?.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                controller.defaultLatLng,
                controller.defaultZoomLevel
            )
        )
    }
}
