/*
 * Hosts a Google map screen with location features that subclasses build on. onCreate reads the
 * Maps key from manifest meta-data, initialises Places, inflates the layout and calls initMap.
 * initMap asks for the map asynchronously and builds the location client, its update callback and
 * three click listeners for subclasses to attach to views. When the map arrives, onMapReady stores
 * it and calls onMapSetup with whether saved state existed. Location updates run only between
 * onResume and onPause and only while locationUpdatesEnabled is true, and autocomplete results
 * come back through onPlaceSelected.
 */
package com.torsavio.hse28_2.basic.controller.Map

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.torsavio.hse28_2.basic.View.BaseActivity
import com.torsavio.hse28_2.basic.model.ensureLocationPermission
import com.torsavio.hse28_2.basic.model.getAppInfoCompat
import com.torsavio.hse28_2.basic.model.upgradeSecurityProvider
import hk.com.squarefoot.app.R

abstract class BaseMapActivity : BaseActivity(), OnMapReadyCallback {
    /**
     * Null until onMapReady and again after onDestroy, so every use goes through a null check;
     * only this class can set it.
     */
    var googleMap: GoogleMap? = null
        private set
    val layoutId: Int
        get() = R.layout.activity_property_map_search

    /**
     * Called right after googleMap is assigned, so implementations can treat it as non-null;
     * isRestore is true when onCreate received a saved-state bundle.
     */
    abstract fun onMapSetup(isRestore: Boolean)
    var isRestoring = false

    var placeholderClickListener: View.OnClickListener? = null
    var myLocationClickListener: View.OnClickListener? = null
    var mapTypeClickListener: View.OnClickListener? = null

    /**
     * Read only in onResume, so setting it while already resumed starts nothing until the next
     * resume.
     */
    var locationUpdatesEnabled: Boolean = false
    private var locationClient: FusedLocationProviderClient? = null

    private lateinit var locationCallback: LocationCallback

    var defaultLocation = LatLng(22.367322842388106, 114.14781410247087)
        private set
    val defaultZoom = 11f

    var normalMapType = true
    var searchQuery: String = ""
    private var apiKey: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        upgradeSecurityProvider(this)
        val ai = applicationContext.packageManager.getAppInfoCompat(
            applicationContext.packageName,
            PackageManager.GET_META_DATA
        )
        val value = ai.metaData
        // Reads the key from the application's meta-data bundle; Places is set up at most once per
        // process, so later activities reuse the first initialisation.
        apiKey = "${value.getString("google_maps_key")}"
        if (!Places.isInitialized()) {
            Places.initializeWithNewPlacesApiEnabled(this, apiKey);
        }
        Log.i("MapController", "maps key loaded")

        // Check restoration
        isRestoring = savedInstanceState != null

