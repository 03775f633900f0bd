/*
 * Shows a map fragment that follows the device location and offers search, locate and map-type
 * actions to subclasses. onViewCreated runs setupMapAndLocation, which requests the map
 * asynchronously and builds the click listeners. onMapReady then configures the map, asks for the
 * last known location and finally hands control to applyMapState. Location fixes come from the
 * fused provider through requestLastLocation, which falls back to requestLocationUpdates for a
 * single fresh fix. Each fix is saved to AppPreferences so the drawn marker can later be placed
 * from it. permissionLauncher is registered in onCreate, before the locate action can launch it.
 */
package com.torsavio.hse28_2.basic.controller.Map

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.model.getAppInfoCompat
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.basic.model.showMessage
import com.torsavio.hse28_2.basic.placesearch.controller.PlaceSearchFragment2
import hk.com.squarefoot.app.R
import prefs.AppPreferences

abstract class AbstractMapController : ErrorHandlingFragment(), OnMapReadyCallback {
    /**
     * Null until onMapReady finishes and again after onDestroy, so every use goes through a safe
     * call and is skipped while the map is absent.
     */
    protected var map: GoogleMap? = null
    /**
     * True when onCreate received a saved state; passed to applyMapState so the subclass can tell
     * a recreation from a first start.
     */
    private var restored: Boolean = false


    // Hong Kong default location
    protected val defaultLocation = LatLng(22.367322842388106, 114.14781410247087)

    protected val defaultZoom = 11f

    /**
     * Built in setupMapAndLocation and nulled in onDestroy; none of these listeners is attached to
     * a view in this class.
     */
    protected var searchClickListener: View.OnClickListener? = null

    protected var locationClickListener: View.OnClickListener? = null

    protected var mapTypeClickListener: View.OnClickListener? = null

    /**
     * True while the map shows the normal type; onMapTypeClicked flips it.
     */
    private var normalMapType = true

    /**
     * When true, the built-in my-location layer is turned off and a drawn marker shows the stored
     * location instead; loaded from the "cusLoc" preference in setupMapAndLocation, so it reads
     * false before the view is created.
     */
    protected var customLocation = false

    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * The one-shot callback from requestLocationUpdates, kept so a newer request or onDestroy can
     * cancel it before it fires.
     */
    private var pendingFixCallback: LocationCallback? = null
    private lateinit var locationCallback: LocationCallback
    protected lateinit var permissionLauncher: ActivityResultLauncher<Array<String>>

    /**
     * Created only when customLocation is set at map-ready or permission time; while it is null,
     * moveMarkerTo moves only the camera.
     */
    private var marker: Marker? = null

    /**
     * The search action does nothing until this is set.
     */
    protected var searchRequestCode: Int? = null

    protected var center = defaultLocation
    protected var keyword: String = ""

    protected var mapsApiKey = ""

    abstract fun onPlaceSelected(place: Place?)
    /**
     * Must run after the view exists, since the map fragment is looked up in childFragmentManager
     * under R.id.map; the cast throws if that fragment is missing or of another type.
     */
    private fun setupMapAndLocation() {
        // Initialize map
        (childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)

        searchClickListener = View.OnClickListener { view ->
            onSearchClicked(view)
        }

        // Initialize location services
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity())

