/*
 * A fragment that shows a horizontal strip of school filter entries, loads its menu through
 * SchoolnetMenuDataModel, turns the response into FilterItem trees for a FilterMenuController, and
 * reports each selection change to horizMenuDelegate. onViewCreated requests the menu, builds the
 * controller and adapter, and shows three default entries until didRecieveDataUpdate rebuilds
 * menuItems, menuByIndex, subMenuByIndex, menuIndexes and moreFilterKeys. The controller callbacks
 * didSelectFilter and didSelectMoreFilter edit selectedCriteria and re-highlight entries.
 * applySelectedCriteria pushes outside criteria back into the controller and depends on the maps
 * built by the last data update. setTopContainer and setOverlayContainer only take effect if
 * called before the view is created.
 */
package com.torsavio.hse28_2.schoolnet.controller

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.menu.Config
import app.menu.Menu
import app.menu.MenuFieldsItem
import app.menu2.MenuItem
import app.menu2.MenuListAdapter
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.controller.Filter.FilterMenuController
import com.torsavio.hse28_2.basic.controller.Filter.FilterPopup_ViewControllerDelegate
import com.torsavio.hse28_2.schoolnet.model.SchoolnetMenuDataModel
import com.torsavio.hse28_2.schoolnet.model.SchoolnetMenuDataModelDelegate
import hk.com.squarefoot.app.R
import prefs.AppPreferences

/**
 * Horizontal filter menu for school listings. It turns the menu data model's response into filter
 * trees for FilterMenuController, tracks selected criteria as key/value pairs, and reports every
 * change through horizMenuDelegate.
 */
