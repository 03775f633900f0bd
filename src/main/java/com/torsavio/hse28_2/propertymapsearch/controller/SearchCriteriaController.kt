/*
 * Runs a horizontal bar of search-menu rows for a property map search and keeps the chosen search
 * criteria as an ordered list of key/value pairs in menuCriteria. A FilterMenuController popup
 * edits the selections, and the host is told of results through delegate. newInstance packs the
 * arguments, onCreateView restores them or saved state, and onViewCreated builds the popup and
 * recycler and, on the first view only, requests the menu and new properties. The menu data and
 * the location tree (MapResult) arrive separately and in either order; locationPending, menuLoaded
 * and initialLoad make whichever arrives second merge the criteria and report through
 * didLoadMenuData. Selections come back through didSelectFilter and didSelectMoreFilter, while
 * applyMenuCriteria maps a criteria list back into popup selections. A null buyRent switches
 * everything to an office/residential new-properties mode.
 */
package com.torsavio.hse28_2.propertymapsearch.controller

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.controller.Filter.FilterMenuController
import com.torsavio.hse28_2.basic.controller.Filter.FilterPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesMenuDataModel
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesMenuDataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyMenuDataModel
import com.torsavio.hse28_2.property.model.PropertyMenuDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.propertymapsearch.model.PropertyMapSearchDataModel
import com.torsavio.hse28_2.propertymapsearch.model.PropertyMapSearchDataModelDelegate
import estate3.EstateListItem
import app.model2.Floor
import app.model2.GreenWhiteForm
import app.model2.Inputs
import app.model2.LandlordAgency
import filteroption.Location
import app.model2.MainType
import app.model2.RangeOption
import app.model2.RoomRangeOption
import app.model2.SearchTagOption
import app.model2.SortOption
import hk.com.squarefoot.app.R
import app.map.model.MapResult
import app.map.model.ResultCat
import menubar.MenuItem
import app.menu2.MenuListAdapter
import app.property.listing.MenuCell
import app.menu.Config
import menumodel.Icon
import menumodel.MenuContent
import app.menu.MenuData
import app.menu.MenuFieldList
import app.menu.MenuFieldsItem
import menumodel.MenuOption
import listing.model.PropertyItem
import ownerfilter.BuyRentOption
import app.data.model.Grade
import app.data.model.MyItemMode
import app.data.model.Plan
import app.data.model.Sorting
import estate.PopularEstateListItem
import prefs.AppPreferences
import request.RedirectTarget

/**
 * One instance receives callbacks from the property menu model, the map search model, the
 * new-properties model and the filter popup, so all of them read and write the same fields
 * declared below.
 */
