/*
 * Shows property search results on a Google Map as clusters and lets the user narrow them by
 * buy/rent, main type, menu criteria and location. Every fetch goes through
 * PropertyMapSearchDataModel; its result arrives in didRecieveDataUpdate, is stored in
 * mapResultData, and is turned into a fresh ClusterManager by setupClusterManager. That method
 * adds only items inside the current viewport, so each camera idle rebuilds the managers through
 * refreshClusters. The item handler opens PropertyListBottomSheetDialogFragment in the
 * propertyList container and hides the menu and toolbar; back, the toolbar back button and
 * onSelectDialog undo that and restore the default marker colours. The menu fragment reports its
 * choices through delegate callbacks that refetch data or move the camera, and onMapSetup must run
 * first because it binds the views, installs the listeners and issues the first fetch.
 */
package com.torsavio.hse28_2.propertymapsearch.controller

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.os.PersistableBundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import app.map.model.MapResult
import app.map.model.ResultCat
import app.search.AppNavigation
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.libraries.places.api.model.Place
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.ui.IconGenerator
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.View.BaseActivity
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Map.BaseMapActivity
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.propertymapsearch.model.PropertyClusterRenderer
import com.torsavio.hse28_2.propertymapsearch.model.PropertyMapSearchDataModel
import com.torsavio.hse28_2.propertymapsearch.model.PropertyMapSearchDataModelDelegate
import mapmarkers.ClusterRenderer2
import hk.com.squarefoot.app.R
import listing.model.PropertyItem

/**
 * Acts as map-ready callback, data-model delegate, menu delegate and bottom-sheet listener at
 * once, so all four collaborators call back into the same state held in the fields below.
 */
