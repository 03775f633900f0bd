/*
 * Shows a horizontal row of search menu buttons, turns the menu definitions from
 * AgencyCompanyMenuDataModel into FilterItem trees for a FilterMenuController popup, and keeps the
 * active search criteria in step with that popup. The data model calls back into
 * didRecieveDataUpdate, which rebuilds the rows, the root and sub-menu maps and the index lists,
 * seeds the popup's pre-selections, and on the first update of a view reports the initial criteria
 * to the delegate. Popup callbacks (didSelectFilter, didSelectMoreFilter) edit menuCriteria,
 * re-highlight the rows and pass the whole list to the delegate, while applyMenuCriteria pushes
 * criteria from outside back into the popup. The lookup helpers read the maps that a data update
 * stores, so they find nothing until the first update has arrived.
 */
package com.torsavio.hse28_2.agencycompany.controller

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.menu.Config
import app.menu.Menu
import app.menu.MenuItem as MenuFieldsEntity
import app.menu.MenuFieldsItem
import app.menu2.MenuItem
import app.menu2.MenuListAdapter
import com.google.gson.Gson
import com.torsavio.hse28_2.agencycompany.model.AgencyCompanyMenuDataModel
import com.torsavio.hse28_2.agencycompany.model.AgencyCompanyMenuDataModelDelegate
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.controller.Filter.FilterMenuController
import com.torsavio.hse28_2.basic.controller.Filter.FilterPopup_ViewControllerDelegate
import hk.com.squarefoot.app.R
import prefs.AppPreferences

/**
 * Acts as the popup's delegate for selection callbacks and as the data model's delegate for menu
 * data and errors; one menuCriteria list is shared by both selection paths and by
 * applyMenuCriteria.
 */
