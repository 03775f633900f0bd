/*
 * Shows a horizontal strip of mortgage-offer menu fields and keeps each field's highlight in step
 * with a list of key/value criteria. Menu data from loadMenuData or didRecieveDataUpdate is turned
 * into FilterItem trees by buildFilterItem, passed to a FilterMenuController that runs the filter
 * popups, and submitted to a MenuListAdapter. When the popup reports a choice through
 * didSelectFilter, the criteria are updated per key, every menu item's isSelect flag is
 * recomputed, the adapter is resubmitted and viewControllerDelegate is told. contentContainer and
 * headerContainer must be assigned before onViewCreated, because they are handed to the filter
 * controller there.
 */
package com.torsavio.hse28_2.Mortgage.Controller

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
import app.menu.Icon2
import app.menu.Menu
import app.menu.MenuFieldsItem
import app.menu.MenuItem as MenuOption
import app.menu2.MenuItem
import app.menu2.MenuListAdapter
import com.torsavio.hse28_2.Mortgage.Model.MortgageBankOffersMenuDataModel
import com.torsavio.hse28_2.Mortgage.Model.MortgageBankOffersMenuDataModelDelegate
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.controller.Filter.FilterMenuController
import com.torsavio.hse28_2.basic.controller.Filter.FilterPopup_ViewControllerDelegate
import hk.com.squarefoot.app.R

/**
 * Receives user choices as the filter popup delegate and refreshed menus as the data model
 * delegate; results go out through viewControllerDelegate.
 */
class MortgageBankOffersMenuViewController: ErrorHandlingFragment(), FilterPopup_ViewControllerDelegate, MortgageBankOffersMenuDataModelDelegate {

    /**
     * Filled from the fragment arguments in onCreate and not read anywhere else in this class.
     */
    private var param1: String? = null
    private var param2: String? = null
    var viewControllerDelegate: MortgageBankOffersMenuViewControllerDelegate? = null
    private val menuItems = mutableListOf<MenuItem>()
    /**
     * Field key to FilterItem tree from the latest load or update, replaced as a whole each time.
     */
    var menuItemMap: Map<String, FilterItem>? = null
    /**
     * Active criteria in order; a pair with an empty value is kept but does not highlight its menu
     * item.
     */
    var selectedCriteria = mutableListOf<Pair<String, String>>()
    /**
     * Lazy, so requireContext is only called on first access, once the fragment is attached.
     */
    private val dataModel by lazy {
        createDataModel(this)
    }
    private val filterItems = mutableListOf<FilterItem>()
    private val filterViewController by lazy {
        createFilterViewController(this)
    }

    private var pendingCriteria = mutableListOf<Pair<String, String>>()
    /**
     * Every field key from the last loadMenuData call, passed to setExcludedValues.
     */
    private var menuKeys = mutableListOf<String>()
    var scrollEnabled = false
    private var selectedIndex = -1
    private var selectedKey = ""
    /**
     * Field keys in menu order, rebuilt on each load and sent with the criteria to
     * didLoadMenuData.
     */
    private val sectionKeys = mutableListOf<String>()
    /**
     * Per field key, the leaf items that arrived already marked selected; entries are overwritten
     * per field but never removed, and loadMenuData reads the "cat" and "p_m_select" entries.
     */
    private var selectedFilterItemMap = mutableMapOf<String, MutableList<FilterItem>>()
    /**
     * Scratch list filled by buildFilterItem and drained into selectedFilterItemMap after each
     * field.
     */
    private val selectedItems = mutableListOf<FilterItem>()

    private var menuRecyclerView: RecyclerView? = null
    private var scrollLeftImage: ImageView? = null
    private var scrollRightImage: ImageView? = null
    var contentContainer: FrameLayout? = null
    var headerContainer: FrameLayout? = null

    /**
     * Created on first access in setupMenuRecyclerView, after the fragment is attached, because
     * the adapter needs a context and the filter controller.
     */
    private val menuAdapter by lazy {
        createAdapter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            param1 = args.getString("param1")
            param2 = args.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mortgage_bank_offers_menu_view_controller, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reads the containers now, so a container set after this point is not picked up by the
        // filter controller.
        filterViewController?.setFilterPopupDelegate(this)
        filterViewController?.setFilterContainerLayout(contentContainer)
        filterViewController?.setSortContainerLayout(headerContainer)

        // Initialize views
        scrollLeftImage = requireView().findViewById(R.id.img_scroll_left)
        scrollRightImage = requireView().findViewById(R.id.img_scroll_right)

        scrollEnabled = false

        setupMenuRecyclerView()
    }

