package com.torsavio.hse28_2.propertymapsearch.controller

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import app.binding.PropertyMapSearchBinding
import app.map.model.MapResult
import app.map.model.ResultCat
import app.search.AppNavigation
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.material.bottomsheet.BottomSheetBehavior
import android.webkit.WebView
import io.blushine.android.ui.showcase.MaterialShowcaseView
import com.torsavio.hse28_2.propertymapsearch.model.NewPropertiesClusterRenderer
import com.torsavio.hse28_2.propertymapsearchgov.controller.BottomSheetHiddenCallback
import com.torsavio.hse28_2.propertymapsearchgov.controller.BottomSheetStateCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.gson.Gson
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.collections.MarkerManager
import com.google.maps.android.ui.IconGenerator
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.propertymapsearch.model.PropertyClusterRenderer
import com.torsavio.hse28_2.propertymapsearch.model.PropertyMapSearchDataModel
import com.torsavio.hse28_2.propertymapsearch.model.PropertyMapSearchDataModelDelegate
import com.torsavio.hse28_2.propertymapsearchgov.controller.PropertyListBottomSheetDialogFragment
import com.torsavio.hse28_2.propertymapsearchgov.controller.PropertyMapSearchGovController
import hk.com.squarefoot.app.R
import listing.model.PropertyItem

/**
 * Property map search: the listings of the given buy/rent and channel as estate markers and
 * clusters (property_map), the map menu's filters (PropertyMapSearchMenuViewController), and the
 * list sheet of the estate picked on the map (PropertyListBottomSheetDialogFragment), whose rows
 * open the listing's detail. Opened from the property search's map button, an estate's map and
 * the propertyMapSearch / mapSearch / map links; given an estate (catId) it opens that estate's
 * list at once, centred on the given place.
 */
