/*
 * Click handler for the mini map that opens a full property map at the mini map's own coordinates
 * inside the detail screen's container. AMapMode picks either PropertyMapSearchGovController or
 * PropertyMapSearchFragment. Both receive the adapter's office flag, search query, rent/sale flag,
 * company name and isCaptureGovPagerMapWebview. Both branches log the same office- or
 * residential-specific event before opening.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.view.View
import app.model3.GoogleMap2
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.logAppEvent
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.propertymapsearch.controller.PropertyMapSearchFragment
import com.torsavio.hse28_2.propertymapsearchgov.controller.PropertyMapSearchGovController
import hk.com.squarefoot.app.R
import prefs.AppPreferences

class MiniMapClickListener(private val adapter: NewHomesDetailAdapter, val map: GoogleMap2): ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        if (AppPreferences.getBoolean("AMapMode")) {
            // The event is logged only while the fragment is attached, since requireContext throws
            // otherwise. The map opens either way.
            if (adapter.fragment.isAdded) {
                adapter.fragment.requireContext().logAppEvent(if (adapter.isOffice) "propMap_fm_newProp_office_miniMap" else "propMap_fm_newProp_res_miniMap")
            }
            // The coordinates come from the GoogleMap2 value directly, and a null value becomes
            // 0.0. For example, a missing latitude opens at latitude 0.0.
            val mapFragment = PropertyMapSearchGovController.newInstance(
                keyword = "",
                propertyListfn = "",
                isOffice = adapter.isOffice,
                query = adapter.searchQuery,
                longitude = map.longitude?.toDouble() ?: 0.0,
                latitude = map.latitude?.toDouble() ?: 0.0,
                rentsale = adapter.isRent,
                is_capture_from_web = adapter.isCaptureGovPagerMapWebview,
                initialFeatureName = adapter.companyName
            )
            // Both branches add to adapter.fragment's child fragment manager. This one tags with
            // logTag and the other with getSearchTag().
            showFragment(
                R.id.new_properties_detail_fragment_container,
                mapFragment,
                adapter.fragment.childFragmentManager,
                mapFragment.logTag
            )
        } else {
            if (adapter.fragment.isAdded) {
                adapter.fragment.requireContext().logAppEvent(if (adapter.isOffice) "propMap_fm_newProp_office_miniMap" else "propMap_fm_newProp_res_miniMap")
            }
            // This takes the same arguments as the first branch, including the capture flag, so
            // only the destination type and the tag differ.
            val mapFragment = PropertyMapSearchFragment.newInstance(
                keyword = "",
                propertyListfn = "",
                isOffice = adapter.isOffice,
                query = adapter.searchQuery,
                longitude = map.longitude?.toDouble() ?: 0.0,
                latitude = map.latitude?.toDouble() ?: 0.0,
                rentsale = adapter.isRent,
                is_capture_from_web = adapter.isCaptureGovPagerMapWebview,
                initialFeatureName = adapter.companyName
            )
            showFragment(
                R.id.new_properties_detail_fragment_container,
                mapFragment,
                adapter.fragment.childFragmentManager,
                mapFragment.getSearchTag()
            )
        }
    }


}