    private fun createMenuItems(): List<MenuItem> {

        // Returns an empty list when the fragment is detached, because resources would throw.
        if (isAdded ==false)
            return mutableListOf()

        // This local list shadows the menuItems field, so these two entries are only submitted and
        // never stored in the field.
        val menuItems = mutableListOf<MenuItem>()

        var fieldsItem = MenuFieldsItem(
            field = resources.getString(R.string.mortgage_plan_type),
            icon = Icon2("icon_type")
        )

        var menuItem = MenuItem(menuFieldsItem = fieldsItem)
        menuItems.add(menuItem)


        fieldsItem = MenuFieldsItem(
            field = resources.getString(R.string.mortgage_plan_p_h),
            icon = Icon2 ("icon_more")
        )
        menuItem = MenuItem(menuFieldsItem = fieldsItem)
        menuItems.add(menuItem)

        return menuItems
    }

    private fun setupMenuRecyclerView() {

        menuRecyclerView = requireView().findViewById(R.id.rv_horizontal_menu_item)
        menuRecyclerView?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        menuRecyclerView?.adapter = menuAdapter
        menuRecyclerView?.apply {
            // Setting no item animator means resubmitting after an isSelect change redraws rows
            // without change animations.
            setHasFixedSize(true)

            itemAnimator = null
            (adapter as MenuListAdapter).submit(createMenuItems())
        }
    }

    // Builds a filter tree from menu options; selected leaf items are collected into selectedItems
    private fun buildFilterItem(
        key: String,
        label: String,
        items: List<MenuOption>,
        useKeyAsValue: Boolean = false,
        config: Config? = null,
        any: Boolean = false
    ): FilterItem {

        // Only nodes that have a config also carry the any flag; otherwise the short constructor
        // is used.
        var createItem = if (config!=null) FilterItem(key, label, null,
                mutableListOf(), null, null, config, any) else  FilterItem(key, label, null,
            mutableListOf())
        // Builds a flat, one-level list and does not collect selected leaves into selectedItems.
        if (useKeyAsValue) {
            for (item in items) {
                (createItem.children as? MutableList<FilterItem>)?.add(FilterItem( item.value, item.name, null,null, null,null, null, item.selected))
            }
        } else {
            for (item in items) {
                // Options with children become subtrees through recursion. Selected leaves from
                // every depth go into the same selectedItems list, e.g. option A with children A1
                // (selected) and A2, followed by option B (selected), leaves selectedItems holding
                // [A1, B].
                if (item.children?.isNotEmpty() == true) {
                    (createItem.children as? MutableList<FilterItem>)?.add(
                        buildFilterItem(item.value,
                            item.name,
                            item.children,
                            false, item.config,item.selected)
                    )
                } else {
                    val filterItem = FilterItem(
                        item.value,
                        item.name, null,null, null,null,null, item.selected
                    )
                    if (item.selected) {
                        selectedItems.add(filterItem)
                    }
                   (createItem.children as? MutableList<FilterItem>)?.add(filterItem)
                }
            }
        }
        return createItem
    }

    /**
     * Only closes the popup; criteria and highlights stay as they are.
     */
    fun resetFilters() {
        if (!isAdded) return

        filterViewController?.closeMenu()
    }

    fun clearSelections() {
        if (!isAdded) return

        menuItems.forEach { it.isSelect = false }
        (menuRecyclerView?.adapter as MenuListAdapter).submit(menuItems)
        // Clears the controller's per-key choices so the popup no longer shows anything as picked.
        filterViewController?.selectedItemsByKey?.clear()
    }

