/*
 * Fragment that shows a horizontal row of filter buttons for estate listings and keeps the current
 * search criteria as key/value pairs. Menu data arrives from EstateMenuDataModel through
 * didRecieveDataUpdate, which builds FilterItem trees into primaryMenuMap and othersMenuMap and
 * hands them to FilterMenuController. The controller shows the popups and reports choices back
 * through didSelectFilter and didSelectMoreFilter. Those callbacks edit `criteria`, refresh the
 * row highlights and pass the criteria on to the delegate. setCommercial, the container setters
 * and setDelegate4 must run before the view is created, because the data model and the controller
 * read those values then; applyMenuCriteria can only resolve values once menu data has filled the
 * two maps.
 */
package com.torsavio.hse28_2.estate.controller

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.menu2.MenuItem
import app.menu2.MenuListAdapter
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.controller.Filter.FilterMenuController
import com.torsavio.hse28_2.basic.controller.Filter.FilterPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.dismissFragmentDialogs
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.findBuyRentByTag
import com.torsavio.hse28_2.basic.model.findChannelByTag
import com.torsavio.hse28_2.basic.model.getScreenSize
import com.torsavio.hse28_2.estate.model.EstateMenuDataModel
import com.torsavio.hse28_2.estate.model.EstateMenuDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key.BuyRent
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key.MobilePageChannel
import hk.com.squarefoot.app.R
import app.property.listing.MenuItem as MenuCell
import app.menu.Config
import app.menu.Icon2
import app.menu.Menu
import app.menu.MenuFieldsItem
import app.menu.MenuItem as MenuOption

// The menu row's highlight and the adapter's item update under the names this screen uses.
private var MenuItem.select: Boolean get() = isSelect; set(value) { isSelect = value }
private fun MenuListAdapter.updateItems(items: List<MenuItem>) = submit(items)
/**
 * Exposes `children` as a mutable list so buildMenuItem can append sub-items; it is null when the
 * item was created without children.
 */
@Suppress("UNCHECKED_CAST")
private val FilterItem.childList get() = children as MutableList<FilterItem>?

class EstateHorizMenuViewController : ErrorHandlingFragment(), EstateMenuDataModelDelegate, FilterPopup_ViewControllerDelegate {
    // Created in onCreateView; it re-requests the menu with requestCriteria and is handed to the
    // error screen as its retry action.
    var reloadAction: (() -> Unit)? = null
        private set
    private var viewReady = false
    // Field key to FilterItem tree, for fields that carry their own menu items. It stays null
    // until the first data update, and until then the filter* lookups return empty lists.
    private var primaryMenuMap: Map<String, FilterItem>? = null
    // Field key to FilterItem tree, for child fields grouped behind a single "more" button.
    private var othersMenuMap: Map<String, FilterItem>? = null
    private var filterPending: Boolean = false
    private var menuRecyclerView : RecyclerView? = null
    private var scrollLeftView : ImageView? = null
    private var scrollRightView : ImageView? = null
    private var topContainer : FrameLayout? = null
    private var middleContainer : FrameLayout? = null
    private var bottomContainer : FrameLayout? = null
    private var buyRent : BuyRent? = null
    private var mobilePageChannel : MobilePageChannel? = null
    private val menuCells = arrayListOf<MenuCell>()
    // Rows shown in the horizontal list; rebuilt on each data update, and each row's select flag
    // drives its highlight.
    private val menuItemsList = arrayListOf<MenuItem>()
    // Built lazily with the current `commercial` value, so setCommercial has to be called before
    // onViewCreated first touches it.
    val dataModel by lazy { createDataModel() }
    private val filterController by lazy { createFilterController() }
    private var delegate : EstateHorizMenuViewControllerDelegate? = null
    private var owner : Boolean? = null
    // Passed to every requestData call, both the initial one and the one inside reloadAction.
    private var requestCriteria: List<Pair<String, String>> = ArrayList()
    // The live criteria: replaced by applyMenuCriteria, edited by the two select callbacks and
    // always sent whole to the delegate.
    private var criteria: MutableList<Pair<String, String>> = ArrayList()
    private var extraCriteria: List<Pair<String, String>> = ArrayList()
    // Given to the filter controller as excluded values.
    private var criteriaKeys: List<String> = ArrayList()
    private var lastPosition = -1
    private var currentKey = ""
    // Key order reported to the delegate: primary field keys, then "more" child keys, then
    // "sortBy" when sort options exist, and always "item_ids" last.
    private val menuKeyList = ArrayList<String>()
    private val othersKeyList = ArrayList<String>()
    // Given to the filter controller as its selected values.
    private val filterKeys = arrayListOf("district", "estate_age", "landreg_sqprice", "type")
    private var commercial = false
    private val menuAdapter by lazy { createMenuAdapter() }

