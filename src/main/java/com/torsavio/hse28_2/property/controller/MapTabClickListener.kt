/*
 * Reacts to a throttled tap on a property's map entry by choosing one of four map screens and
 * showing it in the property detail container. The "AMapMode" preference picks between the
 * MapFragment path and the WebviewMapFragment path. Either path switches to the searchable
 * PropertyMapSearchViewController when the host's detail render supports it. Each branch logs an
 * analytics event, then hands its fragment to AppUtils.showFragment on the host's child fragment
 * manager.
 */
package com.torsavio.hse28_2.property.controller

import android.view.View
import com.google.android.gms.maps.model.LatLng
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Map.MapFragment
import com.torsavio.hse28_2.basic.controller.Map.WebviewMapFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.property.model.propertyListItem.detailRender.DetailTablePair
import com.torsavio.hse28_2.property.model.propertyListItem.detailRender.GoogleMap
import com.torsavio.hse28_2.propertymapsearch.controller.PropertyMapSearchViewController
import hk.com.squarefoot.app.R
import prefs.AppPreferences

/**
 * MapTabClickListener
 * - Handles clicks on map tab entries (PropertyMapSearchViewController / MapFragment / WebviewMapFragment).
 * - Shows different map implementations depending on app preferences and available totals.
 */
class MapTabClickListener(
    private val host: PropertyDetailViewController.DetailActionHost,
    private val pair: Pair<DetailTablePair, GoogleMap>
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // Determine map mode and buy/rent status
        val mapMode = AppPreferences.getBoolean("AMapMode")
        // BUY wins whenever the buy total parses to a positive number, otherwise RENT when the
        // rent total does; a missing render, null total or unparseable value counts as 0. Both
        // mapMode arms apply the same test. Example: catTotalBuy "0" and catTotalRent "12" give
        // "RENT", and both "0" give null.
        val buyRentStatus = when {
            !mapMode -> if ((host.detailRender()?.catTotalBuy?.let { AppUtils.stringToIntOrNull(it) } ?: 0) > 0) "BUY"
                        else if ((host.detailRender()?.catTotalRent?.let { AppUtils.stringToIntOrNull(it) } ?: 0) > 0) "RENT"
                        else null
            else -> if ((host.detailRender()?.catTotalBuy?.let { AppUtils.stringToIntOrNull(it) } ?: 0) > 0) "BUY"
                    else if ((host.detailRender()?.catTotalRent?.let { AppUtils.stringToIntOrNull(it) } ?: 0) > 0) "RENT"
                    else null
        }

        // The search map is used only when the render has a nearby-map menu and a positive buy or
        // rent total.
        val shouldShowAddress = host.detailRender()?.detailNearbyMapMenu != null && buyRentStatus != null

        // Branches are checked in order, so the second runs with mapMode off and no search
        // address, and the last with mapMode on and no search address.
        when {
            // New map (Google Maps with search)
            !mapMode && shouldShowAddress -> {
                // requireContext throws when the fragment is not attached, so the event is skipped
                // then, but the map still opens.
                if (host.hostFragment().isAdded) {
                    AppUtils.logAppEvent(host.hostFragment().requireContext(), "propMap_fm_property_addr")
                }
                // buyRentStatus cannot be null here because shouldShowAddress required it. Absent
                // coordinates fall back to 0.0, and the Google place address becomes the keyword.
                val searchFrag = PropertyMapSearchViewController.newInstance(
                    buyRentStatus!!,
                    "ALL",
                    catId = host.detailRender()?.detailCatId,
                    longitude = pair.second.longitude?.toDouble() ?: 0.0,
                    latitude = pair.second.latitude?.toDouble() ?: 0.0,
                    keyword = host.googlePlaceAddress,
                    catName = host.detailRender()?.detailCatName,
                )
                AppUtils.showFragment(
                    R.id.property_detail_fragment_container,
                    searchFrag,
                    host.hostFragment().childFragmentManager,
                    searchFrag.getSearchTag()
                )
            }

            // Old map (native Google Maps)
            !mapMode -> {
                if (host.hostFragment().isAdded) {
                    AppUtils.logAppEvent(host.hostFragment().requireContext(), "map_fm_property_addr")
                }
                // This branch needs both coordinates present, since the !! casts throw on null.
                val mapFrag = MapFragment().apply {
                    setDefaultLatLng(
                        LatLng(
                            pair.second.latitude!!.toDouble(),
                            pair.second.longitude!!.toDouble()
                        )
                    )
                    title = pair.second.label
                    // The this@ qualifier makes host refer to this listener's property rather than
                    // any same-named member of the MapFragment receiver.
                    setNearByBarShown(this@MapTabClickListener.host.detailRender()?.detailShowMapFac ?: false)
                    setCategoryId(this@MapTabClickListener.host.detailRender()?.detailCatId)
                    setAddress(this@MapTabClickListener.host.detailRender()?.detail_address)
                    setTransactionData(this@MapTabClickListener.host.detailRender()?.catTransactionDataAppPointer)
                }
                AppUtils.showFragment(
                    R.id.property_detail_fragment_container,
                    mapFrag,
                    host.hostFragment().childFragmentManager,
                    mapFrag.logTag
                )
            }

            // Gov map with search
            shouldShowAddress -> {
                if (host.hostFragment().isAdded) {
                    AppUtils.logAppEvent(host.hostFragment().requireContext(), "propMap_fm_property_addr")
                }
                // Buy or rent comes from the render's detailBuyRent, defaulting to "BUY", not from
                // the computed totals, and no keyword is passed.
                val govSearchFrag = PropertyMapSearchViewController.newInstance(
                    host.detailRender()?.detailBuyRent ?: "BUY",
                    "ALL",
                    catId = host.detailRender()?.detailCatId,
                    latitude = pair.second.latitude?.toDouble() ?: 0.0,
                    longitude = pair.second.longitude?.toDouble() ?: 0.0,
                    catName = host.detailRender()?.detailCatName
                )
                AppUtils.showFragment(
                    R.id.property_detail_fragment_container,
                    govSearchFrag,
                    host.hostFragment().childFragmentManager,
                    govSearchFrag.getSearchTag()
                )
            }

            // Gov map (simple)
            else -> {
                if (host.hostFragment().isAdded) {
                    AppUtils.logAppEvent(host.hostFragment().requireContext(), "map_fm_property_addr")
                }
                // Latitude and longitude are passed as stored, with no conversion or defaults.
                val gov = WebviewMapFragment.newInstance(
                    host.detailRender()!!.detailCatName,
                    pair.second.latitude,
                    pair.second.longitude,
                    host.detailRender()!!.detailEstateUrl,
                    host.detailRender()!!.detail_address,
                    catid = host.detailRender()!!.detailCatId
                )
                AppUtils.showFragment(
                    R.id.property_detail_fragment_container,
                    gov,
                    host.hostFragment().childFragmentManager,
                    gov.logTag
                )
            }
        }
    }
}