        // The layout must exist before initMap, which finds the map fragment by id; without it the
        // lookup yields null and onMapReady is never called.
        setContentView(layoutId)
        initMap()
    }

    /**
     * Besides starting the map load, this creates locationCallback, which startLocationUpdates,
     * stopLocationUpdates and onDestroy all use, so it must run before any of them.
     */
    fun initMap() {
        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?)?.getMapAsync(this)
        placeholderClickListener = View.OnClickListener {
        }
        locationClient = LocationServices.getFusedLocationProviderClient(this)
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                // Each reported location rebuilds the current camera position with the new target,
                // zoom 15 and the device bearing, keeping the existing tilt; nothing happens while
                // the map or its camera position is missing.
                for (location in locationResult.locations) {
                    googleMap?.let { gMap ->
                        gMap.cameraPosition?.let { cameraPosition ->
                            val newPosition = CameraPosition.builder(cameraPosition)
                                .target(LatLng(location.latitude, location.longitude))
                                .zoom(15f)
                                .bearing(location.bearing)
                                .build()
                            googleMap?.animateCamera(
                                CameraUpdateFactory.newCameraPosition(
                                    newPosition
                                )
                            )
                        }
                    }
                }
            }
        }

        myLocationClickListener = View.OnClickListener {
            // When ensureLocationPermission returns true, the my-location layer is turned on once
            // with its own button and toolbar hidden, then the camera flies to the last known fix
            // at zoom 15; a null last location leaves the camera where it is.
            if (ensureLocationPermission(this)){
                googleMap?.let {
                    if (!it.isMyLocationEnabled) {
                        it.isMyLocationEnabled = true
                        it.uiSettings.isMyLocationButtonEnabled = false
                        it.uiSettings.isMapToolbarEnabled = false
                    }
                }
                locationClient?.let { client ->
                    client.lastLocation?.let { task ->
                        task.addOnSuccessListener(this) { location ->
                            location?.let {
                                googleMap?.let { map ->
                                    map.animateCamera(
                                        CameraUpdateFactory
                                            .newLatLngZoom(
                                                LatLng(it.latitude, it.longitude),
                                                15f
                                            )
                                    )
                                }
                            }

                        }
                    }
                }
            }

        }

        mapTypeClickListener = View.OnClickListener {
            // The flag flips even with no map attached, and only an attached map has its type
            // changed; each press alternates normal and satellite.
            normalMapType = !normalMapType
            googleMap?.let { it.mapType = if (normalMapType) GoogleMap.MAP_TYPE_NORMAL else GoogleMap.MAP_TYPE_SATELLITE }

        }
    }

    protected fun startLocationUpdates() {
        // Finishes the activity instead of requesting updates when neither fine nor coarse
        // location is granted; either one alone is enough to continue.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            this.finish()
            return
        }
        locationClient?.let {
            val locationRequest = createLocationRequest()
            // Results arrive on the main looper, so locationCallback can move the map camera
            // directly.
            it.requestLocationUpdates(
                locationRequest, locationCallback, Looper.getMainLooper()
            )
        }
    }

    protected fun stopLocationUpdates() {
        locationClient?.removeLocationUpdates(locationCallback)
    }

    protected fun createLocationRequest(): LocationRequest {
        // Asks for a fix about every 5000 ms, accepts them as often as every 2500 ms, at high
        // accuracy.
        return LocationRequest.create().apply {
            interval = 5000
            fastestInterval = 2500
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
    }

    private val placesClient by lazy { Places.createClient(this) }
    abstract fun onPlaceSelected(place: Place?)
    /**
     * Registered in a property initialiser, so it exists before the activity starts, as the result
     * API requires. RESULT_OK with no data calls nothing; any other result code calls
     * onPlaceSelected(null).
     */
    protected val autocompleteLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ){ result ->
        if (result.resultCode == AppCompatActivity.RESULT_OK) {
            result.data?.let {
                val place: Place = Autocomplete.getPlaceFromIntent(it)
                onPlaceSelected(place)
            }
        }else{
            onPlaceSelected(null)
        }
    }

    override fun onMapReady(map: GoogleMap) {
        // A second map callback is ignored, so onMapSetup runs only once while googleMap stays
        // set.
        if (googleMap != null) return

        // Configure map
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // With either permission granted the my-location layer is shown, while its built-in
            // button and the map toolbar stay hidden.
            map.isMyLocationEnabled = true
            map.uiSettings.isMyLocationButtonEnabled = false
            map.uiSettings.isMapToolbarEnabled = false
        }

        googleMap = map
        onMapSetup(isRestoring)

    }

    override fun onDestroy() {
        // Clean up Google Maps
        locationClient?.removeLocationUpdates(locationCallback)
        googleMap = null

        // Clear other properties
        isRestoring = false
        placeholderClickListener = null
        myLocationClickListener = null
        mapTypeClickListener = null
        // Cleared only after removeLocationUpdates above has used it.
        locationClient = null
        searchQuery = ""

        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause, whether or not updates were started.
        stopLocationUpdates()
    }

    override fun onResume() {
        super.onResume()
        if (locationUpdatesEnabled) {
            startLocationUpdates()
        }
    }
}