class AgencyCompanyHorizMenuViewController : ErrorHandlingFragment() ,
    FilterPopup_ViewControllerDelegate, AgencyCompanyMenuDataModelDelegate {

    private val logTag = "AgencyCompanyHorizMenuVC"
    // Parameters for Fragment instantiation
    private var firstParam: String? = null
    private var secondParam: String? = null
    /**
     * Set to false and then to true within onViewCreated, around the model creation and the
     * loadMenu call.
     */
    private var modelReady=false
    // Optional delegate to communicate with host views
    private var menuDelegate: AgencyCompanyHorizMenuViewControllerDelegate? = null
    private var menuRecyclerView: RecyclerView? = null
    private var scrollLeftButton: ImageView? = null
    private var scrollRightButton: ImageView? = null
    /**
     * Rows that the adapter shows once data has arrived; cleared and refilled on every data
     * update, and their isSelect flags drive the button highlight.
     */
    private val menuRows = mutableListOf<MenuItem>()
    /**
     * Root menu key to its FilterItem tree, replaced as a whole on each data update;
     * selectMenuItems and findMatchingItems read from it.
     */
    private var menuItemsByIndex: Map<String, FilterItem>? = null
    /**
     * Sub-menu key to its FilterItem tree, used for fields grouped under the "more" popup;
     * selectNestedItems reads from it and applyMenuCriteria checks it first for every key.
     */
    private var subMenuItemsByIndex: Map<String, FilterItem>? = null
    /**
     * Active criteria as key/value pairs, e.g. ("price","100-200") plus flags such as
     * ("price_by_text","1"); applyMenuCriteria replaces this reference with the caller's list.
     */
    private var menuCriteria: MutableList<Pair<String, String>> = mutableListOf()
    /**
     * Criteria recovered from the menu's inputsFollow data during the first data update of a view
     * and handed to the delegate.
     */
    private var pendingMenuCriteria: MutableList<Pair<String, String>> = mutableListOf()
    private var filterPopupController: FilterMenuController? = null
    private var menuAdapter: MenuListAdapter? = null
    private var menuDataModel: AgencyCompanyMenuDataModel? = null
    private var scrollButtonsReady: Boolean = false
    /**
     * Makes the currency-list save and the initial didLoadMenuData call happen once per created
     * view; onViewCreated resets it.
     */
    private var didSendCurrencyList = false
    private var leftPopupView: FrameLayout? = null
    private var rightPopupView: FrameLayout? = null
    private var centerPopupView: FrameLayout? = null
    /**
     * Set in onViewCreated to run loadMenu again on the same model, which leads to a fresh
     * didRecieveDataUpdate.
     */
    var onPageReloadFunction: (() -> Unit)? = null
        private set
    /**
     * Given to the popup controller as its excludedValues in onViewCreated.
     */
    private var menuRecordSelectedIndexes = mutableListOf<String>()
    /**
     * Keys of every root menu button, followed by the sub-menu keys, in the order the data update
     * meets them; passed to the popup and the delegate.
     */
    private val menuButtonIndexes = mutableListOf<String>()
    /**
     * Keys of all sub-menu fields; mapToOthers uses it to tie their criteria to the "others" row.
     */
    private val subMenuIndexes = mutableListOf<String>()



    // Lifecycle: Called when the fragment is created
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both arguments stay null when the fragment was created without a bundle.
        arguments?.let {
            firstParam = it.getString(ARG_PARAM1)
            secondParam = it.getString(ARG_PARAM2)
        }
    }

    // Lifecycle: Inflate the layout for this fragment
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_agency_company_horiz_menu_view_controller, container, false)
        
    }

    override fun onDestroy() {
        // Close the popup menu before the fragment is destroyed
        filterPopupController?.closeMenu()
        // The popup is closed before super.onDestroy so it does not remain open once the fragment
        // is gone.
        super.onDestroy()
    }

    /**
     * Closes the filter popup if the fragment is attached.
     * Safe to call even if the popup wasn't shown.
     */
    fun closeFilterPopupIfAdded() {
           // Skipped while detached, so callers may use this at any point in the lifecycle.
           if (isAdded) {
               filterPopupController?.closeMenu()
           }
    }

    /**
     * May be null; every delegate call in this class uses a safe call, so a missing delegate only
     * drops notifications.
     */
    fun setMenuDelegate(delegate: AgencyCompanyHorizMenuViewControllerDelegate?) {
        menuDelegate = delegate
    }

    /**
     * Read once in onViewCreated into the controller's sortContainerLayout, so it must be set
     * before the view is created to take effect.
     */
    fun setCenterPopupView(layout: FrameLayout?) {
        centerPopupView = layout
    }

    fun setLeftPopupView(layout: FrameLayout?) {
        leftPopupView = layout
    }


    // Controller lifecycle: Called after view is set up
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState) // Always call super first
        // Both flags are reset for each new view so the first data update of this view performs
        // the one-time steps again.
        modelReady=false
        didSendCurrencyList = false
        // Load menu data model
        val model = AgencyCompanyMenuDataModel(requireContext())
        model.delegate = this
        // Loading starts before the popup controller and the adapter are built further down in
        // this method.
        model.loadMenu()
        menuDataModel = model
        modelReady=true
        // Uses the stored menuDataModel rather than the local, so the call is skipped if the field
        // is null.
        onPageReloadFunction=  {
            menuDataModel?.loadMenu()
        }

        val filterController = FilterMenuController(this)
        filterController.filterPopupDelegate = this
        // The popup controller receives this fragment's list object as its excluded values.
        filterController.excludedValues = menuRecordSelectedIndexes

        // Attach popup view holders to controller
        filterController.filterContainerLayout = leftPopupView
        filterController.moreContainerLayout = rightPopupView
        filterController.sortContainerLayout = centerPopupView
        filterPopupController = filterController

        // Setup RecyclerView with adapter
        menuAdapter = MenuListAdapter(requireContext(), filterPopupController)

        // The scroll images are looked up here and the flag is cleared, but no listener is
        // attached to them in this class.
        scrollLeftButton = requireView().findViewById(R.id.img_scroll_left)
        scrollRightButton = requireView().findViewById(R.id.img_scroll_right)
        scrollButtonsReady = false

        // Runs after menuAdapter exists, since setupRecyclerView attaches that adapter to the
        // list.
        setupRecyclerView()
        
    }

    /**
     * Configure the RecyclerView with horizontal LayoutManager and adapter
     */
    private fun setupRecyclerView() {
        menuRecyclerView = requireView().findViewById(R.id.rv_horizontal_menu_item)
        menuRecyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // A horizontal LinearLayoutManager lays the buttons out in one scrolling row.
        menuRecyclerView?.adapter = menuAdapter
        
        // All items are fixed size and not animated
        menuRecyclerView?.setHasFixedSize(true)
        // With no item animator, the frequent re-submits that toggle highlights redraw rows
        // without change animations.
        menuRecyclerView?.itemAnimator = null
        
        // Inject menu rows into the adapter
        menuRecyclerView?.let { (it.adapter as MenuListAdapter).submit(createDefaultMenuRows()) }

    }


    /**
     * Create menu rows to display in horizontal menu
     */
    private fun createDefaultMenuRows(): List<MenuItem> {
        // Initialize menu items with default values
        val buyRentField = MenuFieldsItem(
            field = "menu_agentcompany_buyrent",
            fieldName = resources.getString(R.string.agency_company_buy_rent)
        )
        // Each default row wraps only its field key and localized label, with no menu items behind
        // it.
        val buyRentMenuItem = MenuItem(menuFieldsItem = buyRentField)
        
        val locationField = MenuFieldsItem(
            field = "menu_agentcompany_district",
            fieldName = resources.getString(R.string.agency_company_location)
        )
        val locationMenuItem = MenuItem(menuFieldsItem = locationField)
        
        val typeField = MenuFieldsItem(
            field = "menu_agentcompany_type",
            fieldName = resources.getString(R.string.agency_company_type)
        )
        val typeMenuItem = MenuItem(menuFieldsItem = typeField)
        
        // These three rows are not added to menuRows, so highlight updates and the "others" lookup
        // see nothing until data arrives.
        return listOf(buyRentMenuItem, locationMenuItem, typeMenuItem)
    }

    /**
     * The error is shown only while attached, so a late callback from the model does not touch a
     * detached fragment.
     */
    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        // Only show the error while the fragment is attached
        if (isAdded) {
                showError(errorMsg, errorCode)

        }

    }

    /**
     * Converts a menu field and its items into a FilterItem tree; with isAllChecked every item
     * becomes a direct leaf child, otherwise items with children recurse. E.g. items A(children
     * A1, A2) and B give the tree root, then A with A1 and A2, then leaf B.
     */
    private fun buildFilterItem(
        field: String?,
        fieldName: String?,
        items: List<MenuFieldsEntity>?,
        isAllChecked: Boolean = false,
        config: Config? = null,
        isSelected: Boolean = false,
    ): FilterItem {
        // The config is passed only when present so that FilterItem's own default applies
        // otherwise.
        val filterItem = if(config!=null){
                FilterItem(key = field,
                value = fieldName,
                remarks = null,
                children = arrayListOf(),
                config = config ,
                selected = isSelected)
            }else{
                FilterItem(key = field,
                    value = fieldName,
                    remarks = null,
                    children = arrayListOf(),
                    selected = isSelected)
            }

        // Flattening mode: nested children of each item are ignored and every item is added as a
        // leaf.
        if (isAllChecked && items!=null) {
            items.forEach { item ->
                (filterItem.children as? MutableList<FilterItem>)?.add(FilterItem(key = item.value, value = item.name, remarks = null, children = null, selected = item.selected))
            }
        } else {
            // The children list was built with arrayListOf above, so the MutableList cast succeeds
            // and items are appended in input order.
            items?.forEach { item ->
                if((item.children?.size ?: 0) > 0){
                    (filterItem.children as? MutableList<FilterItem>)?.add(buildFilterItem(item.value,
                        item.name,
                        item.children,
                        false,
                        item.config,
                        item.selected))
                }else{
                    (filterItem.children as? MutableList<FilterItem>)?.add(FilterItem(key = item.value, value = item.name, remarks = null, children = null, selected = item.selected))
                }
            }
        }
        // Leaf children carry null children, which the selection helpers treat as having nothing
        // beneath.
        return filterItem
    }
    /**
     * Builds the menu buttons and the filter maps from the loaded menu data.
     */
    override fun didRecieveDataUpdate(menuData: Menu?) {
        // Fresh maps are filled first and only stored in the fields after the loop, so the lookup
        // helpers never see a half-built map.
        val newMenuItemsByIndex = mutableMapOf<String, FilterItem>()
        val newSubMenuItemsByIndex = mutableMapOf<String, FilterItem>()
        // Indexes and rows are cleared here, so each reload rebuilds them from scratch.
        menuButtonIndexes.clear()
        subMenuIndexes.clear()
        menuRows.clear()

        // A field with menu items becomes its own button; a field with only childrenFields becomes
        // one "more" button whose children go into the sub-menu map. Fields with neither are
        // skipped.
        menuData?.menuFields?.forEach { field ->
            if(field.menuItems?.isNotEmpty() == true) {
                // A later field with the same key overwrites the earlier FilterItem in this map.
                newMenuItemsByIndex[field.field] =
                    buildFilterItem(
                        field.field,
                        field.fieldName,
                        field.menuItems,
                        false,
                        field.config,
                        false
                    )
                menuButtonIndexes.add(field.field)
                // menuRows is cleared at the start of each update, so each reload through
                // onPageReloadFunction rebuilds the rows from scratch.
                menuRows.add(MenuItem(field))
            } else if(field.childrenFields?.isNotEmpty() == true) {
                // Sub-fields without menu items still get an entry, built with an empty item list.
                field.childrenFields.forEach { subField ->
                    newSubMenuItemsByIndex[subField.field] =
                        buildFilterItem(
                            subField.field,
                            subField.fieldName,
                            subField.menuItems?: mutableListOf(),
                            false,
                            subField.config,
                            false
                        )
                    subMenuIndexes.add (subField.field)
                }
                // Appends the whole subMenuIndexes list as it stands at this point after the
                // button keys collected so far.
                menuButtonIndexes.addAll(menuButtonIndexes.size, subMenuIndexes)
                // morePopup marks the row that opens the popup for the sub-menu fields.
                menuRows.add(MenuItem(field, morePopup = true))
            }
        }
        // Update adapter
        (menuRecyclerView?.adapter as? MenuListAdapter)?.submit(menuRows)
        // Update data model properties
        menuItemsByIndex = newMenuItemsByIndex.toMap()
        // Both maps are stored as read-only copies; the popup receives the mutable originals.
        subMenuItemsByIndex = newSubMenuItemsByIndex.toMap()
        // isSearchType is always true from this class; the index lists are passed as the same
        // objects this class clears on the next update.
        filterPopupController?.setFilterMaps(
            filterItemsByIndex = newMenuItemsByIndex,
            subMenuItemsByIndex = newSubMenuItemsByIndex,
            isSearchType = true,
            indexes = menuButtonIndexes,
            subIndexes = subMenuIndexes
        )
        // Seeds the popup's selections from items flagged as selected in the menu data. For a
        // multi-select key all selected branches are kept; otherwise each child with selections
        // replaces the previous one, so only the last such child remains.
        newMenuItemsByIndex.forEach { (key, filterItems) ->
            if (filterItems.config?.allowMultipleSelect == true) {
                // Keep the selections of all children under the key
                val tmpSelect = mutableListOf<FilterItem>()
                filterItems.children?.forEach { filterItem ->
                    val childSelect = collectNestedSelections(key,filterItem)
                    if (childSelect.size > 0) {
                        tmpSelect.addAll(childSelect)
                    }
                }
                // A multi-select key always gets an entry, which may be an empty list.
                filterPopupController?.selectedItemsByKey?.put(key, tmpSelect)
            } else {
                // Each child with selections replaces the previous one
                filterItems.children?.forEach { filterItem ->
                    val tmpSelect = collectNestedSelections(key,filterItem)
                    // E.g. children X (selected) and Y (selected): the entry holds X's selections
                    // first, then Y's replace them.
                    if (tmpSelect.size > 0) {
                        filterPopupController?.selectedItemsByKey?.put(key, tmpSelect)
                    }
                }
            }
        }

        // Pre-selected sub-menu items are stored as (sub-menu key, item) pairs after the old pairs
        // are dropped.
        filterPopupController?.selectedPairs?.clear()
        newSubMenuItemsByIndex.forEach { (key, filterItems) ->
            (filterItems.children ?: emptyList()).forEach{ filterItem ->
                val tmpSelect = collectNestedSelections(key,filterItem)
                Log.i(logTag,"tmp - $tmpSelect")
                tmpSelect.forEach {
                    filterPopupController?.selectedPairs?.add(Pair(key,it))
                }
            }
        }
        // didSendCurrencyList is set once sent, so this block runs only on the first data update of
        // each created view.
        if(!didSendCurrencyList){
            didSendCurrencyList = true
            try {
                // Takes the first custom button; an empty list throws here and the catch below
                // ignores it, as it does any serialisation failure.
                val btnModal = menuData?.customBtns?.get(0)
                if (btnModal != null) {
                    if (btnModal.listModal != null) {
                        val currencyListJsonString = Gson().toJson(btnModal.listModal)

                        // Save JSON string to AppPreferences
                        AppPreferences.putString("syroLioMenuCurrencyList", currencyListJsonString)
                    }
                }
            }catch (e : Exception){
                // Ignored
            }
            // Builds the initial criteria from inputsFollow, skipping null or empty values;
            // district and size are taken as they are.
            val remember=ArrayList<Pair<String,String>>()
            menuData?.inputsFollow?.let { data ->
                if(!data.price.isNullOrEmpty()){
                    // The price arrives as a JSON-style array string; stripping the brackets and
                    // quotes leaves a plain comma-separated value, e.g. ["1","2"] becomes 1,2.
                    remember.add(Pair("price",data.price.replace("[\"","").replace("\"]","").replace("\",\"",",")))
                }
                // Stored under the key "district_id", which differs from the field name used by
                // the data.
                if(!data.districtId.isNullOrEmpty()){
                    remember.add(Pair("district_id",data.districtId))
                }
                if(!data.size.isNullOrEmpty()){
                    remember.add(Pair("size",data.size))
                }

            }
            // The list handed to the delegate is also kept in pendingMenuCriteria.
            pendingMenuCriteria = remember
            // The second argument is always null here; the delegate receives the criteria, the
            // button indexes and the custom buttons.
            menuDelegate?.didLoadMenuData(
                pendingMenuCriteria,
                null,
                menuButtonIndexes,
                menuData?.customBtns
            )
        }
    }
    /**
     * Replaces all sub-menu criteria with the popup's new list. Every entry whose key is a
     * sub-menu key or that key plus "_by_text" is removed, then the new pairs are added; an empty
     * list just clears them and un-highlights "others".
     */
    override fun didSelectMoreFilter(filterList: List<Pair<String, String>>) {
        // Skip when the fragment is no longer attached
        if (!isAdded) return
        
        Log.i(logTag,"didSelectMoreFilter size - ${filterList.size}")
        filterList.forEach {
            Log.i(logTag,"didSelectMoreFilter - ${it.first} : ${it.second}")
        }
        // Drop the previous sub menu criteria before adding the new ones
        subMenuIndexes.forEach {key->
            menuCriteria.removeAll{key == it.first || key+"_by_text" == it.first}
        }
        // The "others" row is highlighted only when at least one pair was chosen; if no row has
        // that field, nothing changes.
        if(filterList.size>0){
            menuRows.find { it.menuFieldsItem.field =="others" }?.isSelect =true
            menuCriteria.addAll(filterList)
        }else{
            menuRows.find { it.menuFieldsItem.field =="others" }?.isSelect =false
        }
        (menuRecyclerView?.adapter as MenuListAdapter).submit(menuRows)
        // The delegate gets the whole shared criteria list, not only the new pairs.
        menuDelegate?.didSelectMenuCriteria(menuCriteria, false)
    }

    /**
     * Replaces the criterion for one key. E.g. ("price","100-200") with isByText and
     * ("daily_day","1") first removes old price, price_by_text and daily_day entries, then adds
     * all three again.
     */
    override fun didSelectFilter(
        filter: Pair<String, String>,
        popularEstatefilter: Pair<String, String>?,
        districtIdsFilter: Pair<String, String>?,
        isByText: Boolean
    ) {
        // The removals also drop the price and size by-text and daily flags, so a fresh selection
        // does not inherit flags from the last one.
        if(menuCriteria.size>0){
            // Remove existing entries with the same key and that key's by-text and daily flags
            menuCriteria.removeAll{filter.first == it.first}
            menuCriteria.removeAll{filter.first == "price" && "price_by_text" == it.first}
            menuCriteria.removeAll{filter.first == "size" && "size_by_text" == it.first}
            menuCriteria.removeAll{filter.first == "price" && "daily_day" == it.first}

        }
        // An empty value only clears the key, which is how a selection is removed.
        if(filter.second!=""){
            menuCriteria.add(filter)
        }


        // Add the by-text flags and the daily filter for the chosen key
        when(filter.first){

            "price" -> {
                if(isByText){
                    menuCriteria.add(Pair("price_by_text","1"))
                }
                //check if more criteria
                if(districtIdsFilter!=null) {
                    // Only a daily_day pair is added from this parameter; popularEstatefilter is
                    // not read.
                    if (districtIdsFilter.first =="daily_day") {
                        menuCriteria.add(districtIdsFilter)
                    }

                }
            }
            "size" -> {
                if(isByText) {
                    menuCriteria.add(Pair("size_by_text", "1"))
                }
            }
        }

        // A row is highlighted when any criterion with a non-empty value maps to its field, with
        // sub-menu keys mapped to "others".
        if(menuCriteria.size>0){

            // Flag entries such as price_by_text map to no row field of the same name, so they do
            // not highlight anything themselves.
            menuRows.forEach{item->
                if(menuCriteria.any { item.menuFieldsItem.field == mapToOthers(it.first) && it.second!="" }) {
                    item.isSelect = true
                }else{
                    item.isSelect = false
                }
            }
            // After updating item.select, refresh the adapter to display changes in UI
            (menuRecyclerView?.adapter as MenuListAdapter).submit(menuRows.toList())

        }else{
            // With no criteria left, all highlights and the popup's stored selections are cleared
            // together.
            menuRows.forEach{item->
                item.isSelect = false

            }
            // After updating item.select, refresh the adapter to display changes in UI
            (menuRecyclerView?.adapter as MenuListAdapter).submit(menuRows.toList())
            // Clearing the popup's stored selections keeps the popup from showing choices that no
            // longer exist in menuCriteria.
            filterPopupController?.selectedItemsByKey?.clear()
            filterPopupController?.selectedPairs?.clear()
        }
        menuDelegate?.didSelectMenuCriteria(menuCriteria, false)
    }

    /**
     * Mapping subMenuIndexes to menuButtonIndexes for the "others" button
     * If key is in subMenuIndexes, it should be mapped to the "others" field
     * so the UI button can be highlighted correctly.
     */
    private fun mapToOthers(key: String): String {
        // E.g. with subMenuIndexes ["floors"], "floors" gives "others" and "price" stays "price".
        return if (subMenuIndexes.contains(key)) "others" else key
    }

    /// Forwards the popup visibility to the delegate
    override fun didShowPopupMenu(isShow: Boolean) {
        // Lets the host react to the popup opening or closing.
        menuDelegate?.isShowPopupWindow(isShow)
    }

    /**
     * A position selection from the popup is accepted and ignored.
     */
    override fun didSelectPosition(position: Int) {

    }


    /**
     * Depth-first collection of selected nodes; children are visited only under a selected parent,
     * so a selected child below an unselected parent is not collected. Results are appended to the
     * shared list passed down the recursion.
     */
    fun collectNestedSelections(menuIndex: String,menuItems: FilterItem, selectedList: MutableList<FilterItem> = mutableListOf()): MutableList<FilterItem> {
        // An unselected root gives back the list unchanged, empty when called with the default.
        if (menuItems.selected) {
            selectedList.add(menuItems)
            if((menuItems.children?.size ?: 0) > 0){
                menuItems.children?.forEach { child ->
                    collectNestedSelections( menuIndex,child, selectedList)
                }
            }
        }
        return selectedList
    }

    /**
     * Select menu items based on selected IDs
     * Traverses up to three levels of children
     */
    fun selectMenuItems(menuIndex: String, selected: List<String>): List<FilterItem>? {
        // Matches ids against the root map's children, their children and grandchildren. E.g.
        // ["a","a1"] with child a holding a1 and a2 gives [a, a1]. Children are checked only under
        // a matched parent, and an empty or unmatched list gives an empty list rather than null.
        val selectedMenuItems = mutableListOf<FilterItem>()
        if (selected.isNotEmpty()) {
            // Nothing is found until a data update has stored menuItemsByIndex or when the key has
            // no tree.
            val rootItem = menuItemsByIndex?.get(menuIndex)
            rootItem?.children?.forEach { item ->
                if (selected.contains(item.key)) {
                    selectedMenuItems.add(item)
                    // Search children if this is a parent item
                    item.children?.forEach { child ->
                        val childIds = selected.filter { it != item.key }
                        // childIds excludes only the parent's own key, so a child is matched when
                        // its key appears among the other ids.
                        if (childIds.contains(child.key)) {
                            selectedMenuItems.add(child)
                            child.children?.forEach { grandChild ->
                                val grandChildIds = selected.filter { it != child.key }
                                if (grandChildIds.contains(grandChild.key)) {
                                    selectedMenuItems.add(grandChild)
                                }
                            }
                        }
                    }
                }
            }
        }
        return selectedMenuItems
    }

    /**
     * Same three-level walk as selectMenuItems, but against the sub-menu map and with plain
     * contains checks.
     */
    fun selectNestedItems(menuIndex: String, selected: List<String>): List<FilterItem>? {
        val selectedMenuItems = mutableListOf<FilterItem>()
        if (selected.isNotEmpty()) {
            val rootItem = subMenuItemsByIndex?.get(menuIndex)
            rootItem?.children?.forEach { item ->
                if (selected.contains(item.key)) {
                    selectedMenuItems.add(item)
                    // Search children if this is a parent item
                    item.children?.forEach { child ->
                        if (selected.contains(child.key)) {
                            selectedMenuItems.add(child)
                            child.children?.forEach { grandChild ->
                                if (selected.contains(grandChild.key)) {
                                    selectedMenuItems.add(grandChild)
                                }
                            }
                        }
                    }
                }
            }
        }
        return selectedMenuItems
    }
    /**
     * Finds the items of menuItemsByIndex whose key is selected.
     * Stops at the first matched item that has children and adds its selected children;
     * the returned flag tells whether such an item was found.
     */
    fun findMatchingItems(menuIndex: String, selected: List<String>): Pair<Boolean,List<FilterItem>>? {
        // Always returns a Pair; the list is empty when nothing matches or the key has no tree.
        val matchesList = mutableListOf<FilterItem>()
        var hasRemainingMatches=false  // Set when a matched item has children
        // Step 1: Collect matching items from children list
        outterLoop@for (item in selected) {
            // With no tree for the key every id is skipped, and the result is (false, empty list).
            val list = menuItemsByIndex?.get(menuIndex)?.children ?: continue
            for (fItem in list) {
                // Ids are tried in order; a match on a leaf item is added and the search goes on
                // with the next id.
                if (fItem.key == item) {
                    matchesList.add(fItem)
                    // Match the children against the remaining ids
                    if(fItem.children !=null){
                        // E.g. selected ["10","500-1000"] with item 10 having children: item 10 is
                        // added, then any child whose key is among the other ids, here
                        // ["500-1000"].
                        val remainingIds = selected.filter { it != item }
                        fItem.children?.forEach { child ->
                            if(remainingIds.contains(child.key)){
                                matchesList.add(child)
                            }
                        }
                        // The first matched item with a non-null children list ends the whole
                        // search, so later ids are not matched as root items.
                        hasRemainingMatches=true
                        break@outterLoop
                    }
                }
            }
        }
        return Pair(hasRemainingMatches,matchesList)
    }


    /**
     * Apply menu criteria to the filter popup and highlight the buttons
     * that have an active selection.
     * Price and size values entered as text become custom items.
     */
    fun applyMenuCriteria(menuCriteria: MutableList<Pair<String, String>>) {
        // apply filters for popup forms based on incoming criteria
        this.menuCriteria = menuCriteria
        // The fields then refer to the caller's list, so later popup selections edit that same
        // list.
        menuCriteria.forEach { filterTuple ->
            // Skip if value equals key
            if(filterTuple.second == filterTuple.first)return@forEach
            // Sub-menu keys are resolved in the sub-menu map; price and size go through the
            // by-text handling; every other key is matched against the root map.
            val addItems: List<FilterItem>? = when {
                // Items from the sub menus
                subMenuItemsByIndex?.containsKey(filterTuple.first) == true -> {
                    // Values arrive comma-separated, e.g. "1,2" gives ids ["1","2"].
                    val items = filterTuple.second.split(",").toMutableList()
                    val selected = selectNestedItems(filterTuple.first,items)
                    // When an areaRange value matches no nested item, the raw value becomes a
                    // single item so the popup can still show it; a price key in this branch keeps
                    // the empty match result.
                    if(selected.isNullOrEmpty() && items.isNotEmpty() && (filterTuple.first == "areaRange" || filterTuple.first == "price")){
                        when(filterTuple.first){
                            "floors"-> listOf(FilterItem("custom",filterTuple.second))
                            "roomRange"-> listOf(FilterItem("custom",filterTuple.second))
                            "yearRange"-> listOf(FilterItem("custom",filterTuple.second))
                            "areaRange"-> listOf(FilterItem("custom",filterTuple.second))
                            else -> {
                                selected
                            }
                        }
                    }else{
                        selected
                    }
                }
                // Handle root-level items with price and size range support
                else -> {
                    val items = filterTuple.second.split(",").toMutableList()
                    // Handle regular selections from main menu items
                    if(filterTuple.first == "price"){
                        if(items.size>0){
                            // With price_by_text set to "1" the value was typed rather than picked
                            // from the list.
                            val priceByText = menuCriteria.firstOrNull{ it.first == "price_by_text" }
                            // findMatchingItems always returns a Pair, so the fallback is not
                            // taken.
                            val (childrenHasRemain,finishItems) = findMatchingItems("price",items) ?: Pair(false, null)

                            if(priceByText!=null && priceByText.second == "1"){
                                // E.g. items ["10","500-1000"] where item 10 has children: the
                                // result is item 10 plus a custom item holding "500-1000".
                                if((finishItems?.size ?: 0 ) > 0 && childrenHasRemain){
                                    var sItems = mutableListOf<FilterItem>()
                                    var remainIds = ""
                                    val remainItem = finishItems?.get(0)
                                    // The remaining ids are every id except the first match's key,
                                    // joined back with commas.
                                    remainIds = items.filter{remainItem?.key != it}.joinToString (",")
                                    remainItem?.let {
                                        sItems.add(remainItem)
                                        sItems.add(FilterItem(remainIds,"custom", isCustom = true))
                                    }
                                    sItems
                                }else{
                                    // Without a matched parent item, the whole typed value becomes
                                    // one custom item.
                                    listOf(FilterItem(filterTuple.second,"custom", isCustom = true))
                                }
                            }else{
                                // Without the by-text flag, the matched items are used as they
                                // are, possibly empty.
                                finishItems
                            }
                        }else{
                            selectMenuItems(filterTuple.first,items)
                        }
                    } else if(filterTuple.first == "size"){
                        // Same handling as price, using size_by_text and the root map's "size"
                        // tree.
                        if(items.size>0) {
                            val sizeByText = menuCriteria.firstOrNull { it.first == "size_by_text" }
                            val (childrenHasRemain,finishItems) = findMatchingItems("size",items) ?: Pair(false, null)
                            if(sizeByText!=null && sizeByText.second == "1"){
                                if((finishItems?.size ?: 0)>0 && childrenHasRemain ){
                                    var sItems = mutableListOf<FilterItem>()
                                    var remainIds = ""
                                    val remainItem = finishItems?.get(0)
                                    remainIds = items.filter { remainItem?.key != it }
                                        .joinToString(",")
                                    remainItem?.let {
                                        sItems.add(remainItem)
                                        sItems.add(FilterItem(remainIds,"custom", isCustom = true))
                                    }
                                    sItems
                                }else{
                                    listOf(FilterItem(filterTuple.second,"custom", isCustom = true))
                                }
                            }else{
                                finishItems
                            }

                        } else {
                            selectMenuItems(filterTuple.first,items)
                        }
                    }else{
                        selectMenuItems(filterTuple.first,items)
                    }
                }
            }
            // Apply selected items to filter popup controller
            filterPopupController?.addFilterItems(addItems,filterTuple.first)
        }
        // Update UI: highlight buttons that have active selections
        if(menuCriteria.size>0){
            // Highlight rule matches didSelectFilter: non-empty value and field match after
            // mapping sub-menu keys to "others".
            menuRows.forEach{item->
                val existsCriteria = menuCriteria.any{
                    //mapping submenu to others
                    item.menuFieldsItem.field == mapToOthers(it.first) && it.second!= ""
                }
                item.isSelect = existsCriteria
            }
            // After updating item.select, refresh the adapter to display changes in UI
            (menuRecyclerView?.adapter as MenuListAdapter).submit(menuRows.toList())

        }else{
            // On an empty list every row ends up unhighlighted and the popup's stored selections
            // are cleared.
            menuRows.forEach{item->
                val existsCriteria = menuCriteria.any{item.menuFieldsItem.field == mapToOthers(it.first) && it.second!= ""}
                item.isSelect = existsCriteria
            }
            // After updating item.select, refresh the adapter to display changes in UI
            (menuRecyclerView?.adapter as MenuListAdapter).submit(menuRows.toList())
            // Clearing after the add step drops any popup selections left from earlier criteria.
            filterPopupController?.selectedItemsByKey?.clear()
            filterPopupController?.selectedPairs?.clear()
        }
    }
    

    /**
     * Bundle keys that onCreate reads into firstParam and secondParam.
     */
    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
    }
}