    /**
     * Rebuilds everything from scratch: keys, criteria and menu items are cleared before the
     * fields are walked.
     */
    fun loadMenuData(menuData: Menu?) {

        redirectTarget = null
        val itemsMap = mutableMapOf<String, FilterItem>()
        val headsItemsMap = mutableListOf<String>()
        sectionKeys.clear()
        selectedCriteria.clear()
        menuKeys.clear()
        menuItems.clear()
        // A field with no options still gets its key into sectionKeys and menuKeys, but it gets no
        // tree and no menu item.
        menuData?.menuFields?.forEach { menuFields ->
            menuFields.menuItems?.let { items ->
                if (items.isNotEmpty()) {
                    itemsMap[menuFields.field] = buildFilterItem(
                        menuFields.field,
                        menuFields.fieldName,
                        items,
                        false, menuFields.config,false
                    )
                    menuItems.add(MenuItem(menuFields))
                }
            }

            // Runs after each field so the selected leaves from that field's tree are filed under
            // that field's key.
            if (selectedItems.size>0)
            {
                selectedFilterItemMap[menuFields.field] = selectedItems.toMutableList()
                selectedItems.clear()
            }

            sectionKeys.add(menuFields.field)
            menuKeys.add(menuFields.field)
        }

        // For example, inputs.cat = "x" makes ("cat","x") the only cat criterion and pushes the
        // selected leaves under "cat" whose key is "x" to the controller as its cat choice; with
        // no map entry, null is passed.
        menuData?.let { data ->
            data.inputs.cat?.takeIf { it.isNotEmpty() }?.let { category ->
                    selectedCriteria.add("cat" to category)
                    val arr = selectedFilterItemMap["cat"]?.filter { it.key == category }
                    filterViewController?.addFilterItems(arr?.toMutableList(), "cat")
            }

            data.inputs.pMSelect?.takeIf { it.isNotEmpty() }?.let { pMSelect ->
                selectedCriteria.add("p_m_select" to pMSelect)
                val arrLoc = selectedFilterItemMap["p_m_select"]?.filter { it.key == pMSelect }
                filterViewController?.addFilterItems(arrLoc?.toMutableList(), "p_m_select")
            }

            menuItemMap = itemsMap.toMap()

            // The same full key list is passed as excluded values and, through sectionKeys, as
            // section keys.
            filterViewController?.setExcludedValues(menuKeys)
            filterViewController?.setFilterDataWithMenuKeys(itemsMap, sectionKeys)

            if (selectedCriteria.size>0)
            {
                // Update menu item selection states
                menuItems.forEach { menuItem ->
                    val hasSelection = selectedCriteria.any {
                        // For example, criteria [("cat","x"),("p_m_select","")] highlight only the
                        // item whose field is "cat".
                        it.first == menuItem.menuFieldsItem.field && it.second != ""
                    }

                    menuItem.isSelect = hasSelection
                }

                (menuRecyclerView?.adapter as MenuListAdapter).submit(menuItems.toList())
            }
            else {
                menuItems.forEach { menuItem ->
                    menuItem.isSelect = false
                }

                (menuRecyclerView?.adapter as MenuListAdapter).submit(menuItems.toList())

                filterViewController?.selectedItemsByKey?.clear()
            }
            // Passes the live selectedCriteria list, so later changes in this class show up in the
            // delegate's reference.
            viewControllerDelegate?.didLoadMenuData(selectedCriteria, sectionKeys)
        }
        Log.i("MortgageBankOffersMenuVC", "menu trans complete")
    }


    /**
     * Refreshes the menu while keeping existing criteria; fields without options are skipped
     * entirely, including sectionKeys.
     */
    override fun didRecieveDataUpdate(menuData: Menu?) {
        redirectTarget = null
        val itemsMap = mutableMapOf<String, FilterItem>()
        // Unlike loadMenuData, selectedCriteria is not cleared; menuItems is rebuilt on each
        // update.
        sectionKeys.clear()
        menuItems.clear()
        menuData?.menuFields?.let { menuFields ->
            for (menuField in menuFields) {
                val items = menuField.menuItems
                if (items != null && items.isNotEmpty()) {
                    itemsMap[menuField.field] = buildFilterItem(menuField.field, menuField.fieldName, items,false,menuField.config,false)

                    // Runs only for fields that have options, unlike loadMenuData.
                    if (selectedItems.size>0)
                    {
                        selectedFilterItemMap[menuField.field] = selectedItems.toMutableList()
                        selectedItems.clear()
                    }

                    Log.i("MortgageBankOffersMenuVC", "selectedFilterItemMap:"+ selectedFilterItemMap.size+"")
                    sectionKeys.add(menuField.field)
                    menuItems.add(MenuItem(menuFieldsItem = menuField ))
                }
            }
        }

        (menuRecyclerView?.adapter as MenuListAdapter).submit(menuItems.toList())

        // mainType and locations each replace any earlier pair with the same key, so at most one
        // pair per key remains.
        menuData?.let { data ->
            data.inputs.mainType?.takeIf { it.isNotEmpty() }?.let { mainType ->
                    selectedCriteria.removeAll { it.first == "mainType" }
                    selectedCriteria.add("mainType" to mainType)
            }
            data.inputs.locations?.takeIf { it.isNotEmpty() }?.let { locations ->
                    selectedCriteria.removeAll { it.first == "locations" }
                    selectedCriteria.add("locations" to locations)
            }

            menuItemMap = itemsMap.toMap()

            // Unlike loadMenuData, no section keys or excluded values are passed, and highlights
            // are not recomputed here.
            filterViewController?.setFilterDataWithMenuKeys(itemsMap)
            viewControllerDelegate?.didLoadMenuData(selectedCriteria, sectionKeys)
        }

        Log.i("MortgageBankOffersMenuVC", "menu trans complete")
    }

