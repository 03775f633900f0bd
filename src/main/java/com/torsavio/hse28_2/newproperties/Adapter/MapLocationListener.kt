/*
 * Opens a map screen for one location. A new MapFragment is centred on the data's latitude and
 * longitude, titled with its label, and swapped into the detail fragment container through the
 * view controller's parent fragment manager.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.view.View
import com.google.android.gms.maps.model.LatLng
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Map.MapFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import agent.GoogleMapData
import hk.com.squarefoot.app.R

// Location map button listener
internal class MapLocationListener(
    private val data: GoogleMapData,
    private val adapter: NewPropertiesDetailAdapter
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        val newFragment = MapFragment()
        // A missing latitude or longitude becomes 0.0 rather than stopping the navigation.
        newFragment.setDefaultLatLng(
            LatLng(data.latitude?.toDouble() ?: 0.0, data.longitude?.toDouble() ?: 0.0)
        )
        newFragment.title = data.label
        AppUtils.replaceFragment(
            R.id.new_properties_detail_fragment_container,
            newFragment,
            adapter.viewController.parentFragmentManager
        )
    }
} // ThrottledClickListener