    companion object

    private fun createReloadAction(): (() -> Unit)
    {
        // requestCriteria is read when the closure runs, not when the closure is created.
        return { dataModel.requestData(requestCriteria) }
    }

    private fun createMenuAdapter(): MenuListAdapter {
        return MenuListAdapter(requireContext(), filterController)
    }

    // Sets up the horizontal list and, for owners only, the scroll arrows and their scroll
    // tracking.
    private fun setupMenuRecyclerView()
    {
        menuRecyclerView = requireView().findViewById(R.id.rv_horizontal_menu_item)
        menuRecyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        menuRecyclerView?.adapter = menuAdapter
        menuRecyclerView?.let {
            it.setHasFixedSize(true)
            // With no item animator, rows do not animate when the list is resubmitted after each
            // selection.
            it.itemAnimator = null
            if (owner ?: false) {
                it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        // Each arrow is hidden while its end of the list is fully visible: the
                        // left one when item 0 is, the right one when the last item is.
                        if ((recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == 0)
                            scrollLeftView?.visibility = View.INVISIBLE
                        else
                            scrollLeftView?.visibility = View.VISIBLE
                        if ((recyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition() == (it.adapter as MenuListAdapter).itemCount - 1)
                            scrollRightView?.visibility = View.INVISIBLE
                        else
                            scrollRightView?.visibility = View.VISIBLE
                    }
                })
            }

            (it.adapter as MenuListAdapter).updateItems(selectMenuItems(commercial))

        }

