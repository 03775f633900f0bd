/*
 * Runs the horizontal filter menu above the property map. It keeps an ordered list of key/value
 * search criteria, draws one cell per menu field, and hands the filter trees built from the server
 * menu to a FilterMenuController popup. onViewCreated asks PropertyMenuDataModel for the menu and
 * PropertyMapSearchDataModel for map results. Their replies can come in either order, and
 * awaitingMenuData, needsRefresh and firstLoad let whichever arrives second report the loaded menu
 * to the delegate. Popup choices come back through didSelectFilter and didSelectMoreFilter, which
 * edit the criteria, re-mark the cells and report the new list. When buyRent is null,
 * NewPropertiesMenuDataModel supplies the menu fields instead.
 */
package com.torsavio.hse28_2.propertymapsearchgov.controller

import app.model2.Floor
import app.model2.GreenWhiteForm
import app.model2.Inputs
import app.model2.LandlordAgency
import app.model2.Location2
import app.model2.MainType
import app.model2.RangeOption
import app.model2.RoomRangeOption
import app.model2.SearchTagOption
import app.model2.SortOption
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
import app.menu.Config
import app.menu.Icon2
import app.menu.Menu
import app.menu.MenuData
import app.menu.MenuFieldList
import app.menu.MenuFieldsItem
import app.menu.MenuItem as MenuOption
import app.data.model.BuyRentOption
import app.data.model.Grade
import app.data.model.MyItemMode
import app.data.model.Plan
import app.data.model.Sorting
import app.map.model.MapResult
import app.map.model.ResultCat
import estate.PopularEstateListItem
import listing.model.PropertyItem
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
import app.menu2.MenuItem
import app.menu2.MenuListAdapter
import hk.com.squarefoot.app.R
import prefs.AppPreferences
import app.property.listing.MenuCell
import app.search.AppNavigation
import estate3.EstateListItem

/**
 * The fragment is the delegate for both data models and for the filter popup, so every reply and
 * every user choice ends in one of the overrides below and changes the shared fields of this
 * class.
 */
