package com.torsavio.hse28_2.basic.controller.Map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import app.search.AppNavigation
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

/**
 * The map screen: a Google map centred on the default position, with a marker titled [title] and
 * the address as its snippet.
 */
class MapFragment : Fragment() {
    val logTag = "MapVC"
    var title: String? = null
    private var address: String? = null
    private var defaultLatLng: LatLng? = null
    private var placeSearchEnabled = true

    fun setDefaultLatLng(latLng: LatLng) {
        defaultLatLng = latLng
    }

    fun setAddress(address: String?) {
        this.address = address
    }

    fun setPlaceSearchEnabled(enabled: Boolean) {
        placeSearchEnabled = enabled
    }

    /** What a listing's map is given besides its place: the nearby bar's flag, the estate and the estate's deals link. */
    private var nearByBarShown = false
    private var categoryId: String? = null
    private var transactionData: AppNavigation? = null
    fun setNearByBarShown(shown: Boolean) { nearByBarShown = shown }
    fun setCategoryId(id: String?) { categoryId = id }
    fun setTransactionData(data: AppNavigation?) { transactionData = data }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = View.generateViewId() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val map = SupportMapFragment.newInstance()
        childFragmentManager.beginTransaction().replace(view.id, map).commit()
        map.getMapAsync { googleMap ->
            googleMap.uiSettings.isMapToolbarEnabled = placeSearchEnabled
            defaultLatLng?.let {
                googleMap.addMarker(MarkerOptions().position(it).title(title).snippet(address))
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(it, 16f))
            }
        }
    }
}
