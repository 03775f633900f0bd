/*
 * Click handler for an estate's address that opens a property map at the estate's coordinates
 * inside the detail screen's container. The AMapMode preference chooses between
 * PropertyMapSearchGovController and PropertyMapSearchFragment. Both get an empty keyword and list
 * name, the adapter's office, query and rent/sale settings, and its company name as the initial
 * feature. Only the second branch logs an analytics event.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.view.View
import app.model3.EstateDetail
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.logAppEvent
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.propertymapsearch.controller.PropertyMapSearchFragment
import com.torsavio.hse28_2.propertymapsearchgov.controller.PropertyMapSearchGovController
import hk.com.squarefoot.app.R
import prefs.AppPreferences

class MapAddressClickListener(private val adapter: NewHomesDetailAdapter, val estate: EstateDetail): ThrottledClickListener()  {

    override fun onThrottledClick(v: View) {

        if (AppPreferences.getBoolean("AMapMode")) {
            // A null longitude or latitude falls back to 0.0, so the map still opens when the
            // estate has no location.
            val mapFragment = PropertyMapSearchGovController.newInstance(
                keyword = "",
                propertyListfn = "",
                isOffice = adapter.isOffice,
                query = adapter.searchQuery,
                longitude = estate.map.location.longitude?.toDouble()
                    ?: 0.0,
                latitude = estate.map.location.latitude?.toDouble()
                    ?: 0.0,
                rentsale = adapter.isRent,
                is_capture_from_web = false,
                initialFeatureName = adapter.companyName
            )
            // Uses the adapter fragment's child fragment manager, so the map sits inside that
            // fragment, tagged with the controller's logTag.
            showFragment(
                R.id.new_properties_detail_fragment_container, mapFragment, adapter.fragment.childFragmentManager, mapFragment.logTag)
        }
        else {
            // isAdded guards requireContext, which throws when the fragment is detached. The event
            // name depends on isOffice.
            if (adapter.fragment.isAdded) {
                adapter.fragment.requireContext().logAppEvent(if (adapter.isOffice) "propMap_fm_newProp_office_addr" else "propMap_fm_newProp_res_addr")
            }
            val mapFragment = PropertyMapSearchFragment.newInstance(
                keyword = "",
                propertyListfn = "",
                isOffice = adapter.isOffice,
                query = adapter.searchQuery,
                longitude = estate.map.location.longitude?.toDouble()
                    ?: 0.0,
                latitude = estate.map.location.latitude?.toDouble()
                    ?: 0.0,
                rentsale = adapter.isRent,
                is_capture_from_web = false,
                initialFeatureName = adapter.companyName
            )
            // This branch is tagged with getSearchTag() instead of logTag, so lookups by tag
            // differ between the two map types.
            showFragment(
                R.id.new_properties_detail_fragment_container,
                mapFragment,
                adapter.fragment.childFragmentManager,
                mapFragment.getSearchTag()
            )
        }
    }


}
