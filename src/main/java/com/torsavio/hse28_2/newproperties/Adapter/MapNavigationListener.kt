/*
 * Opens a map screen from the detail's googleMapData, which may be absent. The new MapFragment
 * gets its default position and an optional title before it replaces the contents of the detail
 * fragment container.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.view.View
import com.google.android.gms.maps.model.LatLng
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Map.MapFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import agent.DetailRender2
import hk.com.squarefoot.app.R

// Map navigation listener
internal class MapNavigationListener(
    private val detailRender: DetailRender2,
    private val adapter: NewPropertiesDetailAdapter
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        val newFragment = MapFragment()
        // Each coordinate falls back to 0.0 on its own, so with no googleMapData at all the map
        // starts at 0.0, 0.0.
        newFragment.setDefaultLatLng(
            LatLng(
                detailRender.googleMapData?.latitude?.toDouble() ?: 0.0,
                detailRender.googleMapData?.longitude?.toDouble() ?: 0.0
            )
        )
        // Like the coordinates, the label read tolerates absent googleMapData and leaves the
        // title unset.
        detailRender.googleMapData?.let { newFragment.title = it.label }
        AppUtils.replaceFragment(
            R.id.new_properties_detail_fragment_container,
            newFragment,
            adapter.viewController.parentFragmentManager
        )
    }
} // ThrottledClickListener
