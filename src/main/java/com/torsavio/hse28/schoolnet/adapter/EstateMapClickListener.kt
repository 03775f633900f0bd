/*
 * Opens a map of the detail's location in the fragment container. The native map fragment is used
 * unless the AMapMode preference is set; in that case a web view map gets the name, the raw
 * coordinates and the address.
 */
package com.torsavio.hse28.schoolnet.adapter

import android.view.View
import com.google.android.gms.maps.model.LatLng
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Map.MapFragment
import com.torsavio.hse28_2.basic.controller.Map.WebviewMapFragment
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28.estate.model.Estate.Detail.Detail
import hk.com.squarefoot.app.R
import prefs.AppPreferences

internal class EstateMapClickListener(private val adapter: SchoolnetDetailAdapter, private val detail: Detail) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        if (!AppPreferences.getBoolean("AMapMode")) {
            val mapFragment = MapFragment()
            // A null latitude or longitude falls back to 0.0, so the native map still opens with a
            // coordinate for that axis.
            mapFragment.setDefaultLatLng(LatLng(detail.detailMap.latitude?.toDouble() ?: 0.0, detail.detailMap.longitude?.toDouble() ?: 0.0))
            mapFragment.title = detail.detailName
            mapFragment.setIsNearByBarShown(detail.detailShowMapFac)
            mapFragment.categoryId = detail.catId
            mapFragment.address = detail.detailAddress
            // Both branches add the fragment through the owning fragment's child manager, tagged
            // with that fragment's logTag.
            showFragment(R.id.schoolnet_detail_fragment_container, mapFragment, adapter.fragment.childFragmentManager, mapFragment.logTag)

        } else {
            val fmap = WebviewMapFragment.newInstance(detail.detailName, detail.detailMap.latitude, detail.detailMap.longitude, "", detail.detailAddress)
            showFragment(R.id.schoolnet_detail_fragment_container, fmap, adapter.fragment.childFragmentManager, fmap.logTag)
        }
    }
}