class PropertyMapStandardMenuViewController :
    ErrorHandlingFragment(),
    PropertyMenuDataModelDelegate,
    FilterPopup_ViewControllerDelegate,
    PropertyMapSearchDataModelDelegate,
    NewPropertiesMenuDataModelDelegate
{

    // ──────────────────────────── Companion / Factory ─────────────────────────

    companion object {
        /**
         * Creates the fragment and stores the given values in its arguments
         * so they survive recreation.
         */
        fun newInstance(
            buyRent: Property_Key.BuyRent?,
            mobilePageChannel: Property_Key.MobilePageChannel?,
            isOwner: Boolean,
            menuCriteriaJson: String?,
            districtName: String?
        ): PropertyMapStandardMenuViewController {
            val fragment = PropertyMapStandardMenuViewController()
            val args = Bundle()
            // Only the enum tags go into the Bundle. A null buyRent stores a null string, so
            // onCreateView reads back null and the fragment starts in the mode without buy/rent.
            args.putString("buyRent", buyRent?.tag)
            args.putString("mobilePageChannel", mobilePageChannel?.tag)
            args.putBoolean("isOwner", isOwner)
            // Absent criteria or district leave their keys out, and onCreateView then reads null
            // for them.
            menuCriteriaJson?.let { args.putString("menuCriteriaJson", it) }
            districtName?.let { args.putString("districtName", it) }
            fragment.arguments = args
            return fragment
        }
    }

    // ──────────────────────────── Public configuration properties ─────────────

    var buyRent: Property_Key.BuyRent? = null
        private set
    // Filled from the arguments in onCreateView, replaced in didSelectFilter when a mainType
    // choice maps to a channel, and set to null in onDestroyView.
    var mobilePageChannel: Property_Key.MobilePageChannel? = null
        private set
    // Enables the scroll arrows and centring of tapped cells
    var isOwner: Boolean? = null
        private set
    // Used once by updateMenuCriteria to centre the map on a district for a "locations" pair, then
    // set to null. onSaveInstanceState writes its current value, so a recreation does not centre
    // again.
    private var districtName: String? = null
    // Becomes the retry action when a request fails. It is null between onDestroyView and the next
    // onCreateView.
    private var refreshCallback: (() -> Unit)? = null

    // Every result leaves the fragment through this object. While it is null, reports are dropped
    // and nothing is queued.
    private var delegate: PropertyMapStandardMenuViewControllerDelegate? = null

    /** Pre-captured criteria JSON string (set from factory args or savedInstanceState). */
    private var menuCriteriaJson: String? = null

    /** Menu model used when no buy/rent is set (new properties mode). */
    private var newPropertiesDataModel: NewPropertiesMenuDataModel? = null

    // ──────────────────────────── Internal state ──────────────────────────────

    var savedMenuMap: Map<String, List<FilterItem>>? = null
    // Chooses "office" over "residential" for the type criterion in onCreateView and the
    // released-year cell over the price cell in buildMenuItems. applyBuyRent writes it only while
    // newPropertiesDataModel is still null.
    var isOffice: Boolean = false

    // ──────────────────────────── Lazy-initialized data models / views ────────

    // Model
    private val menuDataModel: PropertyMenuDataModel by lazy {
        // Lazy, so requireContext runs on first use, which must be after the fragment is attached.
        // Its delegate is set in onViewCreated and applyBuyRent rather than here.
        PropertyMenuDataModel(requireContext())
    }
    private val searchDataModel: PropertyMapSearchDataModel by lazy {
        // The delegate is attached when the model is created, so a map reply reaches this fragment
        // even if the later setDelegate calls have not run yet.
        PropertyMapSearchDataModel(requireContext()).also { it.setDelegate(this) }
    }

    // Created in onViewCreated. The menuAdapter getter passes this field, so the adapter must be
    // built after it is set.
    private var filterViewController: FilterMenuController? = null
    // Guards the data requests so each view makes them once. onDestroyView resets it.
    private var menuLoaded: Boolean = false
    private var popupWindow: PopupWindow? = null
    private var recyclerView: RecyclerView? = null
    private var scrollLeftImage: ImageView? = null
    private var scrollRightImage: ImageView? = null
    private var frameBottom: FrameLayout? = null
    private var frameMiddle: FrameLayout? = null
    private var frameTop: FrameLayout? = null
    // The last property menu reply. Its inputs and inputsFollow feed sortCriteria, and while it is
    // null every sortCriteria block below is skipped.
    private var menuData: MenuData? = null
    // True when a map result arrived before the menu, so the menu handler must finish the first
    // load and report it.
    private var awaitingMenuData: Boolean = false
    // True once a menu reply is in, or after setSearchCriteria. It tells the map handler to push
    // the locations tree into the popup at once instead of parking it.
    private var needsRefresh: Boolean = false
    // The locations tree from the latest map result. didRecieveDataUpdate(MenuData) adds it under
    // the "locations" key before handing the maps to the popup.
    private var locationsItem: FilterItem? = null
    // Kept for getLocation and sent with didLoadMenuData when the menu reply is the second to
    // arrive.
    private var locationData: MapResult? = null
    private var isUpdating: Boolean = false

    // Ordered key/value pairs such as ("buyRent","buy") or ("price","0,500"). didSelectFilter
    // removes a key before adding it, so each popup key appears at most once. A pair with an empty
    // value counts as unset when cells are marked.
    private var criteriaList: MutableList<Pair<String, String>> = mutableListOf()
    // Scratch list filled by buildFilterItem with preselected items. It is emptied into
    // selectedFilterItemMap after each top-level field is built.
    private val selectedFilterItems = mutableListOf<FilterItem>()
    // Keyed by menu field, holding the preselected items found while that field's tree was built.
    private val selectedFilterItemMap = mutableMapOf<String, List<FilterItem>>()
    private var initialFlag = true
    private var selectedIndex = -1
    private var selectedText = ""
    // True until the first complete menu-and-map load has been reported. applyBuyRent and both
    // search methods set it again, so the next pair of replies reports once more.
    private var firstLoad = true

    private var firstSelectedItem: FilterItem? = null
    private var secondSelectedItem: FilterItem? = null
    private var thirdSelectedItem: FilterItem? = null
    private var fourthSelectedItem: FilterItem? = null
    private var fifthSelectedItem: FilterItem? = null
    private var sixthSelectedItem: FilterItem? = null

    // ──────────────────────────── UI state ────────────────────────────────────

    var selectedCategories: MutableList<String> = mutableListOf()
    // Pairs taken from the menu's inputs and inputsFollow: mainType, propertyDoSearchVersion,
    // buyRent, planId and catIds, each only when non-empty. Passed to the popup and merged into
    // criteriaList on the first load.
    private var sortCriteria: MutableList<Pair<String, String>> = mutableListOf()
    // The retry callback sends this list. It is cleared by applyBuyRent and onDestroyView.
    private var pendingCriteria: MutableList<Pair<String, String>> = mutableListOf()
    // Copy of the top-level filter trees keyed by field. getSelectedPairs, getSelectedItemsByKey
    // and getMatchingItems search it, and the map handler adds "locations" to it.
    private var menuItemMap: MutableMap<String, FilterItem>? = null
    // Trees of the child fields inside group cells. updateMenuCriteria checks this map to decide
    // whether a pair is matched with getAllowedNodes.
    private var menuItemMapAlt: MutableMap<String, FilterItem>? = null

    // ──────────────────────────── Adapter & menu items ────────────────────────

    private val menuAdapterItems = mutableListOf<MenuCell>()
    // The cells in strip order: one per field that has menu items and one per group of child
    // fields. Their isSelected flags are set here and the list is resubmitted to the adapter.
    private val menuWrappers = mutableListOf<MenuItem>()

    // Built on each read, so each view's list gets the popup controller made for that view.
    private val menuAdapter: MenuListAdapter
        get() = MenuListAdapter(requireContext(), filterViewController)

    // ──────────────────────────── GSON ─────────────────────────────────────────

    private val gson by lazy { Gson() }
    private val appLang: String by lazy {
        AppPreferences.getString(
            "appLang",
            APP_LANG.Unknow.app_lang
        )
    }

    // ──────────────────────────── Menu keys / map constants ───────────────────

    private val otherKeys = mutableListOf<String>()
    // Handed to the popup controller in onViewCreated.
    private val fixedMenuKeys = mutableListOf("more", "landlordAgency", "searchTags", "areaBuildSales", "yearRanges", "roomRanges", "areaRanges", "plans", "planusers", "contactusers", "greenWhiteForm", "floors", "mainTypesShortCut")
    // Zoom written into child location keys and into the district key built in updateMenuCriteria.
    // Top-level location keys use 12 instead.
    private val zoomLevel = 14
    // Zoom sent with every location chosen in the popup.
    private val defaultZoom = 13f
    // Field keys in strip order followed by the child keys of each group. getMenuIndexes returns a
    // copy, and the delegate receives it with the menu and the new-properties results.
    private val menuIndexes = mutableListOf<String>()

    // ──────────────────────────── Lifecycle ───────────────────────────────────

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Tags are turned back into enum values. A missing key leaves the field null, and the
        // branch below sets these fields again from the arguments or the saved state.
        buyRent = arguments?.getString("buyRent")?.let { AppUtils.tagToBuyRent(it) }
        mobilePageChannel = arguments?.getString("mobilePageChannel")?.let {
            AppUtils.tagToMobilePageChannel(it)
        }
        // getBoolean gives false for a missing key but the whole expression is null when there are
        // no arguments.
        isOwner = arguments?.getBoolean("isOwner")
        // A null savedInstanceState means first creation. Otherwise the Bundle written by
        // onSaveInstanceState, which holds a copy of the arguments, is read instead.
        if (savedInstanceState == null) {
            // First creation - get values from arguments
            buyRent = arguments?.getString("buyRent")?.let { AppUtils.tagToBuyRent(it) }
            mobilePageChannel = arguments?.getString("mobilePageChannel")?.let {
                AppUtils.tagToMobilePageChannel(it)
            }
            isOwner = arguments?.getBoolean("isOwner")
            menuCriteriaJson = arguments?.getString("menuCriteriaJson")
            districtName = arguments?.getString("districtName")

            // Parse criteria JSON
            menuCriteriaJson?.let { json ->
                if (json.isNotEmpty()) {
                    // The TypeToken keeps the generic type, so Gson builds a List of Pair from
                    // objects with "first" and "second" fields, for example
                    // [{"first":"price","second":"0,500"}]. An empty string skips parsing and
                    // keeps whatever setMenuCriteria stored.
                    val type = object : TypeToken<List<Pair<String, String>>>() {}.type
                    criteriaList = gson.fromJson(json, type)
                }
            }
        } else {
            // Recreation - restore values from the saved state
            buyRent = savedInstanceState.getString("buyRent")?.let { AppUtils.tagToBuyRent(it) }
            mobilePageChannel = savedInstanceState.getString("mobilePageChannel")?.let { AppUtils.tagToMobilePageChannel(it) }
            // A missing key reads as false here.
            isOwner = savedInstanceState.getBoolean("isOwner")
            menuCriteriaJson = savedInstanceState.getString("menuCriteriaJson")
            districtName = savedInstanceState.getString("districtName")

            menuCriteriaJson?.let { json ->
                if (json.isNotEmpty()) {
                    val type = object : TypeToken<List<Pair<String, String>>>() {}.type
                    criteriaList = gson.fromJson(json, type)
                }
            }
        }

        // Without buy/rent the menu works on a property type
        if (buyRent == null) {
            // isOffice is read as it stands now, so a value set by applyBuyRent before the view
            // was created takes effect. For example, an empty list with isOffice false becomes
            // [("type","residential")].
            criteriaList.add(Pair("type",
                if (isOffice) {
                    "office"
                } else {
                    "residential"
                }
            ))
        }

        // The lambda reads pendingCriteria when it runs, not when it is made.
        refreshCallback = createRefreshCallback()
        // The layout must contain rv_horizontal_menu_item and the two scroll images looked up in
        // onViewCreated.
        return inflater.inflate(R.layout.fragment_property_horiz_menu_view_controller, container, false)
    }

    // Writes the keys that a recreation reads: the factory's values (onDestroyView clears buyRent
    // and mobilePageChannel), and districtName as it is now, null once the map was moved there.
    override fun onSaveInstanceState(outState: Bundle) {
        // putAll copies every factory key, including menuCriteriaJson. criteriaList itself is not
        // written, so a recreation parses the factory criteria again.
        arguments?.let { outState.putAll(it) }
        // Written after putAll so the current value replaces the factory one. A null here stores a
        // null entry, which getString reads back as null.
        outState.putString("districtName", districtName)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // The popup is dismissed only when the fragment itself goes away. onDestroyView leaves it
        // alone.
        filterViewController?.dismiss()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // These two are read back from the arguments or the saved state by the next onCreateView.
        buyRent = null
        mobilePageChannel = null
        refreshCallback = null
        menuAdapterItems.clear()
        menuWrappers.clear()
        pendingCriteria.clear()
        menuItemMap = null
        menuItemMapAlt = null
        criteriaList.clear()
        sortCriteria.clear()
        selectedCategories.clear()
        popupWindow = null
        menuIndexes.clear()
        otherKeys.clear()
        firstSelectedItem = null
        secondSelectedItem = null
        thirdSelectedItem = null
        fourthSelectedItem = null
        fifthSelectedItem = null
        sixthSelectedItem = null
        recyclerView = null
        scrollLeftImage = null
        scrollRightImage = null
        frameTop = null
        menuData = null
        // The next view asks for the menu again, as the state above is gone.
        menuLoaded = false
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize the filter popup controller
        val controller = FilterMenuController(this)
        // The frames are passed once, here. setFrameTop, setFrameMiddle and setFrameBottom must
        // therefore be called before the view is created to reach this controller.
        controller.setDelegate(this)
        controller.setSelectedCategories(selectedCategories)
        controller.setFixedMenuKeys(fixedMenuKeys)
        controller.setFrameTop(frameTop)
        controller.setFrameMiddle(frameMiddle)
        controller.setFrameBottom(frameBottom)

        // The popup learns the mode only when buyRent is set. In the new-properties mode it gets
        // no value.
        buyRent?.let { controller.setBuyRent(it) }
        filterViewController = controller

        // Looked up after inflation, so requireView succeeds. Both arrows are used only when
        // isOwner is true.
        scrollLeftImage = requireView().findViewById(R.id.img_scroll_left)
        scrollRightImage = requireView().findViewById(R.id.img_scroll_right)

        // Must come after filterViewController is set: menuAdapter is built here with that
        // controller.
        setupRecyclerView()

        // The data requests run once per view; onDestroyView clears the flag with the state they
        // fill.
        if (!menuLoaded) {
            // Set before any request so the replies of this view come back to this fragment.
            menuDataModel.setDelegate(this)

            // ── New Properties path ───────────────────────────────────────────
            val npm = NewPropertiesMenuDataModel(requireContext())
            // A new model is made for each view whose data requests run. applyBuyRent uses it to
            // ask for the menu directly once it exists.
            npm.setDelegate(this)
            newPropertiesDataModel = npm

            // Restore a saved menu map and reload the menu
            if (savedMenuMap != null) {
                filterViewController?.setFilterItemMap(savedMenuMap?.toMutableMap() ?: mutableMapOf())
                // Cleared so a later view does not restore the same map again.
                savedMenuMap = null
                newPropertiesDataModel?.requestMenu(isOffice, true)
            }

            // ── General property path ─────────────────────────────────────────
            buyRent?.let { rent ->
                menuDataModel.setBuyRent(buyRent)
                // The mode values go to the model by setters, so the copy passed next drops the
                // buyRent and mobilePageChannel pairs. For example,
                // [("buyRent","buy"),("price","0,500")] is sent as [("price","0,500")].
                // criteriaList keeps both pairs.
                menuDataModel.setMobilePageChannel(mobilePageChannel)
                menuDataModel.setIsOwner(isOwner)
                menuDataModel.requestDataByBuyRent(
                    criteriaList.toMutableList().apply {
                        removeIf { it.first == "buyRent" || it.first == "mobilePageChannel" }
                    }
                )
                searchDataModel.setDelegate(this)

                // The search uses the full criteria when there are any. Otherwise it uses a
                // default of buyRent, the channel's mainType (or "") and the channel tag, or the
                // ALL tag when no channel is set.
                if (criteriaList.isNotEmpty()) {
                    searchDataModel.requestNewProperties(criteriaList)
                } else {
                    val mainType = mobilePageChannel?.type() ?: ""
                    searchDataModel.requestNewProperties(
                        mutableListOf(
                            Pair("buyRent", rent.tag),
                            Pair("mainType", mainType),
                            Pair("mobilePageChannel",
                                mobilePageChannel?.tag ?: Property_Key.MobilePageChannel.ALL.tag)
                        )
                    )
                }
            }
            // Set whichever path ran, including the case with neither a buy/rent mode nor a saved
            // map, where no request is made.
            menuLoaded = true
        }
        isUpdating = false
    }

    /** Rebuilds the static menu cells and submits them to the adapter. */
    fun refreshMenuAdapter() {
        (recyclerView?.adapter as? MenuListAdapter)?.submit(buildMenuItems(isOwner ?: false, buyRent))
    }

    private fun buildMenuItems(isOwner: Boolean, buyRent: Property_Key.BuyRent?): MutableList<MenuItem> {
        // resources needs an attached fragment, so a detached call gets an empty list.
        if (!isAdded) return mutableListOf()

        // The mode test uses the field, while the price title below compares the parameter. Both
        // callers pass the field, so the two agree.
        if (this.buyRent == null) {
            // Four placeholder cells without icons: type, location, released or price, and
            // entrance. With isOffice true they read type, location, released, entrance.
            return mutableListOf(
                MenuItem(
                    cellInfo = MenuFieldsItem(
                        title = resources.getString(R.string.property_menu_type)
                    )
                ),
                MenuItem(
                    cellInfo = MenuFieldsItem(
                        title = resources.getString(R.string.new_properties_loc)
                    )
                ),
                if (isOffice) {
                    MenuItem(
                        cellInfo = MenuFieldsItem(
                            title = resources.getString(R.string.new_properties_released)
                        )
                    )
                } else {
                    MenuItem(
                        cellInfo = MenuFieldsItem(
                            title = resources.getString(R.string.new_properties_price)
                        )
                    )
                },
                MenuItem(
                    cellInfo = MenuFieldsItem(
                        title = resources.getString(R.string.new_properties_entrance)
                    )
                )
            )
        }

        // Placeholder cells until a menu reply replaces the adapter contents with menuWrappers.
        // BUY shows the sale price title; any other mode shows the rent price title.
        return mutableListOf(
            MenuItem(
                cellInfo = MenuFieldsItem(
                    title = resources.getString(R.string.property_menu_loc),
                    icon2 = Icon2(
                        selected = "icon_location"
                    )
                )
            ),
            MenuItem(
                cellInfo = MenuFieldsItem(
                    title = if (buyRent == Property_Key.BuyRent.BUY) {
                        resources.getString(R.string.property_menu_price)
                    } else {
                        resources.getString(R.string.property_menu_rent_price)
                    },
                    icon2 = Icon2(
                        selected = "icon_price"
                    )
                )
            ),
            MenuItem(
                cellInfo = MenuFieldsItem(
                    title = resources.getString(R.string.property_menu_type),
                    icon2 = Icon2(
                        selected = "icon_type"
                    )
                )
            ),
            MenuItem(
                cellInfo = MenuFieldsItem(
                    title = resources.getString(R.string.property_menu_more),
                    icon2 = Icon2(
                        selected = "icon_more"
                    )
                )
            )
        )
    }

    private fun setupRecyclerView() {
        // ---------- RecyclerView ----------
        recyclerView = requireView().findViewById(R.id.rv_horizontal_menu_item)

        // Horizontal and not reversed, so position 0 is the leftmost cell.
        recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        // ---------- Adapter ----------
        recyclerView?.apply {
            // The getter builds a new adapter on each read. apply configures that same instance,
            // which is then assigned, and later code reaches the adapter through
            // recyclerView.adapter.
            adapter = menuAdapter.apply {
                setSpacing(24)
            }
        }
        // ---------- Fixed-size optimization ----------
        recyclerView?.apply {
            // The cell set changes only through submit, and with no item animator, re-marking
            // cells does not animate.
            setHasFixedSize(true)
            itemAnimator = null
            // Only owners get the scroll listener that shows and hides the arrows.
            if (isOwner ?: false) {
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                        // The right arrow shows only while the position from P1 is 0 and hides as
                        // soon as the list has moved.
                        val firstVisibleItemPosition = layoutManager.P1()
                        if (firstVisibleItemPosition == 0) {
                            // At the start: only scrolling right is possible
                            scrollRightImage?.visibility = View.VISIBLE
                        } else {
                            scrollRightImage?.visibility = View.INVISIBLE
                        }

                        // At the end: only scrolling left is possible
                        val layoutManager2 = recyclerView.layoutManager as LinearLayoutManager
                        // The left arrow shows when the position from U1 equals the last index.
                        // With 5 cells that index is 4.
                        val lastVisibleItemPosition = layoutManager2.U1()
                        // An adapter of another type gives -1, so the comparison target becomes -2
                        // and the left arrow stays hidden.
                        val itemCount = (adapter as? MenuListAdapter)?.itemCount ?: -1
                        if (lastVisibleItemPosition == itemCount - 1) {
                            scrollLeftImage?.visibility = View.VISIBLE
                        } else {
                            scrollLeftImage?.visibility = View.INVISIBLE
                        }
                    }
                })
            }
            (adapter as? MenuListAdapter)?.submit(buildMenuItems(isOwner ?: false, buyRent))
        }
        // menuWrappers.size is read at click time, so the right arrow follows the latest menu
        // reply.
        if (isOwner ?: false) {
            scrollLeftImage?.setOnClickListener {
                recyclerView?.E1(0)
            }
            scrollRightImage?.setOnClickListener {
                recyclerView?.E1(menuWrappers.size - 1)
            }
        }
    }

    // The retry action sends the pending criteria to the menu model only. No map search is
    // repeated.
    private fun createRefreshCallback(): () -> Unit = {
        menuDataModel.requestDataByBuyRent(pendingCriteria)
    }

    // ──────────────────────────── Location helpers ────────────────────────────

    fun createLocationItem(location: ResultCat): FilterItem {
        // The key packs latitude, longitude, zoom 12 and name. For example, a location at 1.5, 2.5
        // named A gives "1.5,2.5,12,A", and that key is what didSelectFilter passes to
        // didSelectLocation.
        val item = FilterItem(
            key = "${location.latitude},${location.longitude},12,${location.name}",
            value = location.name,
            count = location.count,
            children = mutableListOf()
        )
        // null children count as 0, which leaves the item with an empty child list and no "any"
        // entry.
        if ((location.children?.size ?: 0) > 0) {
            // The first child reuses the parent's key, so choosing it centres on the whole region
            // at zoom 12, while the real children below use zoomLevel.
            item.children?.add(
                FilterItem(
                    key = "${location.latitude},${location.longitude},12,${location.name}",
                    value = getString(R.string.common_any),
                    children = mutableListOf()
                )
            )
            location.children?.forEach { b ->
                item.children?.add(
                    FilterItem(
                        key = "${b.latitude},${b.longitude},${zoomLevel},${b.name}",
                        value = b.name,
                        count = b.count
                    )
                )
            }
        }
        return item
    }

    // ──────────────────────────── Public API (criteria / filters) ─────────────

    /** Returns all current filter options of the popup. */
    fun getFilterOptions(): Map<String, List<FilterItem>>? =
        filterViewController?.filterItemMap

    fun setSearchCriteria(criteria: List<Pair<String, String>>?) {
        // Both flags are set, so the coming map reply pushes its locations and, if menuData is
        // present, reports didLoadMenuData again.
        firstLoad = true
        needsRefresh = true
        searchDataModel.requestNewProperties(criteria)
    }

    /** Same as [setSearchCriteria] but uses the map search request. */
    fun searchWithCriteriaAlt(criteria: List<Pair<String, String>>?) {
        firstLoad = true
        needsRefresh = true
        searchDataModel.requestNewPropertiesMap(criteria)
    }

    /**
     * Called when the parent view switches the buy/rent mode.
     *
     * @param buyRent           null switches to the menu without buy/rent (new properties)
     * @param mobilePageChannel mobile channel used for the search
     * @param clear             true clears all criteria instead of only the mode related ones
     * @param isOffice          selects "office" instead of "residential" when buyRent is null
     */
    fun applyBuyRent(
        buyRent: Property_Key.BuyRent? = null,
        mobilePageChannel: Property_Key.MobilePageChannel? = null,
        clear: Boolean = false,
        isOffice: Boolean = false
    ) {
        // Mode-specific state from the previous mode is dropped before anything is requested.
        sortCriteria.clear()
        pendingCriteria.clear()
        if (clear) {
            criteriaList.clear()
        } else {
            // Only mode-bound pairs are removed, so others survive the switch. For example,
            // [("buyRent","buy"),("price","0,500"),("roomRange","2")] becomes [("roomRange","2")].
            criteriaList.removeIf { it.first == "buyRent" || it.first == "price" || it.first == "locations" || it.first == "mobilePageChannel" }
        }
        menuWrappers.clear()
        menuItemMap?.clear()

        // Reset so the next menu and map replies run a first load and report it again.
        awaitingMenuData = false
        needsRefresh = false
        firstLoad = true
        menuData = null
        // Only buyRent is stored. The mobilePageChannel field keeps its old value, and the
        // parameter is used just for the requests below.
        this.buyRent = buyRent

        // Switching to new properties keeps or clears the popup map and forces a single type entry
        // that matches isOffice.
        if (buyRent == null) {
            // After this branch criteriaList holds exactly one "type" pair: clear empties the
            // list, and otherwise the old type is removed before the new one is added.
            if (clear) {
                filterViewController?.filterItemMap?.clear()
            } else {
                filterViewController?.filterItemMap?.remove("price")
                filterViewController?.filterItemMap?.remove("release_year")
                criteriaList.removeIf { it.first == "release_year" || it.first == "price" || it.first == "type" }
            }
            // The popup's type selection is replaced by a single item whose key matches isOffice.
            filterViewController?.filterItemMap?.put("type", mutableListOf(FilterItem(key = if (isOffice) { "office" } else { "residential" }, value = "")))

            criteriaList.add(Pair("type", if (isOffice) { "office" } else { "residential" }))
            Log.i("PropertyMapStandardMenuVC", "filterPopupViewController:" + filterViewController?.filterItemMap.toString())
            Log.i("PropertyMapStandardMenuVC", "menuCriteria:" + criteriaList.size)
            // Before onViewCreated the flag is picked up later; afterwards the menu is requested directly
            val npm = newPropertiesDataModel
            if (npm == null) {
                this.isOffice = isOffice
            } else {
                npm.requestMenu(isOffice, true)
            }
        } else {
            // Delegates are set again so replies after the switch reach this fragment.
            menuDataModel.setBuyRent(buyRent)
            menuDataModel.setMobilePageChannel(mobilePageChannel)
            menuDataModel.setDelegate(this)
            searchDataModel.setDelegate(this)
            // The menu call is made before the two mode pairs are appended, and the search then
            // gets the list with them.
            if (criteriaList.size > 0) {
                menuDataModel.requestDataByBuyRent(criteriaList)
                criteriaList.add(Pair("buyRent", buyRent.tag))
                criteriaList.add(Pair("mobilePageChannel", mobilePageChannel?.tag ?: Property_Key.MobilePageChannel.ALL.tag))
                searchDataModel.requestNewProperties(criteriaList)
            } else {
                // With no criteria, the search gets the channel tag or "" when no channel is
                // given, unlike onViewCreated, which falls back to the ALL tag.
                menuDataModel.requestDataByBuyRent(mutableListOf())
                searchDataModel.requestNewProperties(mutableListOf(
                    Pair("buyRent", buyRent.tag),
                    Pair("mobilePageChannel", mobilePageChannel?.tag ?: "")))
            }
        }
        // Shows placeholder cells for the new mode until the menu reply replaces them.
        refreshMenuAdapter()
    }

    /** Clears all active selections in the menu. */
    fun clearSelections() {
        if (!isAdded) return
        // The same list instance is resubmitted after its flags are cleared.
        for (item in menuWrappers) item.isSelected = false
        (recyclerView?.adapter as? MenuListAdapter)?.submit(menuWrappers)
        // The popup's stored maps and pairs are emptied along with the cell marks.
        filterViewController?.filterItemMap?.clear()
        filterViewController?.selectedPairs?.clear()
    }

    fun closeMenu() {
        // Dismissing needs an attached fragment.
        if (isAdded) {
            filterViewController?.dismiss()
        }
    }

    // A copy, so callers cannot change the stored order.
    fun getMenuIndexes(): List<String> = menuIndexes.toMutableList()

    /** Applies the given criteria to the menu cells and the filter popup. */
    fun updateMenuCriteria(menuCriteria: List<Pair<String, String>>) {
        Log.i("PropertyMapStandardMenuVC", "buyRent $buyRent")
        // In the new-properties mode only the cell marks follow the criteria. Fields are compared
        // without normalizeKey, and the popup is cleared only when the list is empty.
        if (buyRent == null) {
            criteriaList = menuCriteria.toMutableList()
            if (menuCriteria.size > 0) {
                for (menuItem in menuWrappers) {
                    menuItem.isSelected = menuCriteria.firstOrNull {
                        menuItem.cellInfo.field == it.first && it.second != ""
                    } != null
                }
                (recyclerView?.adapter as? MenuListAdapter)?.submit(menuWrappers.toList())
            } else {
                for (menuItem in menuWrappers) menuItem.isSelected = false
                (recyclerView?.adapter as? MenuListAdapter)?.submit(menuWrappers.toList())
                filterViewController?.filterItemMap?.clear()
                filterViewController?.selectedPairs?.clear()
            }
        } else {
            // clearSelections wipes the popup state first, and each pair below then rebuilds its
            // own selection with setSelectedItems.
            criteriaList = menuCriteria.toMutableList()
            clearSelections()
            for (pair in criteriaList) {
                // A pair whose value equals its key means "no choice" and is skipped, the same
                // rule didSelectFilter uses.
                if (pair.second != pair.first) {
                    var items: List<FilterItem>?
                    if (menuItemMapAlt?.containsKey(pair.first) == true) {
                        val values = pair.second.split(",").toMutableList()
                        items = getAllowedNodes(pair.first, values)
                        // For floors, roomRange, yearRange and areaRange, a value with no matching
                        // option keeps its whole text. For example, ("roomRange","2,3") with no
                        // match becomes one item with key "custom" and value "2,3".
                        if ((items?.size ?: 0) == 0 && values.isNotEmpty()
                            && (pair.first == "areaRange" || pair.first == "price" || pair.first == "roomRange"
                                    || pair.first == "yearRange" || pair.first == "floors")) {
                            // Values without a matching option are shown as a custom range
                            when (pair.first) {
                                "floors", "roomRange", "yearRange", "areaRange" ->
                                    items = mutableListOf(FilterItem(key = "custom", value = pair.second))
                            }
                        }
                    } else {
                        val values = pair.second.split(",").toMutableList()
                        // A location pair needs the district given to the factory. values[0] picks
                        // the region through getRegionCode, and a region or district that is not
                        // found yields coordinates 0.0.
                        if (values.size > 0 && pair.first == "locations") {
                            val name = districtName
                            if (name != null) {
                                val location = getLocation(values[0], name)
                                val latitude = location?.latitude?.let { AppUtils.parseDouble(it) } ?: 0.0
                                val longitude = location?.longitude?.let { AppUtils.parseDouble(it) } ?: 0.0
                                // zoomLevel.toFloat() prints as 14.0. If parseDouble gives 1.5 and
                                // 2.5 for district A, the key is "1.5,2.5,14.0,A".
                                val locationKey = "$latitude,$longitude,${zoomLevel.toFloat()},$name"
                                delegate?.didSelectLocation(locationKey, zoomLevel.toFloat())
                            }
                            // districtName is cleared whether or not it was set, and locations get
                            // no popup selection (null items).
                            districtName = null
                            items = null
                        } else if (values.size > 0 && pair.first == "cat_ids") {
                            // Until the popup holds its cat ids tree, bare items keyed by the ids
                            // are passed. After that, only matching children are passed, one per
                            // id.
                            if (filterViewController?.catIdsItem == null) {
                                val catItems = mutableListOf<FilterItem>()
                                for (value in values) {
                                    catItems.add(FilterItem(key = value, value = ""))
                                }
                                items = catItems.toMutableList()
                            } else {
                                items = getSelectedFilterItem(filterViewController?.catIdsItem, values)
                            }
                        } else if (values.size > 0 && pair.first == "district_ids") {
                            // District ids are looked up at the third level of the "locations"
                            // tree, and sub main type ids under "mainType".
                            items = getSelectedPairs("locations", values)
                        } else if (values.size > 0 && pair.first == "house_other_sub_main_type_ids") {
                            items = getSelectedPairs("mainType", values)
                        } else if (values.size > 0 && pair.first == "price") {
                            // price_by_text "1" marks a typed price. If the first matched option
                            // has sub-options, the result is that option plus a custom item
                            // holding the other values. For example, ["A","100","200"] gives A and
                            // a custom item with key "100,200". Otherwise the whole value becomes
                            // one custom item.
                            val priceByText = criteriaList.firstOrNull { it.first == "price_by_text" }
                            val selection = getSelectedItemsByKey("price", values)
                            items = selection?.second
                            if (priceByText != null && priceByText.second == "1") {
                                if ((items?.size ?: 0) > 0 && selection?.first == true) {
                                    val customItems = mutableListOf<FilterItem>()
                                    var customValue = ""
                                    items?.get(0)?.let { first ->
                                        customValue = values.filter { it != first.key }.joinToString(",")
                                        customItems.add(first)
                                        customItems.add(FilterItem(key = customValue, value = "custom", isChecked = true))
                                    }
                                    items = customItems.toMutableList()
                                } else {
                                    items = mutableListOf(FilterItem(key = pair.second, value = "custom", isChecked = true))
                                }
                            }
                        } else {
                            // Any other key is matched on up to three levels of its menuItemMap
                            // tree.
                            items = getMatchingItems(pair.first, values)
                        }
                    }
                    // Called for every handled pair, including those with null items.
                    filterViewController?.setSelectedItems(items, pair.first)
                }
            }
            // normalizeKey maps group child keys to the "others" cell. areaOption and locations
            // pairs never mark a cell.
            if (menuCriteria.size > 0) {
                for (menuItem in menuWrappers) {
                    menuItem.isSelected = menuCriteria.firstOrNull {
                        menuItem.cellInfo.field == normalizeKey(it.first) && it.first != "areaOption"
                                && it.first != "locations" && it.second != ""
                    } != null
                }
                (recyclerView?.adapter as? MenuListAdapter)?.submit(menuWrappers)
            } else {
                for (menuItem in menuWrappers) menuItem.isSelected = false
                (recyclerView?.adapter as? MenuListAdapter)?.submit(menuWrappers)
            }
        }
    }

    // ──────────────────────────── Delegate / frame setters ────────────────────

    fun setDelegate(delegate: PropertyMapStandardMenuViewControllerDelegate?) {
        this.delegate = delegate
    }

    // The frames are read only in onViewCreated, so these setters must run before the view is
    // created.
    fun setFrameBottom(frameBottom: FrameLayout?) {
        this.frameBottom = frameBottom
    }

    fun setFrameMiddle(frameMiddle: FrameLayout?) {
        this.frameMiddle = frameMiddle
    }

    fun setFrameTop(frameTop: FrameLayout?) {
        this.frameTop = frameTop
    }

    // Makes no request. Stored before onCreateView, this list survives when the factory JSON is
    // absent or empty and drives onViewCreated's requests.
    fun setMenuCriteria(menuCriteria: List<Pair<String, String>>) {
        this.criteriaList = menuCriteria.toMutableList()
    }

    // ──────────────────────────── Error handling ──────────────────────────────

    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // Only an attached fragment shows errors. The loading indicator is dismissed first.
        if (isAdded) {
            AppUtils.dismissLoading(this)
            Log.e("PropertyMapStandardMenuVC", "didFailWithError - $errorMsg")
            // The retry action is refreshCallback, which is null after onDestroyView.
            setRetryAction(refreshCallback)
            // Nulls tell the delegate the menu load ended without data.
            delegate?.didLoadMenuData(null, null, null)
            showErrorMessage(errorMsg, errorCode, redirectTo)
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

    // ──────────────────────────── PropertyMenuDataModelDelegate ───────────────

    override fun didOwnerRecieveDataUpdate(
        menu_myitem_mode: Pair<String, List<MyItemMode>>,
        menu_buyRent: Pair<String, List<BuyRentOption>>,
        menu_grade: Pair<String, List<Grade>>,
        menu_sortings: Pair<String, List<Sorting>>,
        menu_plans: Pair<String, List<Plan>>,
        menu_district_data: Pair<String, List<Location2>>,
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
    ) {}

    override fun didRecieveDataUpdate(
        menu_district_data: Pair<String, List<Any>>,
        menu_developer_data: Pair<String, List<Any>>,
        menu_price_data: Pair<String, List<Any>>,
        menu_permit_year_data: Pair<String, List<Any>>
    ) {}

    override fun didRequestEstate(estateList: List<EstateListItem>) {}

    override fun didRequestPopularEstate(PopularEstateList: List<PopularEstateListItem>) {}

    // ──────────────────────────── FilterPopup_ViewControllerDelegate ──────────

    override fun didSelectFilter(
        filter: Pair<String, String>,
        popularEstatefilter: Pair<String, String>?,
        districtIdsFilter: Pair<String, String>?,
        isByText: Boolean
    ) {
        Log.i("PropertyMapStandardMenuVC", "didSelectFilter - ${filter.first} : ${filter.second}")
        if (isAdded) {
            isUpdating = false
            // Captured before the removals below so a type change can be detected later.
            val typeCriteria = criteriaList.firstOrNull { it.first == "type" }
            // Old pairs for this key and for the optional extra keys are removed. "locations" is
            // always removed, so a location never stays in criteriaList. A null extra filter
            // matches no key.
            if (criteriaList.size > 0) {
                criteriaList.removeAll { it.first == filter.first }
                criteriaList.removeAll { it.first == popularEstatefilter?.first }
                criteriaList.removeAll { it.first == districtIdsFilter?.first }
                criteriaList.removeAll { it.first == "locations" }
            }
            // An empty value, or a value equal to the key such as ("price","price"), clears the
            // criterion without adding it back.
            if (filter.second != "" && filter.first != filter.second) {
                criteriaList.add(filter)
            }
            when (filter.first) {
                "price" -> {
                    // price_by_text is kept as a single ("price_by_text","1") pair only while the
                    // price was typed.
                    if (isByText) {
                        criteriaList.removeAll { it.first == "price_by_text" }
                        criteriaList.add(Pair("price_by_text", "1"))
                    } else {
                        criteriaList.removeAll { it.first == "price_by_text" }
                    }
                }
                "mainType" -> {
                    // A new main type re-requests the menu for the channel of the first value,
                    // with buyRent "" when no mode is set. The flags are reset so that reply is
                    // treated as not yet matched with a map result.
                    needsRefresh = false
                    awaitingMenuData = false
                    val values = filter.second.split(",").toMutableList()
                    if (values.size > 0) {
                        val channel = AppUtils.mainTypeToMobilePageChannel(values[0])
                        val criteria = mutableListOf<Pair<String, String>>()
                        criteria.add(Pair("buyRent", buyRent?.tag ?: ""))
                        criteria.add(Pair("mobilePageChannel", channel.tag))
                        menuDataModel.requestData(criteria)
                    }
                }
            }
            // Here the whole value, not its first part, is mapped to a channel.
            if (filter.first == "mainType") {
                val channel = AppUtils.mainTypeToMobilePageChannel(filter.second)
                if (channel != null) {
                    mobilePageChannel = channel
                    criteriaList.removeIf { it.first == "mobilePageChannel" }
                    // Writing the type into menuData makes the next sortCriteria rebuild use it.
                    menuData?.menu?.inputs?.mainType = channel.type()
                    // The ALL channel is stored on the field but not added as a criterion.
                    if (channel != Property_Key.MobilePageChannel.ALL) {
                        criteriaList.add(Pair("mobilePageChannel", channel.tag))
                    }
                }
            }
            if (isAdded) {
                isUpdating = false
                // A location choice only moves the map: the key (or "" for hkonly or empty) goes
                // to didSelectLocation, the popup's location selection is emptied, and the
                // criteria are not reported.
                if (filter.first == "locations") {
                    if (filter.second != "hkonly" && filter.second != "") {
                        delegate?.didSelectLocation(filter.second, defaultZoom)
                    } else {
                        delegate?.didSelectLocation("", defaultZoom)
                    }
                    filterViewController?.filterItemMap?.get("locations")?.clear()
                    return
                }
                // A type choice is not reported as criteria. didRefreshByType fires only when the
                // type changes, for example from "residential" to "office", which sends true.
                if (filter.first == "type") {
                    if (typeCriteria?.second != filter.second) {
                        delegate?.didRefreshByType(filter.second == "office")
                    }
                    return
                }
                // Cells are marked through normalizeKey, so any group child key marks the "others"
                // cell.
                if (criteriaList.size > 0) {
                    for (menuItem in menuWrappers) {
                        menuItem.isSelected = criteriaList.firstOrNull {
                            menuItem.cellInfo.field == normalizeKey(it.first) && it.second != ""
                        } != null
                    }
                    (recyclerView?.adapter as? MenuListAdapter)?.submit(menuWrappers.toList())
                } else {
                    for (menuItem in menuWrappers) menuItem.isSelected = false
                    (recyclerView?.adapter as? MenuListAdapter)?.submit(menuWrappers.toList())
                    filterViewController?.filterItemMap?.clear()
                    filterViewController?.selectedPairs?.clear()
                }
                // The delegate always receives the full criteriaList with false.
                delegate?.didSelectMenuCriteria(criteriaList, false)
            }
        }
    }

    override fun didSelectMoreFilter(filterList: List<Pair<String, String>>) {
        if (isAdded) {
            Log.i("PropertyMapStandardMenuVC", "didSelectMoreFilter size - ${filterList.size}")
            for (pair in filterList) {
                Log.i("PropertyMapStandardMenuVC", "didSelectMoreFilter - ${pair.first} : ${pair.second}")
            }
            // Every group child key and its "_by_text" companion are dropped before the new list
            // is added. For example, with otherKeys [floors], both floors and floors_by_text go.
            for (key in otherKeys) {
                criteriaList.removeAll { it.first == "${key}_by_text" || it.first == key }
            }
            // The "others" cell is marked while any group criterion is set.
            if (filterList.size > 0) {
                menuWrappers.firstOrNull { it.cellInfo.field == "others" }?.isSelected = true
                criteriaList.addAll(filterList)
            } else {
                menuWrappers.firstOrNull { it.cellInfo.field == "others" }?.isSelected = false
            }
            (recyclerView?.adapter as? MenuListAdapter)?.submit(menuWrappers)
            delegate?.didSelectMenuCriteria(criteriaList, false)
        }
    }

    override fun didSelectPosition(position: Int) {
        Log.i("PropertyMapStandardMenuVC", "onItemClick $position")
        // Only owners get the tapped cell centred.
        if (isOwner == true) {
            // Centre the tapped cell
            val offset = AppUtils.getScreenSize(requireContext()).first / 2 - AppUtils.dpToPx(this, 110.0) / 2
            val layoutManager = recyclerView?.layoutManager as LinearLayoutManager
            layoutManager.scrollToPositionWithOffset(position, offset)
        }
    }

    override fun didShowPopupMenu(isShow: Boolean) {
        // Popup visibility is passed straight to the delegate.
        delegate?.isShowPopupWindow(isShow)
    }

    // ──────────────────────────── PropertyMapSearchDataModelDelegate ──────────

    override fun didRecieveDataUpdate(data: MapResult?) {
        Log.i("PropertyMapStandardMenuVC", "didRecieveDataUpdate - start")
        if (!isAdded) return

        // Stored before the tree is built, so getLocation and later reports see this result.
        locationData = data

        // Build the locations filter item from the map result
        val locationsItem = FilterItem(
            key = "locations",
            value = getString(R.string.property_menu_loc)
        )
        // One child per region, each built by createLocationItem with its districts.
        locationsItem.children = mutableListOf()
        data?.resultCats?.forEach { b ->
            locationsItem.children?.add(createLocationItem(b))
        }
        // Only when the menu is already in, or a search was asked for, is the tree pushed now.
        // Otherwise it is parked for the menu handler.
        if (needsRefresh) {
            menuItemMap?.put("locations", locationsItem)
            // The first load merges sortCriteria into criteriaList, adding only keys that are
            // absent. For example, a stored buyRent "rent" stays even if the menu says "buy",
            // while a missing planId is added.
            if (firstLoad) {
                firstLoad = false
                this.locationsItem = locationsItem
                // When menuData is still null, firstLoad is already false here and nothing is
                // reported.
                menuData?.menu?.let { h ->
                    sortCriteria.clear()
                    if ((h.inputs.mainType?.length ?: 0) > 0) {
                        sortCriteria.add(Pair("mainType", h.inputs.mainType ?: ""))
                    }
                    if ((h.inputsFollow.propertyDoSearchVersion?.length ?: 0) > 0) {
                        sortCriteria.add(Pair("propertyDoSearchVersion", h.inputsFollow.propertyDoSearchVersion ?: ""))
                    }
                    if ((h.inputsFollow.buyRent?.length ?: 0) > 0) {
                        sortCriteria.add(Pair("buyRent", h.inputsFollow.buyRent ?: ""))
                    }
                    if ((h.inputsFollow.planId?.length ?: 0) > 0) {
                        sortCriteria.add(Pair("planId", h.inputsFollow.planId ?: ""))
                    }
                    if ((h.inputsFollow.catIds?.length ?: 0) > 0) {
                        sortCriteria.add(Pair("catIds", h.inputsFollow.catIds ?: ""))
                    }
                    // A key already present keeps its existing value.
                    for (criteria in sortCriteria) {
                        var found: Pair<String, String>? = null
                        for (b in criteriaList) {
                            if (criteria.first == b.first) {
                                found = b
                                break
                            }
                        }
                        if (found == null) {
                            criteriaList.add(criteria)
                        }
                    }
                    filterViewController?.setMenuData(
                        menuItemMap,
                        menuItemMapAlt,
                        isMapView = true,
                        menuIndexes = menuIndexes,
                        otherKeys = otherKeys,
                        sortCriteria = sortCriteria
                    )
                    // The sortBy options become their own FilterItem tree, sent with the criteria,
                    // the field order and this map result.
                    val items = h.sortByItems
                    Log.i("PropertyMapStandardMenuVC", "MapResultReady - false")
                    delegate?.didLoadMenuData(
                        criteriaList,
                        items?.let { buildFilterItem("sortBy", "sortBy", it) }, menuIndexes, data
                    )
                }
            } else {
                // Later map results only rebuild sortCriteria and refresh the popup. No report is
                // made.
                menuData?.menu?.let { h ->
                    sortCriteria.clear()
                    if ((h.inputs.mainType?.length ?: 0) > 0) {
                        sortCriteria.add(Pair("mainType", h.inputs.mainType ?: ""))
                    }
                    if ((h.inputsFollow.propertyDoSearchVersion?.length ?: 0) > 0) {
                        sortCriteria.add(Pair("propertyDoSearchVersion", h.inputsFollow.propertyDoSearchVersion ?: ""))
                    }
                    if ((h.inputsFollow.buyRent?.length ?: 0) > 0) {
                        sortCriteria.add(Pair("buyRent", h.inputsFollow.buyRent ?: ""))
                    }
                    if ((h.inputsFollow.planId?.length ?: 0) > 0) {
                        sortCriteria.add(Pair("planId", h.inputsFollow.planId ?: ""))
                    }
                    if ((h.inputsFollow.catIds?.length ?: 0) > 0) {
                        sortCriteria.add(Pair("catIds", h.inputsFollow.catIds ?: ""))
                    }
                    filterViewController?.setMenuData(
                        menuItemMap,
                        menuItemMapAlt,
                        isMapView = true,
                        menuIndexes = menuIndexes,
                        otherKeys = otherKeys,
                        sortCriteria = sortCriteria
                    )
                }
            }
        } else {
            // The menu handler picks up the parked tree and this flag to finish the first load.
            awaitingMenuData = true
            this.locationsItem = locationsItem
        }
        Log.i("PropertyMapStandardMenuVC", "didRecieveDataUpdate - end")
    }

    // ──────────────────────────── NewPropertiesMenuDataModelDelegate ──────────

    override fun didRecieveDataUpdate(data: List<PropertyItem>?) {
        // New-property results are forwarded with the current field order.
        delegate
                ?.didGetNewProperties(data, menuIndexes)
    }

    // Builds the cells and popup trees for the new-properties mode in the same way as the property
    // menu handler, but without adding the locations tree.
    override fun didRecieveDataUpdate(menuFields: MenuFieldList?) {
        setRedirectTarget(null)

        val filterItemMap = mutableMapOf<String, FilterItem>()
        val altMap = mutableMapOf<String, FilterItem>()
        menuIndexes.clear()
        otherKeys.clear()

        // ── Build menuWrappers for the horizontal RecyclerView ────────────────
        // Fields with menu items get their own cell; fields with child fields are
        // grouped into a single cell and their filter items go to altMap.
        menuWrappers.clear()
        // sortBy never gets a cell. A field with neither menu items nor child fields is skipped.
        menuFields?.forEach { k ->
            if (k.field != "sortBy") {
                if (k.menuItems?.isNotEmpty() == true) {
                    filterItemMap[k.field] = buildFilterItem(k.field, k.fieldName, k.menuItems, config = k.config)
                    // Preselected items found while building this field are moved under its key.
                    if (selectedFilterItems.size > 0) {
                        selectedFilterItemMap[k.field] = selectedFilterItems.toMutableList()
                        selectedFilterItems.clear()
                    }
                    Log.i("PropertyMapStandardMenuVC", "selectedFilterItemMap:" + selectedFilterItemMap.size)
                    menuIndexes.add(k.field)
                    menuWrappers.add(
                        MenuItem(
                            cellInfo = k
                        )
                    )
                } else if (k.childrenFields?.isNotEmpty() == true) {
                    // Each child field gets its own tree in the alt map, and its key is recorded
                    // so normalizeKey maps it to the group cell.
                    k.childrenFields?.forEach { k1 ->
                        altMap[k1.field] = buildFilterItem(
                            k1.field,
                            k1.fieldName,
                            k1.menuItems ?: arrayListOf(),
                            config = k1.config
                        )
                        otherKeys.add(k1.field)
                    }
                    // All child keys collected so far are appended after the group's position.
                    menuIndexes.addAll(otherKeys)
                    menuWrappers.add(
                        MenuItem(
                            cellInfo = k,
                            isGroup = true
                        )
                    )
                }
            }
        }

        // Reflect current criteriaList selections onto the freshly-built wrappers
        if (criteriaList.size > 0) {
            // A cell is marked when any criterion maps to its field with a non-empty value. With
            // an empty criteriaList the flags are left as built.
            for (menuItem in menuWrappers) {
                var criteria: Pair<String, String>? = null
                for (b in criteriaList) {
                    if (menuItem.cellInfo.field == normalizeKey(b.first)) {
                        if (b.second != "") {
                            criteria = b
                            break
                        }
                    }
                }
                menuItem.isSelected = criteria != null
            }
        }
        (recyclerView?.adapter as? MenuListAdapter)?.submit(menuWrappers.toList())

        // ── Populate filter view controller (bottom popup details) ────────────
        menuItemMap = filterItemMap.toMutableMap()
        menuItemMapAlt = altMap.toMutableMap()
        // The popup gets the new trees at once, even before any map result.
        filterViewController?.setMenuData(
            filterItemMap,
            altMap,
            isMapView = true,
            menuIndexes = menuIndexes,
            otherKeys = otherKeys,
            sortCriteria = sortCriteria
        )
        // The sortCriteria steps below need menuData, which only the property menu reply sets.
        if (awaitingMenuData) {
            if (firstLoad) {
                firstLoad = false
                mobilePageChannel?.type()?.let { mainType ->
                    Log.i("PropertyMapStandardMenuVC", "mainType - $mainType")
                    var menuItem: MenuItem? = null
                    for (b in menuWrappers) {
                        if (b.cellInfo.field == mainType) {
                            menuItem = b
                            break
                        }
                    }
                }

                // Missing keys are added from the menu inputs, and the load is reported with the
                // stored map result.
                menuData?.menu?.let { h ->
                    sortCriteria.clear()
                    if ((h.inputs.mainType?.length ?: 0) > 0) {
                        sortCriteria.add(Pair("mainType", h.inputs.mainType ?: ""))
                    }
                    if ((h.inputsFollow.propertyDoSearchVersion?.length ?: 0) > 0) {
                        sortCriteria.add(Pair("propertyDoSearchVersion", h.inputsFollow.propertyDoSearchVersion ?: ""))
                    }
                    if ((h.inputsFollow.buyRent?.length ?: 0) > 0) {
                        sortCriteria.add(Pair("buyRent", h.inputsFollow.buyRent ?: ""))
                    }
                    if ((h.inputsFollow.planId?.length ?: 0) > 0) {
                        sortCriteria.add(Pair("planId", h.inputsFollow.planId ?: ""))
                    }
                    if ((h.inputsFollow.catIds?.length ?: 0) > 0) {
                        sortCriteria.add(Pair("catIds", h.inputsFollow.catIds ?: ""))
                    }
                    for (criteria in sortCriteria) {
                        var found: Pair<String, String>? = null
                        for (b in criteriaList) {
                            if (criteria.first == b.first) {
                                found = b
                                break
                            }
                        }
                        if (found == null) {
                            criteriaList.add(criteria)
                        }
                    }
                    val items = h.sortByItems
                    delegate?.didLoadMenuData(
                            criteriaList,
                            items?.let { buildFilterItem("sortBy", "sortBy", it) }, menuIndexes, locationData
                    )
                }
            } else {
                menuData?.menu?.let { h ->
                    sortCriteria.clear()
                    if ((h.inputs.mainType?.length ?: 0) > 0) {
                        sortCriteria.add(Pair("mainType", h.inputs.mainType ?: ""))
                    }
                    if ((h.inputsFollow.propertyDoSearchVersion?.length ?: 0) > 0) {
                        sortCriteria.add(Pair("propertyDoSearchVersion", h.inputsFollow.propertyDoSearchVersion ?: ""))
                    }
                    if ((h.inputsFollow.buyRent?.length ?: 0) > 0) {
                        sortCriteria.add(Pair("buyRent", h.inputsFollow.buyRent ?: ""))
                    }
                    if ((h.inputsFollow.planId?.length ?: 0) > 0) {
                        sortCriteria.add(Pair("planId", h.inputsFollow.planId ?: ""))
                    }
                    if ((h.inputsFollow.catIds?.length ?: 0) > 0) {
                        sortCriteria.add(Pair("catIds", h.inputsFollow.catIds ?: ""))
                    }
                }
            }
        } else {
            // A map result that arrives later pushes its locations directly.
            needsRefresh = true
        }
    }

    // ──────────────────────────── Static response-mapping utilities ──────────

    /**
     * Builds a FilterItem (key/value + child list) from the server menu items.
     * Items with children are built recursively; selected items are collected
     * in [selectedFilterItems].
     */
    private fun buildFilterItem(
        name: String,
        displayName: String?,
        menuItems: List<MenuOption>?,
        valueToId: Boolean = false,
        config: Config? = null,
        selected: Boolean = false
    ): FilterItem {
        val filterItem: FilterItem
        // Only with a config does the item carry the config and the selected flag passed in.
        if (config != null) {
            filterItem = FilterItem(key = name, value = displayName, count = null, children = mutableListOf(), config = config, isSelected = selected)
        } else {
            filterItem = FilterItem(key = name, value = displayName, count = null, children = mutableListOf())
        }
        // Read from the item, so the flag counts only in the config branch.
        if (filterItem.isSelected) {
            selectedFilterItems.add(filterItem)
        }
        if (valueToId) {
            menuItems?.forEach { l ->
                filterItem.children?.add(
                    FilterItem(
                        key = l.value,
                        value = l.name,
                        count = null,
                        children = null,
                        isSelected = l.isSelected
                    )
                )
            }
        } else {
            menuItems?.forEach { l ->
                if (name == "mainType" && l.id == "6") {
                    // Option with id 6 is not offered under mainType
                } else {
                    // Options with children are built recursively under their own key. For
                    // example, a price field with option A that has children x and y gives price →
                    // A → x, y. Preselected nested items land in the same scratch list.
                    if ((l.children?.size ?: 0) > 0) {
                        filterItem.children?.add(
                            buildFilterItem(
                                l.value,
                                l.name,
                                l.children,
                                config = l.config,
                                selected = l.isSelected
                            )
                        )
                    } else {
                        filterItem.children?.add(
                            FilterItem(
                                key = l.value,
                                value = l.name,
                                count = null,
                                children = null,
                                isSelected = l.isSelected
                            )
                        )
                    }
                }
            }
        }

        return filterItem
    }

    // ──────────────────────────── Normalisation ───────────────────────────────

    private fun normalizeKey(key: String): String =
        if (otherKeys.contains(key)) "others" else key

    /** Maps a region key to its region id. */
    private fun getRegionCode(region: String): String = when (region) {
        "hk"      -> "1"
        "kw"      -> "2"
        "nt"      -> "3"
        "islands" -> "170"
        else      -> ""
    }

    // Walks three levels under menuIndex and keeps the third-level items for which key.L(value)
    // holds. The walk repeats for each selected value. The result is never null, and it is empty
    // when the tree is missing.
    fun getSelectedPairs(menuIndex: String, selected: List<String>): List<FilterItem>? {
        val matchedItems = mutableListOf<FilterItem>()
        // Collect third-level items whose key matches a selected value
        for (key in selected) {
            val item = menuItemMap?.get(menuIndex)
            item?.children?.forEach { location ->
                location.children?.forEach { district ->
                    district.children?.forEach {
                        // An item is added once for each selected value it passes for.
                        if (it.key.L(key)) { matchedItems.add(it) }
                    }
                }
            }
        }
        return matchedItems
    }

    // Matches first-level children by key. For example, ["p","q"] on leaf children gives ([p,q],
    // false), while ["A","x"] where A has children x and y gives ([A,x], true).
    fun getSelectedItemsByKey(menuIndex: String, selected: List<String>): Pair<Boolean, List<FilterItem>>? {
        val matchedItems = mutableListOf<FilterItem>()
        var hasChildren = false
        outer@ for (key in selected) {
            val children = menuItemMap?.get(menuIndex)?.children
            if (children != null) {
                for (child in children) {
                    if (child.key == key) {
                        matchedItems.add(child)
                        // Leaves are built with null children, so only groups enter here. The
                        // first such match ends the whole search.
                        if (child.children != null) {
                            val otherValues = selected.filter { it != key }
                            child.children?.forEach { sub ->
                                if (otherValues.contains(sub.key)) {
                                    matchedItems.add(sub)
                                }
                            }
                            hasChildren = true
                            break@outer
                        }
                    }
                }
            }
        }
        return Pair(hasChildren, matchedItems)
    }

    fun getMatchingItems(menuIndex: String, selected: List<String>): List<FilterItem>? {
        val matchedItems = mutableListOf<FilterItem>()
        val item = menuItemMap?.get(menuIndex)
        if (selected.size > 0 && item != null) {
            // Each level counts only if its key is among the selected values, leaving out the
            // parent's own key. For example, ["res","g1","s1"] yields res, g1 and s1 in tree
            // order.
            item.children?.forEach { first ->  // mainType
                if (selected.contains(first.key)) {
                    matchedItems.add(first)
                    first.children?.forEach { second ->  // group
                        if (selected.filter { it != first.key }.contains(second.key)) {
                            matchedItems.add(second)
                            second.children?.forEach { third ->  // section
                                if (selected.filter { it != second.key }.contains(third.key)) {
                                    matchedItems.add(third)
                                }
                            }
                        }
                    }
                }
            }
        }
        return matchedItems
    }

    // Like getMatchingItems but on the group child trees, without leaving out the parent's key.
    fun getAllowedNodes(menuIndex: String, selected: List<String>): List<FilterItem>? {
        val matchedItems = mutableListOf<FilterItem>()
        val item = menuItemMapAlt?.get(menuIndex)
        if (selected.size > 0 && item != null) {
            item.children?.forEach {  // mainType
                if (selected.contains(it.key)) {
                    matchedItems.add(it)
                    it.children?.forEach {  // group
                        if (selected.contains(it.key)) {
                            matchedItems.add(it)
                            it.children?.forEach {  // section
                                if (selected.contains(it.key)) {
                                    matchedItems.add(it)
                                }
                            }
                        }
                    }
                }
            }
        }
        return matchedItems
    }

    // Returns at most one child per value, in the order of the selected values, skipping values
    // with no match.
    fun getSelectedFilterItem(item: FilterItem?, selected: List<String>): List<FilterItem>? {
        val matchedItems = mutableListOf<FilterItem>()
        for (key in selected) {
            val children = item?.children
            if (children != null) {
                for (child in children) {
                    if (child.key == key) {
                        matchedItems.add(child)
                        break
                    }
                }
            }
        }
        return matchedItems
    }

    // Searches only the last map result. When several regions share the id, the last one wins.
    fun getLocation(location: String, districtName: String): ResultCat? {
        var selectedItem: ResultCat? = null
        locationData?.resultCats?.forEach { result ->
            if (result.id == getRegionCode(location)) {
                // The district is matched by exact name among the region's children.
                selectedItem = result.children?.firstOrNull { it.name == districtName }
            }
        }
        return selectedItem
    }

    override fun didOwnerRecieveDataUpdate(menu: Menu?) {}

    override fun didRecieveDataUpdate(
        menu_district_data: Pair<String, MutableList<Location2>>,
        menu_price_data: Pair<String, MutableList<RangeOption>>,
        menu_rent_price_data: Pair<String, MutableList<RangeOption>>,
        menu_type_data: Pair<String, MutableList<MainType>>,
        menu_landlordAgency_data: Pair<String, MutableList<LandlordAgency>>,
        menu_yearRanges_data: Pair<String, MutableList<RangeOption>>,
        menu_roomRanges_data: Pair<String, MutableList<RoomRangeOption>>,
        menu_areaBuildSales_data: Pair<String, MutableList<String>>,
        menu_areaRanges_data: Pair<String, MutableList<RangeOption>>,
        menu_searchTags_data: Pair<String, MutableList<SearchTagOption>>,
        menu_greenWhiteForm_data: Pair<String, MutableList<GreenWhiteForm>>,
        floors: Pair<String, MutableList<Floor>>,
        sort_data: Pair<String, MutableList<SortOption>>,
        inputs: Inputs,
    ) {}

    /**
     * Called each time the property menu has been fetched.
     *
     *   1. Build fresh filterItemMap/altMap and the menu cells from the server fields.
     *   2. Pass them to the filter popup once the locations item is available.
     *   3. When the map data arrived earlier, build the search criteria from the
     *      menu inputs and report the loaded menu to the delegate.
     */
    override fun didRecieveDataUpdate(menuData: MenuData?) {
        // Stored first so the sortCriteria steps and a later mainType choice in didSelectFilter
        // can use it.
        this.menuData = menuData

        setRedirectTarget(null)

        // ── Clear previous state ──────────────────────────────────────────────
        val filterItemMap = mutableMapOf<String, FilterItem>()
        val altMap        = mutableMapOf<String, FilterItem>()
        // Rebuilt from scratch on each reply, so fields the server drops disappear from the strip.
        menuIndexes.clear()
        otherKeys.clear()
        menuWrappers.clear()

        // ── Build fresh filterItemMap / altMap from server response ───────────
        menuData?.menu?.menuFields?.forEach { k ->
            if (k.field != "sortBy") {
                if (k.menuItems?.isNotEmpty() == true) {
                    filterItemMap[k.field] = buildFilterItem(
                        k.field,
                        k.fieldName,
                        k.menuItems,
                        config = k.config
                    )
                    if (selectedFilterItems.size > 0) {
                        selectedFilterItemMap[k.field] = selectedFilterItems.toMutableList()
                        selectedFilterItems.clear()
                    }
                    Log.i(
                        "PropertyMapStandardMenuVC",
                        "selectedFilterItemMap:" + selectedFilterItemMap.size
                    )
                    menuIndexes.add(k.field)
                    menuWrappers.add(
                        MenuItem(
                            cellInfo = k
                        )
                    )
                } else if (k.childrenFields?.isNotEmpty() == true) {
                    k.childrenFields?.forEach { k1 ->
                        altMap[k1.field] = buildFilterItem(
                            k1.field,
                            k1.fieldName,
                            k1.menuItems ?: arrayListOf(),
                            config = k1.config
                        )
                        otherKeys.add(k1.field)
                    }
                    menuIndexes.addAll(otherKeys)
                    menuWrappers.add(
                        MenuItem(
                            cellInfo = k,
                            isGroup = true
                        )
                    )
                }
            }
        }

        // ── Reflect current criteria selections onto the fresh wrappers ───────
        if (criteriaList.size > 0) {
            for (menuItem in menuWrappers) {
                var criteria: Pair<String, String>? = null
                for (b in criteriaList) {
                    if (menuItem.cellInfo.field == normalizeKey(b.first)) {
                        if (b.second != "") {
                            criteria = b
                            break
                        }
                    }
                }
                menuItem.isSelected = criteria != null
            }
        }
        (recyclerView?.adapter as? MenuListAdapter)?.submit(menuWrappers.toList())

        // Copied before "locations" is added, so menuItemMap receives the locations tree only from
        // the map handler.
        this.menuItemMap    = filterItemMap.toMutableMap()
        this.menuItemMapAlt = altMap.toMutableMap()
        // Without a map result yet, the popup is left unchanged until the map handler calls
        // setMenuData.
        if (locationsItem != null) {
            filterItemMap["locations"] = locationsItem ?: FilterItem()
            filterViewController?.setMenuData(
                filterItemMap,
                altMap,
                isMapView = true,
                menuIndexes = menuIndexes,
                otherKeys = otherKeys,
                sortCriteria = sortCriteria
            )
        }

        // The map result came first: this reply finishes the first load.
        if (awaitingMenuData) {
            if (firstLoad) {
                firstLoad = false
                mobilePageChannel?.type()?.let { mainType ->
                    Log.i("PropertyMapStandardMenuVC", "mainType - $mainType")
                    var menuItem: MenuItem? = null
                    for (b in menuWrappers) {
                        if (b.cellInfo.field == mainType) {
                            menuItem = b
                            break
                        }
                    }
                }

                menuData?.menu?.let { h ->
                    sortCriteria.clear()
                    if ((h.inputs.mainType?.length ?: 0) > 0) {
                        sortCriteria.add(Pair("mainType", h.inputs.mainType ?: ""))
                    }
                    if ((h.inputsFollow.buyRent?.length ?: 0) > 0) {
                        sortCriteria.add(Pair("buyRent", h.inputsFollow.buyRent ?: ""))
                    }
                    if ((h.inputsFollow.propertyDoSearchVersion?.length ?: 0) > 0) {
                        sortCriteria.add(Pair("propertyDoSearchVersion", h.inputsFollow.propertyDoSearchVersion ?: ""))
                    }
                    if ((h.inputsFollow.planId?.length ?: 0) > 0) {
                        sortCriteria.add(Pair("planId", h.inputsFollow.planId ?: ""))
                    }
                    if ((h.inputsFollow.catIds?.length ?: 0) > 0) {
                        sortCriteria.add(Pair("catIds", h.inputsFollow.catIds ?: ""))
                    }
                    // Only absent keys are added, so values chosen earlier win over the menu
                    // defaults.
                    for (criteria in sortCriteria) {
                        var found: Pair<String, String>? = null
                        for (b in criteriaList) {
                            if (criteria.first == b.first) {
                                found = b
                                break
                            }
                        }
                        if (found == null) {
                            criteriaList.add(criteria)
                        }
                    }

                    val items = h.sortByItems
                    Log.i("PropertyMapStandardMenuVC", "MapResultReady - true")
                    delegate?.didLoadMenuData(
                        criteriaList,
                        items?.let { buildFilterItem("sortBy", "sortBy", it) }, menuIndexes, locationData
                    )
                }
            } else {
                // After the first load, a new menu reply only rebuilds sortCriteria without
                // reporting.
                menuData?.menu?.let { h ->
                    sortCriteria.clear()
                    if ((h.inputs.mainType?.length ?: 0) > 0) {
                        sortCriteria.add(Pair("mainType", h.inputs.mainType ?: ""))
                    }
                    if ((h.inputsFollow.propertyDoSearchVersion?.length ?: 0) > 0) {
                        sortCriteria.add(Pair("propertyDoSearchVersion", h.inputsFollow.propertyDoSearchVersion ?: ""))
                    }
                    if ((h.inputsFollow.buyRent?.length ?: 0) > 0) {
                        sortCriteria.add(Pair("buyRent", h.inputsFollow.buyRent ?: ""))
                    }
                    if ((h.inputsFollow.planId?.length ?: 0) > 0) {
                        sortCriteria.add(Pair("planId", h.inputsFollow.planId ?: ""))
                    }
                    if ((h.inputsFollow.catIds?.length ?: 0) > 0) {
                        sortCriteria.add(Pair("catIds", h.inputsFollow.catIds ?: ""))
                    }
                }
            }

        } else {
            // Marks the menu as in, so the next map result pushes its locations and, on the first
            // load, reports.
            needsRefresh = true
        }
    }

}
