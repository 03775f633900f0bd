/*
 * Handles a throttled tap on an estate's address by opening a map inside the estate detail
 * container of the adapter's fragment. When the detail has a nearby map menu and at least one buy
 * or rent listing, it logs a property-map event and opens the map search screen for that purchase
 * type. Otherwise it logs a plain map event and opens a single-pin map at the estate's
 * coordinates, showing its name and address. Commercial estates log under office event names and
 * search as OFFICE; all other estates log as residential and search as ALL.
 */
package com.torsavio.hse28_2.estate.adapter

import android.view.View
import com.google.android.gms.maps.model.LatLng
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Map.MapFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.estate.model.Estate.Detail.Detail
import com.torsavio.hse28_2.propertymapsearch.controller.PropertyMapSearchViewController
import hk.com.squarefoot.app.R
import prefs.AppPreferences

class MapClickListener(
    private val detail: Detail?,
    private val adapter: EstateDetailAdapter,
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        // Buy wins over rent. Counts are parsed from strings, and a null detail, a missing count
        // or an unparsable one counts as 0. So a buy count of "0" with a rent count of "3" gives
        // RENT, and with neither count positive this stays null.
        var purchaseType: String? = null
        if ((detail?.detailBuyCount?.let { AppUtils.parseIntOrNull(it) } ?: 0) > 0) {
            purchaseType = "BUY"
        } else if ((detail?.detailRentCount?.let { AppUtils.parseIntOrNull(it) } ?: 0) > 0) {
            purchaseType = "RENT"
        }

        var purchaseTypeUrl: String? = null
        purchaseTypeUrl = if ((detail?.detailBuyCount?.let { AppUtils.parseIntOrNull(it) } ?: 0) > 0) {
            detail?.detailBuyUrl
        } else {
            // This rent check reads adapter.detail, not the detail given here, so the two may disagree;
            // with no rent either, the buy url is used.
            if ((adapter.detail?.detailRentCount?.let { AppUtils.parseIntOrNull(it) }
                    ?: 0) > 0
            ) detail?.detailRentUrl else detail?.detailBuyUrl
        }

        // The type is read from adapter.detail, not from detail, and compared case-sensitively; a
        // null type gives ALL.
        val estateType: String? =
            if (adapter.detail?.detailEstateType.equals("COMMERCIAL")) "OFFICE" else "ALL"

        // Both conditions must hold. A null purchase type, meaning no positive count, falls
        // through to the plain map even when a nearby map menu exists.
        if (detail?.detailNearbyMapMenu != null && purchaseType != null) {
            // Logging is skipped while the fragment is not attached, because requireContext would
            // throw; the map is still shown.
            if (adapter.fragment.isAdded)
                if (adapter.detail?.detailEstateType.equals("COMMERCIAL"))
                    AppUtils.logAppEvent(adapter.fragment.requireContext(), "propMap_fm_estate_office_addr")
                else AppUtils.logAppEvent(adapter.fragment.requireContext(), "propMap_fm_estate_res_addr")
            // The app's map search screen, centred on the estate.
            val mapFragment = PropertyMapSearchViewController.newInstance(
                purchaseType,
                estateType ?: "ALL",
                catId = detail.catId,
                longitude = detail.detailMap?.longitude?.toDouble() ?: 0.0,
                latitude = detail.detailMap?.latitude?.toDouble() ?: 0.0,
                fromDetail = true,
                catName = detail.detailName
            )
            // The search screen goes into the child fragment manager of the adapter's fragment,
            // under the screen's own search tag.
            AppUtils.showFragment(
                containerId = R.id.estate_detail_fragment_container,
                fragment = mapFragment,
                fragmentManager = adapter.fragment.childFragmentManager,
                tag = mapFragment.getSearchTag()
            )



        } else {
            if (adapter.fragment.isAdded)
                if (adapter.detail?.detailEstateType.equals("COMMERCIAL"))
                    AppUtils.logAppEvent(adapter.fragment.requireContext(), "map_fm_estate_office_addr")
                else {
                    AppUtils.logAppEvent(adapter.fragment.requireContext(), "map_fm_estate_res_addr")
                }

            // This branch asserts that detail is non-null; a missing latitude or longitude becomes
            // 0.0.
            val fragment = MapFragment()
            fragment.setDefaultLatLng(
                LatLng(
                    detail!!.detailMap?.latitude?.toDouble() ?: 0.0,
                    detail.detailMap?.longitude?.toDouble() ?: 0.0
                )
            )
            fragment.title = detail.detailName
            fragment.setAddress(detail.detailAddress)
            AppUtils.showFragment(
                containerId = R.id.estate_detail_fragment_container,
                fragment = fragment,
                fragmentManager = adapter.fragment.childFragmentManager,
                tag = fragment.logTag
            )
        }
    }
}
