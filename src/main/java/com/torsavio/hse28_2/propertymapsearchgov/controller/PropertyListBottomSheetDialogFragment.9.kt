package com.torsavio.hse28_2.propertymapsearchgov.controller

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.UserDefaults.FavouriteDelegate
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.Map.ItemTypeInfo
import com.torsavio.hse28_2.basic.controller.Map.MapDataModel
import com.torsavio.hse28_2.basic.controller.Map.MapDataModelDelegate
import com.torsavio.hse28_2.basic.model.findBuyRentByTag
import com.torsavio.hse28_2.basic.model.isGooglePlayAvailable
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.showToast
import com.torsavio.hse28_2.home.adapter.HomePropertyListAdapterDelegate
import com.torsavio.hse28_2.member.Model.Member_DataModel
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.newproperties.Controller.NewHomesDetailViewControllerDelegate
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesDetailDataModel
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesDetailDataModelDelegate
import com.torsavio.hse28_2.property.controller.PropertyListTableViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyOtherPlatformDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.property.model.propertyListItem.searchRender.SearchRender
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModel
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import hk.com.squarefoot.app.R
import prefs.AppPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.kosert.flowbus.EventsReceiver
import me.kosert.flowbus.bindLifecycle
import od.MapItem
import app.search.AppNavigation

