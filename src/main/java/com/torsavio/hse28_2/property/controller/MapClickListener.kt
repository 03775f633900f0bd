/*
 * Throttled click handler for the listing's map that opens one of three map screens in
 * property_detail_fragment_container on the host controller's child fragment manager. When the
 * listing has a nearby map menu and a positive buy or rent category count, it opens the property
 * map search centred on the map point. Otherwise it opens a web map when the AMapMode preference
 * is on, or a native MapFragment when it is off. Every value except the map coordinates and label
 * comes from host.detailRender(), which is called anew at each use.
 */
package com.torsavio.hse28_2.property.controller

import android.view.View
import com.google.android.gms.maps.model.LatLng
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Map.MapFragment
import com.torsavio.hse28_2.basic.controller.Map.WebviewMapFragment
import com.torsavio.hse28_2.basic.model.logAppEvent
import com.torsavio.hse28_2.basic.model.parseDoubleOrNull
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.basic.model.stringToIntOrNull
import com.torsavio.hse28_2.property.model.propertyListItem.detailRender.GoogleMap
import com.torsavio.hse28_2.propertymapsearch.controller.PropertyMapSearchViewController
import hk.com.squarefoot.app.R
import prefs.AppPreferences

/**
 * Opens the property map search when the listing has a nearby map menu and a buy or rent
 * category, otherwise a plain map of the listing.
 */
internal class MapClickListener(
    private val host: PropertyDetailViewController.DetailActionHost,
    private val map: GoogleMap,
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        if (AppPreferences.getBoolean("AMapMode")) {
            // BUY is chosen when catTotalBuy converts to a number above zero, then RENT when
            // catTotalRent does. A missing count counts as 0, so buy "0" with rent "3" gives RENT,
            // and two missing counts give null.
            val mapMode = if ((host.detailRender()?.catTotalBuy?.stringToIntOrNull() ?: 0) > 0) "BUY" else {
                if (host.detailRender()?.catTotalRent?.stringToIntOrNull()
                        ?: 0 > 0
                ) "RENT"
                else null
            }
            val detailNearByMapMenu = host.detailRender()?.detailNearbyMapMenu
            // The search screen needs both a nearby map menu and a mode. Otherwise the code falls
            // through to the web map, which dereferences detailRender() with !! and so needs it to
            // be non-null.
            if (detailNearByMapMenu != null && mapMode != null) {
                // requireContext throws on a detached controller, so the event is logged only
                // while it is added.
                if (this.host.controller().isAdded == true) this.host.controller()
                    .requireContext().logAppEvent("propMap_fm_property_addr")
                // In this branch the search mode comes from detailBuyRent, defaulting to BUY.
                // mapMode only decides whether the branch runs.
                val buyRent = host.detailRender()?.detailBuyRent ?: "BUY"
                val id = host.detailRender()?.detailCatId
                // A null coordinate becomes 0.0, which centres the search on 0,0.
                val latitude = map.latitude?.toDouble() ?: 0.0
                val longitude = map.longitude?.toDouble() ?: 0.0
                val view =
                    PropertyMapSearchViewController.newInstance(
                        buyRent,
                        "ALL",
                        catId = id,
                        longitude = longitude,
                        latitude = latitude,
                        keyword = host.mapSearchKeyword(),
                        fromDetail = true,
                        catName = host.detailRender()?.detailCatName,
                    )
                showFragment(
                    R.id.property_detail_fragment_container,
                    view,
                    this.host.controller().childFragmentManager,
                    view.getSearchTag()
                )
                return
            }

            // Open the web map of the listing
            val view = WebviewMapFragment.newInstance(
                host.detailRender()!!.detailCatName,
                map.latitude,
                map.longitude,
                host.detailRender()!!.detailEstateUrl,
                host.detailRender()!!.detail_address,
                catid = host.detailRender()!!.detailCatId,
            )
            showFragment(
                R.id.property_detail_fragment_container,
                view,
                this.host.controller().childFragmentManager,
                view.logTag
            )
            // Both AMapMode paths return, so the native map below runs only when AMapMode is off
            // and the search branch was not taken.
            return
        } else {
            // Same BUY, then RENT, then null choice as above, but here mapMode itself becomes the
            // search mode.
            val mapMode = if ((host.detailRender()?.catTotalBuy?.stringToIntOrNull() ?: 0) > 0) "BUY" else {
                if (host.detailRender()?.catTotalRent?.stringToIntOrNull() ?: 0 > 0) "RENT"
                else null
            }
            val detailNearByMapMenu = host.detailRender()?.detailNearbyMapMenu
            // This branch logs its own event name and also passes host.mapSearchSource(), which
            // the AMapMode search does not.
            if (detailNearByMapMenu != null && mapMode != null) {
                if (this.host.controller().isAdded == true) this.host.controller()
                    .requireContext().logAppEvent("propMap_fm_property_miniMap")
                val id = host.detailRender()?.detailCatId
                val latitude = map.latitude?.parseDoubleOrNull() ?: 0.0
                val longitude = map.longitude?.parseDoubleOrNull() ?: 0.0
                val view =
                    PropertyMapSearchViewController.newInstance(
                        mapMode,
                        "ALL",
                        catId = id,
                        longitude = longitude,
                        latitude = latitude,
                        keyword = host.mapSearchKeyword(),
                        fromDetail = true,
                        catName = host.detailRender()?.detailCatName,
                        source = host.mapSearchSource()
                    )
                showFragment(
                    R.id.property_detail_fragment_container,
                    view,
                    this.host.controller().childFragmentManager,
                    view.getSearchTag()
                )
                return
            }
        }

        // Open the custom map view
        if (this.host.controller().isAdded == true) this.host.controller()
            .requireContext().logAppEvent("map_fm_property_miniMap")
        // The native map asserts both coordinates with !!, so they must be non-null here, unlike
        // the 0.0 fallback used by the search screens.
        val view = MapFragment().apply {
            setDefaultLatLng(LatLng(map.latitude!!.toDouble(), map.longitude!!.toDouble()))
            title = map.label
            // With no render or no flag, the nearby bar stays hidden.
            setNearByBarShown(
                this@MapClickListener.host.detailRender()?.detailShowMapFac ?: false
            )
            setCategoryId(this@MapClickListener.host.detailRender()?.detailCatId)
            setAddress(this@MapClickListener.host.detailRender()?.detail_address)
            setTransactionData(this@MapClickListener.host.detailRender()?.catTransactionDataAppPointer)
        }
        showFragment(
            R.id.property_detail_fragment_container,
            view,
            this.host.controller().childFragmentManager,
            view.logTag
        )
    }
}