        // Initialize location callback
        locationCallback = object : LocationCallback() {
            // For each location in the batch the camera animates to it at zoom 15, facing the
            // reported bearing, while the builder keeps the current tilt; nothing happens before
            // the map exists.
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                for (location in locationResult.locations) {
                    val cp = map?.cameraPosition
                    if (cp != null) {
                        val newPos = CameraPosition.builder(cp)
                            .target(LatLng(location.latitude, location.longitude))
                            .zoom(15f)
                            .bearing(location.bearing)
                            .build()
                        map?.animateCamera(CameraUpdateFactory.newCameraPosition(newPos))
                    }
                }
            }
        }

        locationClickListener = View.OnClickListener { view ->
            onLocationClicked(view)
        }


        mapTypeClickListener = View.OnClickListener { view ->
            onMapTypeClicked(view)
        }

        customLocation = AppPreferences.getBoolean("cusLoc", false)
    }


    /**
     * Opens PlaceSearchFragment2 only when searchRequestCode is set, and forwards the place it
     * picks to onPlaceSelected.
     */
    private fun onSearchClicked(view: View) {
        searchRequestCode?.let {
            val searchPlaceFragment = PlaceSearchFragment2()
            searchPlaceFragment.onPlaceSelected = {

                onPlaceSelected(it)
            }
            showFragment(
                it,
                searchPlaceFragment,
                parentFragmentManager,
                logTag = searchPlaceFragment.logTag
            )
        }
    }

    private fun onLocationClicked(view: View) {
        checkLocationPermission()
    }

    /**
     * also yields the flag's old value before flipping it: starting from normal (true), the first
     * click picks satellite and leaves the flag false, and the next click picks normal again.
     */
    private fun onMapTypeClicked(view: View) {
        // Toggle the flag even when the map is not ready yet
        val mapType =
            if (normalMapType.also { normalMapType = it.not() }) GoogleMap.MAP_TYPE_SATELLITE else GoogleMap.MAP_TYPE_NORMAL
        map?.mapType = mapType
    }

    /**
     * Draws a partly transparent white disc with a smaller opaque disc on top, sized from the
     * screen width so the marker scales with the device.
     */
    protected fun createMarkerIcon(): BitmapDescriptor {

        val screenWidth = resources.displayMetrics.widthPixels
        val markerSize = (screenWidth * 0.035).toInt() // 3.5% of the screen width
        val outerMarkerSize = markerSize

        // Bitmap.createBitmap throws for a zero size, which markerSize reaches on screens narrower
        // than 29 pixels (28 × 0.035 = 0.98 truncates to 0).
        val markerBitmap = Bitmap.createBitmap(markerSize, markerSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(markerBitmap)

        val paint = Paint().apply {
            isAntiAlias = true
            color = 0xCCFFFFFF.toInt()
        }
        canvas.drawCircle(
            markerSize / 2f,
            markerSize / 2f,
            markerSize / 2f,
            paint
        ) // Draw the outer circle
        paint.apply {
            color = 0xFF8BC34A.toInt()
        }
        // On a 1080-pixel-wide screen markerSize is 37 (37.8 truncated), the outer radius 18.5 and
        // the inner radius 18.5 − 3 = 15.5, since 10% of 37 truncates to 3.
        canvas.drawCircle(
            markerSize / 2f,
            markerSize / 2f,
            markerSize / 2f - (outerMarkerSize * 0.1).toInt(),
            paint
        ) // Draw the inner circle, leaving a ring of 10% of the marker size

        return BitmapDescriptorFactory.fromBitmap(markerBitmap)
    }

    /**
     * Moves the camera to zoom 15 even when no marker exists.
     */
    protected fun moveMarkerTo(newPosition: LatLng) {
        // Move marker
        marker?.position = newPosition

        // Move camera
        map?.moveCamera(CameraUpdateFactory.newLatLngZoom(newPosition, 15f))
    }

    /**
     * Reads the cached last fix and stores it to AppPreferences; the camera moves only if the fix
     * lies inside latitude 22.0–22.5 and longitude 113.6–114.5. A null fix falls through to
     * requestLocationUpdates, and a failed task is only logged. Callers are expected to hold a
     * location permission.
     */
    @SuppressLint("MissingPermission")
    fun requestLastLocation() {
        // Check for last known location first
        fusedLocationClient?.lastLocation?.let {
            it.addOnSuccessListener { location: Location? ->
                if (location != null) {
                    val currentLocation = LatLng(location.latitude, location.longitude)
                    AppPreferences.putDouble("perLoadLocLat", location.latitude)
                    AppPreferences.putDouble("perLoadLocLng", location.longitude)
                    // The built-in layer is shown only without customLocation, where the drawn
                    // marker takes its place.
                    map?.isMyLocationEnabled = customLocation.not()

                    // Move camera to the current location
                    if (location.latitude > 22.5 || location.latitude < 22.0 || location.longitude > 114.5 || location.longitude < 113.6) {
                        // Outside that box the first fix only clears firstLocationCheck; later
                        // out-of-box fixes show the alert while the fragment is attached. Example:
                        // a first fix at latitude 22.6 passes silently, and a second one raises
                        // the dialog.
                        if (!firstLocationCheck && isAdded) {
                            showAlertDialog(
                                this, requireContext(), message = getString(
                                    R.string
                                        .common_location_out_of_hk_msg
                                ), mainButtonText = getString(
                                    R.string.common_confirm
                                )
                            )
                        } else {
                            firstLocationCheck = false
                        }
                    } else {
                        // With customLocation the drawn marker moves along with the camera;
                        // otherwise only the camera moves, since the built-in layer draws the
                        // position.
                        if (customLocation) {
                            moveToLocation(currentLocation)
                        } else {
                            map?.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 15f))
                        }
                    }
                } else {
                    // If no last known location, request location updates
                    Log.d("Location", "No last known location available, requesting updates...")
                    requestLocationUpdates()
                }
            }?.addOnFailureListener { exception: Exception ->
                // Get last known location failure
                Log.e("Location", "Error getting location: " + exception.message)
            }
        }
    }


    @SuppressLint("MissingPermission")
    fun requestLocationUpdates() {
        // High accuracy every 500 ms, at most every 200 ms; the callback removes itself after the
        // first usable fix, so in effect one position is delivered.
        val locationRequest: LocationRequest =
            LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, 500)
                .setMinUpdateIntervalMillis(200)
                .build()

        // Request a location update; one still waiting for its fix is replaced
        pendingFixCallback?.let { fusedLocationClient?.removeLocationUpdates(it) }
        // Callbacks arrive on the main looper, so map and marker changes happen on the UI thread.
        fusedLocationClient?.requestLocationUpdates(
            locationRequest,
            object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    // A result without a lastLocation leaves the request active until one arrives.
                    locationResult.lastLocation?.let { newLocation ->
                        val currentLocation = LatLng(newLocation.latitude, newLocation.longitude)
                        AppPreferences.putDouble("perLoadLocLat", newLocation.latitude)
                        AppPreferences.putDouble("perLoadLocLng", newLocation.longitude)
                        // Remove updates after receiving one location
                        fusedLocationClient?.removeLocationUpdates(this)

                        // Move camera to current location
                        if (customLocation) {
                            moveToLocation(currentLocation)
                        } else {
                            map?.moveCamera(
                                CameraUpdateFactory.newLatLngZoom(
                                    currentLocation,
                                    15f
                                )
                            )
                        }
                    }
                }
            }.also { pendingFixCallback = it }, Looper.getMainLooper()
        )
    }


    private fun moveToLocation(customLocation: LatLng) {
        moveMarkerTo(customLocation)
    }


    /**
     * Only ACCESS_FINE_LOCATION is checked here; with only coarse granted, the permission request
     * is launched again instead of reading the location.
     */
    protected fun checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            requestLastLocation()
        } else {
            permissionLauncher.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            )
        }
    }

    /**
     * The permission launcher is registered here because the Activity Result API requires
     * registration before the fragment is started.
     */
    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key comes from the app's manifest meta-data under "google_maps_key"; Places is
        // initialized at most once per process.
        mapsApiKey =
            requireContext().packageManager.getAppInfoCompat(
                requireContext().packageName,
                PackageManager.GET_META_DATA
            )
                .metaData.getString("google_maps_key").toString()
        if (!Places.isInitialized()) {
            Places.initializeWithNewPlacesApiEnabled(requireContext(), mapsApiKey)
        }
        Log.i("MapController", "key: " + mapsApiKey)
        restored = savedInstanceState?.let { true } ?: false
        permissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
                var granted = false
                for (entry in permissions.entries) {
                    val permission = entry.key
                    val isGranted = entry.value
                    if (!granted)
                        granted = entry.value
                    if (isGranted && (permission == Manifest.permission.ACCESS_FINE_LOCATION || permission == Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // Permission granted
                        map?.apply {
                            isMyLocationEnabled = customLocation.not()
                            // Any previous marker is replaced by one at the coordinates saved from
                            // the last stored fix.
                            if (customLocation) {
                                marker?.remove()
                                val currentLocation = LatLng(
                                    AppPreferences.getDouble("perLoadLocLat"),
                                    AppPreferences.getDouble("perLoadLocLng")
                                )
                                val markerOptions =
                                    MarkerOptions().apply {
                                        position(
                                            currentLocation
                                        )
                                        icon(createMarkerIcon())
                                        zIndex(1000f)
                                    }
                                marker = addMarker(markerOptions)
                            }
                        }
                        requestLastLocation()

                        Log.d("Permission", "$permission is granted")
                        break // We found a granted permission
                    }
                }
                // When nothing was granted, a guide message shows for 4000 ms, but only while the
                // fragment is attached.
                if (!granted && isAdded) {
                    showMessage(
                        this, resources.getString(R.string.common_permission_guide),
                        duration = 4000
                    )
                }

            }
    }

    /**
     * Cancels a pending one-shot fix and drops the map and listener references; restored and
     * keyword return to their initial values.
     */
    override fun onDestroy() {
        super.onDestroy()
        map?.clear()
        map?.setOnMapClickListener(null)
        map = null
        pendingFixCallback?.let { fusedLocationClient?.removeLocationUpdates(it) }
        pendingFixCallback = null
        fusedLocationClient = null
        restored = false
        searchClickListener = null
        locationClickListener = null
        mapTypeClickListener = null
        keyword = ""
    }

    /**
     * Lets the first out-of-area fix pass without an alert; see requestLastLocation.
     */
    private var firstLocationCheck = true
    /**
     * Only logged in this class.
     */
    protected var nearby = false

    /**
     * Either fine or coarse permission enables the my-location setup, and the built-in location
     * button and map toolbar are hidden. With customLocation, a marker is added at the stored
     * coordinates and the camera jumps there at zoom 15. applyMapState runs whether or not
     * permission was granted.
     */
    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap) {
        // The map is assigned only at the end of this method, so a second onMapReady callback for
        // the same map is ignored instead of adding a second marker.
        if (map === googleMap) return
        Log.d("Location", "isNearby: $nearby")
        if ((ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED)
        ) {

            googleMap.apply {
                isMyLocationEnabled = customLocation.not()
                uiSettings.isMyLocationButtonEnabled = false
                uiSettings.isMapToolbarEnabled = false
            }
            // Guarded because the result handler may show a dialog that needs requireContext.
            if (isAdded)
                requestLastLocation()
            if (customLocation) {
                val currentLocation = LatLng(
                    AppPreferences.getDouble("perLoadLocLat"),
                    AppPreferences.getDouble("perLoadLocLng")
                )
                googleMap.apply {
                    val markerOptions =
                        MarkerOptions().apply {
                            position(
                                currentLocation
                            )
                            icon(createMarkerIcon())
                            zIndex(1000f)
                        }
                    marker = addMarker(markerOptions)
                }
                // The last-location request started above can move the camera again when its
                // result arrives.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 15f))
            }
        }

        // Assigned after the permission branch, so that branch works on googleMap directly.
        map = googleMap
        // Called after map is set, so the subclass can use map directly.
        applyMapState(restored)
    }

    /**
     * Setup waits for the view because the map fragment lives in this fragment's layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupMapAndLocation()
    }

    abstract fun applyMapState(isRestore: Boolean)

    /**
     * Registered at construction, as the Activity Result API requires before start. An OK result
     * with no data is ignored; any other result code reports null to onPlaceSelected.
     */
    private val placeSearchLauncher =
        registerForActivityResult(
            contract = StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.let { intent ->
                    onPlaceSelected(Autocomplete.getPlaceFromIntent(intent))
                }
            } else {
                // The user canceled the operation.
                onPlaceSelected(null)
            }
        }
}
