/*
 * Single callback that hands a LatLng coordinate to its implementer.
 */
package com.torsavio.hse28_2.basic.controller.Map

import com.google.android.gms.maps.model.LatLng

interface MapControllerDelegeate {
    fun didGetLatLng(latLng: LatLng)
}