    fun applyMenuCriteria(menuCriteria: MutableList<Pair<String, String>>) {
        // Set selected criteria and update menu items
        selectedCriteria = menuCriteria

        if (menuCriteria.size>0)
        {
            // Update menu item selection states
            menuItems.forEach { menuItem ->
                val hasSelection = menuCriteria.any {
                    it.first == menuItem.menuFieldsItem.field && it.second != ""
                }

                menuItem.isSelect = hasSelection
            }

            (menuRecyclerView?.adapter as MenuListAdapter).submit(menuItems.toList())
        }
        else {
            // An empty list clears every highlight and the controller's choices.
            clearSelections()
        }
    }

    override fun didShowPopupMenu(isShow: Boolean) {
        viewControllerDelegate?.isShowPopupWindow(isShow)
    }

    override fun didSelectPosition(position: Int) {
    }

    /**
     * Only filter is used; the other three arguments are ignored.
     */
    override fun didSelectFilter(
        filter: Pair<String, String>,
        popularEstatefilter: Pair<String, String>?,
        districtIdsFilter: Pair<String, String>?,
        isByText: Boolean
    ) {

        if (selectedCriteria.size>0) {
            // Any earlier pair with the same key is dropped, so a new choice replaces the old one.
            selectedCriteria.removeAll { selectedPair ->
                isSameKey(filter, selectedPair)
            }
        }

         // A pair is added unless its value equals its key and is non-empty. ("cat","cat") acts as
         // a clear, removing cat without adding; ("cat","x") replaces; ("cat","") is added but
         // does not highlight.
         if (filter.first != filter.second || filter.second=="")
        {
            selectedCriteria.add(filter)
        }

        if (selectedCriteria.size>0)
        {
            // Update menu item selection states
            menuItems.forEach { menuItem ->
                val hasSelection = selectedCriteria.any {
                    it.first == menuItem.menuFieldsItem.field && it.second != ""
                }

                menuItem.isSelect = hasSelection
            }

            (menuRecyclerView?.adapter as MenuListAdapter).submit(menuItems.toList())
        }
        else {
            menuItems.forEach { menuItem ->
                menuItem.isSelect = false
            }

            (menuRecyclerView?.adapter as MenuListAdapter).submit(menuItems.toList())

            filterViewController?.selectedItemsByKey?.clear()
        }

        // Sends the same live list reference with false as the second argument.
        viewControllerDelegate?.didSelectMenuCriteria(selectedCriteria, false)
    }

    override fun didSelectMoreFilter(filterList: List<Pair<String, String>>) {
    }

    private fun createAdapter(controller: MortgageBankOffersMenuViewController): MenuListAdapter
    {
        // The adapter shares the filter controller with this fragment, so both act on the same
        // popup state.
        return MenuListAdapter( controller.requireContext(),  controller.filterViewController )
    }

    private fun createDataModel(controller: MortgageBankOffersMenuViewController): MortgageBankOffersMenuDataModel {
        return MortgageBankOffersMenuDataModel(controller.requireContext())
    }

    companion object
    {
        private fun createFilterViewController(controller: MortgageBankOffersMenuViewController): FilterMenuController {
            return FilterMenuController(controller)
        }

        // Compares keys only; values are ignored.
        private fun isSameKey(newFilter: Pair<String, String>, existingFilter: Pair<String, String>): Boolean {
            return existingFilter.first == newFilter.first
        }

    }
}