class PropertyMapSearchClusteringActivity : BaseMapActivity(),OnMapReadyCallback,PropertyMapSearchDataModelDelegate, PropertyMapSearchMenuViewControllerDelegate,
    PropertyListBottomSheetDialogFragment.OnDialogButtonFragmentListener {

    /**
     * Last MapResult from the data model; refreshClusters rebuilds markers from it on every camera
     * idle, so it stays until the next fetch replaces it.
     */
    var mapResultData: MapResult? = null
    var lastCameraTarget: LatLng? = null
    var toolBarBack: RelativeLayout? = null
    var toolBarSearch: TextView? = null
    var toolBarBuyRentTag: TextView? = null
    var placeFrame: FrameLayout? = null
    var menuFrame: FrameLayout? = null
    var favIcon: ImageView? = null
    var visitedIcon: ImageView? = null
    var resetIcon: ImageView? = null
    var positionView: RelativeLayout? = null
    var mapTypeView: RelativeLayout? = null
    var propertyToolbar: View? = null
    var leftToggleButton: ToggleButton? = null
    /**
     * The item whose bottom sheet is open; it is passed to each new renderer so a rebuild keeps
     * it, and it is set back to null whenever the list closes.
     */
    var selectedItem: ResultCat? = null
    var propertyListView: RelativeLayout? = null
    /**
     * Parsed from the launching intent; when null, no menu controller is created and no data is
     * fetched.
     */
    var buyRent: Property_Key.BuyRent? = null
    var mobilePageChannel: Property_Key.MobilePageChannel? = null
    /**
     * Current main type filter; an empty string means none, which also counts as no active filter
     * for the reset icon.
     */
    var mainTypeId: String? = null
    var locationString: String? = null
    var selectedPlace: Place? = null
    var menuPopUpFrame: FrameLayout? = null
    var blockAreaToolbarFrame: FrameLayout? = null
    var blockAreaListFrame: FrameLayout? = null
    /**
     * Mirrors whether the menu popup is open, as reported through isShowPopupWindow; map taps and
     * camera moves close filters only while it is true.
     */
    var isPopupShowing = false

    private val TAG = PropertyMapSearchClusteringActivity::class.java.simpleName
    private var menuViewController: PropertyMapSearchMenuViewController? = null
    private val clusterLimit = 10_000
    val dataModel by lazy { PropertyMapSearchDataModel(this) }
    private val placeholderView by lazy { FrameLayout(this) }
    /**
     * Cluster managers for the current data; refreshClusters and didRecieveDataUpdate empty it
     * before building one new manager, so it holds at most one at a time.
     */
    private val clusterManagers = mutableListOf<ClusterManager<ResultCat>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.setAppLanguage(this, DefaultsKeys().appLang)
        AppUtils.logScreenName(this, TAG)
        // Back press first closes an open property list and restores the menu, toolbar and default
        // marker colours; only when the list is not visible does it finish the activity.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (propertyListView != null && propertyListView?.visibility == View.VISIBLE) {
                    propertyListView?.visibility = View.GONE
                    menuFrame?.visibility = View.VISIBLE
                    propertyToolbar?.visibility = View.VISIBLE
                    selectedItem = null
                    // Managers whose g() returns null are skipped; every marker in the rest is
                    // restyled to the unselected black-and-olivedrab look.
                    clusterManagers.forEach { manager ->
                        val clusterMarker = manager.g() ?: return@forEach
                        clusterMarker.markers?.forEach { marker ->
                            setMarkerStyle(marker, R.color.color_black, R.color.color_olivedrab)
                        }
                    }
                    return
                } else {
                    finish()
                }
            }
        })
        // Both extras are optional strings; a missing extra leaves the field null.
        buyRent = intent?.extras?.getString("buyRent")?.let { AppUtils.parseBuyRent(it) }
        mobilePageChannel = intent?.extras?.getString("mobilePageChannel")?.let { AppUtils.parseMobilePageChannel(it) }
        // On first creation the type comes from the page channel, or is empty without one; after
        // recreation the saved value wins, so a type the user picked is kept.
        if (savedInstanceState == null) {
            mainTypeId = mobilePageChannel?.type() ?: ""
        } else {
            mainTypeId = savedInstanceState.getString("mainTypeId")
        }
        Log.i(TAG, "mobilePageChannel:$mobilePageChannel")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The app language is set again before super handles the new configuration, the same call
        // onCreate makes at start.
        AppUtils.setAppLanguage(this, DefaultsKeys().appLang)
        super.onConfigurationChanged(newConfig)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only mainTypeId is saved; onCreate reads it back under the same key.
        outState.putString("mainTypeId", mainTypeId)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        mainTypeId = savedInstanceState?.getString("mainTypeId")
        super.onRestoreInstanceState(savedInstanceState, persistentState)
    }

    override fun onDestroy() {
        // Removes the menu fragment by the tag onMapSetup added it under, then drops the view and
        // state references.
        AppUtils.removeFragmentByTagFromManager(supportFragmentManager, "PropertyMapSearchMenuVC")
        mapResultData = null
        lastCameraTarget = null
        toolBarBack = null
        toolBarSearch = null
        toolBarBuyRentTag = null
        placeFrame = null
        menuFrame = null
        favIcon = null
        visitedIcon = null
        resetIcon = null
        positionView = null
        mapTypeView = null
        propertyToolbar = null
        leftToggleButton = null
        selectedItem = null
        propertyListView = null
        buyRent = null
        mainTypeId = null
        locationString = null
        selectedPlace = null
        menuPopUpFrame = null
        blockAreaToolbarFrame = null
        blockAreaListFrame = null
        clusterManagers.clear()
        super.onDestroy()
    }

    /**
     * A non-null place moves the camera to zoom 18 on its location and shows its name; null clears
     * the search text and hides placeFrame. Either way the reset icon is re-evaluated, since
     * selectedPlace alone is enough to enable it.
     */
    override fun onPlaceSelected(place: Place?) {
        // Update the selected place
        selectedPlace = place

        if (place != null) {
            // Handle the selected place
            Log.i(TAG, "Place: ${place.displayName}, ${place.id}")
            val locString = place.displayName ?: ""
            setSearchQuery(locString)
            toolBarSearch?.text = place.displayName
            placeFrame?.visibility = View.VISIBLE
            map?.let {
                val latLng = place.location!!
                it.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18f))
            }
        } else {
            // No place selected: clear the search text
            toolBarSearch?.text = ""
            setSearchQuery("")
            placeFrame?.visibility = View.GONE
        }

        createMenuUpdateAction().invoke()
    }

    override fun onMapSetup(isRestore: Boolean) {


        // Without restore the camera jumps straight to the default position and zoom and that
        // target is recorded; on restore the camera keeps where it is.
        if(!isRestore) {
            // 明確將地圖移動到 initialPosition（不依賴地圖初始化）
            map?.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLocation, defaultZoom))
            lastCameraTarget = map?.cameraPosition?.target
        }
        
        // createBackCallback is handed to the base class; it refetches with an empty type and then
        // runs the menu's own back callback.
        setBackCallback(createBackCallback())
        toolBarBack = findViewById<RelativeLayout>(R.id.tool_bar_back)
        toolBarSearch = findViewById<TextView>(R.id.tool_bar_search)
        toolBarBuyRentTag = findViewById<TextView>(R.id.tool_bar_buyRent_tag)
        menuFrame = findViewById<FrameLayout>(R.id.fl_menu)
        resetIcon = findViewById<ImageView>(R.id.iv_tool_bar_reset)
        visitedIcon = findViewById<ImageView>(R.id.iv_tool_bar_visited)
        favIcon = findViewById<ImageView>(R.id.iv_tool_bar_fav)
        positionView = findViewById<RelativeLayout>(R.id.rv_position)
        mapTypeView = findViewById<RelativeLayout>(R.id.rv_map_type)
        propertyListView = findViewById<RelativeLayout>(R.id.propertyList)
        propertyToolbar = findViewById<View>(R.id.Property_toolbar)
        leftToggleButton = findViewById<ToggleButton>(R.id.tool_bar_left_toggleButton)
        menuPopUpFrame = findViewById(R.id.fl_menu_pop_up)
        blockAreaToolbarFrame = findViewById(R.id.fl_block_area_toolbar)
        blockAreaListFrame = findViewById(R.id.fl_block_area_list)
        toolBarSearch?.setHint(getString(R.string.searchHistory_searchbar_placeholder_map))
        positionView?.background =
            AppUtils.createRoundedDrawable(
                this, 1, 70f, R.color.color_DarkGray, R.color.color_white
            )
        mapTypeView?.background =
            AppUtils.createRoundedDrawable(
                this, 1, 70f, R.color.color_DarkGray, R.color.color_white
            )


        // The buy/rent chip is red for BUY and green for RENT; a tag matching neither leaves the
        // chip visible with whatever text and background the layout gives it.
        buyRent?.also {
            it.tag?.also {
                toolBarBuyRentTag?.visibility = View.VISIBLE
                if (it == Property_Key.BuyRent.BUY.tag) {
                    toolBarBuyRentTag?.text = getString(R.string.property_buy)
                    toolBarBuyRentTag?.background =
                        AppUtils.createRoundedDrawable(
                            this, 1, 10f, R.color.color_DarkGray, R.color.color_red
                        )

                } else if (it == Property_Key.BuyRent.RENT.tag) {
                    toolBarBuyRentTag?.text = getString(R.string.property_rent)
                    toolBarBuyRentTag?.background =
                        AppUtils.createRoundedDrawable(
                            this, 1, 10f, R.color.color_DarkGray, R.color.color_green_hse28
                        )
                }
            }
        }

        //propertyListHeight
        val height = AppUtils.getScreenSize(this).second * 60 / 100
        // The list panel takes 60% of the second value from getScreenSize, anchored to the bottom:
        // 2400 * 60 / 100 gives 1440, and integer maths truncates, so 2333 gives 1399.
        if (propertyListView != null) {
            val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height)
            params.gravity = Gravity.BOTTOM
            propertyListView?.layoutParams = params
        }


        // Favourite and visited icons are hidden on this screen.
        favIcon?.visibility = View.GONE
        visitedIcon?.visibility = View.GONE

        // Set up back button
        toolBarBack?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // Same close-or-finish logic as the back-press callback in onCreate and as
                // onSelectDialog; the three copies have to be changed together.
                if (propertyListView != null && propertyListView?.visibility == View.VISIBLE) {
                    propertyListView?.visibility = View.GONE
                    menuFrame?.visibility = View.VISIBLE
                    propertyToolbar?.visibility = View.VISIBLE
                    selectedItem = null
                    clusterManagers.forEach { manager ->
                        val clusterMarker = manager.g() ?: return@forEach
                        clusterMarker.markers?.forEach { marker ->
                            setMarkerStyle(marker, R.color.color_black, R.color.color_olivedrab)
                        }
                    }
                    return
                } else {
                    finish()
                }

            }
        })
        toolBarSearch?.setOnClickListener(placeholderClickListener)

        // Set up reset button
        resetIcon?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {

                // The reset only happens through createResetAction, handed to this confirm dialog.
                AppUtils.showConfirmDialog(
                    this@PropertyMapSearchClusteringActivity,
                    null,
                    getString(R.string.menu_reset_criteria_msg),
                    null,
                    getString(R.string.common_confirm),
                    getString(R.string.common_cancel),
                    null,
                    null,
                    null,
                    null,
                    createResetAction(),
                    null,
                    null,
                    false,
                    false
                )

            }
        })
        // Starts disabled; createMenuUpdateAction enables it once a location, type or place is
        // set.
        resetIcon?.isEnabled = false


        positionView?.setOnClickListener(myLocationListener)
        leftToggleButton?.setOnClickListener(mapTypeClickListener)

        // The menu controller is built only when buyRent is known, falling back to the ALL
        // channel, and is told which frames take its more, sort and popup views.
        buyRent?.also {
            menuViewController =
                PropertyMapSearchMenuViewController.newInstance(
                    it,
                    mobilePageChannel ?: Property_Key.MobilePageChannel.ALL
                )
            menuViewController?.setMenuDelegate(this)
            //設定filter選項的目的地
            menuViewController?.setMoreFrame(menuPopUpFrame)
            menuViewController?.setSortFrame(blockAreaToolbarFrame)
            menuViewController?.setPopupFrame(blockAreaListFrame)
        }

        val fmanager = supportFragmentManager
        // Any fragment left under this tag is removed before the controller is placed into fl_menu
        // under the same tag, so a repeated setup does not leave two menus.
        AppUtils.removeFragmentByTagFromManager(fmanager, "PropertyMapSearchMenuVC")
        menuViewController?.also {
            val ts: FragmentTransaction? = fmanager.s()
            ts?.r(R.id.fl_menu, it, "PropertyMapSearchMenuVC")
            ts?.g()
        }

        // Each camera idle rebuilds the clusters, because setupClusterManager only adds items that
        // are inside the visible bounds at that moment.
        map?.setOnCameraIdleListener {
                refreshClusters()
        }
        // Tapping the map or moving the camera closes an open filter popup; both check
        // isPopupShowing first.
        map?.setOnMapClickListener {
            if (isPopupShowing) {
                // Clear the menu view controller
                menuViewController?.clearFilterController()
            }
        }
        map?.setOnCameraMoveListener {
            if (isPopupShowing) {
                // Clear the menu view controller
                menuViewController?.clearFilterController()
            }
        }

        // The first fetch uses the launch buy/rent tag and the current type, after this activity
        // is registered as the model's delegate.
        buyRent?.also {
            Log.i("testTerminateApplication", "here!!!!!!!!!here!!!!!!!!!here!!!!!!!!!here!!!!!!!!!here!!!!!!!!!here!!!!!!!!!")
            dataModel.setDelegate(this)
            dataModel.fetchData(
                dictionary = listOf(
                    Pair("buyRent", it.tag),
                    Pair("mainTypeId", mainTypeId ?: "")
                )
            )
        }

    }

    // Rebuilds the cluster managers for the current camera position
    private fun refreshClusters() {
        // Old managers get c() and d() before being dropped, then one manager is built from the
        // stored data and d() runs on it.
        lastCameraTarget = map?.cameraPosition?.target
        clusterManagers?.forEach {
            it.c()
            it.d()
        }
        clusterManagers.clear()

        // With no map or no stored result, the list stays empty and no new manager is built.
        map?.also { gMap ->
            mapResultData?.resultCats?.also {
                setupClusterManager(gMap, it)
            }
        }
        clusterManagers?.forEach {
            it.d()
        }

        Log.i("cameraPosition", map?.cameraPosition.toString())

    }

    /**
     * Builds one ClusterManager over a ClusterRenderer2, installs a PropertyClusterRenderer on it,
     * and points the map's marker click, info window adapter and info window click at it; each
     * call replaces these map-wide settings, so only the newest manager holds them.
     */
    @SuppressLint("PotentialBehaviorOverride")
    fun setupClusterManager(gMap: GoogleMap, cat: List<ResultCat>) {
        val renderer = ClusterRenderer2(gMap)
        val clusterManager = ClusterManager<ResultCat>(this, gMap, renderer)

        val customRenderer = PropertyClusterRenderer(this, gMap, clusterManager)
        // Passing selectedItem lets the renderer know the chosen item after each rebuild.
        customRenderer.setSelectedItem(selectedItem)
        clusterManager.l(customRenderer)
        this.map?.setOnMarkerClickListener(clusterManager)
        this.map?.setInfoWindowAdapter(clusterManager.h())
        this.map?.setOnInfoWindowClickListener(clusterManager)
        addClusterItems(clusterManager, cat)

        // Cluster handler: a non-empty cluster recentres the camera on its first item, and missing
        // coordinates or zoom values fall back to 0.
        clusterManager.j { cluster ->
            Log.i(
                TAG,
                cluster?.position.toString() + " has been onClusterClick."
            )
            cluster?.size?.takeIf { it > 0 }?.apply {
                // If the camera is already at or past the first item's zoomLevel it zooms in one
                // step, otherwise it jumps to zoomLevel: at zoom 13 with zoomLevel 15 the camera
                // goes to 15, at zoom 15 it goes to 16.
                if ((gMap?.cameraPosition?.zoom ?: 0f) >= (cluster?.items?.firstOrNull()?.zoomLevel
                        ?: 0f)
                ) {
                    gMap?.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(
                                cluster?.items?.firstOrNull()?.latitude?.toDouble() ?: 0.0,
                                cluster?.items?.firstOrNull()?.longitude?.toDouble() ?: 0.0,
                            ), (gMap?.cameraPosition?.zoom ?: 0f) + 1f
                        )
                    )
                } else {
                    gMap?.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(
                                cluster?.items?.firstOrNull()?.latitude?.toDouble() ?: 0.0,
                                cluster?.items?.firstOrNull()?.longitude?.toDouble() ?: 0.0,
                            ), (cluster?.items?.firstOrNull()?.zoomLevel ?: 0f)
                        )
                    )
                }

            }

            false
        }


        // Item handler: opens the property list for the tapped item when buyRent is set, then
        // restyles every marker so only the tapped one is royal blue, and returns true.
        clusterManager.k { item ->
            Log.i(TAG, "${item?.position} has been OnClusterItemClick.")

            // The sheet is only shown while the camera has a position and a target.
            if (gMap?.cameraPosition != null && gMap?.cameraPosition?.target != null) {
                Log.i(TAG, "${item?.id} ${item.name}")
                buyRent?.also { buyRent ->
                    val fragment = PropertyListBottomSheetDialogFragment.newInstance(
                        buyRent,
                        mainTypeId ?: "",
                        item.id,
                        item.name,
                        item.count,
                        R.id.fl_map_fragment_container
                    )
                    fragment.setDialogButtonListener(this@PropertyMapSearchClusteringActivity)
                    // The sheet replaces whatever is in the propertyList container and is tagged
                    // with its logTag; menu and toolbar stay hidden until a back handler or
                    // onSelectDialog restores them.
                    supportFragmentManager.s().r(R.id.propertyList, fragment, fragment.logTag)
                        .g()
                    propertyListView?.visibility = View.VISIBLE
                    menuFrame?.visibility = View.GONE
                    propertyToolbar?.visibility = View.GONE

                }
            }

            // Markers are matched by ResultCat id; selectedItem is set only when a marker with the
            // tapped id is found, and every other marker goes back to olivedrab.
            clusterManagers.forEach { manager ->
                val clusterMarker = manager.g() ?: return@forEach
                clusterMarker.markers?.forEach { marker ->
                    if ((marker?.tag as ResultCat).id == item.id) {
                        selectedItem = item
                        setMarkerStyle(marker, R.color.color_black, R.color.color_royal_blue)
                    } else {
                        setMarkerStyle(marker, R.color.color_black, R.color.color_olivedrab)
                    }
                }
            }


            true
        }



        clusterManager.d()


        clusterManagers?.add(clusterManager)
    }

    /**
     * Walks the category tree: a district with children adds those children, filtered to the
     * viewport, as one batch through b(); a non-district with children is descended into; entries
     * without children add nothing. A region holding a district with three buildings, two on
     * screen, adds those two.
     */
    fun addClusterItems(
        clusterManager: ClusterManager<ResultCat>,
        cats: List<ResultCat>
    ) {
        for (item in cats) {
            if (item.isDistrct && (item.children?.size ?: 0) > 0) {
                item.children?.let { clusterManager.b(filterVisibleItems(it)) }  // Use directly
            } else if (!item.isDistrct && (item.children?.size ?: 0) > 0) {
                item.children?.let { addClusterItems(clusterManager, it) }
            }
        }

    }


    /**
     * Once the menu has its data, the current main type is pushed back into it as the mainType
     * criterion.
     */
    override fun didLoadMenuData() {
        menuViewController?.applyMenuCriteria(
            listOf(
                Pair("mainType", mainTypeId ?: "")
            )
        )
    }

    /**
     * The new result replaces the stored one and the managers are rebuilt the same way
     * refreshClusters does it, then the loading indicator is hidden.
     */
    override fun didRecieveDataUpdate(data: MapResult?) {
        this.mapResultData = data

        if ((clusterManagers?.size ?: 0) > 0) {
            clusterManagers?.forEach { clusterManager ->
                clusterManager.c()
                clusterManager.d()
            }
            clusterManagers.clear()
        }

        map?.also { gMap ->
            mapResultData?.resultCats?.also {
                setupClusterManager(gMap, it)
            }
        }

        clusterManagers?.forEach { clusterManager ->
            clusterManager.d()
        }

        AppUtils.hideLoadingIndicator(this)
    }

    override fun didRecieveDataUpdate(data: List<PropertyItem>?) {

    }

    /**
     * Closes the list panel like the back handlers do, but when the list is already hidden it does
     * nothing rather than finishing.
     */
    override fun onSelectDialog(select: String) {
        if (propertyListView != null && propertyListView?.visibility == View.VISIBLE) {
            propertyListView?.visibility = View.GONE
            menuFrame?.visibility = View.VISIBLE
            propertyToolbar?.visibility = View.VISIBLE
            selectedItem = null
            clusterManagers.forEach { manager ->
                val clusterMarker = manager.g() ?: return@forEach
                clusterMarker.markers?.forEach { marker ->
                        setMarkerStyle(marker, R.color.color_black, R.color.color_olivedrab)

                }
            }
        }
    }

    override fun onSelectType(isNearby: Boolean) {
    }

    override fun onSelectNearby(nearbyItemSelected: String?) {
    }

    /**
     * Keeps only items whose position lies inside the map's current visible bounds; with no map,
     * projection or input list the result is empty and nothing gets added.
     */
    fun filterVisibleItems(cats: List<ResultCat>?): List<ResultCat> {

        val visibleItems = mutableListOf<ResultCat>()

        val visibleRegion = map?.projection?.visibleRegion
        val bounds = visibleRegion?.latLngBounds
        bounds?.apply {
            cats?.forEach { item ->
                if (bounds.contains(item.position)) {
                    visibleItems.add(item)
                }
            }
        }
        return visibleItems
    }

    /**
     * An empty location animates back to the default position and clears the search text.
     * Otherwise it is read as latitude, longitude, zoom and label separated by commas:
     * "22.28,114.15,15,Label" animates to (22.28, 114.15) at zoom 15 and shows Label, while three
     * parts move the camera without touching the text.
     */
    override fun didSelectLocation(location: String, zoomLevel: Float) {
        locationString = location
        if (location == "") {
            // 使用預設值作為 initialPosition
            map?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(defaultLocation, defaultZoom)
            )
            toolBarSearch?.text = ""
        } else {
            try {
                // Split the string by commas
                val parts = location.split(",").take(4)
                if (parts.size > 3) {

                    map?.let { gMap ->
                        // Parse the latitude and longitude
                        val latitude = parts[0].toDouble()
                        val longitude = parts[1].toDouble()
                        // Parse the zoom level
                        val zoom = parts[2].toFloat()
                        // Create LatLng object
                        val position = LatLng(latitude, longitude)
                        gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, zoom))
                    }
                    toolBarSearch?.text = parts[3]

                } else if (parts.size == 3) {
                    map?.let { gMap ->
                        // Parse the latitude and longitude
                        val latitude = parts[0].toDouble()
                        val longitude = parts[1].toDouble()
                        // Parse the zoom level
                        val zoom = parts[2].toFloat()
                        // Create LatLng object
                        val position = LatLng(latitude, longitude)
                        gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, zoom))
                    }
                }
            } catch (e: Exception) {
                // A parse failure such as a non-numeric latitude is only logged; the reset icon
                // update below still runs.
                Log.e(TAG, "location error")
            }
        }
        createMenuUpdateAction().invoke()
    }

    /**
     * Each fetch sends buyRent and mainTypeId first, followed by the menu's own pairs in their
     * given order.
     */
    override fun didSelectMenuCriteria(
        menuCriteria: List<Pair<String, String>>,
        skipRefreshUI: Boolean
    ) {
        buyRent?.also { buyRent ->
            dataModel.fetchData(
                listOf(
                    Pair("buyRent", buyRent.tag),
                    Pair("mainTypeId", mainTypeId ?: "")
                ) + menuCriteria
            )
        }
    }

    /**
     * The type is stored before fetching so later fetches and the reset icon check use it; the
     * loading indicator shown here is hidden again in didRecieveDataUpdate.
     */
    override fun didSelectType(mainType: String) {
        mainTypeId = mainType
        buyRent?.also {
            dataModel.fetchData(
                listOf(
                    Pair("buyRent", it.tag),
                    Pair("mainTypeId", mainType)
                )
            )
            AppUtils.showLoadingIndicator(this)
        }

        createMenuUpdateAction().invoke()

    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?
    ) {
        BaseActivity.showErrorMessage(this, errorMsg, errorCode)
    }

    // Reloads the map data and runs the menu's back callback
    private fun createBackCallback(): () -> Unit = {
        buyRent?.also { dataModel.setDelegate(this)
            // The refetch sends an empty mainTypeId while the mainTypeId field keeps its value.
            dataModel.fetchData(
                dictionary = listOf(
                    Pair("buyRent", it.tag),
                    Pair("mainTypeId", "")
                )
            ) }
        menuViewController?.backCallback?.invoke()
    }

    /**
     * When not finishing: clears the three filter fields, clears and reloads the menu criteria,
     * refetches with an empty type, returns the camera to its default, then disables the reset
     * icon.
     */
    fun createResetAction(): () -> Unit = {
        if (!isFinishing) {
            AppUtils.showLoadingIndicator(this)
            mainTypeId = ""
            locationString = ""
            selectedPlace = null
            menuViewController?.applyMenuCriteria(arrayListOf())
            menuViewController?.loadMapSearchData()
            buyRent?.also { dataModel.setDelegate(this)
                dataModel.fetchData(
                    dictionary = listOf(
                        Pair("buyRent", it.tag),
                        Pair("mainTypeId", "")
                    )
                ) }
            map?.animateCamera(CameraUpdateFactory.newLatLngZoom(defaultLocation, defaultZoom))
            toolBarSearch?.text = ""
            resetIcon?.isEnabled=false
            resetIcon?.setImageResource(R.drawable.disable_reset)

        }
    }
    override fun isShowPopupWindow(isShow: Boolean) {
        isPopupShowing = isShow

    }
    /**
     * Enables the reset icon when locationString or mainTypeId is non-null and non-empty, or when
     * a place is selected; with mainTypeId "", no location and no place it is disabled.
     */
    fun createMenuUpdateAction(): () -> Unit = {
        if (!isFinishing) {
            if ((!locationString.equals("") && locationString != null) || (!mainTypeId.equals("") && mainTypeId != null) || selectedPlace != null) {
                resetIcon?.isEnabled = true
                resetIcon?.setImageResource(R.drawable.icons8_recurring_appointment)
            }else{
                resetIcon?.isEnabled = false
                resetIcon?.setImageResource(R.drawable.disable_reset)
            }


        }
    }
    /**
     * Redraws a marker as a rounded label reading "name (count)" in white text with the given
     * border and fill colours; the marker's tag has to be a ResultCat.
     */
    fun setMarkerStyle(marker: Marker?, borderColor: Int, backgroundColor: Int) {
        val markerItem = marker?.tag as ResultCat
        val layoutParamsLL = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParamsLL.setMargins(10, 5, 10, 10)
        val textView = TextView(this).apply {
            text =
                "${markerItem.name} (${markerItem.count})"
            setLayoutParams(layoutParamsLL)
            setTextColor(ContextCompat.getColor(this@PropertyMapSearchClusteringActivity, R.color.color_white))
        }
        val markerView = IconGenerator(this).apply {
            setBackground(
                AppUtils.createRoundedDrawable(
                    this@PropertyMapSearchClusteringActivity,
                    1,
                    10f,
                    borderColor,
                    backgroundColor
                )
            )
            setContentView(textView)
        }
        // IconGenerator draws the text view on its background into a bitmap, which then replaces
        // the marker's icon.
        val bm: Bitmap = markerView.makeIcon()
        marker?.setIcon(BitmapDescriptorFactory.fromBitmap(bm))
    }
}
