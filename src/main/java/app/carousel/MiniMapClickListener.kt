/*
 * Opens a full map when a listing's mini map is tapped. The "AMapMode" preference chooses between
 * a native MapFragment and a WebviewMapFragment, and both are shown in the detail fragment
 * container. Each path splits the map's label into a place name and an address, but the two split
 * it differently.
 */
package app.carousel

import android.view.View
import com.google.android.gms.maps.model.LatLng
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Map.MapFragment
import com.torsavio.hse28_2.basic.controller.Map.WebviewMapFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.serviceaptment.model.syrolio.DetailMap2
import hk.com.squarefoot.app.R
import prefs.AppPreferences

class MiniMapClickListener(
    private val detail: DetailMap2,
    private val listingFragment: ListingFragment
) : ThrottledClickListener() {
    override fun onThrottledClick(view: View) {
        // add ga
        val label = detail.label?.split("\n")
        val aMapMode = AppPreferences.getBoolean("AMapMode")
        if (!aMapMode) {
            if (listingFragment.controller.isAdded) {
                AppUtils.logAppEvent(
                    listingFragment.controller.requireContext(),
                    "map_fm_syroLio_miniMap"
                )
            }
            val mapsFragment = MapFragment()
            mapsFragment.setDefaultLatLng(
                LatLng(
                    detail.latitude?.toDouble() ?: 0.0,
                    detail.longitude?.toDouble() ?: 0.0
                )
            )
            // For example, "Tower A\n1 Main St" gives the title "Tower A" and the address "1 Main
            // St", and any further lines are ignored. A one-line label becomes the whole title
            // with no address set, and a null label gives a null title.
            if ((label?.size ?: 0) > 1) {
                mapsFragment.title = label?.get(0)
                mapsFragment.setAddress(label?.get(1))
            } else {
                mapsFragment.title = detail.label
            }
            // Place search is turned off, so the map shows only this fixed location.
            mapsFragment.setPlaceSearchEnabled(false)
            AppUtils.showFragment(
                R.id.syroLio_detail_fragment_container,
                mapsFragment,
                listingFragment.controller.parentFragmentManager,
                mapsFragment.logTag
            )
        } else {
            val labelStr = detail.label.orEmpty()
            // First, CRLF, a lone CR, NEL, LS and PS are all turned into "\n". Then the label is
            // split once at the first ASCII or fullwidth pipe, trimming the whitespace around it.
            // If there is no pipe, it is split at the first newline, and otherwise it is kept
            // whole. For example, "Tower A | 1 Main St\nKowloon" gives the name "Tower A" and the
            // address "1 Main St\nKowloon".
            val split = labelStr.trim()
                .replace(Regex("\\r\\n?|\\u0085|\\u2028|\\u2029"), "\n") // 統一換行/異體換行
                .trim()
                .let { s -> if (s.contains(Regex("\\s*[|｜]\\s*"))) s.split(Regex("\\s*[|｜]\\s*"), 2) else if (s.contains('\n')) s.split('\n', limit = 2) else listOf(s) }
                .map { it.trim() }
            // A label with no separator leaves the address empty. A null label leaves both the
            // name and the address empty.
            val name = split.getOrNull(0).orEmpty()
            val addr = split.getOrNull(1).orEmpty()

            val mapFragment = WebviewMapFragment.newInstance(
                name = name,
                latitude = detail.latitude,
                longitude = detail.longitude,
                imageUrl = "",
                address = addr,
                area = null,
                isMRT = false
            )
            AppUtils.showFragment(
                R.id.syroLio_detail_fragment_container,
                mapFragment,
                listingFragment.controller.parentFragmentManager,
                mapFragment.logTag
            )
        }
    }
}