class SchoolnetHorizMenuViewController : ErrorHandlingFragment(), FilterPopup_ViewControllerDelegate,
    SchoolnetMenuDataModelDelegate {

    /**
     * Tag used for every Log.i call in this class.
     */
    private val logTag61 = "SyroLioHorizMenuVC"

    /**
     * Filled from the ARG_PARAM1 argument in onCreate.
     */
    private var argParam1: String? = null
    private var argParam2: String? = null
    /**
     * Created in onViewCreated with this fragment as its delegate; refreshAction calls requestMenu
     * on it again.
     */
    private var menuDataModel: SchoolnetMenuDataModel? = null
    private var viewReady: Boolean = false
    /**
     * Receives the first-load defaults, every criteria change and popup visibility changes.
     */
    private var horizMenuDelegate: SchoolnetHorizMenuViewControllerDelegate? = null
    private var scrollLeftButton: ImageView? = null
    private var scrollRightButton: ImageView? = null
    /**
     * Entries shown in the RecyclerView, cleared and rebuilt on each data update; their isSelect
     * flag drives the highlight.
     */
    private val menuItems: MutableList<MenuItem> = mutableListOf()
    private var menuRecyclerView: RecyclerView? = null
    /**
     * Top-level fields that have their own menuItems, keyed by field; read by
     * selectPrimaryMenuItems and matchSelectionWithFlag.
     */
    private var menuByIndex: Map<String, FilterItem>? = null
    /**
     * Child fields of grouped entries, keyed by child field; read by selectSubMenuItems.
     */
    private var subMenuByIndex: Map<String, FilterItem>? = null
    private var menuAdapter: MenuListAdapter? = null
    /**
     * Current key/value pairs sent to the delegate; values may be comma-separated, and marker
     * pairs such as price_by_text=1 sit alongside the real keys.
     */
    private var selectedCriteria: MutableList<Pair<String, String>> = mutableListOf()
    private var filterController: FilterMenuController? = null
    private var overlayContainer: FrameLayout? = null
    private var topContainer: FrameLayout? = null
    private var bottomContainer: FrameLayout? = null
    /**
     * Holds the inputsFollow defaults built on the first load.
     */
    private var defaultCriteria: MutableList<Pair<String, String>> = mutableListOf()
    private var menuLayoutReady = false

    private var refreshAction: (() -> Unit)? = null
    /**
     * The one-time block in didRecieveDataUpdate runs while this is false.
     */
    private var hasLoadedMenu: Boolean = false
    /**
     * Passed to the controller as excluded values when it is built.
     */
    private var initialSelections: MutableList<String> = mutableListOf()
    /**
     * Key order handed to the controller and to the delegate: primary fields first, then child
     * fields of grouped entries.
     */
    private val menuIndexes: MutableList<String> = mutableListOf()
    /**
     * Child field keys shown under the shared "others" entry; didSelectMoreFilter clears these
     * keys before adding new ones.
     */
    private val moreFilterKeys: MutableList<String> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are optional; without them both params stay null.
        arguments?.let {
            argParam1 = it.getString(ARG_PARAM1)
            argParam2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_schoolnet_horiz_menu_view_controller, container, false)
    }

    override fun onDestroy() {
        // Closes any open filter popup before the fragment is torn down.
        filterController?.closeMenu()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewReady = false

        menuDataModel = SchoolnetMenuDataModel(requireContext())
        menuDataModel?.delegate = this
        // Starts the menu load; the result comes back through didRecieveDataUpdate or
        // didFailWithError.
        menuDataModel?.requestMenu()
        viewReady = true

        refreshAction = createRefreshAction()

        // The container layouts are handed over here, so setters called after this point do not
        // reach the controller.
        val controller = FilterMenuController(this)
        controller.setFilterPopupDelegate(this)
        controller.setExcludedValues(initialSelections)
        controller.setFilterContainerLayout(topContainer)
        controller.setMoreContainerLayout(bottomContainer)
        controller.setSortContainerLayout(overlayContainer)
        filterController = controller
        // The adapter is created before setupRecyclerView, which attaches it to the list.
        menuAdapter = MenuListAdapter(requireContext(),controller)

        scrollLeftButton = requireView().findViewById(R.id.img_scroll_left)
        scrollRightButton = requireView().findViewById(R.id.img_scroll_right)
        menuLayoutReady = false
        // Shows the default entries until menu data arrives.
        setupRecyclerView()
    }

    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // Errors that arrive after the fragment is detached are dropped, because showError needs
        // an attached fragment.
        if ( !isAdded ) return
        showError(errorMsg,errorCode)
    }

    override fun didRecieveDataUpdate(menuData: Menu?) {
        val groupMap = mutableMapOf<String, FilterItem>()
        val subMap = mutableMapOf<String, FilterItem>()
        // The key lists and menuItems are cleared on each update, so every refresh rebuilds the
        // menu entries.
        menuIndexes.clear()
        moreFilterKeys.clear()
        menuItems.clear()

        // A field with its own menuItems becomes a primary menu; a field with only childrenFields
        // becomes one grouped entry (MenuItem(item, true)) whose children go to subMap and
        // moreFilterKeys; a field with neither is skipped.
        menuData?.menuFields?.forEach { item ->
            if (item.menuItems?.isNotEmpty() == true) {
                groupMap[item.field] = buildMenuItem(
                    item.field, item.fieldName,
                    item.menuItems,
                    false, item.config, false
                )
                menuIndexes.add(item.field)
                menuItems.add(MenuItem(item))
            } else if (item.childrenFields?.isEmpty() == false) {
                item.childrenFields?.forEach { child ->
                    subMap[child.field] = buildMenuItem(child.field, child.fieldName, child.menuItems ?: mutableListOf(), false, child.config, false)
                    moreFilterKeys.add(child.field)
                }
                // Child keys are appended after the primary keys collected so far.
                menuIndexes.addAll(moreFilterKeys)
                menuItems.add(MenuItem(item, true))
            }
        }
        // The is check also covers a null adapter, so nothing is submitted before
        // setupRecyclerView runs.
        menuRecyclerView?.adapter.let {
            if (it is MenuListAdapter) {
                it.submit(menuItems)
            }
        }


        // Read-only copies kept for the lookups in applySelectedCriteria and the select helpers.
        this.menuByIndex = groupMap.toMap()
        this.subMenuByIndex = subMap.toMap()

        filterController?.setFilterDataWithMenuLists(
            groupMap,
            subMap,
            true,
            null,
            menuIndexes,
            moreFilterKeys
        )

        // Restores server-side preselection. For a multi-select field every selected item under
        // all children is stored under the key together; otherwise each child with selections
        // overwrites the key, so if children A and B both hold selected items the key ends up with
        // only B's list.
        menuByIndex?.forEach { (key, item) ->
            val items = mutableListOf<FilterItem>()
            item.children?.forEach { child ->
                val tmp = collectSelectedItems(key, child, mutableListOf())
                if (tmp.size > 0) {
                    items.addAll(tmp)
                }
            }
            if ( item.config != null && item.config?.allowMultipleSelect == true) {
                filterController?.selectedItemsByKey?.put(key, items)
            } else {
                item.children?.forEach { child ->
                    val tmp = collectSelectedItems(key, child, mutableListOf())
                    if (tmp.size > 0) {
                        filterController?.selectedItemsByKey?.put(key, tmp)
                    }
                }
            }
        }
        // selectedPairs is rebuilt from the submenus: each selected node found under a child field
        // becomes a (field, item) pair.
        filterController?.selectedPairs?.clear()

        subMenuByIndex?.forEach { (key, item) ->
            item.children?.forEach { child ->
                val tmp = collectSelectedItems(key, child,  mutableListOf())
                Log.i(logTag61, "tmp - $tmp")
                tmp.forEach { item1 ->
                    filterController?.selectedPairs?.add(Pair(key, item1))
                }
            }
        }

        // Runs once per load state: it stores defaults and notifies the delegate with the initial
        // inputs.
        if ( !hasLoadedMenu ) {
            hasLoadedMenu = false
            val inputs  = mutableListOf<Pair<String,String>>()
            try {
                // get(0) on an empty or null customBtns list yields null or throws; the exception
                // is caught and the currency list is simply not saved.
                val btn = menuData?.customBtns?.get(0)
                if ( btn != null ) {
                    if ( btn.listModal != null ) {
                        val gson = Gson()
                        // The first custom button's list modal is saved as JSON under this
                        // preference key.
                        AppPreferences.saveString(
                            "syroLioMenuCurrencyList",
                            gson.toJson(btn.listModal)
                        )
                    }
                }
            } catch (e: Exception) {
            }
            menuData?.inputsFollow?.let { input ->
                input.price?.takeIf{it.length>0}?.run { inputs.add(Pair("price", replace("[\"","").replace("\"]","").replace("\",\"",","))) }
                // Empty strings are skipped by takeIf, so only non-empty inputs become default
                // pairs.
                input.districtId?.takeIf{it.length>0}?.run{ inputs.add(Pair("district_id", this)) }
                input.size?.takeIf{it.length>0}?.run{ inputs.add(Pair("size", this)) }
            }
            defaultCriteria = inputs
            // The delegate gets the defaults, the key order and the custom buttons from the
            // response.
            horizMenuDelegate?.didLoadMenuData(inputs, null, menuIndexes, menuData?.customBtns)
        }


    }
    override fun didSelectPosition(position: Int) {
    }

    override fun didSelectFilter(
        filter: Pair<String, String>,
        popularEstatefilter: Pair<String, String>?,
        districtIdsFilter: Pair<String, String>?,
        isByText: Boolean
    ) {
        // A new filter replaces any earlier value for the same key, and that key's marker keys are
        // dropped as well; they are added back below only when they apply to this filter.
        if ( selectedCriteria.size > 0 ) {
            selectedCriteria.removeAll{it.first == filter.first}
            selectedCriteria.removeAll { filter.first == "price" && it.first == "price_by_text" }
            selectedCriteria.removeAll { filter.first == "size" && it.first == "size_by_text" }
            // daily_day is tied to price, so it is dropped only when a new price arrives; size
            // changes leave it in place.
            selectedCriteria.removeAll { filter.first == "price" && it.first == "daily_day" }
        }

        // An empty value clears the key: the old pair is removed above and nothing is added back.
        if ( filter.second != "" ) {
            selectedCriteria.add(filter)
        }

        if ( filter.first == "price" ) {

            if ( isByText) {
                selectedCriteria.add(Pair("price_by_text", "1"))
            }
            // The extra pair is kept only when its key is daily_day, and only alongside a price
            // filter.
            districtIdsFilter?.takeIf { it.first == "daily_day" }
                ?.let { selectedCriteria.add(it) }
        } else if ( filter.first == "size" ) {

            if ( isByText ) {
                selectedCriteria.add(Pair("size_by_text", "1"))
            }
        }

        // An entry is highlighted when some non-empty criterion maps to its field; keys in
        // moreFilterKeys map to "others", so a change to any child field highlights the grouped
        // entry.
        if ( selectedCriteria.size > 0 ) {
            for(item in menuItems) {
                item.isSelect = selectedCriteria.any { item.menuFieldsItem.field == mapToOthersKey(it.first) && it.second != "" }
            }
            (menuRecyclerView?.adapter as MenuListAdapter).submit(menuItems.toList())
        } else {
            // With no criteria left, every highlight is removed and the controller's stored
            // selections are reset as well.
            for(item in menuItems) {
                item.isSelect = false
            }
            (menuRecyclerView?.adapter as MenuListAdapter).submit(menuItems.toList())
            filterController?.selectedItemsByKey?.clear()
            filterController?.selectedPairs?.clear()
        }
        // The delegate receives the live selectedCriteria list, not a copy.
        horizMenuDelegate?.didSelectMenuCriteria(selectedCriteria, false)
    }

    override fun didSelectMoreFilter(filterList: List<Pair<String, String>>) {
        if ( !isAdded ) {
            return
        }
        Log.i(logTag61, "didSelectMoreFilter size - ${filterList.size}")
        filterList.forEach{pair ->
            Log.i(logTag61, "didSelectMoreFilter - ${pair.first} : ${pair.second}")
        }

        // The whole "others" group is replaced: every child key and its _by_text marker is
        // removed, so a key the user left blank this time disappears from the criteria.
        moreFilterKeys.forEach { key ->

            selectedCriteria.removeAll{it.first == "${key}_by_text" || it.first == key}

        }
        // The "others" entry is highlighted exactly when the new list is non-empty.
        if ( filterList.size > 0 ) {
           menuItems.firstOrNull{it.menuFieldsItem.field == "others"}?.let { it.isSelect = true }
            selectedCriteria.addAll(filterList)
        } else {
            menuItems.firstOrNull{it.menuFieldsItem.field == "others"}?.let { it.isSelect = false }

        }

        (menuRecyclerView?.adapter as MenuListAdapter).submit(menuItems)

        horizMenuDelegate?.didSelectMenuCriteria(selectedCriteria, false)
    }

    override fun didShowPopupMenu(isShow: Boolean) {
        // Forwards popup visibility so the host can react while the popup is open.
        horizMenuDelegate?.isShowPopupWindow(isShow)
    }

    fun setHorizMenuDelegate(horizMenuController: SchoolnetHorizMenuViewControllerDelegate?) {
        horizMenuDelegate = horizMenuController
    }

    /**
     * Must be called before onViewCreated; the container is passed to the controller as its sort
     * container there.
     */
    fun setOverlayContainer(container: FrameLayout?) {
        overlayContainer = container
    }

    /**
     * Must be called before onViewCreated; the container is passed to the controller as its filter
     * container there.
     */
    fun setTopContainer(container: FrameLayout?) {
        topContainer = container
    }

    private fun setupRecyclerView() {
        // Horizontal list with fixed size; a null itemAnimator turns off change animations when
        // highlights are re-submitted.
        menuRecyclerView = requireView().findViewById(R.id.rv_horizontal_menu_item)
        menuRecyclerView?.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(
            context,
            androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL,
            false
        )
        menuRecyclerView?.adapter = menuAdapter
        menuRecyclerView?.let {
            it.setHasFixedSize(true)
            it.itemAnimator = null
            (it.adapter as MenuListAdapter).submit(createDefaultMenuItems())
        }
    }

    /**
     * Three placeholder entries (district, sex, private mode) built from string resources; they
     * are replaced once didRecieveDataUpdate submits the real menuItems.
     */
    private fun createDefaultMenuItems(): List<MenuItem> {
        val districtName = resources.getString(R.string.schoolnet_district)
        val districtMenuFieldsItem = MenuFieldsItem(
            fieldName = districtName,
            field = "menu_school_district"
        )
        val districtMenuItem = MenuItem(districtMenuFieldsItem)

        val sexName = resources.getString(R.string.schoolnet_sex)
        val sexMenuFieldsItem = MenuFieldsItem(
            fieldName = sexName,
            field = "menu_school_sex"
        )
        val sexMenuItem = MenuItem(sexMenuFieldsItem)

        val privateModeName = resources.getString(R.string.schoolnet_privatemode)
        val privateModeMenuFieldsItem = MenuFieldsItem(
            fieldName = privateModeName,
            field = "menu_school_privatemode"
        )
        val privateModeMenuItem = MenuItem(privateModeMenuFieldsItem)
        val menuItems: MutableList<MenuItem> = mutableListOf()
        menuItems.add(districtMenuItem)
        menuItems.add(sexMenuItem)
        menuItems.add(privateModeMenuItem)
        return menuItems
    }

    fun applySelectedCriteria(menuCriteria: MutableList<Pair<String, String>>) {
        // The caller's list becomes selectedCriteria by reference, so later edits in
        // didSelectFilter and didSelectMoreFilter change the caller's list too.
        selectedCriteria = menuCriteria
        menuCriteria.forEach { item ->

            if (item.second != item.first) {
                val items: MutableList<FilterItem>? =
                    if (subMenuByIndex?.containsKey(item.first) == true) {
                        val splits = item.second.split(",")
                        var items = selectSubMenuItems(item.first, splits)
                        // Nothing matched: keep the raw value as a custom entry
                        if ( (items?.size ?: 0) == 0 && splits.isNotEmpty()
                            && (item.first == "areaRange" || item.first == "price") ) {
                            when (item.first) {
                                "floors", "roomRange", "yearRange", "areaRange" ->
                                    items = mutableListOf(FilterItem("custom", item.second))
                            }
                        }
                        items
                    } else {
                        val splits = item.second.split(",")
                        var items : MutableList<FilterItem>? = null
                        // Price values can mix menu keys and typed amounts. Without a
                        // price_by_text=1 marker the matched items are used as they are. With the
                        // marker, if the first match has children, that item is kept and the other
                        // values become one custom item; for example, splits [p,100,200] with p
                        // matching gives [p, custom "100,200"]. Otherwise the whole raw value
                        // becomes a single custom item.
                        if (item.first == "price") {
                            if (splits.size > 0)
                            {
                                val inputBtn = selectedCriteria.find { it.first == "price_by_text" }
                                val matchFlg = matchSelectionWithFlag("price", splits)

                                items = matchFlg?.second
                                if ( inputBtn != null && inputBtn.second == "1" ) {
                                    if (items?.size ?: 0 > 0) {
                                        if ( matchFlg?.first == true ) {
                                            val items1  = mutableListOf<FilterItem>()
                                            var items2_1 = ""
                                            items?.first()?.let {
                                                items2_1 = splits.filter { n -> n != it.key }.joinToString(separator = ",")
                                                items1.add(it)
                                                items1.add(FilterItem(items2_1, "custom", null, null, null, null, null, false, true))
                                            }
                                            items = items1.toMutableList()
                                        } else {
                                            items = mutableListOf<FilterItem>(FilterItem(item.second, "custom", null, null, null, null, null, false, true) )
                                        }
                                    } else {
                                        items = mutableListOf<FilterItem>(FilterItem(item.second, "custom", null, null, null, null, null, false, true) )
                                    }

                                }
                            } else {
                                items = selectPrimaryMenuItems(item.first, splits)
                            }
                        } else if (item.first == "size") {
                            if (splits.size > 0)
                            {
                                val inputBtn = selectedCriteria.find { it.first == "size_by_text" }
                                val matchFlg = matchSelectionWithFlag("size", splits)

                                items = matchFlg?.second
                                if ( inputBtn != null && inputBtn.second == "1" ) {
                                    if ( items?.size ?: 0 > 0 ) {
                                        if ( matchFlg?.first == true ) {
                                            val items1  = mutableListOf<FilterItem>()
                                            var items2_1 = ""
                                            items?.first()?.let {
                                                items2_1 = splits.filter { n -> n != it.key }.joinToString(separator = ",")

                                                items1.add(it)
                                                items1.add(FilterItem(items2_1, "custom", null, null, null, null, null, false, true))
                                            }
                                            items = items1.toMutableList()
                                        } else {
                                            items = mutableListOf<FilterItem>(FilterItem(item.second, "custom", null, null, null, null, null, false, true) )
                                        }
                                    } else {
                                        items = mutableListOf<FilterItem>(FilterItem(item.second, "custom", null, null, null, null, null, false, true) )
                                    }
                                }
                            } else {
                                items = selectPrimaryMenuItems(item.first, splits)
                            }
                        } else {
                            items = selectPrimaryMenuItems(item.first, splits)
                        }
                        items
                    }

                // The matched list, which may be empty or null, is registered with the controller
                // under the criterion key.
                filterController?.addFilterItems(items, item.first)
            }
        }
        // Highlights are recomputed as in didSelectFilter; when the list is empty the controller's
        // stored selections are cleared as well.
        if ( menuCriteria.size > 0 ) {
            for(item in menuItems) {

                item.isSelect = menuCriteria.any { item.menuFieldsItem.field == mapToOthersKey(it.first) && it.second != "" }
            }
            (menuRecyclerView?.adapter as MenuListAdapter).submit(menuItems.toList())
        } else {
            for(item in menuItems) {

                item.isSelect = menuCriteria.any { item.menuFieldsItem.field == mapToOthersKey(it.first) && it.second != "" }
            }
            (menuRecyclerView?.adapter as MenuListAdapter).submit(menuItems.toList())
            filterController?.selectedItemsByKey?.clear()
            filterController?.selectedPairs?.clear()
        }

    }

    fun releaseFilterController() {
        // Closes the popup only while the fragment is attached.
        if(isAdded){
            filterController?.closeMenu()
        }
    }

    /**
     * Builds a FilterItem tree from menu items. Each node starts with an empty mutable children
     * list. With hasParentItem true the children are added as plain leaves, one level deep. With
     * false, any child that has its own children is built recursively with the same flag, so the
     * full depth is kept. Callers in this class always pass false, and each node keeps the
     * selected flag from its source.
     */
    private fun buildMenuItem(key: String, menuName: String,
                              children: List<app.menu.MenuItem>?,
                              hasParentItem: Boolean, config: Config?,
                              isSelected: Boolean): FilterItem {

        var item : FilterItem? =
        if (config != null) {
            FilterItem(key, menuName, null, mutableListOf<FilterItem>(),
                null, null, config, isSelected, false)
        } else {
            FilterItem(key, menuName, null, mutableListOf<FilterItem>(),
                null, null, null, isSelected, false)
        }

        if (hasParentItem) {
            children?.forEach { child ->
                (item?.children as? MutableList<FilterItem>)?.add(FilterItem(child.value, child.name, null,
                    null, null, null, null, child.selected, false ))
            }
        } else {
            children?.forEach { child ->
                if ( child.children?.size ?: 0 > 0 ) {
                    (item?.children as? MutableList<FilterItem>)?.add(buildMenuItem(child.value, child.name, child.children, hasParentItem, child.config, child.selected))
                } else {
                    (item?.children as? MutableList<FilterItem>)?.add(FilterItem(child.value, child.name, null, null, null, null,
                        null, child.selected, false))
                }
            }
        }

        return item!!
    }

    /**
     * Walks up to three levels under menuByIndex[menuIndex]. A node is taken only if its key is in
     * selected and its parent was taken, and the parent's key is excluded when matching below it.
     * For example, selected [a,b] with b a child of a gives [a,b]. An unknown key or an empty
     * selection gives an empty list, never null.
     */
    fun selectPrimaryMenuItems(menuIndex: String, selected: List<String>): MutableList<FilterItem>? {
        val items = mutableListOf<FilterItem>()

        menuByIndex?.get(menuIndex)?.let{item ->
            if (selected.size > 0) {
                item.children?.forEach { subitem ->
                    if ( selected.contains(subitem.key) ) {
                        items.add(subitem)
                        subitem.children?.forEach { subitem1 ->
                            if ( selected.filter { it != subitem.key }.contains(subitem1.key) ) {
                                items.add(subitem1)
                                subitem1.children?.forEach { subitem2 ->
                                    if ( selected.filter { it != subitem1.key }.contains(subitem2.key) ) {
                                        items.add(subitem2)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return items
    }

    /**
     * Same three-level walk as selectPrimaryMenuItems but over subMenuByIndex, and the parent's
     * key is not excluded when matching its children.
     */
    fun selectSubMenuItems(menuIndex: String, selected: List<String>): MutableList<FilterItem>? {
        val items = mutableListOf<FilterItem>()

        subMenuByIndex?.get(menuIndex)?.let{item ->
            if (selected.size > 0) {
                item.children?.forEach { subitem ->
                    if ( selected.contains(subitem.key) ) {
                        items.add(subitem)
                        subitem.children?.forEach { subitem1 ->
                            if ( selected.contains(subitem1.key) ) {
                                items.add(subitem1)
                                subitem1.children?.forEach { subitem2 ->
                                    if ( selected.contains(subitem2.key) ) {
                                        items.add(subitem2)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return items
    }

    // More-filter keys are shown under the shared "others" menu entry
    private fun mapToOthersKey(key: String): String {
        return if (moreFilterKeys.contains(key)) "others" else key
    }

    // Stops at the first selected item that has children and reports it with true
    fun matchSelectionWithFlag(menuIndex: String, selected: List<String>): Pair<Boolean, MutableList<FilterItem>?>? {
        var items = mutableListOf<FilterItem>()

        selected.forEach { itemid ->
            menuByIndex?.get(menuIndex)?.let{item ->

                item.children?.forEach { subitem ->
                    if (subitem.key == itemid) {
                        items.add(subitem)
                        if (subitem.children != null) {
                            var filWhere = selected.filter { it != itemid }
                            subitem.children?.forEach { subitem1 ->
                                if ( filWhere.contains(subitem1.key) ) {
                                    items.add(subitem1)
                                }
                            }
                            return Pair(true, items)
                        }
                    }
                }
            }
        }
        return Pair(false, items)
    }

    /**
     * Null until onViewCreated runs; invoking it requests the menu again, which leads to another
     * didRecieveDataUpdate.
     */
    fun getRefreshAction(): (() -> Unit)? {
        return refreshAction
    }

    private fun createRefreshAction(): () -> Unit = {
        refreshMenuModel()
    }

    private fun refreshMenuModel() {
        menuDataModel?.requestMenu()
    }

    /**
     * Depth-first walk that adds a node only if it is selected and descends only into selected
     * nodes, so a selected child under an unselected parent is not collected. Results are appended
     * to the passed list, which is also returned.
     */
    private fun collectSelectedItems(menuIndex: String,item: FilterItem, selected: MutableList<FilterItem>): MutableList<FilterItem> {
        if ( item.selected) {
            selected.add(item)
            item.children?.size?.takeIf { it > 0 }.let { chidrenCount ->
                item.children?.forEach { child ->
                    collectSelectedItems(menuIndex, child, selected)
                }
            }
        }
        return selected
    }

    companion object {
        /**
         * Argument keys read in onCreate.
         */
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
    }
}