        if (owner ?: false)
        {
            scrollLeftView?.setOnClickListener { onScrollLeftClick(it) }
            scrollRightView?.setOnClickListener { onScrollRightClick(it) }
        }

    }

    private fun onScrollLeftClick(it: View) {

        menuRecyclerView?.smoothScrollToPosition(0)

    }

    private fun onScrollRightClick(it: View) {
        // Smooth-scrolls to the last real menu row.
        menuRecyclerView?.smoothScrollToPosition(menuItemsList.size - 1)
    }

    // Field key to the items marked selected in that field's menu data; filled during
    // didRecieveDataUpdate and kept across updates.
    private var selectedFilterItemMap = mutableMapOf<String, List<FilterItem>>()
    // Scratch list that buildMenuItem fills with selected items; didRecieveDataUpdate moves its
    // contents into selectedFilterItemMap and clears it after each field.
    private val selectedFilterItems = mutableListOf<FilterItem>()
    // Converts menu options into a FilterItem tree, using each option's value as the key and its
    // name as the display text. With valueToId every option becomes a leaf. Otherwise an option
    // with non-empty children recurses, so the tree is as deep as the data. Example: an option "a"
    // with two childless children gives FilterItem("a") holding two leaves.
    private fun buildMenuItem(
        name: String,
        displayName : String,
        menuItems: List<MenuOption>,
        valueToId: Boolean = false,
        config : Config? = null,
        selected : Boolean = false): FilterItem
    {
        // When config is null, FilterItem's own defaults are used for config and selected.
        val item = if (config != null) FilterItem(name, displayName, null, mutableListOf(), config = config, selected = selected) else FilterItem(name, displayName, null, mutableListOf())
        // Recursive calls add here too, so selected nested groups are collected along with the top
        // item.
        if(item.selected)
        {
            selectedFilterItems.add(item)
        }
        if (valueToId)
        {
            // Leaves keep their own selected flag but are built directly, so they never enter
            // selectedFilterItems.
            menuItems.forEach { item.childList?.add(FilterItem(it.value, it.name, null, null, selected = it.selected)) }
        }
        else
        {
            menuItems.forEach {
                if (it.children != null && it.children!!.isNotEmpty()) {
                    item.childList?.add(buildMenuItem(it.value, it.name, it.children!!, config = it.config, selected = it.selected))
                } else {
                    item.childList?.add(FilterItem(it.value, it.name, null, null, selected = it.selected))
                }
            }
        }
        return item
    }

    private fun createFilterController() : FilterMenuController = FilterMenuController(this)
    private fun createDataModel(): EstateMenuDataModel = EstateMenuDataModel(requireContext(), commercial)
    fun setCommercial(value: Boolean)
    {
        commercial = value
    }
    fun setDelegate4(delegate: EstateHorizMenuViewControllerDelegate?)
    {
        this.delegate = delegate
    }
    fun setBottomContainer(value: FrameLayout?)
    {
        bottomContainer = value
    }
    fun setTopContainer(value: FrameLayout?)
    {
        topContainer = value
    }

    // Reads the "buyRent", "mobilePageChannel" and "isOwner" arguments. Without arguments, owner
    // stays null and is treated as false everywhere.
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        buyRent = arguments?.getString("buyRent")?.let { findBuyRentByTag(it) }
        mobilePageChannel = arguments?.getString("mobilePageChannel")?.let { findChannelByTag(it) }
        owner = arguments?.getBoolean("isOwner")
        // The retry action exists before any request can fail.
        reloadAction = createReloadAction()
        return inflater.inflate(R.layout.fragment_estate_horiz_menu_view_controller, container, false)
    }

    override fun onDestroy() {
        // Closes any open popup before the fragment goes away.
        filterController.closeMenu()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The controller is configured before any data is requested. The top and bottom containers
        // must already have been supplied through their setters.
        filterController.setFilterPopupDelegate(this)
        filterController.setExcludedValues(criteriaKeys)
        filterController.setSelectedValues(filterKeys)
        filterController.setFilterContainerLayout(topContainer)
        filterController.setMoreContainerLayout(middleContainer)
        filterController.setSortContainerLayout(bottomContainer)
        filterController.setBuyRent(BuyRent.BUY)
        scrollLeftView = requireView().findViewById(R.id.img_scroll_left)
        scrollRightView = requireView().findViewById(R.id.img_scroll_right)
        viewReady = false
        // The delegate is attached before requestData, so a reply, even an immediate one, reaches
        // this fragment.
        dataModel.delegate = this

        // Data is requested only on first creation; after a state restore the menu is not fetched
        // here.
        if (savedInstanceState == null) {
            dataModel.requestData(requestCriteria)
        }
        viewReady = true
        filterPending = false
        // The list is set up last. didRecieveDataUpdate uses a safe cast, so an update that
        // arrives before this point skips the list refresh instead of failing.
        setupMenuRecyclerView()
    }

    // Builds placeholder rows from string resources: four for commercial, five otherwise, each set
    // ending with a "sortBy" row. It returns an empty list when the fragment is not attached,
    // because resources need a context.
    fun selectMenuItems(isCommercial : Boolean) : List<MenuItem>
    {
        var menuItems: List<MenuItem> = ArrayList()
        if (!isAdded)
            return menuItems
        if (isCommercial)
        {
            menuItems = arrayListOf(
                MenuItem(MenuFieldsItem(fieldName = resources.getString(R.string.property_menu_type), icon = Icon2(android = "icon_type"))),
                MenuItem(MenuFieldsItem(fieldName = resources.getString(R.string.estate_menu_price), icon = Icon2(android = "icon_more"))),
                MenuItem(MenuFieldsItem(fieldName = resources.getString(R.string.estate_menu_built), icon = Icon2(android = "icon_location"))),
                MenuItem(MenuFieldsItem(field = "sortBy", icon = Icon2(android = "")))
            )
        }
        else
        {
            menuItems = arrayListOf(
                MenuItem(MenuFieldsItem(fieldName = resources.getString(R.string.estate_menu_district), icon = Icon2(android = "icon_location"))),
                MenuItem(MenuFieldsItem(fieldName = resources.getString(R.string.estate_menu_type), icon = Icon2(android = "icon_type"))),
                MenuItem(MenuFieldsItem(fieldName = resources.getString(R.string.estate_menu_price), icon = Icon2(android = "icon_price"))),
                MenuItem(MenuFieldsItem(fieldName = resources.getString(R.string.estate_menu_built), icon = Icon2(android = "icon_calendar"))),
                MenuItem(MenuFieldsItem(field = "sortBy", icon = Icon2(android = "")))
            )
        }
        return menuItems
    }
    // Clears all row highlights and the controller's stored selections; it does nothing when the
    // fragment is detached.
    fun resetMenuState()
    {
        if (!isAdded)
            return
        menuItemsList.forEach {
                it.select = false
            }
        (menuRecyclerView?.adapter as MenuListAdapter).updateItems(menuItemsList)
        filterController.getSelectedItemsByKey()?.clear()
        filterController.getSelectedPairs()?.clear()
    }
    // Rebuilds the menu state from a given criteria list. Each pair is resolved to matching
    // FilterItems from the menu trees and given to the controller under its key. Pairs whose key
    // equals their value are skipped.
    fun applyMenuCriteria(menuCriteria: List<Pair<String, String>>)
    {
        criteria = menuCriteria.toMutableList()
        resetMenuState()
        criteria.forEach {
            var criteriaItem : List<FilterItem>? = null
            if (it.first == it.second)
            {
                return@forEach
            }
            // Keys from the "more" group are looked up in the others tree. An "areaRange" value
            // with no match is kept as one item. Example: ("areaRange","500,800") becomes
            // FilterItem("custom","500,800").
            if (othersMenuMap?.containsKey(it.first) == true)
            {
                val criteriaList = it.second.split(",").toMutableList()
                criteriaItem = filterPrimaryByMenuIndex(it.first, criteriaList)

                if (criteriaItem?.size ?: 0 == 0 && criteriaList.isNotEmpty() && (it.first == "areaRange" || it.first == "price")) {
                    when (it.first) {
                        "areaRange", "floors", "roomRange", "yearRange" -> {
                            criteriaItem = arrayListOf(FilterItem("custom", it.second))
                        }
                    }
                }
            }
            else {
                val criteriaList = it.second.split(",").toMutableList()
                // Estate age matches menu entries by exact key.
                if (it.first == "estate_age") {
                    criteriaItem = filterEstateAge(it)
                } else if(criteriaList.isNotEmpty() == true && it.first == "locations"){
                    criteriaItem = filterByMenuIndex(it.first, criteriaList)
                }else if(criteriaList.isNotEmpty() == true && it.first == "cat_ids"){

                    // Category ids are matched against the children of the controller's currently
                    // selected item. When there is none, only the first id is kept, as an item
                    // with an empty display name.
                    criteriaItem = if(filterController.getSelectedFilterItem() != null) filterCatIds(filterController.getSelectedFilterItem(),criteriaList) else arrayListOf(FilterItem(criteriaList[0],""))
                }else if(criteriaList.isNotEmpty() == true && it.first == "district_ids"){
                    // District ids and sub-type ids are matched as key prefixes against the third
                    // level of the "locations" and "mainType" trees.
                    criteriaItem = filterByLocationPrefix("locations", criteriaList)
                }else if(criteriaList.isNotEmpty() == true && it.first == "house_other_sub_main_type_ids"){
                    criteriaItem = filterByLocationPrefix("mainType", criteriaList)
                }else if (criteriaList.isNotEmpty() && it.first == "landreg_sqprice") {
                    val landregByTextItem = criteria.find { it.first == "landreg_sqprice_by_text" }
                    val pair = filterLandregSqprice("landreg_sqprice", criteriaList)
                    criteriaItem = pair?.second
                    if (landregByTextItem != null && landregByTextItem.second == "1") {
                        if (criteriaItem != null && criteriaItem?.size ?: 0 > 0) {
                            if (pair?.first == true) {
                                val tempList = ArrayList<FilterItem>()
                                var customKey = ""
                                criteriaItem?.let {
                                    tempList.add(
                                        it[0]
                                    )
                                    customKey = criteriaList.filter { v -> v != it[0].key }.joinToString(",")
                                    tempList.add(FilterItem(customKey, "custom", isCustom = true))
                                    criteriaItem = tempList.toMutableList()
                                }

                            } else {
                                criteriaItem = arrayListOf(FilterItem(it.second, "custom", isCustom = true))
                            }
                        } else {
                             criteriaItem = arrayListOf(FilterItem(it.second, "custom", isCustom = true))
                        }
                    }
                } else{
                    criteriaItem = filterByMenuIndex(it.first, criteriaList)
                }
            }
            // Handed over even when nothing matched, so the controller receives the key with a
            // null or empty list.
            filterController.addFilterItems(criteriaItem, it.first)
        }
        // A row is highlighted when some pair with a non-empty value maps to that row's field.
        // Keys from the "more" group map to "others", so any of them highlights the "more" row.
        if(criteria.isNotEmpty() == true){
            menuItemsList.forEach {
                it.select = criteria.find { v -> it.menuFieldsItem.field == mapToOthersKey(v.first) && v.second != "" } != null
            }
            (menuRecyclerView?.adapter as MenuListAdapter).updateItems(menuItemsList)
        }else{
            menuItemsList.forEach {
                it.select = false
            }
            (menuRecyclerView?.adapter as MenuListAdapter).updateItems(menuItemsList)
        }


    }
    override fun didFailWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: String?,
            dismissVCOnCancel: Boolean?
    ) {
        if (!isAdded)
            return

        dismissFragmentDialogs()
        Log.e("EstateHorizMenuVC", "didFailWithError - ${errorMsg}")
        // A retry re-runs the menu request through reloadAction.
        retryAction = reloadAction
        showError(errorMsg, errorCode, redirectTo)
    }

    // Replaces the menu from fresh data. Each field with menu items becomes a primary tree entry
    // and its own row. Each field with child fields becomes a single "more" row, and every child
    // becomes an entry in othersMenuMap.
    override fun didRecieveDataUpdate(menuData: Menu?) {
        redirectTarget = null
        var primaryMenuMap = mutableMapOf<String, FilterItem>()
        var othersMenuMap = mutableMapOf<String, FilterItem>()
        // `menuItemsList` is cleared here along with the key lists. Each data update replaces the
        // entries that were already there.
        menuItemsList.clear()
        menuKeyList.clear()
        othersKeyList.clear()
        menuData?.menuFields?.forEach {
            //MenuItems
            if (it.menuItems != null && it.menuItems!!.isNotEmpty()) {
                primaryMenuMap[it.field] = buildMenuItem(it.field, it.fieldName, it.menuItems!!, config = it.config)
                // Items marked selected while this field was built are stored under the field key.
                // The scratch list is emptied so the next field starts fresh.
                if (selectedFilterItems.size > 0)
                {
                    selectedFilterItemMap[it.field] = selectedFilterItems.toMutableList()
                    selectedFilterItems.clear()
                }
                Log.i("EstateHorizMenuVC", "selectedFilterItemMap:" + selectedFilterItemMap.size)
                menuKeyList.add(it.field)
                menuItemsList.add(MenuItem(menuFieldsItem = it))
            }
            //childMenuItems
            else if (it.childrenFields != null && it.childrenFields!!.isNotEmpty()) {
                it.childrenFields!!.forEach{childItem ->
                    othersMenuMap[childItem.field] = buildMenuItem(childItem.field, childItem.fieldName, childItem.menuItems ?: ArrayList(), config = childItem.config)
                    othersKeyList.add(childItem.field)
                }
                // Appends the child keys collected so far after the keys already in menuKeyList.
                menuKeyList.addAll(menuKeyList.size, othersKeyList)
                menuItemsList.add(MenuItem(menuFieldsItem = it, morePopup = true))
            }

        }
        Log.i("EstateHorizMenuVC", "MenuKeyList:" + menuKeyList.size + " othersList:" +othersKeyList.size)
        (menuRecyclerView?.adapter as? MenuListAdapter)?.updateItems(menuItemsList.toList())

        // The maps and controller data are updated only when data arrived; a null menu still
        // clears the rows above.
        menuData?.let {data ->
            this.primaryMenuMap = primaryMenuMap.toMap()
            this.othersMenuMap = othersMenuMap.toMap()
            filterController.setFilterDataFull(primaryMenuMap, othersMenuMap, true, menuKeyList = menuKeyList, othersKeyList = othersKeyList, extraCriteria = extraCriteria)
            var sortable : FilterItem? = null
            data.sortByItems?.let {
                menuKeyList.add("sortBy")
                // Sort options are built without a config, so none of them are recorded as
                // preselected.
                sortable = buildMenuItem("sortBy","sortBy",it)
            }
            menuKeyList.add("item_ids")
            // The delegate receives the key list only after "sortBy" and "item_ids" have been
            // appended.
            delegate?.didLoadMenuData(extraCriteria, sortable, menuKeyList)
        }

        Log.i("EstateHorizMenuVC", "menu trans complete")
    }

    // Applies one popup choice. Earlier pairs for the chosen key, the popular-estate key and the
    // district-ids key are removed, and the choice is added when its value is non-empty and
    // differs from its key. Choosing a price records or clears the by-text flag.
    override fun didSelectFilter(filter: Pair<String, String>, popularEstatefilter: Pair<String, String>?, districtIdsFilter: Pair<String, String>?, isByText: Boolean) {
        Log.i("EstateHorizMenuVC", "didSelectFilter - ${filter.first} : ${filter.second}")
        if (!isAdded)
            return
        filterPending = false
        if (criteria.isNotEmpty()) {
            criteria.removeAll { it.first == filter.first }
            criteria.removeAll { it.first == popularEstatefilter?.first }
            criteria.removeAll { it.first == districtIdsFilter?.first }
        }
        if (filter.second != "" && filter.first != filter.second) {
            criteria.add(filter)
        }
        if (filter.first == "landreg_sqprice") {
            if (isByText) {
                criteria.removeAll { it.first == "landreg_sqprice_by_text" }
                criteria.add(Pair("landreg_sqprice_by_text", "1"))
            } else {
                criteria.removeAll { it.first == "landreg_sqprice_by_text" }
            }

        }
        var bought = ArrayList<String>()
        // Keeps mainType and locations linked for the oversea channel. Choosing mainType that
        // includes the oversea type forces locations to the oversea tag, and choosing the oversea
        // location forces mainType to match. A choice without it drops a stale oversea value on
        // the other side.
        if (filter.first == "mainType" || filter.first == "locations")
        {
            val mainTypeFilterList = criteria.find { it.first == "mainType" }?.second?.split(",")?.toMutableList()
            val locationsList = criteria.find { it.first == "locations" }?.second?.split(",")?.toMutableList()
            if (filter.first == "mainType")
            {
                if (mainTypeFilterList?.contains(MobilePageChannel.OVERSEA.type()) == true) {
                    bought.add("mainType")
                    criteria.removeAll { it.first == "locations" }
                    criteria.add(Pair("locations", MobilePageChannel.OVERSEA.tag))
                }
                else if (locationsList?.contains(MobilePageChannel.OVERSEA.tag) == true)
                {
                    criteria.removeAll { it.first == "locations" }
                }
            }
            else
            {
                if (locationsList?.contains(MobilePageChannel.OVERSEA.tag) == true) {
                    bought.add("locations")
                    criteria.removeAll { it.first == "mainType" }
                    criteria.add(Pair("mainType", MobilePageChannel.OVERSEA.type()))
                }
                else if (mainTypeFilterList?.contains(MobilePageChannel.OVERSEA.type()) == true)
                {
                    criteria.removeAll { it.first == "mainType" }
                }
            }

        }
        // A null popular-estate pair clears "cat_ids". A pair with an empty value leaves its key
        // removed by the earlier cleanup.
        if(popularEstatefilter == null){
            criteria.removeAll { it.first == "cat_ids" }
        }else if (popularEstatefilter.second != ""){criteria.add(popularEstatefilter)}
        if (districtIdsFilter != null)
        {
            if (districtIdsFilter.second != "") criteria.add(districtIdsFilter)
        }

        // When no criteria remain, the controller's stored selections are cleared along with the
        // highlights.
        if (criteria.isNotEmpty())
        {
            menuItemsList.forEach {
                it.select = criteria.find { v -> it.menuFieldsItem.field == mapToOthersKey(v.first) && v.second != "" } != null
            }
            (menuRecyclerView?.adapter as MenuListAdapter).updateItems(menuItemsList.toList())
        }
        else {
            menuItemsList.forEach {
                it.select = false
            }
            (menuRecyclerView?.adapter as MenuListAdapter).updateItems(menuItemsList.toList())
            filterController.getSelectedItemsByKey()?.clear()
            filterController.getSelectedPairs()?.clear()
        }
        delegate?.didSelectMenuCriteria(criteria, false)
    }

    // Replaces all "more" criteria. Every others key and its "_by_text" companion is removed
    // before the new list is added, and the "others" row is highlighted only when the list is
    // non-empty.
    override fun didSelectMoreFilter(
            filterList: List<Pair<String, String>>
    ) {
        if (!isAdded)
            return
        Log.i("EstateHorizMenuVC", "didSelectMoreFilter size - ${filterList.size}")
        filterList.forEach {
            Log.i("EstateHorizMenuVC", "didSelectMoreFilter - ${it.first} : ${it.second}")
        }
        othersKeyList.forEach { key -> criteria.removeAll { it.first == key || it.first == "${key}_by_text" } }
        if (filterList.size > 0)
        {
            menuItemsList.find { it.menuFieldsItem.field == "others" }?.select = true
            criteria.addAll(filterList)
        }
        else
        {
            menuItemsList.find { it.menuFieldsItem.field == "others" }?.select = false
        }
        (menuRecyclerView?.adapter as MenuListAdapter).updateItems(menuItemsList)
        delegate?.didSelectMenuCriteria(criteria, false)
    }

    // Returns the children of the estate-age menu whose keys appear among the comma-separated
    // values.
    fun filterEstateAge(menuCriteria: Pair<String, String>): List<FilterItem>? {
        val criteriaList = arrayListOf<FilterItem>()
        primaryMenuMap?.let {
            it[menuCriteria.first]?.children?.forEach {
                // Each key is compared with the comma-separated values. Example: the value "10,20"
                // matches the keys "10" and "20".
                if (menuCriteria.second.split(",").contains(it.key.toString())) {
                    criteriaList.add(it)
                }
            }
        }
        return criteriaList
    }

    // Results follow the order of `selected`, with at most one child per id: the first child whose
    // key matches.
    fun filterCatIds(item: FilterItem?, selected: List<String>): List<FilterItem>? {
        val list = arrayListOf<FilterItem>()
        selected.forEach {
            item?.children?.let { children ->
                for (child in children) {
                    if (child.key == it) {
                        list.add(child)
                        break
                    }
                }
            }
        }

        return  list
    }

    // Walks up to three levels of the primary tree for `menuIndex`. A deeper entry is considered
    // only under a matched parent, and the parent's own key is left out when its children are
    // checked. Example: selected ["hk","kln"], where "hk" has a child "kln", gives both items.
    fun filterByMenuIndex(menuIndex: String, selected: List<String>): List<FilterItem>? {
        val list = arrayListOf<FilterItem>()
        val menuItem = if (primaryMenuMap != null) primaryMenuMap!![menuIndex] else null
        if (selected.isNotEmpty() && menuItem != null) {
            menuItem.children?.forEach { parent ->
                if (selected.contains(parent.key)) {
                    list.add(parent)
                    parent.children?.forEach { child ->
                        if (selected.filter { v -> v != parent.key }.contains(child.key)) {
                            list.add(child)
                            child.children?.forEach {
                                if (selected.filter { v -> v != child.key }.contains(it.key)) {
                                    list.add(it)
                                }
                            }
                        }
                    }
                }
            }
        }
        return list
    }

    // Same three-level walk over the others tree, but each level simply checks whether its key is
    // anywhere in `selected`.
    fun filterPrimaryByMenuIndex(menuIndex: String, selected: List<String>): List<FilterItem>? {
        val list = arrayListOf<FilterItem>()
        val menuItem = if (othersMenuMap != null) othersMenuMap!![menuIndex] else null
        if (selected.isNotEmpty() && menuItem != null) {
            menuItem.children?.forEach {
                if (selected.contains(it.key)) {
                    list.add(it)
                    it.children?.forEach {
                        if (selected.contains(it.key)) {
                            list.add(it)
                            it.children?.forEach {
                                if (selected.contains(it.key)) {
                                    list.add(it)
                                }
                            }
                        }
                    }
                }
            }
        }
        return list
    }

    // Only third-level entries are checked, against each value as a key prefix. An entry that
    // matches two values is added twice.
    fun filterByLocationPrefix(menuIndex: String, selected: List<String>): List<FilterItem>? {
        val list = arrayListOf<FilterItem>()
        selected.forEach { str ->
            primaryMenuMap?.get(menuIndex)?.children?.forEach {
                it?.children?.forEach {
                    it?.children?.forEach {
                        if (it.key?.startsWith(str) == true)
                        {
                            list.add(it)
                        }
                    }
                }
            }
        }
        return list
    }

    // Tries each value in order against the top-level price entries and stops after the first
    // matched entry that has children, adding those children whose keys are among the other
    // values. Example: ["a","b","c"] with leaf "a" and "b" holding child "c" gives (true,
    // [a,b,c]). The result is never null.
    fun filterLandregSqprice(menuIndex: String, selected: List<String>): Pair<Boolean, List<FilterItem>>? {
        var isNested = false
        val list = arrayListOf<FilterItem>()
        for (i in 0 until selected.size) {
            val menuItem = if (primaryMenuMap != null) primaryMenuMap!![menuIndex] else null
            if (selected.isNotEmpty() && menuItem != null) {
                menuItem.children?.forEach {
                    // stop at the first matching entry that has sub-items
                    if (isNested) return@forEach
                    if (it.key == selected[i]) {
                        list.add(it)
                        if (it.children != null) {
                            isNested = true

                            val v = selected.filter { v -> v != selected[i] }
                            it.children?.forEach {
                                if (v.contains(it.key)) {
                                    list.add(it)
                                }
                            }
                        }
                    }
                }
            }

            if (isNested) {
                break;
            }
        }
        return Pair(isNested, list)
    }


    override fun didSelectPosition(position: Int) {
        Log.i("EstateHorizMenuVC","onItemClick $position")
        if (owner == true)
        {
            // Centres the tapped row for owners: the offset is half the screen width minus half of
            // 110dp. For example, with a 1080px screen and a 330px result from dpToPx, the offset
            // is 540 - 165 = 375.
            val x = getScreenSize(requireContext()).first / 2 - dpToPx(fragment = this, dp = 110.0) / 2
            (menuRecyclerView?.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, x.toInt())
        }

    }

    override fun didShowPopupMenu(isShow: Boolean) {
        delegate?.isShowPopupWindow(isShow)
    }

    private fun mapToOthersKey(key: String): String {
        // Every child key of the "more" group maps to the "others" row field; any other key maps
        // to itself.
        return if (othersKeyList.contains(key)) "others" else key
    }

    // Only closes an open popup; `criteria` and the row highlights are left unchanged.
    fun resetFilters() {
        if (!isAdded)
            return
        filterController.closeMenu()
    }
}