class PropertyListBottomSheetDialogFragment : ErrorHandlingFragment(),
    PropertyListTableViewControllerDelegate,Base_DataModelDelegate,PropertySubscribeDataModelDelegate,HomePropertyListAdapterDelegate,
    PropertyOtherPlatformDataModelDelegate, Member_DataModelDelegate, MapDataModelDelegate, NewPropertiesDetailDataModelDelegate, NewHomesDetailViewControllerDelegate,FavouriteDelegate {

    override fun didSvrReqOtherPlatformFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?
    ) {
    }

    override fun didSubmitMember(tag: Member_DataModel.TAG, result: String?) {
        CoroutineScope(Dispatchers.Default).launch {
            // The stored value is read off the main thread, and the callback runs on Main because
            // it may touch views.
            selectedRegion = AppPreferences.getString("push_id", "0")
            withContext(Dispatchers.Main) {
                taskCallback.invoke()
            }
        }
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?
    ) {

    }

    private val screenName: String = "PropertyListBottomSheetDialogFragment"

    private var listener: OnDialogButtonFragmentListener? = null
    private var recyclerView: RecyclerView? = null
    private var progressBar: ProgressBar? = null
    private var buyRent: Property_Key.BuyRent? = null
    private var keyword: String? = null
    private var menuCriteria: MutableList<Pair<String, String>> = mutableListOf()
    private var catId: String? = null
    private var areaName: String? = null
    private var isExpanded: Boolean = false

    private var count: String? = null
    private var fragmentContainer: Int? = null
    private var selectedNearby: String? = null
    private var hasGooglePlay: Boolean = false
    private var newPropertyUrl: String? = null
    private var selectedMenuItem: ItemTypeInfo? = null
    private var mapDataModel: MapDataModel? = null

    private var footerView: View? = null
    private var titleView: TextView? = null
    private var sizeText: TextView? = null
    private var subtitleView: TextView? = null
    private var selectedProperty : MapItem? = null
    private var selectedKey : String? = null
    private var lastSelectedKey : String? = null
    private var closeIcon : ImageView? = null
    private var redirectTo: AppNavigation? = null
    private var selectedLatLng: LatLng? = null

    private var memberDataModel: Member_DataModel? = null
    private var subscribeDataModel: PropertySubscribeDataModel? = null
    private var selectedRegion: String? = null
    private var selectedRender: SearchRender? = null
    private var renders: MutableList<SearchRender> = mutableListOf()
    private var selectedRenders: MutableList<SearchRender> = mutableListOf()
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null
    private var childFragments: List<Fragment>? = null
    private var eventsReceiver: EventsReceiver? = null

    private val markersByKey: MutableMap<String, List<Marker>> = mutableMapOf()
    private var propertiesByKey: MutableMap<String, List<MapItem>> = mutableMapOf()
    private var fitToBounds: Boolean = false

    private var webView: WebView? = null
    private var newPropertiesDataModel: NewPropertiesDetailDataModel?  = null
    private var isDataLoaded = false

    lateinit var defaultLatLng : LatLng
    private var bottomPadding = 0

    /**
     * Returns the last peek height passed to updateNearMarkers, or 0 if that has not run with a
     * selected menu item.
     */
    fun getSheetHeight() : Int {
        return this.bottomPadding
    }

    private var scrollView: NestedScrollView? = null
    private var activeFilter : String? = null

    fun updateNearMarkers(sheetPeekHeight: Int) {
        if (selectedMenuItem != null) {
            // The peek height is stored before drawing so getSheetHeight returns the same bottom
            // padding the map uses; with a peek height of 300, the map keeps 300 pixels clear at
            // the bottom for the sheet.
            this.bottomPadding = sheetPeekHeight

            this.selectedMenuItem?.let {
                val type = it.type
                // Nothing is drawn or listed when the selected menu item has no type, since both
                // the marker lookup and the list are keyed by it.
                if (type != null) {
                    val list = propertiesByKey[type]
                    // A missing entry and an empty list are treated alike: both clear the near
                    // markers and show a toast instead of drawing.
                    if ((list?.size ?: 0) > 0) {
                        // The first item of the list is skipped and no popup is opened, matching
                        // the skipFirst and openFirst flags passed to the script below, so the
                        // Kotlin-built data and the JavaScript options agree.
                        val pos = buildMarkerListJson(propertiesByKey[type], null, true, true, 100,
                            nearbyRow = null, skipFirst = true, openFirst = false)

                        // Draw the nearby markers on the map, leaving room at the bottom for the sheet
                        webView?.evaluateJavascript(
                            """
                                          addNearMarkerList(${pos}, {
                                          clear: true,
                                          openFirst: false,
                                          skipFirst: true,
                                          fit: $fitToBounds,                 // 啟用自動縮放
                                          fitIncludeInit: false,      // ← 把起始座標也包含進去
                                          fitIncludeEstate: true,
                                          padding: [150, 50, $sheetPeekHeight, 50],// （可選）地圖邊界留白，上右下左
                                          maxZoom: 18,               // （可選）最大縮放，上限避免貼太近
                                          duration: 300              // （可選）動畫時間（毫秒）
                                        });
                                     """.trimIndent(), null
                        )
                    } else {
                        // The popup is kept open while markers are cleared, so the selected item
                        // stays visible even when the chosen type has nothing nearby.
                        webView?.evaluateJavascript("clearNearMarkerList({ hidePopup:false});", null)
                        showToast(resources.getString(R.string.map_near_by_no_relevant_information))
                    }
                    // The list is refreshed for the type in both branches, so it follows the
                    // selection even when no markers are drawn.
                    showItemsForType(type)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        logFragmentScreenView(screenName)
        // An unknown tag leaves buyRent as whatever findBuyRentByTag gives back for it; no
        // argument leaves it null.
        buyRent = arguments?.getString("buyRent")?.let { findBuyRentByTag(it) }
        keyword = arguments?.getString("menuCriteriaJson")
        catId = arguments?.getString("catId")
        areaName = arguments?.getString("estateName")
        count = arguments?.getString("count")
        // getInt returns 0 when the key is absent, so fragmentContainer is null only when there
        // are no arguments at all.
        fragmentContainer = arguments?.getInt("fragmentContainer")
        selectedNearby = arguments?.getString("selectedNearby")
        val context = requireContext()
        hasGooglePlay = isGooglePlayAvailable(context)
        isExpanded = arguments?.getBoolean("isNearbyFirst") ?: false
        newPropertyUrl = arguments?.getString("newPropertyUrl")
        // isDataLoaded starts from the "newPropertyIsOffice" argument, defaulting to false when no
        // arguments are given.
        isDataLoaded = arguments?.getBoolean("newPropertyIsOffice") ?: false
        if (!keyword.isNullOrEmpty()) {
            // menuCriteria is replaced only when the argument holds text; otherwise it stays the
            // empty list it started as.
            menuCriteria = getGson().fromJson(
                keyword,
                object : TypeToken<MutableList<Pair<String, String>>>() {}.type
            )
        }
        // Same load as after a member submit: read the preference in the background, then run the
        // task callback on the main thread.
        CoroutineScope(Dispatchers.Default).launch {
            selectedRegion = AppPreferences.getString("push_id", "0")
            withContext(Dispatchers.Main) {
                taskCallback.invoke()
            }
        }
        val receiver = EventsReceiver()
        eventsReceiver = receiver
        // The subscription is tied to this fragment's lifecycle; every RefreshEvent reruns the
        // task callback.
        receiver.bindLifecycle(this)?.subscribeTo(RefreshEvent::class.java, false) {
            Log.d(logTag, "EventsReceiver : start")
            taskCallback.invoke()
        }
        // Every data model reports back to this fragment, so each one is created and given its
        // delegate before the layout is inflated and any request can finish.
        getPropertyDataModel().setDelegate(this)
        getListDataModel().setDelegate(this)
        val subscribeModel = PropertySubscribeDataModel(requireContext())
        subscribeModel.setDelegate(this)
        subscribeDataModel = subscribeModel
        val memberModel = Member_DataModel(requireContext())
        memberModel.setDelegate(this)
        memberDataModel = memberModel
        val mapModel = MapDataModel(requireContext())
        mapModel.setDelegate(this)
        mapDataModel = mapModel
        val newPropertiesModel = NewPropertiesDetailDataModel(requireContext())
        newPropertiesModel.setDelegate(this)
        newPropertiesDataModel = newPropertiesModel
        return inflater.inflate(R.layout.fragment_property_list_bottom_sheet_dialog, container, false)
    }

    /**
     * References to views, models and cached data are dropped here so nothing holds onto them
     * after the fragment is gone.
     */
    override fun onDestroy() {
        markersByKey.clear()
        listener = null
        recyclerView = null
        progressBar = null
        buyRent = null
        keyword = null
        menuCriteria.clear()
        catId = null
        areaName = null
        count = null
        fragmentContainer = null
        footerView = null
        titleView = null
        sizeText = null
        subtitleView = null
        closeIcon = null
        redirectTo = null
        selectedKey = null
        webView = null
        selectedProperty = null
        selectedLatLng = null
        renders.clear()
        selectedRenders.clear()
        scrollView = null
        lastSelectedKey = null
        memberDataModel = null
        subscribeDataModel = null
        selectedRegion = null
        selectedRender = null
        backStackListener = null
        activeFilter = null
        childFragments = null
        // The receiver is unsubscribed before it is dropped so later refresh events no longer
        // reach this fragment.
        eventsReceiver?.unsubscribe()
        eventsReceiver = null
        super.onDestroy()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onStart() {
        super.onStart()
    }


}