class SearchCriteriaController :
    ErrorHandlingFragment(),
    PropertyMenuDataModelDelegate,
    FilterPopup_ViewControllerDelegate,
    PropertyMapSearchDataModelDelegate,
    NewPropertiesMenuDataModelDelegate {

    /**
     * These keys serve both the arguments bundle and onSaveInstanceState, so onCreateView reads
     * either bundle with the same names.
     */
    companion object {
        private const val ARG_BUYRENT = "buyRent"
        private const val ARG_MOBILE_CHANNEL = "mobilePageChannel"
        private const val ARG_IS_OWNER = "isOwner"
        private const val ARG_MENU_CRITERIA_JSON = "menuCriteriaJson"
        private const val ARG_DISTRICT_NAME = "districtName"

        /**
         * Enums are stored by their tag strings and turned back into enums in onCreateView through
         * AppUtils.findBuyRentByTag and findChannelByTag. A null buyRent stores a null string,
         * which restores as null buyRent and so selects the new-properties mode.
         */
        fun newInstance(
            buyRent: Property_Key.BuyRent?,
            mobilePageChannel: Property_Key.MobilePageChannel?,
            isOwner: Boolean,
            menuCriteriaJson: String?,
            districtName: String?
        ): SearchCriteriaController {
            val controller = SearchCriteriaController()
            val bundle = Bundle()
            bundle.putString(ARG_BUYRENT, buyRent?.tag)
            bundle.putString(ARG_MOBILE_CHANNEL, mobilePageChannel?.tag)
            bundle.putBoolean(ARG_IS_OWNER, isOwner)
            // Criteria JSON and district name are only written when present, so onCreateView reads
            // null for them and keeps the default empty menuCriteria.
            if (menuCriteriaJson != null) {
                bundle.putString(ARG_MENU_CRITERIA_JSON, menuCriteriaJson)
            }
            if (districtName != null) {
                bundle.putString(ARG_DISTRICT_NAME, districtName)
            }
            // Arguments set here are kept by the framework when the fragment is recreated, which
            // is why onCreateView reads them again.
            controller.arguments = bundle
            return controller
        }
    }

    /**
     * A null value selects the new-properties mode in createMenuRows, loadBuyRentMenu,
     * onCreateView and applyMenuCriteria; a non-null value selects the property menu flow.
     */
    private var buyRent: Property_Key.BuyRent? = null
    /**
     * Read once by applyMenuCriteria for the "locations" pair to centre the map on that district,
     * then set to null so later criteria updates do not move the map again.
     */
    private var districtName: String? = null
    private var mobilePageChannel: Property_Key.MobilePageChannel? = null
    /**
     * Read mostly as "isOwner ?: false"; when true the bar gets scroll arrows and a tapped row is
     * scrolled to the centre.
     */
    private var isOwner: Boolean? = null
    /**
     * Built in onCreateView and passed to setRetryAction when a load fails.
     */
    private var refreshAction: (() -> Unit)? = null
    /**
     * Receives loaded menu data, new properties, location choices, type switches and every change
     * of menuCriteria.
     */
    var delegate: PropertyMapStandardMenuViewControllerDelegate? = null
    private var newPropertiesModel: NewPropertiesMenuDataModel? = null
    /**
     * Set by the host before the view exists; the first onViewCreated hands it to the popup,
     * clears it and requests the new-properties menu.
     */
    var pendingSelections: Map<String, List<FilterItem>>? = null
    /**
     * Chooses office over residential in the new-properties mode; it also picks which label the
     * third fixed row shows.
     */
    var office: Boolean = false
    private var filterPopupController: FilterMenuController? = null
    /**
     * Guards the one-time data requests in onViewCreated; onDestroyView resets it.
     */
    private var loaded = false
    /**
     * FilterItem trees of the main rows keyed by field name, plus a "locations" tree once the map
     * result is known. resolveFilterItems, resolveMatchingItems and resolvePriceSelection read it;
     * when it is null they return empty lists.
     */
    private var menuItemsByKey: MutableMap<String, FilterItem>? = null
    /**
     * FilterItem trees of the child fields grouped under the single "others" row, keyed by field
     * name and read by resolveSecondaryItems.
     */
    private var secondaryItemsByKey: MutableMap<String, FilterItem>? = null
    private var menuCriteriaJson: String? = null
    private var filtering = false
    private var popupWindow: PopupWindow? = null
    private var cachedFilterItem1: FilterItem? = null
    private var cachedFilterItem2: FilterItem? = null
    private var cachedFilterItem3: FilterItem? = null
    private var cachedFilterItem4: FilterItem? = null
    private var cachedFilterItem5: FilterItem? = null
    private var cachedFilterItem6: FilterItem? = null

    private var recyclerView: RecyclerView? = null
    private var scrollLeftButton: ImageView? = null
    private var scrollRightButton: ImageView? = null
    private var topFrame: FrameLayout? = null
    private var middleFrame: FrameLayout? = null
    private var bottomFrame: FrameLayout? = null

    /**
     * The last menu received; its inputs and inputsFollow feed baseCriteria, and didSelectFilter
     * writes the chosen mainType back into it.
     */
    private var menuData: MenuData? = null
    /**
     * Set when the location tree arrives before the menu has been processed, so the later menu
     * callback completes the load instead of the map callback.
     */
    private var locationPending = false
    /**
     * Set once a menu has been processed with no location tree waiting; a later MapResult then
     * takes the branch that merges criteria and notifies the delegate.
     */
    private var menuLoaded = false
    /**
     * The locations group built from the last map result, kept so a menu arriving afterwards can
     * add it under the "locations" key.
     */
    private var locationItem: FilterItem? = null
    /**
     * Raw map result used by findDistrictLocation and handed to delegate.didLoadMenuData.
     */
    private var locationTree: MapResult? = null
    private val sectionItems: MutableList<MenuCell> = ArrayList()
    /**
     * Rows shown in the bar, rebuilt from each menu; each row's setSelect drives its highlight and
     * the scroll-right arrow uses its size.
     */
    private val menuRows: MutableList<MenuItem> = ArrayList()
    /**
     * Lazy so requireContext runs on first use, which must come after the fragment is attached or
     * it throws.
     */
    private val menuDataModel by lazy { PropertyMenuDataModel(requireContext()) }
    /**
     * The delegate is set as soon as the model is built; loadBuyRentMenu and onViewCreated set it
     * again before making requests.
     */
    private val searchDataModel by lazy {
        val model = PropertyMapSearchDataModel(requireContext())
        model.setDelegate(this)
        model
    }
    private var searchCriteria: MutableList<Pair<String, String>> = ArrayList()
    /**
     * Keys are replaced by removing old pairs before adding new ones; multi-select values are
     * joined by commas, as applyMenuCriteria splits them on ",". A pair whose value equals its key
     * is skipped when criteria are applied. The list is saved as JSON in onSaveInstanceState.
     */
    private var menuCriteria: MutableList<Pair<String, String>> = ArrayList()

    // Criteria taken from the inputs of the last loaded menu.
    private var baseCriteria: MutableList<Pair<String, String>> = ArrayList()
    /**
     * Handed to the popup controller in onViewCreated through setSelectedItems.
     */
    var selectedMenuKeys: MutableList<String> = ArrayList()
    private var selectedIndex = -1
    private var selectedKey = ""

    // Cleared once the first complete menu and location data has been delivered.
    private var initialLoad: Boolean = true

    // Main section keys followed by all keys of the "others" section.
    private val menuKeys: MutableList<String> = ArrayList()
    /**
     * Child field names of the "others" section; minusBy maps any of them to "others" so that row
     * lights up for their criteria.
     */
    private val otherKeys: MutableList<String> = ArrayList()
    /**
     * Passed to the popup as excluded values in onViewCreated; onDestroyView leaves it as it is.
     */
    private val knownKeys = mutableListOf(
        "more", "landlordAgency", "searchTags", "areaBuildSales",
        "yearRanges", "roomRanges", "areaRanges", "plans", "planusers", "contactusers", "greenWhiteForm",
        "floors", "mainTypesShortCut"
    )
    /**
     * Each read of this getter builds a new adapter; setupMenuRecycler reads it once and installs
     * it, and every other method reaches that installed adapter through recyclerView.adapter.
     */
    private val menuAdapter: MenuListAdapter get() = MenuListAdapter(requireContext(), filterPopupController)
    /**
     * Zoom put into district child keys and used when applyMenuCriteria centres the map on a
     * district.
     */
    private val locationZoom = 14
    /**
     * Zoom passed with locations chosen in the popup.
     */
    private val defaultZoom = 13.0f
    private val gson by lazy { Gson() }
    private val appLang by lazy { AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang) }
    private var active = true
    /**
     * Per field name, the items that came back already selected while that field's tree was built.
     */
    private var selectedFilterItems: MutableMap<String, List<FilterItem>> = LinkedHashMap()
    /**
     * Filled by createFilterItem with every item built as selected, then moved under the current
     * field's name by the menu callbacks and cleared.
     */
    private val pendingFilterItems: MutableList<FilterItem> = ArrayList()

    /**
     * Returns the popup's live map, which clearMenuSelections and other methods clear in place, or
     * null before onViewCreated has built the popup.
     */
    fun getFilterSelections(): Map<String, List<FilterItem>>? {
        return filterPopupController?.getSelectedItemsByKey()
    }

    /**
     * Rows shown before any menu data arrives. The branch is chosen by the field this.buyRent,
     * while the price label in the property branch is chosen by the buyRent argument. Resources
     * are only read while the fragment is added; otherwise an empty list is returned.
     */
    fun createMenuRows(isOwner: Boolean, buyRent: Property_Key.BuyRent?): List<MenuItem> {
        if (isAdded) {
            if (this.buyRent == null) {
                // New-properties rows: type, location, then release or price depending on office,
                // then entrance.
                return mutableListOf(
                    MenuItem(MenuFieldsItem(displayName = resources.getString(R.string.property_menu_type))),
                    MenuItem(MenuFieldsItem(displayName = resources.getString(R.string.new_properties_loc))),
                    MenuItem(
                        if (office) MenuFieldsItem(displayName = resources.getString(R.string.new_properties_released))
                        else MenuFieldsItem(displayName = resources.getString(R.string.new_properties_price))
                    ),
                    MenuItem(MenuFieldsItem(displayName = resources.getString(R.string.new_properties_entrance)))
                )
            }
            // Property rows with icons; the second row reads buy price for BUY and rent price for
            // any other value, including null.
            return mutableListOf(
                MenuItem(MenuFieldsItem(displayName = resources.getString(R.string.property_menu_loc), icon = Icon("icon_location"))),
                MenuItem(
                    if (buyRent == Property_Key.BuyRent.BUY)
                        MenuFieldsItem(displayName = resources.getString(R.string.property_menu_price), icon = Icon("icon_price"))
                    else
                        MenuFieldsItem(displayName = resources.getString(R.string.property_menu_rent_price), icon = Icon("icon_price"))
                ),
                MenuItem(MenuFieldsItem(displayName = resources.getString(R.string.property_menu_type), icon = Icon("icon_type"))),
                MenuItem(MenuFieldsItem(displayName = resources.getString(R.string.property_menu_more), icon = Icon("icon_more")))
            )
        }
        return ArrayList()
    }

    /**
     * Needs the view and the scroll arrow views, so onViewCreated finds the arrows before it calls
     * this. Removing the item animator means updateItems redraws rows without change animations.
     */
    private fun setupMenuRecycler() {
        recyclerView = requireView().findViewById(R.id.rv_horizontal_menu_item)
        recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView?.let {
            val adapter = menuAdapter
            adapter.setSpacing(24)
            it.adapter = adapter
        }
        recyclerView?.let { menuRecycler ->
            menuRecycler.setHasFixedSize(true)
            menuRecycler.itemAnimator = null
            // The scroll listener and the arrow clicks are only wired for owner menus; other menus
            // leave the arrows without behaviour.
            if (isOwner ?: false) {
                menuRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        // The right arrow shows only while the first item is visible. The left
                        // arrow depends on the last visible position compared with the adapter's
                        // last index, or -1 when there is no MenuListAdapter.
                        if ((recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 0) {
                            scrollRightButton?.visibility = View.VISIBLE
                        } else {
                            scrollRightButton?.visibility = View.INVISIBLE
                        }
                        val lastPosition = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                        // With 6 items the last index is 5, so the left arrow shows once position
                        // 5 is visible; with no MenuListAdapter the target is -1, which a real
                        // position never equals.
                        if (lastPosition == ((menuRecycler.adapter as? MenuListAdapter)?.itemCount?.minus(1) ?: -1)) {
                            scrollLeftButton?.visibility = View.VISIBLE
                        } else {
                            scrollLeftButton?.visibility = View.INVISIBLE
                        }
                    }
                })
            }
            (menuRecycler.adapter as? MenuListAdapter)?.updateItems(createMenuRows(isOwner ?: false, buyRent))
        }
        if (isOwner ?: false) {
            // Left arrow jumps back to the start; right arrow jumps to the last row of the most
            // recent menu.
            scrollLeftButton?.setOnClickListener {
                recyclerView?.scrollToPosition(0)
            }
            scrollRightButton?.setOnClickListener {
                recyclerView?.scrollToPosition(menuRows.size - 1)
            }
        }
    }

    /**
     * Builds a FilterItem tree from menu options. Nested options recurse with their own config and
     * selected flag, and every item created as selected, at any depth, is also queued in
     * pendingFilterItems.
     */
    private fun createFilterItem(
        name: String,
        displayName: String,
        menuItems: List<MenuOption>?,
        valueToId: Boolean = false,
        config: Config? = null,
        selected: Boolean = false
    ): FilterItem {
        // Config and selection are only passed to FilterItem when a config is given; without one
        // the item keeps FilterItem's defaults.
        val filterItem = if (config != null) {
            FilterItem(name, displayName, null, ArrayList(), config = config, isSelected = selected)
        } else {
            FilterItem(name, displayName, null, ArrayList())
        }
        if (filterItem.isSelected) {
            pendingFilterItems.add(filterItem)
        }
        // In valueToId mode the options give one flat level of children keyed by option.value, and
        // any nested options are ignored.
        if (valueToId) {
            menuItems?.forEach { option ->
                filterItem.children?.add(FilterItem(option.value, option.name, null, null, isSelected = option.selected))
            }
        } else if (menuItems != null) {
            for (option in menuItems) {
                // An option with id "6" is left out of the mainType tree.
                if (name == "mainType" && option.id == "6") {
                    continue
                }
                // Options with children become groups built by a recursive call; leaf options
                // become plain items keyed by value and shown by name.
                if ((option.children?.size ?: 0) > 0) {
                    filterItem.children?.add(
                        createFilterItem(option.value, option.name, option.children, config = option.config, selected = option.selected)
                    )
                    continue
                }
                filterItem.children?.add(FilterItem(option.value, option.name, null, null, isSelected = option.selected))
            }
        }
        return filterItem
    }

    /**
     * Used as the retry action after a load error. It re-requests the menu with the current
     * menuCriteria, without buyRent and mobilePageChannel.
     */
    private fun createRefreshAction(): () -> Unit = {
        menuDataModel.requestData(
            menuCriteria.filter { it.first != "buyRent" && it.first != "mobilePageChannel" }.toMutableList()
        )
    }

    // Keys of the "others" section are shown under the single "others" row.
    private fun minusBy(key: String): String {
        // Example: with "floors" in otherKeys, minusBy("floors") gives "others" and
        // minusBy("price") gives "price".
        return if (otherKeys.contains(key)) "others" else key
    }

    fun isOwnerMenu(): Boolean? {
        return isOwner
    }

    /**
     * Sets initialLoad and menuLoaded before the request, so a location tree delivered afterwards
     * goes straight to the branch that merges criteria and reports didLoadMenuData.
     */
    fun requestNewProperties(criteria: List<Pair<String, String>>?) {
        initialLoad = true
        menuLoaded = true
        searchDataModel.requestNewProperties(criteria)
    }

    /**
     * Same flag reset as requestNewProperties, but the search model is asked for map data.
     */
    fun requestMapData(criteria: List<Pair<String, String>>?) {
        initialLoad = true
        menuLoaded = true
        searchDataModel.requestMapData(criteria)
    }

    /**
     * Starts a new load for a buy/rent choice or, with a null buyRent, for the new-properties
     * mode, clearing the per-load state first so the next menu and map callbacks run as a first
     * load.
     */
    fun loadBuyRentMenu(
        buyRent: Property_Key.BuyRent? = null,
        mobilePageChannel: Property_Key.MobilePageChannel? = null,
        clear: Boolean = false,
        isOffice: Boolean = false
    ) {
        baseCriteria.clear()
        searchCriteria.clear()
        // A full clear drops every criterion; otherwise the other filters survive and only
        // buyRent, price, locations and mobilePageChannel are removed, since those belong to the
        // old menu.
        if (clear) {
            menuCriteria.clear()
        } else {
            menuCriteria.removeIf {
                it.first == "buyRent" || it.first == "price" || it.first == "locations" || it.first == "mobilePageChannel"
            }
        }
        menuRows.clear()
        menuItemsByKey?.clear()
        locationPending = false
        menuLoaded = false
        initialLoad = true
        menuData = null
        this.buyRent = buyRent
        // New-properties mode: drops price and release year unless everything was cleared, then
        // seeds the "type" selection in both the popup and menuCriteria.
        if (buyRent == null) {
            if (clear) {
                filterPopupController?.getSelectedItemsByKey()?.clear()
            } else {
                filterPopupController?.getSelectedItemsByKey()?.remove("price")
                filterPopupController?.getSelectedItemsByKey()?.remove("release_year")
                menuCriteria.removeIf { it.first == "release_year" || it.first == "price" }
            }
            filterPopupController?.getSelectedItemsByKey()?.put(
                "type", mutableListOf(FilterItem(if (isOffice) "office" else "residential", ""))
            )
            menuCriteria.add(Pair("type", if (isOffice) "office" else "residential"))
            Log.i("PropertyMapStandardMenuVC", "filterPopupViewController:${filterPopupController?.getSelectedItemsByKey()}")
            Log.i("PropertyMapStandardMenuVC", "menuCriteria:" + menuCriteria.size)
            // Before onViewCreated has created the model only office is stored; afterwards the
            // model is asked for the office or residential menu at once.
            if (newPropertiesModel == null) {
                office = isOffice
            } else {
                newPropertiesModel?.requestMenu(isOffice, true)
            }
        } else {
            // Property mode: the models receive the buy/rent choice and channel and report back to
            // this instance.
            menuDataModel.setBuyRent(buyRent)
            menuDataModel.setMobilePageChannel(mobilePageChannel)
            menuDataModel.setDelegate(this)
            searchDataModel.setDelegate(this)
            // The menu request is made before buyRent and mobilePageChannel are appended; the
            // search request then gets the list with both, the channel defaulting to the ALL tag.
            if (menuCriteria.size > 0) {
                menuDataModel.requestData(menuCriteria)
                menuCriteria.add(Pair("buyRent", buyRent.tag))
                menuCriteria.add(Pair("mobilePageChannel", mobilePageChannel?.tag ?: Property_Key.MobilePageChannel.ALL.tag))
                searchDataModel.requestNewProperties(menuCriteria)
            } else {
                // With no criteria the menu is requested with none, and the search gets only
                // buyRent and the channel, with an empty channel string when none is set.
                menuDataModel.requestData(ArrayList())
                searchDataModel.requestNewProperties(
                    mutableListOf(Pair("buyRent", buyRent.tag), Pair("mobilePageChannel", mobilePageChannel?.tag ?: ""))
                )
            }
        }
        // Puts the fixed rows back in the bar until the new menu arrives.
        refreshMenuRows()
    }

    /**
     * Clears row highlights and both of the popup's selection collections; it does nothing while
     * the fragment is detached.
     */
    fun clearMenuSelections() {
        if (isAdded) {
            for (row in menuRows) {
                row.setSelect(false)
            }
            (recyclerView?.adapter as? MenuListAdapter)?.updateItems(menuRows)
            filterPopupController?.getSelectedItemsByKey()?.clear()
            filterPopupController?.getSelectedPairs()?.clear()
        }
    }

    /**
     * The frame setters must be called before onViewCreated, which passes them to the popup
     * controller as search input and anchors.
     */
    fun setTopFrame(topFrame: FrameLayout?) {
        this.topFrame = topFrame
    }

    fun setMiddleFrame(middleFrame: FrameLayout?) {
        this.middleFrame = middleFrame
    }

    fun setBottomFrame(bottomFrame: FrameLayout?) {
        this.bottomFrame = bottomFrame
    }

    /**
     * Takes a copy, so later edits here do not change the caller's list.
     */
    fun setMenuCriteria(menuCriteria: List<Pair<String, String>>) {
        this.menuCriteria = menuCriteria.toMutableList()
    }

    /**
     * On a menu load error the delegate gets an all-null didLoadMenuData, the retry action is set
     * to re-request the menu, and the error is shown; nothing happens while detached.
     */
    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        if (isAdded) {
            AppUtils.dismissFragmentDialogs(this)
            Log.e("PropertyMapStandardMenuVC", "didFailWithError - $errorMsg")
            setRetryAction(refreshAction)
            delegate?.didLoadMenuData(null, null, null)
            showError(errorMsg, errorCode, redirectTo)
        }
    }

    override fun didOwnerRecieveDataUpdate(
        menu_myitem_mode: Pair<String, List<MyItemMode>>,
        menu_buyRent: Pair<String, List<BuyRentOption>>,
        menu_grade: Pair<String, List<Grade>>,
        menu_sortings: Pair<String, List<Sorting>>,
        menu_plans: Pair<String, List<Plan>>,
        menu_district_data: Pair<String, List<Location>>,
        menu_price_data: Pair<String, List<RangeOption>>,
        menu_rent_price_data: Pair<String, List<RangeOption>>,
        menu_type_data: Pair<String, List<MainType>>,
        menu_landlordAgency_data: Pair<String, List<LandlordAgency>>,
        menu_yearRanges_data: Pair<String, List<RangeOption>>,
        menu_roomRanges_data: Pair<String, List<RoomRangeOption>>,
        menu_areaBuildSales_data: Pair<String, List<String>>,
        menu_areaRanges_data: Pair<String, List<RangeOption>>,
        menu_searchTags_data: Pair<String, List<SearchTagOption>>,
        menu_greenWhiteForm_data: Pair<String, List<GreenWhiteForm>>,
        floors: Pair<String, List<Floor>>,
        menu_sortings_buy: Pair<String, List<Sorting>>,
        menu_sortings_rent: Pair<String, List<Sorting>>,
        menu_searchTags_buy: Pair<String, List<SearchTagOption>>,
        menu_searchTags_rent: Pair<String, List<SearchTagOption>>,
        menu_type_data_buy: Pair<String, List<MainType>>,
        menu_type_data_rent: Pair<String, List<MainType>>
    ) {
    }

    override fun didRecieveDataUpdate(
        menu_district_data: Pair<String, List<Any>>,
        menu_developer_data: Pair<String, List<Any>>,
        menu_price_data: Pair<String, List<Any>>,
        menu_permit_year_data: Pair<String, List<Any>>
    ) {
    }

    override fun didRequestEstate(estateList: List<EstateListItem>) {
    }

    override fun didRequestPopularEstate(PopularEstateList: List<PopularEstateListItem>) {
    }

    /**
     * Applies one popup choice to menuCriteria. Old pairs for the same keys are replaced, then the
     * handling depends on the key: a price text flag, a channel reload for mainType, a map move
     * for locations and a refresh for a type change. All other keys refresh the row highlights and
     * pass menuCriteria to the delegate.
     */
    override fun didSelectFilter(
        filter: Pair<String, String>,
        popularEstatefilter: Pair<String, String>?,
        districtIdsFilter: Pair<String, String>?,
        isByText: Boolean
    ) {
        Log.i("PropertyMapStandardMenuVC", "didSelectFilter - ${filter.first} : ${filter.second}")
        if (isAdded) {
            filtering = false
            // remembered to detect a switch between office and residential
            val typeCriteria = menuCriteria.firstOrNull { it.first == "type" }

            // Any old pairs for the chosen key and for the optional estate and district keys are
            // removed, and "locations" is always dropped. Example: an earlier ("price","100,200")
            // goes before a new ("price","300,400") is added.
            if (menuCriteria.size > 0) {
                menuCriteria.removeAll { it.first == filter.first }
                menuCriteria.removeAll { it.first == popularEstatefilter?.first }
                menuCriteria.removeAll { it.first == districtIdsFilter?.first }
                menuCriteria.removeAll { it.first == "locations" }
            }

            // An empty value or one equal to its key clears the key without adding a pair.
            if (filter.second != "" && filter.first != filter.second) {
                menuCriteria.add(filter)
            }
            when (filter.first) {
                "price" -> {
                    // "price_by_text" marks a typed price; applyMenuCriteria reads it to rebuild a
                    // custom price item.
                    if (isByText) {
                        menuCriteria.removeAll { it.first == "price_by_text" }
                        menuCriteria.add(Pair("price_by_text", "1"))
                    } else {
                        menuCriteria.removeAll { it.first == "price_by_text" }
                    }
                }
                "mainType" -> {
                    // Changing mainType invalidates the loaded menu, so both flags are reset and
                    // the menu is requested again for the channel of the first comma-separated
                    // code together with the current buyRent tag.
                    menuLoaded = false
                    locationPending = false
                    val keys = filter.second.split(",").toMutableList()
                    if (keys.size > 0) {
                        val selectedChannel = AppUtils.channelCodeToChannel(keys[0])
                        val channelCriteria = ArrayList<Pair<String, String>>()
                        channelCriteria.add(Pair("buyRent", buyRent?.tag ?: ""))
                        channelCriteria.add(Pair("mobilePageChannel", selectedChannel.tag))
                        menuDataModel.requestDataByChannel(channelCriteria)
                    }
                }
            }

            if (filter.first == "mainType") {
                // The channel is kept here and in the menu inputs; its criterion is replaced, and
                // no pair is added for ALL.
                AppUtils.channelCodeToChannel(filter.second)?.let { channel ->
                    mobilePageChannel = channel
                    menuCriteria.removeIf { it.first == "mobilePageChannel" }
                    menuData?.menu?.inputs?.mainType = channel.type()
                    if (channel != Property_Key.MobilePageChannel.ALL) {
                        menuCriteria.add(Pair("mobilePageChannel", channel.tag))
                    }
                }
            }

            if (isAdded) {
                filtering = false
                when (filter.first) {
                    "locations" -> {
                        if (filter.second != "hkonly" && filter.second != "") {
                            delegate?.didSelectLocation(filter.second, defaultZoom)
                        } else {
                            delegate?.didSelectLocation("", defaultZoom)
                        }
                        filterPopupController?.getSelectedItemsByKey()?.get("locations")?.clear()
                        return
                    }
                    "type" -> {
                        // The host is told only when the type differs from the one held before
                        // this call, with true for "office".
                        if (typeCriteria?.second != filter.second) {
                            delegate?.didRefreshByType(filter.second == "office")
                        }
                        return
                    }
                }
                // A row lights up when any non-empty criterion maps to its field through minusBy.
                // Example: ("floors","3") with floors among otherKeys lights the "others" row.
                if (menuCriteria.size > 0) {
                    for (row in menuRows) {
                        row.setSelect(
                            menuCriteria.firstOrNull {
                                row.menuFieldsItem.fieldName == minusBy(it.first) && it.second != ""
                            } != null
                        )
                    }
                    (recyclerView?.adapter as? MenuListAdapter)?.updateItems(menuRows.toList())
                } else {
                    // With no criteria left every row is unlit and both popup selection
                    // collections are cleared.
                    for (row in menuRows) {
                        row.setSelect(false)
                    }
                    (recyclerView?.adapter as? MenuListAdapter)?.updateItems(menuRows.toList())
                    filterPopupController?.getSelectedItemsByKey()?.clear()
                    filterPopupController?.getSelectedPairs()?.clear()
                }
                // The delegate receives the live menuCriteria list, not a copy.
                delegate?.didSelectMenuCriteria(menuCriteria, false)
            }
        }
    }

    /**
     * Replaces every "others" criterion with the given list. Example: with otherKeys [floors],
     * pairs "floors" and "floors_by_text" are removed; a non-empty list is then added and lights
     * the "others" row, while an empty list unlights it.
     */
    override fun didSelectMoreFilter(filterList: List<Pair<String, String>>) {
        if (isAdded) {
            Log.i("PropertyMapStandardMenuVC", "didSelectMoreFilter size - ${filterList.size}")
            for (pair in filterList) {
                Log.i("PropertyMapStandardMenuVC", "didSelectMoreFilter - ${pair.first} : ${pair.second}")
            }
            for (key in otherKeys) {
                menuCriteria.removeAll { it.first == key + "_by_text" || it.first == key }
            }
            if (filterList.size > 0) {
                menuRows.firstOrNull { it.menuFieldsItem.fieldName == "others" }?.setSelect(true)
                menuCriteria.addAll(filterList)
            } else {
                menuRows.firstOrNull { it.menuFieldsItem.fieldName == "others" }?.setSelect(false)
            }
            (recyclerView?.adapter as? MenuListAdapter)?.updateItems(menuRows)
            delegate?.didSelectMenuCriteria(menuCriteria, false)
        }
    }

    /**
     * For owner menus the tapped row is scrolled near the centre: offset is half the screen width
     * minus half of 110 dp. Example: a width of 1080 px with 110 dp equal to 330 px gives 540 −
     * 165 = 375 px.
     */
    override fun didSelectPosition(position: Int) {
        Log.i("PropertyMapStandardMenuVC", "onItemClick $position")
        if (isOwner == true) {
            // keeps the selected item centred on screen
            val offset = AppUtils.getScreenSize(requireContext()).first / 2 - AppUtils.dpToPx(this, 110.0) / 2
            (recyclerView?.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, offset)
        }
    }

    /**
     * Forwards the popup's shown or hidden state to the host.
     */
    override fun didShowPopupMenu(isShow: Boolean) {
        delegate?.isShowPopupWindow(isShow)
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: RedirectTarget?,
        dismissVCOnCancel: Boolean?
    ) {
    }

    /**
     * Shows the fixed rows from createMenuRows, not the menuRows built from menu data.
     */
    fun refreshMenuRows() {
        (recyclerView?.adapter as? MenuListAdapter)?.updateItems(createMenuRows(isOwner ?: false, buyRent))
    }

    /**
     * Maps a criteria list back into popup selections and row highlights, the reverse of
     * didSelectFilter. In new-properties mode it only highlights rows; in property mode it
     * resolves every pair to FilterItems and hands them to the popup key by key.
     */
    fun applyMenuCriteria(menuCriteria: List<Pair<String, String>>) {
        Log.i("PropertyMapStandardMenuVC", "buyRent $buyRent")
        // New-properties rows are matched by exact field name, without minusBy.
        if (buyRent == null) {
            this.menuCriteria = menuCriteria.toMutableList()
            if (menuCriteria.size > 0) {
                for (row in menuRows) {
                    row.setSelect(
                        menuCriteria.firstOrNull { row.menuFieldsItem.fieldName == it.first && it.second != "" } != null
                    )
                }
                (recyclerView?.adapter as? MenuListAdapter)?.updateItems(menuRows.toList())
            } else {
                for (row in menuRows) {
                    row.setSelect(false)
                }
                (recyclerView?.adapter as? MenuListAdapter)?.updateItems(menuRows.toList())
                filterPopupController?.getSelectedItemsByKey()?.clear()
                filterPopupController?.getSelectedPairs()?.clear()
            }
        } else {
            this.menuCriteria = menuCriteria.toMutableList()
            // The popup's old selections are cleared first, so only pairs in the new list stay
            // selected.
            clearMenuSelections()
            for (pair in this.menuCriteria) {
                // A pair whose value equals its key carries no selection and is skipped.
                if (pair.second == pair.first) {
                    continue
                }
                var list: List<FilterItem>?
                if (secondaryItemsByKey?.containsKey(pair.first) == true) {
                    val values = pair.second.split(",").toMutableList()
                    list = resolveSecondaryItems(pair.first, values)
                    if ((list?.size ?: 0) == 0 && values.isNotEmpty() && (pair.first == "floors" || pair.first == "roomRange" || pair.first == "yearRange" || pair.first == "areaRange" || pair.first == "price")) {
                        when (pair.first) {
                            "floors", "roomRange", "yearRange", "areaRange" -> {
                                list = mutableListOf(FilterItem("custom", pair.second))
                            }
                        }
                    }
                } else {
                    val values = pair.second.split(",").toMutableList()
                    // Only the first value is used, and only while districtName is set. Its region
                    // code picks the map category, and the district with that name gives the
                    // coordinates, which fall back to 0.0 when not found. No popup items are
                    // produced for locations.
                    if (values.size > 0 && pair.first == "locations") {
                        val name = districtName
                        if (name != null) {
                            val location = findDistrictLocation(values[0], name)
                            val latitude = location?.latitude?.let { AppUtils.parseDouble(it) } ?: 0.0
                            val longitude = location?.longitude?.let { AppUtils.parseDouble(it) } ?: 0.0
                            // Example: latitude 22.3, longitude 114.1 and district "X" give
                            // "22.3,114.1,14.0,X", the same key format that createLocationItem
                            // uses.
                            val position = "$latitude,$longitude,${locationZoom.toFloat()},$name"
                            delegate?.didSelectLocation(position, locationZoom.toFloat())
                        }
                        districtName = null
                        list = null
                    } else if (values.size > 0 && pair.first == "cat_ids") {
                        // Before the popup has a category item the values become bare items
                        // carrying only their keys; afterwards they are matched against that
                        // item's children.
                        if (filterPopupController?.getCategoryItem() == null) {
                            val items = ArrayList<FilterItem>()
                            for (value in values) {
                                items.add(FilterItem(value, ""))
                            }
                            list = items.toMutableList()
                        } else {
                            list = selectSubItems(filterPopupController?.getCategoryItem(), values)
                        }
                    } else if (values.size > 0 && pair.first == "district_ids") {
                        list = resolveMatchingItems("locations", values)
                    } else if (values.size > 0 && pair.first == "house_other_sub_main_type_ids") {
                        list = resolveMatchingItems("mainType", values)
                    } else if (values.size > 0 && pair.first == "price") {
                        val byText = this.menuCriteria.firstOrNull { it.first == "price_by_text" }
                        val priceSelection = resolvePriceSelection("price", values)
                        list = priceSelection?.second
                        if (byText != null && byText.second == "1") {
                            if ((list?.size ?: 0) > 0 && priceSelection?.first == true) {
                                val items = ArrayList<FilterItem>()
                                var customValue = ""
                                list?.get(0)?.let { first ->
                                    customValue = values.filter { it != first.key }.joinToString(",")
                                    items.add(first)
                                    items.add(FilterItem(customValue, "custom", isCustom = true))
                                }
                                list = items.toMutableList()
                            } else {
                                list = mutableListOf(FilterItem(pair.second, "custom", isCustom = true))
                            }
                        }
                    } else {
                        list = resolveFilterItems(pair.first, values)
                    }
                }
                // Applied once per pair, so each key's selection replaces only that key in the
                // popup; locations pass null.
                filterPopupController?.applySelectedItems(list, pair.first)
            }
            // Areas and locations are left out of the highlight check, so criteria for them alone
            // light no row.
            if (menuCriteria.size > 0) {
                for (row in menuRows) {
                    row.setSelect(
                        menuCriteria.firstOrNull {
                            row.menuFieldsItem.fieldName == minusBy(it.first) &&
                                it.first != "areaOption" &&
                                it.first != "locations" &&
                                it.second != ""
                        } != null
                    )
                }
                (recyclerView?.adapter as? MenuListAdapter)?.updateItems(menuRows)
            } else {
                for (row in menuRows) {
                    row.setSelect(false)
                }
                (recyclerView?.adapter as? MenuListAdapter)?.updateItems(menuRows)
            }
        }
    }

    fun closeFilterMenu() {
        if (isAdded) {
            filterPopupController?.closeMenu()
        }
    }

    /**
     * Maps region keys to the codes that findDistrictLocation compares with ResultCat.id; any
     * other key gives an empty string.
     */
    fun getRegionCode(key: String): String {
        return when (key) {
            "hk" -> "1"
            "kw" -> "2"
            "nt" -> "3"
            "islands" -> "170"
            else -> ""
        }
    }

    /**
     * Keys have the form "lat,lng,zoom,name", with zoom 12 for a region and locationZoom for its
     * districts. When districts exist, an "any" entry with the region's key is added first, so
     * choosing it selects the whole region.
     */
    fun createLocationItem(location: ResultCat): FilterItem {
        val groupItem = FilterItem(
            "${location.latitude},${location.longitude},12,${location.name}",
            location.name,
            location.count,
            ArrayList()
        )
        if ((location.children?.size ?: 0) > 0) {
            groupItem.children?.add(
                FilterItem(
                    key = "${location.latitude},${location.longitude},12,${location.name}",
                    value = getString(R.string.common_any),
                    children = ArrayList()
                )
            )
            location.children?.forEach { child ->
                groupItem.children?.add(
                    FilterItem("${child.latitude},${child.longitude},$locationZoom,${child.name}", child.name, child.count)
                )
            }
        }
        return groupItem
    }

    fun getBuyRent(): Property_Key.BuyRent? {
        return buyRent
    }

    /**
     * Arguments are read unconditionally first; then a fresh start re-reads them, including
     * criteria JSON and district name, while a recreation reads the saved state instead, which
     * overrides them. The view is only inflated after the retry action is built.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        buyRent = arguments?.getString(ARG_BUYRENT)?.let { AppUtils.findBuyRentByTag(it) }
        mobilePageChannel = arguments?.getString(ARG_MOBILE_CHANNEL)?.let { AppUtils.findChannelByTag(it) }
        isOwner = arguments?.getBoolean(ARG_IS_OWNER)
        if (savedInstanceState == null) {
            buyRent = arguments?.getString(ARG_BUYRENT)?.let { AppUtils.findBuyRentByTag(it) }
            mobilePageChannel = arguments?.getString(ARG_MOBILE_CHANNEL)?.let { AppUtils.findChannelByTag(it) }
            isOwner = arguments?.getBoolean(ARG_IS_OWNER)
            menuCriteriaJson = arguments?.getString(ARG_MENU_CRITERIA_JSON)
            districtName = arguments?.getString(ARG_DISTRICT_NAME)
            if (!menuCriteriaJson.isNullOrEmpty()) {
                // TypeToken keeps the generic element type that Gson needs to deserialize a list
                // of pairs.
                val type = object : TypeToken<MutableList<Pair<String, String>>>() {}.type
                menuCriteria = gson.fromJson(menuCriteriaJson, type)
            }
        } else {
            buyRent = savedInstanceState.getString(ARG_BUYRENT)?.let { AppUtils.findBuyRentByTag(it) }
            mobilePageChannel = savedInstanceState.getString(ARG_MOBILE_CHANNEL)?.let { AppUtils.findChannelByTag(it) }
            isOwner = savedInstanceState.getBoolean(ARG_IS_OWNER)
            menuCriteriaJson = savedInstanceState.getString(ARG_MENU_CRITERIA_JSON)
            districtName = savedInstanceState.getString(ARG_DISTRICT_NAME)
            if (!menuCriteriaJson.isNullOrEmpty()) {
                val type = object : TypeToken<MutableList<Pair<String, String>>>() {}.type
                menuCriteria = gson.fromJson(menuCriteriaJson, type)
            }
        }
        if (buyRent == null) {
            // New-properties mode always starts with a "type" pair for office or residential.
            menuCriteria.add(Pair("type", if (office) "office" else "residential"))
        }
        refreshAction = createRefreshAction()
        return inflater.inflate(R.layout.fragment_property_horiz_menu_view_controller, container, false)
    }

    /**
     * A null isOwner is saved as false, and the criteria are saved as JSON for onCreateView to
     * read back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(ARG_BUYRENT, buyRent?.tag)
        outState.putString(ARG_MOBILE_CHANNEL, mobilePageChannel?.tag)
        outState.putBoolean(ARG_IS_OWNER, isOwner ?: false)
        outState.putString(ARG_MENU_CRITERIA_JSON, gson.toJson(menuCriteria))
        outState.putString(ARG_DISTRICT_NAME, districtName)
    }

    /**
     * Closes the popup before the fragment is destroyed.
     */
    override fun onDestroy() {
        filterPopupController?.closeMenu()
        super.onDestroy()
    }

    /**
     * Clears every view-scoped reference and list. knownKeys is kept, as the next view's popup
     * excludes the same keys.
     */
    override fun onDestroyView() {
        buyRent = null
        mobilePageChannel = null
        refreshAction = null
        sectionItems.clear()
        menuRows.clear()
        searchCriteria.clear()
        // Dropping the trees makes the resolve helpers return empty lists until the next menu
        // arrives.
        menuItemsByKey = null
        secondaryItemsByKey = null
        menuCriteria.clear()
        baseCriteria.clear()
        selectedMenuKeys.clear()
        popupWindow = null
        menuKeys.clear()
        otherKeys.clear()
        cachedFilterItem1 = null
        cachedFilterItem2 = null
        cachedFilterItem3 = null
        cachedFilterItem4 = null
        cachedFilterItem5 = null
        cachedFilterItem6 = null
        recyclerView = null
        scrollLeftButton = null
        scrollRightButton = null
        topFrame = null
        menuData = null
        // Resetting loaded makes the next onViewCreated request the menu and properties again.
        loaded = false
        super.onDestroyView()
    }

    /**
     * The popup controller is rebuilt with each view. Data requests are guarded by loaded, which
     * onDestroyView resets, so they run once for each view of this instance.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new popup controller is made for each view; the frames must already have been given
        // through the setters, since they are read here.
        val controller = FilterMenuController(this)
        controller.setFilterPopupDelegate(this)
        controller.setSelectedItems(selectedMenuKeys)
        controller.setExcludedValues(knownKeys)
        controller.setSearchInput(topFrame)
        controller.setAnchorViewX(middleFrame)
        controller.setAnchorViewY(bottomFrame)
        // The popup only learns the buy/rent choice in property mode.
        buyRent?.let { controller.setBuyRent(it) }
        filterPopupController = controller
        scrollLeftButton = requireView().findViewById(R.id.img_scroll_left)
        scrollRightButton = requireView().findViewById(R.id.img_scroll_right)
        setupMenuRecycler()

        if (!loaded) {
            menuDataModel.setDelegate(this)
            val model = NewPropertiesMenuDataModel(requireContext())
            model.setDelegate(this)
            newPropertiesModel = model

            // Selections handed in by the host are applied to the popup before the new-properties
            // menu is requested, then dropped so they are used once.
            if (pendingSelections != null) {
                filterPopupController?.setFilterItemsByMenu(pendingSelections?.toMutableMap() ?: LinkedHashMap())
                pendingSelections = null
                newPropertiesModel?.requestMenu(office, true)
            }

            // Copied to a local so the null check holds for the whole block, since buyRent is a
            // mutable property.
            val rent = buyRent
            if (rent != null) {
                menuDataModel.setBuyRent(buyRent)
                menuDataModel.setMobilePageChannel(mobilePageChannel)
                menuDataModel.setOwner(isOwner)
                val refineCriteria = menuCriteria.toMutableList()
                // The menu request gets criteria without buyRent and channel, which the model
                // receives through its setters above; the search request below gets the full list.
                refineCriteria.removeIf { it.first == "buyRent" || it.first == "mobilePageChannel" }
                menuDataModel.requestData(refineCriteria)
                searchDataModel.setDelegate(this)

                if (menuCriteria.isNotEmpty()) {
                    searchDataModel.requestNewProperties(menuCriteria)
                } else {
                    // With no criteria the search uses the channel's type as mainType, or an empty
                    // string, and the ALL tag when no channel is set.
                    val mainType = mobilePageChannel?.type() ?: ""
                    searchDataModel.requestNewProperties(
                        mutableListOf(
                            Pair("buyRent", rent.tag),
                            Pair("mainType", mainType),
                            Pair("mobilePageChannel", mobilePageChannel?.tag ?: Property_Key.MobilePageChannel.ALL.tag)
                        )
                    )
                }
            }

            loaded = true
        }

        filtering = false
    }

    /**
     * Returns the children whose keys appear in selected, in the order of selected; missing keys
     * are skipped, and a null item gives an empty list.
     */
    fun selectSubItems(item: FilterItem?, selected: List<String>): List<FilterItem>? {
        val selectedItems = ArrayList<FilterItem>()
        for (selectedKey in selected) {
            item?.children?.firstOrNull { it.key == selectedKey }?.let { selectedItems.add(it) }
        }
        return selectedItems
    }

    // Walks up to three levels of the main menu item; deeper levels ignore the parent's own key.
    fun resolveFilterItems(menuIndex: String, selected: List<String>): List<FilterItem>? {
        val selectedItems = ArrayList<FilterItem>()
        val item = menuItemsByKey?.get(menuIndex)
        if (selected.size > 0 && item != null) {
            item.children?.forEach { child ->
                if (selected.contains(child.key)) {
                    selectedItems.add(child)
                    child.children?.forEach { grandChild ->
                        if (selected.filter { it != child.key }.contains(grandChild.key)) {
                            selectedItems.add(grandChild)
                            grandChild.children?.forEach { leaf ->
                                if (selected.filter { it != grandChild.key }.contains(leaf.key)) {
                                    selectedItems.add(leaf)
                                }
                            }
                        }
                    }
                }
            }
        }
        return selectedItems
    }

    fun getMenuKeys(): List<String> {
        return menuKeys.toMutableList()
    }

    fun getMobilePageChannel(): Property_Key.MobilePageChannel? {
        return mobilePageChannel
    }

    /**
     * Same three-level walk as resolveFilterItems on the secondary trees, but the parent's key is
     * not excluded at deeper levels.
     */
    fun resolveSecondaryItems(menuIndex: String, selected: List<String>): List<FilterItem>? {
        val selectedItems = ArrayList<FilterItem>()
        val item = secondaryItemsByKey?.get(menuIndex)
        if (selected.size > 0 && item != null) {
            item.children?.forEach { child ->
                if (selected.contains(child.key)) {
                    selectedItems.add(child)
                    child.children?.forEach { grandChild ->
                        if (selected.contains(grandChild.key)) {
                            selectedItems.add(grandChild)
                            grandChild.children?.forEach { leaf ->
                                if (selected.contains(leaf.key)) {
                                    selectedItems.add(leaf)
                                }
                            }
                        }
                    }
                }
            }
        }
        return selectedItems
    }

    // Matches third-level items whose key starts with one of the selected values.
    fun resolveMatchingItems(menuIndex: String, selected: List<String>): List<FilterItem>? {
        val selectedItems = ArrayList<FilterItem>()
        // Each value scans the whole tree, so a leaf whose key starts with two of the values is
        // added twice; for example, "12" and "123" both match leaf "1234".
        for (value in selected) {
            menuItemsByKey?.get(menuIndex)?.children?.forEach { child ->
                child.children?.forEach { grandChild ->
                    grandChild.children?.forEach { leaf ->
                        if (leaf.key.startsWith(value)) {
                            selectedItems.add(leaf)
                        }
                    }
                }
            }
        }
        return selectedItems
    }

    // Returns whether a selected item with children was found, and the selected items.
    fun resolvePriceSelection(menuIndex: String, selected: List<String>): Pair<Boolean, List<FilterItem>>? {
        val selectedItems = ArrayList<FilterItem>()
        var hasChild = false
        // Stops at the first value that matches a child with a non-null children list and returns
        // true. Example: ["p1","c2"] where p1 has children c1 and c2 gives (true, [p1, c2]).
        // Otherwise every matching top-level child is collected with false; the result is never
        // null.
        outer@ for (value in selected) {
            val children = menuItemsByKey?.get(menuIndex)?.children ?: continue
            for (child in children) {
                if (child.key == value) {
                    selectedItems.add(child)
                    if (child.children != null) {
                        val others = selected.filter { it != value }
                        child.children?.forEach { grandChild ->
                            if (others.contains(grandChild.key)) {
                                selectedItems.add(grandChild)
                            }
                        }
                        hasChild = true
                        break@outer
                    }
                }
            }
        }
        return Pair(hasChild, selectedItems)
    }

    /**
     * Scans every category whose id equals the region code, so the last match wins; returns null
     * when there is no tree or no district with that name.
     */
    fun findDistrictLocation(location: String, districtName: String): ResultCat? {
        var matchedLocation: ResultCat? = null
        locationTree?.resultCats?.forEach { cat ->
            if (cat.id == getRegionCode(location)) {
                matchedLocation = cat.children?.firstOrNull { it.name == districtName }
            }
        }
        return matchedLocation
    }

    override fun didOwnerRecieveDataUpdate(menu: MenuContent?) {
    }

    override fun didRecieveDataUpdate(
        menu_district_data: Pair<String, List<Location>>,
        menu_price_data: Pair<String, List<RangeOption>>,
        menu_rent_price_data: Pair<String, List<RangeOption>>,
        menu_type_data: Pair<String, List<MainType>>,
        menu_landlordAgency_data: Pair<String, List<LandlordAgency>>,
        menu_yearRanges_data: Pair<String, List<RangeOption>>,
        menu_roomRanges_data: Pair<String, List<RoomRangeOption>>,
        menu_areaBuildSales_data: Pair<String, List<String>>,
        menu_areaRanges_data: Pair<String, List<RangeOption>>,
        menu_searchTags_data: Pair<String, List<SearchTagOption>>,
        menu_greenWhiteForm_data: Pair<String, List<GreenWhiteForm>>,
        floors: Pair<String, List<Floor>>,
        sort_data: Pair<String, List<SortOption>>,
        inputs: Inputs
    ) {
    }

    /**
     * Rebuilds rows, key lists and FilterItem trees from a full menu, then either completes a load
     * whose location tree is already waiting or marks the menu as loaded for the map callback to
     * complete.
     */
    override fun didRecieveDataUpdate(menuData: MenuData?) {
        this.menuData = menuData
        showNotificationReminder(null)
        val filterMenuItems = LinkedHashMap<String, FilterItem>()
        val otherMenuItems = LinkedHashMap<String, FilterItem>()
        menuKeys.clear()
        otherKeys.clear()
        menuRows.clear()

        menuData?.menu?.menuFields?.let { fields ->
            for (field in fields) {
                // sortBy never becomes a row; its items are reported separately as a "sortBy"
                // FilterItem through didLoadMenuData.
                if (field.fieldName != "sortBy") {
                    // A field with its own items becomes a main row; a field with child fields
                    // becomes a single "others" row whose children go to the secondary trees and
                    // otherKeys.
                    if (!field.menuItems.isNullOrEmpty()) {
                        filterMenuItems[field.fieldName] =
                            createFilterItem(field.fieldName, field.displayName, field.menuItems, config = field.config)
                        // Items marked selected while this field's tree was built are stored under
                        // its name, then the queue is emptied for the next field.
                        if (pendingFilterItems.size > 0) {
                            selectedFilterItems[field.fieldName] = pendingFilterItems.toMutableList()
                            pendingFilterItems.clear()
                        }
                        Log.i("PropertyMapStandardMenuVC", "selectedFilterItemMap:" + selectedFilterItems.size)
                        menuKeys.add(field.fieldName)
                        menuRows.add(MenuItem(menuItem = field))
                        continue
                    }
                    if (!field.childrenFields.isNullOrEmpty()) {
                        for (child in field.childrenFields) {
                            otherMenuItems[child.fieldName] = createFilterItem(
                                child.fieldName, child.displayName, child.menuItems ?: ArrayList(), config = child.config
                            )
                            otherKeys.add(child.fieldName)
                        }
                        // Other keys are appended after the main keys. Example: main [locations,
                        // price] and others [floors, roomRange] give [locations, price, floors,
                        // roomRange].
                        menuKeys.addAll(menuKeys.size, otherKeys)
                        menuRows.add(MenuItem(menuItem = field, isOtherItem = true))
                    }
                }
            }
        }
        if (menuCriteria.size > 0) {
            for (row in menuRows) {
                row.setSelect(
                    menuCriteria.firstOrNull {
                        row.menuFieldsItem.fieldName == minusBy(it.first) && it.second != ""
                    } != null
                )
            }
        }
        (recyclerView?.adapter as? MenuListAdapter)?.updateItems(menuRows.toList())
        // The maps are copies, so the locations group is written to both filterMenuItems and
        // menuItemsByKey.
        menuItemsByKey = filterMenuItems.toMutableMap()
        secondaryItemsByKey = otherMenuItems.toMutableMap()
        // inject the locations item if the location data arrived before this menu
        if (locationItem != null) {
            filterMenuItems["locations"] = locationItem ?: FilterItem()
            menuItemsByKey?.put("locations", locationItem ?: FilterItem())
            filterPopupController?.applyMenuCriteriaLocal(
                filterMenuItems, otherMenuItems, true,
                menuKeysSnapshot = menuKeys, otherKeysSnapshot = otherKeys, selectedCriteria = baseCriteria
            )
        }
        // The location tree is already waiting, so this callback finishes the load and returns
        // before menuLoaded is set.
        if (locationPending) {
            if (initialLoad) {
                initialLoad = false
                mobilePageChannel?.type()?.let { mainType ->
                    Log.i("PropertyMapStandardMenuVC", "mainType - $mainType")
                    val mainTypeRow = menuRows.firstOrNull { it.menuFieldsItem.fieldName == mainType }
                }
                val menu = menuData?.menu
                if (menu != null) {
                    // baseCriteria is built from the menu's inputs under request keys: mainType,
                    // cat as buyRent, phpSessionId as propertyDoSearchVersion, pmSelect as planId
                    // and locations as catIds. Empty values are left out.
                    baseCriteria.clear()
                    if (!menu.inputs.mainType.isNullOrEmpty()) {
                        baseCriteria.add(Pair("mainType", menu.inputs.mainType ?: ""))
                    }
                    if (!menu.inputsFollow.cat.isNullOrEmpty()) {
                        baseCriteria.add(Pair("buyRent", menu.inputsFollow.cat ?: ""))
                    }
                    if (!menu.inputsFollow.phpSessionId.isNullOrEmpty()) {
                        baseCriteria.add(Pair("propertyDoSearchVersion", menu.inputsFollow.phpSessionId ?: ""))
                    }
                    if (!menu.inputsFollow.pmSelect.isNullOrEmpty()) {
                        baseCriteria.add(Pair("planId", menu.inputsFollow.pmSelect ?: ""))
                    }
                    if (!menu.inputsFollow.locations.isNullOrEmpty()) {
                        baseCriteria.add(Pair("catIds", menu.inputsFollow.locations ?: ""))
                    }
                    // Only keys missing from menuCriteria are added, so the user's own values win;
                    // for example, an existing ("mainType","a") keeps "a".
                    for (pair in baseCriteria) {
                        if (menuCriteria.firstOrNull { pair.first == it.first } == null) {
                            menuCriteria.add(pair)
                        }
                    }
                    val sort = menu.sortByItems?.let { createFilterItem("sortBy", "sortBy", it) }
                    Log.i("PropertyMapStandardMenuVC", "MapResultReady - true")
                    delegate?.didLoadMenuData(menuCriteria, sort, menuKeys, locationTree)
                }
            } else {
                val menu = menuData?.menu
                if (menu != null) {
                    baseCriteria.clear()
                    if (!menu.inputs.mainType.isNullOrEmpty()) {
                        baseCriteria.add(Pair("mainType", menu.inputs.mainType ?: ""))
                    }
                    if (!menu.inputsFollow.phpSessionId.isNullOrEmpty()) {
                        baseCriteria.add(Pair("propertyDoSearchVersion", menu.inputsFollow.phpSessionId ?: ""))
                    }
                    if (!menu.inputsFollow.cat.isNullOrEmpty()) {
                        baseCriteria.add(Pair("buyRent", menu.inputsFollow.cat ?: ""))
                    }
                    if (!menu.inputsFollow.pmSelect.isNullOrEmpty()) {
                        baseCriteria.add(Pair("planId", menu.inputsFollow.pmSelect ?: ""))
                    }
                    if (!menu.inputsFollow.locations.isNullOrEmpty()) {
                        baseCriteria.add(Pair("catIds", menu.inputsFollow.locations ?: ""))
                    }
                }
            }
            return
        }
        // Tells the map callback that the menu is ready.
        menuLoaded = true
    }

    /**
     * Turns the location tree into a "locations" FilterItem group with one child per region and
     * stores the raw tree for district lookups.
     */
    override fun didRecieveDataUpdate(data: MapResult?) {
        Log.i("PropertyMapStandardMenuVC", "didRecieveDataUpdate - start")
        if (isAdded) {
            locationTree = data
            val group = FilterItem("locations", getString(R.string.property_menu_loc))
            group.children = ArrayList()
            data?.resultCats?.forEach {
                group.children?.add(createLocationItem(it))
            }
            // With the menu ready, the group is added to the main trees; the first load merges
            // baseCriteria into menuCriteria, refreshes the popup and reports didLoadMenuData with
            // this tree.
            if (menuLoaded) {
                menuItemsByKey?.put("locations", group)
                if (initialLoad) {
                    initialLoad = false
                    locationItem = group
                    val menu = menuData?.menu
                    if (menu != null) {
                        baseCriteria.clear()
                        if (!menu.inputs.mainType.isNullOrEmpty()) {
                            baseCriteria.add(Pair("mainType", menu.inputs.mainType ?: ""))
                        }
                        if (!menu.inputsFollow.phpSessionId.isNullOrEmpty()) {
                            baseCriteria.add(Pair("propertyDoSearchVersion", menu.inputsFollow.phpSessionId ?: ""))
                        }
                        if (!menu.inputsFollow.cat.isNullOrEmpty()) {
                            baseCriteria.add(Pair("buyRent", menu.inputsFollow.cat ?: ""))
                        }
                        if (!menu.inputsFollow.pmSelect.isNullOrEmpty()) {
                            baseCriteria.add(Pair("planId", menu.inputsFollow.pmSelect ?: ""))
                        }
                        if (!menu.inputsFollow.locations.isNullOrEmpty()) {
                            baseCriteria.add(Pair("catIds", menu.inputsFollow.locations ?: ""))
                        }
                        for (pair in baseCriteria) {
                            if (menuCriteria.firstOrNull { pair.first == it.first } == null) {
                                menuCriteria.add(pair)
                            }
                        }
                        filterPopupController?.applyMenuCriteriaLocal(
                            menuItemsByKey, secondaryItemsByKey, true,
                            menuKeysSnapshot = menuKeys, otherKeysSnapshot = otherKeys, selectedCriteria = baseCriteria
                        )
                        val sort = menu.sortByItems?.let { createFilterItem("sortBy", "sortBy", it) }
                        Log.i("PropertyMapStandardMenuVC", "MapResultReady - false")
                        delegate?.didLoadMenuData(menuCriteria, sort, menuKeys, data)
                    }
                } else {
                    val menu = menuData?.menu
                    if (menu != null) {
                        baseCriteria.clear()
                        if (!menu.inputs.mainType.isNullOrEmpty()) {
                            baseCriteria.add(Pair("mainType", menu.inputs.mainType ?: ""))
                        }
                        if (!menu.inputsFollow.phpSessionId.isNullOrEmpty()) {
                            baseCriteria.add(Pair("propertyDoSearchVersion", menu.inputsFollow.phpSessionId ?: ""))
                        }
                        if (!menu.inputsFollow.cat.isNullOrEmpty()) {
                            baseCriteria.add(Pair("buyRent", menu.inputsFollow.cat ?: ""))
                        }
                        if (!menu.inputsFollow.pmSelect.isNullOrEmpty()) {
                            baseCriteria.add(Pair("planId", menu.inputsFollow.pmSelect ?: ""))
                        }
                        if (!menu.inputsFollow.locations.isNullOrEmpty()) {
                            baseCriteria.add(Pair("catIds", menu.inputsFollow.locations ?: ""))
                        }
                        filterPopupController?.applyMenuCriteriaLocal(
                            menuItemsByKey, secondaryItemsByKey, true,
                            menuKeysSnapshot = menuKeys, otherKeysSnapshot = otherKeys, selectedCriteria = baseCriteria
                        )
                    }
                }
            } else {
                // The menu is not ready, so the group is kept for the menu callback to add and
                // complete the load.
                locationPending = true
                locationItem = group
            }
            Log.i("PropertyMapStandardMenuVC", "didRecieveDataUpdate - end")
        }
    }

    override fun didRecieveDataUpdate(data: List<PropertyItem>?) {
        // Forwards the properties with the current menuKeys list.
        delegate?.didGetNewProperties(data, menuKeys)
    }

    /**
     * Same rebuild as the MenuData callback for a bare field list, but menuData is not replaced
     * here, so baseCriteria comes from the last full menu. The popup is refreshed on every call,
     * not only when a location group exists.
     */
    override fun didRecieveDataUpdate(menuFields: MenuFieldList?) {
        showNotificationReminder(null)
        val filterMenuItems = LinkedHashMap<String, FilterItem>()
        val otherMenuItems = LinkedHashMap<String, FilterItem>()
        menuKeys.clear()
        otherKeys.clear()
        menuRows.clear()

        if (menuFields != null) {
            for (field in menuFields) {
                if (field.fieldName != "sortBy") {
                    if (!field.menuItems.isNullOrEmpty()) {
                        filterMenuItems[field.fieldName] =
                            createFilterItem(field.fieldName, field.displayName, field.menuItems, config = field.config)
                        if (pendingFilterItems.size > 0) {
                            selectedFilterItems[field.fieldName] = pendingFilterItems.toMutableList()
                            pendingFilterItems.clear()
                        }
                        Log.i("PropertyMapStandardMenuVC", "selectedFilterItemMap:" + selectedFilterItems.size)
                        menuKeys.add(field.fieldName)
                        menuRows.add(MenuItem(menuItem = field))
                        continue
                    }
                    if (!field.childrenFields.isNullOrEmpty()) {
                        for (child in field.childrenFields) {
                            otherMenuItems[child.fieldName] = createFilterItem(
                                child.fieldName, child.displayName, child.menuItems ?: ArrayList(), config = child.config
                            )
                            otherKeys.add(child.fieldName)
                        }
                        menuKeys.addAll(menuKeys.size, otherKeys)
                        menuRows.add(MenuItem(menuItem = field, isOtherItem = true))
                    }
                }
            }
        }
        if (menuCriteria.size > 0) {
            for (row in menuRows) {
                row.setSelect(
                    menuCriteria.firstOrNull {
                        row.menuFieldsItem.fieldName == minusBy(it.first) && it.second != ""
                    } != null
                )
            }
        }
        (recyclerView?.adapter as? MenuListAdapter)?.updateItems(menuRows.toList())
        menuItemsByKey = filterMenuItems.toMutableMap()
        secondaryItemsByKey = otherMenuItems.toMutableMap()
        // The popup gets the new trees and key lists with the current baseCriteria, whether or not
        // a location tree has arrived.
        filterPopupController?.applyMenuCriteriaLocal(
            filterMenuItems, otherMenuItems, true,
            menuKeysSnapshot = menuKeys, otherKeysSnapshot = otherKeys, selectedCriteria = baseCriteria
        )
        if (locationPending) {
            if (initialLoad) {
                initialLoad = false
                mobilePageChannel?.type()?.let { mainType ->
                    Log.i("PropertyMapStandardMenuVC", "mainType - $mainType")
                    val mainTypeRow = menuRows.firstOrNull { it.menuFieldsItem.fieldName == mainType }
                }
                val menu = menuData?.menu
                if (menu != null) {
                    baseCriteria.clear()
                    if (!menu.inputs.mainType.isNullOrEmpty()) {
                        baseCriteria.add(Pair("mainType", menu.inputs.mainType ?: ""))
                    }
                    if (!menu.inputsFollow.phpSessionId.isNullOrEmpty()) {
                        baseCriteria.add(Pair("propertyDoSearchVersion", menu.inputsFollow.phpSessionId ?: ""))
                    }
                    if (!menu.inputsFollow.cat.isNullOrEmpty()) {
                        baseCriteria.add(Pair("buyRent", menu.inputsFollow.cat ?: ""))
                    }
                    if (!menu.inputsFollow.pmSelect.isNullOrEmpty()) {
                        baseCriteria.add(Pair("planId", menu.inputsFollow.pmSelect ?: ""))
                    }
                    if (!menu.inputsFollow.locations.isNullOrEmpty()) {
                        baseCriteria.add(Pair("catIds", menu.inputsFollow.locations ?: ""))
                    }
                    for (pair in baseCriteria) {
                        if (menuCriteria.firstOrNull { pair.first == it.first } == null) {
                            menuCriteria.add(pair)
                        }
                    }
                    val sort = menu.sortByItems?.let { createFilterItem("sortBy", "sortBy", it) }
                    // Unlike the MenuData path, the popup has already been refreshed above, so
                    // only the delegate is notified here.
                    delegate?.didLoadMenuData(menuCriteria, sort, menuKeys, locationTree)
                }
            } else {
                val menu = menuData?.menu
                if (menu != null) {
                    baseCriteria.clear()
                    if (!menu.inputs.mainType.isNullOrEmpty()) {
                        baseCriteria.add(Pair("mainType", menu.inputs.mainType ?: ""))
                    }
                    if (!menu.inputsFollow.phpSessionId.isNullOrEmpty()) {
                        baseCriteria.add(Pair("propertyDoSearchVersion", menu.inputsFollow.phpSessionId ?: ""))
                    }
                    if (!menu.inputsFollow.cat.isNullOrEmpty()) {
                        baseCriteria.add(Pair("buyRent", menu.inputsFollow.cat ?: ""))
                    }
                    if (!menu.inputsFollow.pmSelect.isNullOrEmpty()) {
                        baseCriteria.add(Pair("planId", menu.inputsFollow.pmSelect ?: ""))
                    }
                    if (!menu.inputsFollow.locations.isNullOrEmpty()) {
                        baseCriteria.add(Pair("catIds", menu.inputsFollow.locations ?: ""))
                    }
                }
            }
            return
        }
        // Tells the map callback that the menu is ready.
        menuLoaded = true
    }
}
