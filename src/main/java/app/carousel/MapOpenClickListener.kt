/*
 * Opens a full map of an apartment from the listing detail. The "AMapMode" preference chooses the
 * screen. When it is false, a native MapFragment is centred on the apartment's coordinates and
 * titled with its name, and an analytics event is logged. When it is true, a WebviewMapFragment
 * receives the name, the raw coordinates and the address. Either fragment is shown in the detail
 * fragment container through the controller's parent fragment manager.
 */
package app.carousel

import android.view.View
import com.google.android.gms.maps.model.LatLng
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Map.MapFragment
import com.torsavio.hse28_2.basic.controller.Map.WebviewMapFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.serviceaptment.model.syrolio.ApartmentDetail
import hk.com.squarefoot.app.R
import prefs.AppPreferences

class MapOpenClickListener(
    private val listingFragment: ListingFragment,
    private val apartment: ApartmentDetail
) : ThrottledClickListener() {
    override fun onThrottledClick(view: View) {
        val aMapMode = AppPreferences.getBoolean("AMapMode")
        if (!aMapMode) {
            // requireContext is only valid while the controller is added, so logging is skipped
            // otherwise. The map still opens in that case.
            if (listingFragment.controller.isAdded) {
                AppUtils.logAppEvent(
                    listingFragment.controller.requireContext(),
                    "map_fm_syroLio_addr"
                )

            }
            val fragment = MapFragment()
            // A missing map or coordinate falls back to 0.0 for that value. For example, a null
            // latitude gives LatLng(0.0, longitude).
            fragment.setDefaultLatLng(
                LatLng(
                    apartment.map?.latitude?.toDouble() ?: 0.0,
                    apartment.map?.longitude?.toDouble() ?: 0.0
                )
            )
            fragment.title = apartment.detailName
            AppUtils.showFragment(
                R.id.syroLio_detail_fragment_container,
                fragment,
                listingFragment.controller.parentFragmentManager,
                fragment.logTag
            )
        } else {
            val apartmentName = apartment.detailName ?: ""
            // The web path passes the coordinates exactly as stored, nulls included, instead of
            // falling back to 0.0.
            val apartmentLatitude = apartment.map?.latitude
            val apartmentLongitude = apartment.map?.longitude
            val address = apartment.address ?: ""

            val mapFragment = WebviewMapFragment.newInstance(
                name = apartmentName,
                latitude = apartmentLatitude,
                longitude = apartmentLongitude,
                imageUrl = "",
                address = address,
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