class PropertyMapSearchViewController : PropertyMapSearchGovController(), OnMapReadyCallback, PropertyMapSearchDataModelDelegate,
    PropertyMapSearchMenuViewControllerDelegate, PropertyListBottomSheetDialogFragment.OnDialogButtonFragmentListener {
    companion object {
        /**
         * criteria is the search's criteria list as JSON; district, catId, keyword and catName
         * narrow the map search; a given latitude/longitude becomes the camera's centre.
         */
        fun newInstance(
            buyRent: String, mobilePageChannel: String, criteria: String? = null, district: String? = null,
            catId: String? = null, longitude: Double? = null, latitude: Double? = null, keyword: String? = null,
            fromDetail: Boolean = false, catName: String? = null, source: String? = null
        ): PropertyMapSearchViewController {
            val fragment = PropertyMapSearchViewController()
            fragment.arguments = Bundle().apply {
                putString("buyRent", buyRent)
                putString("mobilePageChannel", mobilePageChannel)
                putString("criteria", criteria)
                putString("district", district)
                putString("catId", catId)
                putString("keyword", keyword)
                putString("catName", catName)
                putString("source", source)
                putBoolean("fromDetail", fromDetail)
                if (latitude != null && longitude != null && (latitude != 0.0 || longitude != 0.0)) {
                    putDouble("latitude", latitude)
                    putDouble("longitude", longitude)
                }
            }
            return fragment
        }
    }

    private val searchTag = "PropertyMapSearchVC"
    private val gson = Gson()
    private var _binding: PropertyMapSearchBinding? = null
    val binding get() = _binding!!
    val dataModel by lazy { PropertyMapSearchDataModel(requireContext()) }
    var googleMap: GoogleMap? = null
    var defaultLatLng = LatLng(22.367322842388106, 114.14781410247087)
    var defaultZoomLevel = 11f

    var mapResultData: MapResult? = null
    var lastCameraTarget: LatLng? = null
    var toolBarSearch: TextView? = null
    var toolBarBuyRentTag: TextView? = null
    var resetIcon: ImageView? = null
    var menuFrame: FrameLayout? = null
    var propertyToolbar: View? = null
    var propertyListView: View? = null
    var selectedItem: ResultCat? = null
    var buyRent: Property_Key.BuyRent? = null
    var mobilePageChannel: Property_Key.MobilePageChannel? = null
    var mainTypeId: String? = null
    var locationString: String? = null
    var isPopupShowing = false
    private var menuViewController: PropertyMapSearchMenuViewController? = null
    private val clusterManagers = mutableListOf<ClusterManager<ResultCat>>()

    /** The list sheet of the estate picked on the map, while one shows. */
    var propertyListFragment: PropertyListBottomSheetDialogFragment? = null

    /** An estate given by the caller, whose list opens once the map's results are in. */
    private var pendingCatId: String? = null

    fun getSearchTag() = searchTag

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.setAppLanguage(context, DefaultsKeys().appLang)
        AppUtils.logScreenName(context, searchTag)
        val args = arguments ?: Bundle()
        buyRent = AppUtils.parseBuyRent(args.getString("buyRent"))
        mobilePageChannel = AppUtils.parseMobilePageChannel(args.getString("mobilePageChannel"))
        mainTypeId = savedInstanceState?.getString("mainTypeId") ?: mobilePageChannel?.type() ?: ""
        pendingCatId = args.getString("catId")?.takeIf { it.isNotEmpty() && savedInstanceState == null }
        // A listing's or an estate's place is shown close up; the default area is shown whole.
        if (args.containsKey("latitude")) {
            defaultLatLng = LatLng(args.getDouble("latitude"), args.getDouble("longitude"))
            defaultZoomLevel = 16f
        }
        Log.i(searchTag, "mobilePageChannel:$mobilePageChannel")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("mainTypeId", mainTypeId)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = PropertyMapSearchBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back closes the estate's list first, then the map (as the header's back button does), or, where
        // it is the activity's root screen, the screen's own Back.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (childFragmentManager.backStackEntryCount > 0) {
                    childFragmentManager.popBackStack()
                } else if (closePropertyList()) {
                    return
                } else if (!closeMap()) {
                    isEnabled = false
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }
            }
        })
        toolBarSearch = view.findViewById(R.id.tool_bar_search)
        toolBarBuyRentTag = view.findViewById(R.id.tool_bar_buyRent_tag)
        resetIcon = binding.propertyToolbar.ivToolBarReset
        menuFrame = binding.menu
        propertyToolbar = binding.propertyToolbar.root
        propertyListView = binding.bottomSheetProperty
        toolBarSearch?.hint = getString(R.string.searchHistory_searchbar_placeholder_map)
        binding.position.background = AppUtils.createRoundedDrawable(requireContext(), 1, 70f, R.color.color_DarkGray, R.color.color_white)
        binding.mapType.background = AppUtils.createRoundedDrawable(requireContext(), 1, 70f, R.color.color_DarkGray, R.color.color_white)

        buyRent?.tag?.also {
            toolBarBuyRentTag?.visibility = View.VISIBLE
            if (it == Property_Key.BuyRent.BUY.tag) {
                toolBarBuyRentTag?.text = getString(R.string.property_buy)
                toolBarBuyRentTag?.background = AppUtils.createRoundedDrawable(requireContext(), 1, 10f, R.color.color_DarkGray, R.color.color_red)
            } else if (it == Property_Key.BuyRent.RENT.tag) {
                toolBarBuyRentTag?.text = getString(R.string.property_rent)
                toolBarBuyRentTag?.background = AppUtils.createRoundedDrawable(requireContext(), 1, 10f, R.color.color_DarkGray, R.color.color_green_hse28)
            }
        }

        // The estate's list takes 60% of the screen's height.
        val height = AppUtils.getScreenSize(requireContext()).second * 60 / 100
        binding.propertyList.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height)
        // The list is a bottom sheet: hidden until an estate is picked; its listeners follow its state.
        sheetBehavior = BottomSheetBehavior.from(binding.bottomSheetProperty).also { behavior ->
            behavior.isHideable = true
            behavior.skipCollapsed = true
            behavior.state = BottomSheetBehavior.STATE_HIDDEN
            behavior.addBottomSheetCallback(BottomSheetSlideListener(behavior, this, binding.propertyList))
            @Suppress("UNCHECKED_CAST")
            behavior.addBottomSheetCallback(BottomSheetStateListener(behavior, this))
            behavior.addBottomSheetCallback(BottomSheetStateCallback(behavior, this, binding.propertyList))
            behavior.addBottomSheetCallback(BottomSheetHiddenCallback(behavior, this))
        }

        binding.propertyToolbar.toolBarBack.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                if (!closePropertyList()) closeMap()
            }
        })
        binding.propertyClose.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                closePropertyList()
            }
        })
        // Following the estate opens the new-listing alert for it.
        binding.propertyFollow.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                propertyListFragment?.let { InvokeCallbackLambda(it)() }
            }
        })

        resetIcon?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                AppUtils.showConfirmDialog(
                    requireContext(), null, getString(R.string.menu_reset_criteria_msg), null,
                    getString(R.string.common_confirm), getString(R.string.common_cancel),
                    null, null, null, null, createResetAction(), null, null, false, false
                )
            }
        })
        resetIcon?.isEnabled = false

        binding.position.setOnClickListener(ZoomToCenterClickListener(this))
        binding.estatePosition.setOnClickListener(ZoomToPropertyClickListener(this))
        binding.leftToggleButton.setOnClickListener {
            googleMap?.let { it.mapType = if (it.mapType == GoogleMap.MAP_TYPE_NORMAL) GoogleMap.MAP_TYPE_SATELLITE else GoogleMap.MAP_TYPE_NORMAL }
        }

        buyRent?.also {
            menuViewController = PropertyMapSearchMenuViewController.newInstance(it, mobilePageChannel ?: Property_Key.MobilePageChannel.ALL)
            menuViewController?.setMenuDelegate(this)
            // Where the filters' lists open
            menuViewController?.setMoreFrame(binding.menuPopUp)
            menuViewController?.setSortFrame(binding.blockAreaToolbar)
            menuViewController?.setPopupFrame(binding.blockAreaList)
        }
        AppUtils.removeFragmentByTagFromManager(childFragmentManager, "PropertyMapSearchMenuVC")
        menuViewController?.also {
            childFragmentManager.beginTransaction().replace(R.id.fl_menu, it, "PropertyMapSearchMenuVC").commit()
        }

        dataModel.delegate = this
        val mapFragment = childFragmentManager.findFragmentById(binding.map.id) as? SupportMapFragment
            ?: SupportMapFragment.newInstance().also {
                childFragmentManager.beginTransaction().replace(binding.map.id, it).commit()
            }
        mapFragment.getMapAsync(this)

        buyRent?.also {
            dataModel.fetchData(
                listOf(
                    Pair("buyRent", it.tag),
                    Pair("mainTypeId", mainTypeId ?: "")
                )
            )
        }
        createMenuUpdateAction().invoke()
    }

    override fun onResume() {
        super.onResume()
        // Back from the alert screen, the estate's follow state is read again.
        propertyListFragment?.takeIf { it.isAdded }?.let { RefreshCallbackLambda(it)() }
    }

    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, defaultZoomLevel))
        lastCameraTarget = map.cameraPosition?.target
        map.setOnCameraIdleListener {
            refreshClusters()
        }
        map.setOnMapClickListener {
            if (isPopupShowing) {
                menuViewController?.clearFilterController()
            }
        }
        map.setOnCameraMoveListener {
            if (isPopupShowing) {
                menuViewController?.clearFilterController()
            }
        }
        mapResultData?.resultCats?.also {
            setupClusterManager(map, it)
        }
        clusterManagers.forEach { it.cluster() }
    }

    // Rebuilds the cluster managers for the current camera position
    fun refreshClusters() {
        lastCameraTarget = googleMap?.cameraPosition?.target
        clusterManagers.forEach { it.clearItems(); it.cluster() }
        clusterManagers.clear()
        googleMap?.also { gMap ->
            mapResultData?.resultCats?.also {
                setupClusterManager(gMap, it)
            }
        }
        clusterManagers.forEach { it.cluster() }
    }

    @SuppressLint("PotentialBehaviorOverride")
    fun setupClusterManager(gMap: GoogleMap, cat: List<ResultCat>) {
        val renderer = MarkerManager(gMap)
        val clusterManager = ClusterManager<ResultCat>(requireContext(), gMap, renderer)

        val customRenderer = PropertyClusterRenderer(requireContext(), gMap, clusterManager)
        customRenderer.setSelectedItem(selectedItem)
        clusterManager.renderer = customRenderer
        gMap.setOnMarkerClickListener(clusterManager)
        gMap.setInfoWindowAdapter(clusterManager.markerManager)
        gMap.setOnInfoWindowClickListener(clusterManager)
        addClusterItems(clusterManager, cat)

        // A cluster's tap zooms in one step, or straight to its first estate's zoom level.
        clusterManager.setOnClusterClickListener { cluster ->
            Log.i(searchTag, cluster?.position.toString() + " has been onClusterClick.")
            cluster?.size?.takeIf { it > 0 }?.apply {
                val first = cluster.items?.firstOrNull()
                val target = LatLng(first?.latitude?.toDoubleOrNull() ?: 0.0, first?.longitude?.toDoubleOrNull() ?: 0.0)
                if ((gMap.cameraPosition?.zoom ?: 0f) >= (first?.zoomLevel ?: 0f)) {
                    gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, (gMap.cameraPosition?.zoom ?: 0f) + 1f))
                } else {
                    gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, first?.zoomLevel ?: 0f))
                }
            }
            false
        }

        // An estate's tap opens its list and marks it.
        clusterManager.setOnClusterItemClickListener { item ->
            Log.i(searchTag, "${item?.position} has been OnClusterItemClick.")
            if (gMap.cameraPosition?.target != null) {
                if (selectedMarker == null) previousCameraPosition = gMap.cameraPosition
                selectedClusterItem = item
                selectedMarker = clusterManager.markerCollection.markers?.firstOrNull { (it?.tag as? ResultCat)?.id == item.id }
                isMarkerFocused = true
                openPropertyList(item)
                propertyListFragment?.let { sheet ->
                    // The estate moves above the list, then the padding goes again.
                    gMap.setPadding(0, 0, 0, binding.propertyList.layoutParams.height)
                    gMap.animateCamera(CameraUpdateFactory.newLatLng(item.position), MapCameraCallback(gMap, sheet))
                }
            }
            clusterManagers.forEach { manager ->
                manager.markerCollection.markers?.forEach { marker ->
                    if ((marker?.tag as? ResultCat)?.id == item.id) {
                        selectedItem = item
                        setMarkerStyle(marker, R.color.color_black, R.color.color_royal_blue)
                    } else {
                        setMarkerStyle(marker, R.color.color_black, R.color.color_olivedrab)
                    }
                }
            }
            true
        }

        clusterManager.cluster()
        clusterManagers.add(clusterManager)
        propertyClusterManager = clusterManager
    }

    fun addClusterItems(clusterManager: ClusterManager<ResultCat>, cats: List<ResultCat>) {
        for (item in cats) {
            if (item.isDistrct && (item.children?.size ?: 0) > 0) {
                item.children?.let { clusterManager.addItems(filterVisibleItems(it)) }
            } else if (!item.isDistrct && (item.children?.size ?: 0) > 0) {
                item.children?.let { addClusterItems(clusterManager, it) }
            }
        }
    }

    fun filterVisibleItems(cats: List<ResultCat>?): List<ResultCat> {
        val visibleItems = mutableListOf<ResultCat>()
        val bounds = googleMap?.projection?.visibleRegion?.latLngBounds
        bounds?.apply {
            cats?.forEach { item ->
                if (bounds.contains(item.position)) {
                    visibleItems.add(item)
                }
            }
        }
        return visibleItems
    }

    /** Opens the list sheet of [item], an estate of the map's results. */
    fun openPropertyList(item: ResultCat) {
        val buyRent = buyRent ?: return
        if (!isAdded) return
        Log.i(searchTag, "${item.id} ${item.name}")
        val fragment = PropertyListBottomSheetDialogFragment.newInstance(
            buyRent,
            mainTypeId ?: "",
            item.id,
            item.name,
            item.count,
            R.id.fl_map_fragment_container
        )
        fragment.setDialogButtonListener(this)
        fragment.followButton = binding.propertyFollow
        fragment.subscribeButton = binding.propertyFollow
        childFragmentManager.beginTransaction().replace(R.id.propertyList, fragment, fragment.logTag).commit()
        propertyListFragment = fragment
        selectedItem = item
        propertyListView?.visibility = View.VISIBLE
        sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        menuFrame?.visibility = View.GONE
        propertyToolbar?.visibility = View.GONE
    }

    /**
     * Closes the map: popped from the screen that opened it, or, where that screen made it the root of its
     * container (the property search's Map), taken off it; false where it is the activity's root screen.
     */
    private fun closeMap(): Boolean {
        if (parentFragmentManager.backStackEntryCount > 0) parentFragmentManager.popBackStack()
        else if (parentFragment != null) AppUtils.removeFragmentById(this, id)
        else return false
        return true
    }

    /** Closes the estate's list, if one shows; false when none did. */
    private fun closePropertyList(): Boolean {
        if (propertyListView?.visibility != View.VISIBLE) return false
        // The sheet's listeners put the map back (markers, camera, toolbar) as it hides.
        sheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        propertyListView?.visibility = View.GONE
        menuFrame?.visibility = View.VISIBLE
        propertyToolbar?.visibility = View.VISIBLE
        selectedItem = null
        propertyListFragment?.let { childFragmentManager.beginTransaction().remove(it).commit() }
        propertyListFragment = null
        clusterManagers.forEach { manager ->
            manager.markerCollection.markers?.forEach { marker ->
                setMarkerStyle(marker, R.color.color_black, R.color.color_olivedrab)
            }
        }
        return true
    }

    override fun didLoadMenuData() {
        menuViewController?.applyMenuCriteria(
            listOf(
                Pair("mainType", mainTypeId ?: "")
            )
        )
    }

    override fun didRecieveDataUpdate(data: MapResult?) {
        if (!isAdded) return
        this.mapResultData = data
        Log.i(searchTag, "map results: ${data?.resultCats?.size}")
        clusterManagers.forEach { it.clearItems(); it.cluster() }
        clusterManagers.clear()
        googleMap?.also { gMap ->
            mapResultData?.resultCats?.also {
                setupClusterManager(gMap, it)
            }
        }
        clusterManagers.forEach { it.cluster() }
        // The caller's estate opens as if its marker were tapped.
        pendingCatId?.let { catId ->
            pendingCatId = null
            val item = findEstate(data?.resultCats, catId)
                ?: ResultCat(catId, arguments?.getString("catName") ?: "", "", null, null, null)
            openPropertyList(item)
        }
        activity?.let { AppUtils.hideLoadingIndicator(it) }
    }

    /** The estate [catId] among the results' districts. */
    private fun findEstate(cats: List<ResultCat>?, catId: String): ResultCat? {
        cats?.forEach { cat ->
            if (!cat.isDistrct && cat.id == catId) return cat
            findEstate(cat.children, catId)?.let { return it }
        }
        return null
    }

    override fun didRecieveDataUpdate(data: List<PropertyItem>?) {
    }

    override fun onSelectDialog(select: String) {
        closePropertyList()
    }

    override fun onSelectType(isNearby: Boolean) {
    }

    override fun onSelectNearby(nearbyItemSelected: String?) {
    }

    override fun didSelectLocation(location: String, zoomLevel: Float) {
        locationString = location
        if (location == "") {
            googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, defaultZoomLevel))
            toolBarSearch?.text = ""
        } else {
            try {
                // "latitude,longitude,zoom[,name]"
                val parts = location.split(",").take(4)
                if (parts.size >= 3) {
                    googleMap?.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(LatLng(parts[0].toDouble(), parts[1].toDouble()), parts[2].toFloat())
                    )
                    if (parts.size > 3) toolBarSearch?.text = parts[3]
                }
            } catch (e: Exception) {
                Log.e(searchTag, "location error")
            }
        }
        createMenuUpdateAction().invoke()
    }

    override fun didSelectMenuCriteria(menuCriteria: List<Pair<String, String>>, skipRefreshUI: Boolean) {
        buyRent?.also { buyRent ->
            dataModel.fetchData(
                listOf(
                    Pair("buyRent", buyRent.tag),
                    Pair("mainTypeId", mainTypeId ?: "")
                ) + menuCriteria
            )
        }
    }

    override fun didSelectType(mainType: String) {
        mainTypeId = mainType
        buyRent?.also {
            dataModel.fetchData(
                listOf(
                    Pair("buyRent", it.tag),
                    Pair("mainTypeId", mainType)
                )
            )
            activity?.let { a -> AppUtils.showLoadingIndicator(a) }
        }
        createMenuUpdateAction().invoke()
    }

    override fun isShowPopupWindow(isShow: Boolean) {
        isPopupShowing = isShow
    }

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?, dismissVCOnCancel: Boolean?) {
        activity?.let { AppUtils.hideLoadingIndicator(it) }
        showError(errorMsg, errorCode)
    }

    fun createResetAction(): () -> Unit = {
        if (isAdded) {
            activity?.let { AppUtils.showLoadingIndicator(it) }
            menuViewController?.applyMenuCriteria(arrayListOf())
            menuViewController?.loadMapSearchData()
            mainTypeId = ""
            locationString = ""
            buyRent?.also {
                dataModel.delegate = this
                dataModel.fetchData(
                    listOf(
                        Pair("buyRent", it.tag),
                        Pair("mainTypeId", "")
                    )
                )
            }
            googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, defaultZoomLevel))
            toolBarSearch?.text = ""
            resetIcon?.isEnabled = false
            resetIcon?.setImageResource(R.drawable.disable_reset)
        }
    }

    fun createMenuUpdateAction(): () -> Unit = {
        if (isAdded) {
            if (!locationString.isNullOrEmpty() || !mainTypeId.isNullOrEmpty()) {
                resetIcon?.isEnabled = true
                resetIcon?.setImageResource(R.drawable.icons8_recurring_appointment)
            } else {
                resetIcon?.isEnabled = false
                resetIcon?.setImageResource(R.drawable.disable_reset)
            }
        }
    }

    fun setMarkerStyle(marker: Marker?, borderColor: Int, backgroundColor: Int) {
        val markerItem = marker?.tag as? ResultCat ?: return
        val layoutParamsLL = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParamsLL.setMargins(10, 5, 10, 10)
        val textView = TextView(requireContext()).apply {
            text = "${markerItem.name} (${markerItem.count})"
            layoutParams = layoutParamsLL
            setTextColor(ContextCompat.getColor(requireContext(), R.color.color_white))
        }
        val markerView = IconGenerator(requireContext()).apply {
            setBackground(AppUtils.createRoundedDrawable(requireContext(), 1, 10f, borderColor, backgroundColor))
            setContentView(textView)
        }
        val bm: Bitmap = markerView.makeIcon()
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bm))
    }

    // ─── The estate's list as a bottom sheet, as its listeners and callbacks read the screen ───

    /** The list sheet's behaviour (hidden until an estate is picked). */
    var sheetBehavior: BottomSheetBehavior<FrameLayout>? = null

    /** The sheet's header: its drag handle and the follow / close row. */
    val sheetHeaderHeight: Int get() = (_binding?.dragHandle?.height ?: 0) + (_binding?.bottomSheetHeaderProperty?.height ?: 0)

    val screenHeight: Int get() = AppUtils.getScreenSize(requireContext()).second

    val sheetView: View? get() = propertyListView

    private var sheetTopPx: Int = 0

    /** The picked estate's marker, while its list shows. */
    var selectedMarker: Marker? = null
    var selectedClusterItem: ResultCat? = null
    var isMarkerFocused: Boolean = false

    /** Whether hiding the list leaves the camera where it is (else it goes back to where it was before the pick). */
    var keepCameraPosition: Boolean = false
    var previousCameraPosition: CameraPosition? = null

    val isPropertyListVisible: Boolean get() = propertyListView?.visibility == View.VISIBLE

    /** The map's first-use tip about the estate's centre; none on this screen. */
    var showcaseView: MaterialShowcaseView? = null

    val searchBarView: View? get() = propertyToolbar
    val mapToolsView: View? get() = menuFrame
    val sheetHandleView: View? get() = _binding?.dragHandle
    val sheetShadowView: View? get() = _binding?.bottomSheetHeaderProperty

    var propertyClusterManager: ClusterManager<ResultCat>? = null

    /** The new developments' markers and the one picked; the map shows listings' estates only, so none. */
    var newPropertiesClusterManager: ClusterManager<PropertyItem>? = null
    var selectedNewProperty: PropertyItem? = null
    var newProperties: List<PropertyItem>? = null

    private var selectedEstateValue: Any? = null
    private var selectedIdValue: String? = null

    /** The list's height below the sheet's header. */
    fun calculateRecyclerViewHeight(): Int = (sheetView?.height ?: 0) - sheetHeaderHeight

    fun moveCameraToDefault() {
        googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, defaultZoomLevel))
    }

    fun restoreCameraPosition() {
        previousCameraPosition?.let { googleMap?.moveCamera(CameraUpdateFactory.newCameraPosition(it)) }
        previousCameraPosition = null
    }

    /** Draws [data]'s new developments as markers. */
    fun showNewProperties(map: GoogleMap, data: List<PropertyItem>) {
        val manager = newPropertiesClusterManager ?: ClusterManager<PropertyItem>(requireContext(), map).also {
            it.renderer = NewPropertiesClusterRenderer(requireContext(), map, it)
            newPropertiesClusterManager = it
        }
        manager.clearItems()
        manager.addItems(data)
        manager.cluster()
    }

    override fun getMapView(): WebView? = null

    override fun getSelectedProperty(): Any? = selectedItem

    override fun setSelectedProperty(property: Any?) {
        selectedItem = property as? ResultCat
    }

    override fun getSelectedEstate(): Any? = selectedEstateValue

    override fun setSelectedEstate(estate: Any?) {
        selectedEstateValue = estate
    }

    override fun setSelectedId(id: String?) {
        selectedIdValue = id
    }

    override fun getArrowViews(): ArrowViews = ArrowViews(binding.across, binding.icon, binding.estateOfOneList)

    override fun getSearchText(): String? = toolBarSearch?.text?.toString()

    override fun onRefresh() {
        refreshClusters()
    }

    override fun isListVisible(): Boolean = isPropertyListVisible

    override fun setListVisible(visible: Boolean) {
        if (!visible) closePropertyList()
    }

    override fun isMapReady(): Boolean = googleMap != null

    override fun refreshEyeIconState() {
        createMenuUpdateAction().invoke()
    }

    override fun refreshMapState() {
        refreshClusters()
    }

    override fun getListBottomSheet(): PropertyListBottomSheetDialogFragment? = propertyListFragment

    override fun getCollapsedHeight(): Int = screenHeight * 30 / 100

    override fun getHalfExpandedHeight(): Int = screenHeight * 60 / 100

    override fun getEstateCenterShowcase(): MaterialShowcaseView? = showcaseView

    override fun getHeaderView(): View? = propertyToolbar

    override fun getContentView(): View? = menuFrame

    override fun getMarkerListJson(): String? = selectedItem?.let { gson.toJson(listOf(it)) }

    override fun getTopPanel(): View? = _binding?.dragHandle

    override fun getBottomPanel(): View? = _binding?.bottomSheetHeaderProperty

    override fun getHeaderHeight(): Int = sheetHeaderHeight

    override fun getScreenDiagonalInches(): Double = resources.displayMetrics.let {
        Math.hypot(it.widthPixels / it.xdpi.toDouble(), it.heightPixels / it.ydpi.toDouble())
    }

    override fun getBottomSheetHeight(): Int = screenHeight

    override fun getBottomSheetView(): View? = propertyListView

    override fun getSheetTop(): Int = sheetTopPx

    override fun setSheetTop(top: Int) {
        sheetTopPx = top
    }

    override fun getCenterLat(): Double = googleMap?.cameraPosition?.target?.latitude ?: defaultLatLng.latitude

    override fun getCenterLng(): Double = googleMap?.cameraPosition?.target?.longitude ?: defaultLatLng.longitude

    override fun getZoom(): Float = googleMap?.cameraPosition?.zoom ?: defaultZoomLevel

    override fun onDestroyView() {
        AppUtils.removeFragmentByTagFromManager(childFragmentManager, "PropertyMapSearchMenuVC")
        dataModel.delegate = null
        googleMap = null
        clusterManagers.clear()
        toolBarSearch = null
        toolBarBuyRentTag = null
        resetIcon = null
        menuFrame = null
        propertyToolbar = null
        propertyListView = null
        propertyListFragment = null
        // The sheet may still be settling (Back pressed while it hides): its listeners stop with the view.
        @Suppress("DEPRECATION") sheetBehavior?.setBottomSheetCallback(null)
        sheetBehavior = null
        propertyClusterManager = null
        newPropertiesClusterManager = null
        selectedMarker = null
        _binding = null
        super.onDestroyView()
    }
}

/** The new-properties mode's list button and the picked development's card with its shadow. */
val PropertyMapSearchBinding.listButton: View get() = upDown
val PropertyMapSearchBinding.propertyCard: View get() = card
val PropertyMapSearchBinding.propertyCardShadow: View get() = newPropertiesItem
