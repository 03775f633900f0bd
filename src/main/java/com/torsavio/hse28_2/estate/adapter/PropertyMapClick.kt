/*
 * Chooses which map screen to open on a throttled tap. The buy and rent counts in the adapter's
 * detail pick a buy or rent mode, and the estate type picks office or all types. A nearby menu or
 * a positive count opens the map search screen; otherwise a plain map centred on the estate opens.
 * Each branch first logs an analytics event when the fragment is attached.
 */
package com.torsavio.hse28_2.estate.adapter

import android.view.View
import com.google.android.gms.maps.model.LatLng
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Map.MapFragment
import com.torsavio.hse28_2.basic.model.logAppEvent
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.basic.model.stringToIntOrNull
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailMap
import com.torsavio.hse28_2.propertymapsearch.controller.PropertyMapSearchViewController
import hk.com.squarefoot.app.R
import prefs.AppPreferences

class PropertyMapClick(
    private val adapter: EstateDetailAdapter,
    private val map: DetailMap
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // A missing count, or one that stringToIntOrNull does not turn into an Int, counts as 0.
        val buyCount = adapter.detail?.detailBuyCount?.stringToIntOrNull() ?: 0
        val rentCount = adapter.detail?.detailRentCount?.stringToIntOrNull() ?: 0
        var buyRent: String? = null
        var propUrl: String? = null
        // Buy wins over rent: buy 3 and rent 5 gives BUY with the buy URL, buy 0 and rent 5 gives
        // RENT, and both 0 leave buyRent null with the buy URL.
        if (buyCount > 0) {
            buyRent = "BUY"
            propUrl = adapter.detail?.detailBuyUrl
        } else if (rentCount > 0) {
            buyRent = "RENT"
            propUrl = adapter.detail?.detailRentUrl
        } else {
            propUrl = adapter.detail?.detailBuyUrl
        }
        // Only the search screen gets BUY as a fallback; buyRent itself stays null so that the
        // menu check below can tell that there is no listing.
        val buyRent2 = buyRent ?: "BUY"
        val isCommercial = adapter.detail?.detailEstateType == "COMMERCIAL"
        val estateType2 = if (isCommercial) "OFFICE" else "ALL"

        // Without a nearby menu and without any buy or rent listing, only the plain map is shown
        val showShowPropertyMapMenu: Boolean = adapter.detail?.detailNearbyMapMenu != null || buyRent != null

        if (showShowPropertyMapMenu) {
            // isAdded is checked first because requireContext throws when the fragment has no
            // context.
            if (adapter.fragment.isAdded()) {
                val ctx = adapter.fragment.requireContext()
                if (isCommercial) {
                    logAppEvent(ctx, "propMap_fm_estate_office_miniMap")
                } else {
                    logAppEvent(ctx, "propMap_fm_estate_res_miniMap")
                }
            }
            // The app's map search screen, centred on the estate.
            val vc = PropertyMapSearchViewController.newInstance(
                buyRent2,
                estateType2,
                catId = adapter.detail?.catId,
                longitude = map.longitude?.toDouble() ?: 0.0,
                latitude = map.latitude?.toDouble() ?: 0.0,
                fromDetail = true,
                catName = adapter.detail?.detailName
            )
            // The search screen goes into childFragmentManager under its own search tag, while the
            // other detail clicks use parentFragmentManager.
            showFragment(
                R.id.estate_detail_fragment_container,
                vc,
                adapter.fragment.childFragmentManager,
                vc.getSearchTag()
            )

        } else {
            if (adapter.fragment.isAdded()) {
                val ctx = adapter.fragment.requireContext()
                if (isCommercial) {
                    logAppEvent(ctx, "map_fm_estate_office_miniMap")
                } else {
                    logAppEvent(ctx, "map_fm_estate_res_miniMap")
                }
            }
            val mapVC = MapFragment()
            mapVC.setDefaultLatLng(
                LatLng(
                    (map.latitude?.toDouble() ?: 0.0),
                    (map.longitude?.toDouble() ?: 0.0)
                )
            )
            mapVC.title = adapter.detail?.detailName
            mapVC.setAddress(adapter.detail?.detailAddress)
            showFragment(
                R.id.estate_detail_fragment_container,
                mapVC,
                adapter.fragment.childFragmentManager,
                mapVC.logTag
            )
        }
    }
}
