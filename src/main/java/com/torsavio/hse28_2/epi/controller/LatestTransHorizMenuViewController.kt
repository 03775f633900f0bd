/*
 * Runs a horizontal row of filter tabs for a latest-transactions list and keeps the user's filter
 * criteria. onViewCreated registers the fragment as the data model's delegate and requests the
 * menu. The data callbacks turn each menu field into a FilterItem tree through buildFilterItem.
 * Fields with options become their own tab, and fields with childrenFields become one "more" tab
 * whose children go to a separate map. The trees go to FilterMenuController, and picks come back
 * through didSelectFilter and didSelectMoreFilter, which edit menuCriteria, update tab highlights
 * and report to menuDelegate. The container setters and setMenuKeys must run before onViewCreated,
 * which hands their values to the controller.
 */
package com.torsavio.hse28_2.epi.controller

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
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.controller.Filter.FilterMenuController
import com.torsavio.hse28_2.basic.controller.Filter.FilterPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.epi.model.LatestTransMenuDataModel
import com.torsavio.hse28_2.epi.model.LatestTransMenuDataModelDelegate
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.property.listing.MenuItem as MenuCell
import api.model.MemberStatus
import app.menu.Config
import app.menu.Icon2
import app.menu.Menu
import app.menu.MenuData
import app.menu.MenuFieldsItem
import app.menu.MenuItem as MenuOption
import app.menu2.MenuItem
import app.menu2.MenuListAdapter
import prefs.AppPreferences

// The menu row's highlight and the filter tree's children under the names this screen uses.
private var MenuItem.select: Boolean get() = isSelect; set(value) { isSelect = value }
/**
 * The cast is unchecked, so childList is null only when children is null. The ?.add calls in
 * buildFilterItem then add nothing to such an item.
 */
@Suppress("UNCHECKED_CAST")
private val FilterItem.childList get() = children as MutableList<FilterItem>?

class LatestTransHorizMenuViewController : ErrorHandlingFragment(), LatestTransMenuDataModelDelegate,
    FilterPopup_ViewControllerDelegate, MemberLoginViewControllerDelegate {

    // Factory method to create a new instance of the fragment with parameters
    companion object {
        /**
         * Builds the fragment with an arguments Bundle, which the framework keeps when it
         * recreates the fragment. onCreateView reads buyRent and the channel back from that
         * Bundle.
         */
        fun newInstance(
            buyRent: Property_Key.BuyRent,
            mobilePageChannel: Property_Key.MobilePageChannel,
            isOwner: Boolean
        ): LatestTransHorizMenuViewController {
            val fragment = LatestTransHorizMenuViewController()
            val args = Bundle()
            // Enums are stored by tag; buyRent and the channel are read back by tag in onCreateView.
            args.putString("buyRent", buyRent.tag)
            args.putString("mobilePageChannel", mobilePageChannel.tag)
            args.putBoolean("isOwner", isOwner)
            fragment.arguments = args
            return fragment
        }
    }

    // model
    // Properties to store the parameters
    private var buyRent: Property_Key.BuyRent? = null
    private var mobilePageChannel: Property_Key.MobilePageChannel? = null
    // Created in onCreateView and cleared in onDestroyView. didFailWithError copies it into
    // retryAction, so a retry only re-requests the menu while a view exists.
    var reloadAction: (() -> Unit)? = null
        private set
    // Receives didSelectMenuCriteria after every criteria change, didLoadMenuData after each menu
    // load, and isShowPopupWindow when the controller opens or closes a popup.
    private var menuDelegate: LatestTransHorizMenuViewControllerDelegate? = null

    // view
    private var loaded = false
    private var menuKeys: MutableMap<String, FilterItem>? = null
    private var othersMap: MutableMap<String, FilterItem>? = null
    private var pendingUpdate = false

    private var popupWindow: PopupWindow? = null

    private var firstItem: FilterItem? = null
    private var secondItem: FilterItem? = null
    private var thirdItem: FilterItem? = null
    private var fourthItem: FilterItem? = null
    private var fifthItem: FilterItem? = null
    private var sixthItem: FilterItem? = null
    // Binding fields
    private var horizontalMenuRecycler: RecyclerView? = null
    private var scrollLeftButton: ImageView? = null
    private var scrollRightButton: ImageView? = null
    private var popupContainer: FrameLayout? = null
    private var overlayContainer: FrameLayout? = null
    private var anchorContainer: FrameLayout? = null

    // Runtime state
    private var menuPayload: MenuData? = null
    // While true, setupHorizontalMenu wires the scroll buttons, and a mainType pick re-requests
    // the EPI menu. While false, a mainType pick switches to the cached or freshly requested
    // payload of the matching channel.
    private var enableScrollButtons: Boolean = true
    // Set just before requestPropertyMenu. It sends the next didRecieveDataUpdate down the short
    // path, which caches under dataSuffix and calls rebuildMenu.
    private var awaitingLoad = false
    // Makes only the first normal update write its payload to preferences under the buyRent and
    // channel names. That is the same key didSelectFilter reads for a channel.
    private var firstLoad = true
    private var transItems: MutableList<MenuCell> = mutableListOf()
    private var menuItems: MutableList<MenuItem> = mutableListOf()
    private var selectedIndex: Int = -1
    private var searchKey: String = ""
    private var menuKeyList: MutableList<String> = mutableListOf()
    private var othersKeyList: MutableList<String> = mutableListOf()
    // Handed to filterController.setSelectedValues in onViewCreated and emptied in onDestroyView.
    private val landingMenuKeys: MutableList<String> = mutableListOf(
        "more", "landlordAgency", "searchTags", "areaBuildSales",
        "yearRanges", "roomRanges", "areaRanges", "plans", "planusers", "contactusers", "greenWhiteForm",
        "floors", "mainTypesShortCut"
    )
    // Lazy because it needs requireContext, so its first use must come while the fragment is
    // attached. It shares filterController, so tab taps and popups work on the same controller.
    val adapterLazy: MenuListAdapter by lazy { createAdapter() }
    private val gson: Gson by lazy { createGson() }
    // Read from preferences on first use and then fixed. It prefixes every menu cache key built
    // here.
    private val langKey: String by lazy { loadAppLang() }
    // Channel name taken from the last mainType pick. It ends the cache keys written on the
    // awaitingLoad path.
    private var dataSuffix: String = ""
    // Maps a top-level field to the items that buildFilterItem found selected while it built that
    // field's tree.
    private var selectedFilterMap: MutableMap<String, List<FilterItem>> = mutableMapOf()
    // Scratch list filled by buildFilterItem. The menu builders move its contents into
    // selectedFilterMap under the current field and then clear it, so entries never carry over
    // between fields.
    private val selectedFilters = mutableListOf<FilterItem>()
    val dataModel: LatestTransMenuDataModel by lazy { createDataModel() }
    val filterController: FilterMenuController by lazy { createFilterController(this) }
    // Key pairs sent with every requestEpiMenu call. The fragment clears it but never adds to it.
    private var keyList: MutableList<Pair<String, String>> = mutableListOf()
    // The user's active criteria, each a key with a comma-separated value list. This whole list is
    // what menuDelegate receives.
    var menuCriteria = mutableListOf<Pair<String, String>>()
    // Criteria taken from a payload's inputs and inputsFollow blocks. They are rebuilt on each
    // normal update and applied before the user changes anything.
    private var mainCriteria = mutableListOf<Pair<String, String>>()
    // setExcludedValues receives this list object in onViewCreated. A list set later through
    // setMenuKeys replaces the reference without reaching the controller.
    private var menuKeysList = mutableListOf<String>()

    // Scrolls the row to its first tab; the view parameter is not used.
    private fun scrollToTop(view: View) {
        horizontalMenuRecycler?.smoothScrollToPosition(0)
    }

    private fun createGson(): Gson {
        return Gson()
    }


    // menuItems.size - 1 is the last tab, since menuItems holds the tabs last submitted to the
    // adapter.
    private fun scrollToBottom(view: View) {
        horizontalMenuRecycler?.smoothScrollToPosition(menuItems.size - 1)
    }

    private fun createDataModel(): LatestTransMenuDataModel {
        return LatestTransMenuDataModel(requireContext())
    }
    /* Helper function */

    fun buildFilterItem(
        name: String,
        displayName: String,
        menuItems: List<MenuOption>?,
        valueToId: Boolean = false,
        config: Config? = null,
        selected: Boolean = false
    ): FilterItem {
        // Turns a menu field's options into a FilterItem tree, with each option's value as key and
        // its name as display text. Example: field "price" with options A (no children) and B
        // (children b1, b2) gives price → [A, B → [b1, b2]]. Only an item built with a config
        // carries the selected flag; without a config the constructor default applies.
        val item =
            if (config != null) FilterItem(name, displayName, null, mutableListOf(), config = config, selected = selected)
            else FilterItem(name, displayName, null, mutableListOf())
        // Only items made by this method can register here, meaning top-level fields and option
        // groups with children. Plain leaves built below are never added, even when selected.
        if(item.selected){
            selectedFilters.add(item)
        }
        // Flattens the options to one level with no recursion. Every call in this file passes
        // false, and the recursive call passes false too.
        if (valueToId) {
            menuItems?.forEach { li ->
                item.childList?.add(
                    FilterItem(
                        li.value, li.name, null, null, selected = li.selected
                    )
                )
            }
        } else {
            menuItems?.forEach { li ->
                val children = li.children
                // An option whose children are null or empty becomes a leaf with null children. An
                // option with children recurses and carries over its own config and selected flag.
                if ((children?.size ?: 0) > 0) {
                    item.childList?.add(
                        buildFilterItem(
                            li.value,
                            li.name,
                            li.children,
                            false,
                            li.config,
                            li.selected
                        )
                    )
                } else {
                    item.childList?.add(FilterItem(li.value, li.name, null, null, selected = li.selected))
                }
            }
        }
        return item
    }


    // Four placeholder tabs shown until menu data arrives. The isAdded check matters because
    // resources throws when the fragment is not attached.
    fun buildMenuItems(): List<MenuItem> {
        if (this.isAdded) {
            return mutableListOf(
                MenuItem(MenuFieldsItem(fieldName = resources.getString(R.string.property_menu_rent_buy), icon = Icon2("icon_price"))),
                MenuItem(MenuFieldsItem(fieldName = resources.getString(R.string.estate_menu_district), icon = Icon2("icon_type"))),
                MenuItem(MenuFieldsItem(fieldName = resources.getString(R.string.property_menu_type), icon = Icon2("icon_more"))),
                MenuItem(MenuFieldsItem(fieldName = resources.getString(R.string.estate_menu_built), icon = Icon2("icon_more"))),
            )
        } else return mutableListOf()
    }

    // Needs the view, so it only runs from onViewCreated onward. It installs the shared adapter on
    // a horizontal, non-reversed LinearLayoutManager and submits the placeholder tabs.
    fun setupHorizontalMenu() {
        horizontalMenuRecycler = requireView().findViewById<RecyclerView>(R.id.rv_horizontal_menu_item)
        horizontalMenuRecycler?.layoutManager = LinearLayoutManager(
            context, LinearLayoutManager.HORIZONTAL, false
        )
        horizontalMenuRecycler?.let { recycler ->
            adapterLazy.setOwner(false)
            recycler.adapter = adapterLazy
        }
        horizontalMenuRecycler?.apply {
            setHasFixedSize(true)
            // With no item animator, the frequent list replacements redraw at once instead of
            // animating each tab change.
            itemAnimator = null  // Disable item animations
        }
        (horizontalMenuRecycler?.adapter as? MenuListAdapter)?.submit(buildMenuItems())
        // The buttons are found in onViewCreated before this call, so the listeners attach to real
        // views.
        if (enableScrollButtons) {
            scrollLeftButton?.setOnClickListener { scrollToTop(it) }
            scrollRightButton?.setOnClickListener { scrollToBottom(it) }
        }
    }

    // Rebuilds the menu from the cached payload after the channel changed
    fun rebuildMenu() {
        // Rebuilds every tab from menuPayload using the same field split as didRecieveDataUpdate.
        // It replaces the tabs with replaceFilters, re-applies highlights from menuCriteria and
        // re-sends the trees to the controller. A null payload leaves an empty row.
        val menuList = mutableMapOf<String, FilterItem>()
        val otherMenuList = mutableMapOf<String, FilterItem>()
        menuKeyList.clear()
        othersKeyList.clear()
        menuItems.clear()
        // A field with options gets its own tab, and a field with childrenFields becomes a "more"
        // tab. Fields with neither produce nothing.
        menuPayload?.menu?.menuFields?.forEach { k ->
            if (k.menuItems?.isNotEmpty() ?: false) {
                menuList[k.field] = buildFilterItem(
                    k.field,
                    k.fieldName,
                    k.menuItems,
                    false,
                    k.config,
                    selected = false
                )
                // Moves the selections found while building this field's tree under the field's
                // key.
                if (selectedFilters.size > 0) {
                    selectedFilterMap[k.field] = selectedFilters.toMutableList()
                    selectedFilters.clear()
                }
                Log.i("LatestTransHorizMenuVC", "selectedFilterItemMap:" + selectedFilterMap.size)
                menuKeyList.add(k.field)
                menuItems.add(MenuItem(k))
            } else if (k.childrenFields?.isNotEmpty() ?: false) {
                k.childrenFields?.forEach { mc ->
                    otherMenuList[mc.field] = buildFilterItem(
                        mc.field,
                        mc.fieldName,
                        mc.menuItems ?: mutableListOf(),
                        false,
                        mc.config,
                        selected = false
                    )
                    othersKeyList.add(mc.field)
                }
                // Appends every key gathered in othersKeyList so far to the end of menuKeyList,
                // after the fields already listed.
                menuKeyList.addAll(menuKeyList.size, othersKeyList)
                menuItems.add(MenuItem(k, morePopup = true))
            }
        }
        menuKeys = menuList.toMutableMap()
        othersMap = otherMenuList.toMutableMap()
        Log.i("LatestTransHorizMenuVC", "MenuKeyList:" + menuKeyList.size + " othersList:" + othersKeyList.size)
        // A tab lights when a criterion with a non-empty value names its field. Keys of "more"
        // children first become "others" through normalizeKey. Example: with roomRange among the
        // others keys, ("roomRange", "2") lights the tab whose field is "others". areaOption never
        // lights a tab.
        if (menuCriteria.size > 0) {
            menuItems.forEach { m ->
                val match = menuCriteria.find { c -> m.menuFieldsItem.field == normalizeKey(c.first) && c.first != "areaOption" && c.second != "" }
                if (match != null) {
                    m.select = true
                } else {
                    m.select = false
                }
            }
            (horizontalMenuRecycler?.adapter as? MenuListAdapter)?.replaceFilters(menuItems)
        } else {
            menuItems.forEach { m -> m.select = false }
            (horizontalMenuRecycler?.adapter as? MenuListAdapter)?.replaceFilters(menuItems)
        }
        // This call passes no mainCriteria, unlike the calls in the data callbacks.
        filterController.setFilterData(
            menuList,
            otherMenuList,
            true,
            null,
            menuKeyList,
            othersKeyList
        )
        // Reports the unchanged criteria so the listener reloads for the new menu.
        menuDelegate?.didSelectMenuCriteria(menuCriteria, false)
    }

    // Redraws every row from the adapter's current data.
    fun refreshMenu() {
        (horizontalMenuRecycler?.adapter as? MenuListAdapter)?.notifyDataSetChanged()
    }

    // Only clears tab highlights and the controller's selected items and pairs. menuCriteria keeps
    // its entries, so applyMenuCriteria fills those selections again right after.
    fun clearSelection(){
        if(this.isAdded) {
            menuItems.forEach { m -> m.select = false }
            (horizontalMenuRecycler?.adapter as? MenuListAdapter)?.submit(menuItems)
            // Empties the collections the controller returns; nothing happens when they are null.
            filterController.getSelectedItemsByKey()?.clear()
            filterController.getSelectedPairs()?.clear()
        }
    }
    /* Setter function */
    fun setMenuDelegate(delegate: LatestTransHorizMenuViewControllerDelegate?) {
        // A null delegate turns off all callbacks to the owner.
        this.menuDelegate = delegate
    }

    // Read only in onViewCreated, so each container must be set before the view is created.
    public fun setAnchorContainer(container: FrameLayout?) {
        this.anchorContainer = container
    }
    public fun setOverlayContainer(container: FrameLayout?) {
        this.overlayContainer = container
    }
    public fun setPopupContainer(container: FrameLayout?) {
        this.popupContainer = container
    }
    // Passes the flag straight to filterController.setPendingReset.
    public fun setPdfMode(isPDF: Boolean) {
        filterController.setPendingReset(isPDF)
    }
    // Takes effect only if called before onViewCreated.
    fun setMenuKeys(list: MutableList<String>) {
        menuKeysList = list
    }

    // Replaces menuCriteria and turns each pair's comma-separated ids into FilterItems, which go
    // to the controller through addFilterItems. Tab highlights are then refreshed. The method
    // needs menuKeys and othersMap from a loaded menu, and with an empty tree each lookup yields
    // an empty list.
    public fun applyMenuCriteria(menuCriteria: List<Pair<String, String>>) {
        this.menuCriteria = menuCriteria.toMutableList()
        this.clearSelection()
        this.menuCriteria.forEachIndexed { _, pair ->
            var selectedItem: List<FilterItem>? = null
            // A pair whose value equals its key counts as unset and is skipped.
            if (pair.second != pair.first) {
                // Keys belonging to "more" children are looked up in othersMap; all other keys are
                // looked up in the main tree.
                if(othersMap?.containsKey(pair.first) == true){
                    val selected = pair.second.split(",").toMutableList()
                    selectedItem = findMenuItems(pair.first, selected)
                    // The custom fallback fires for the ranges and floors the inner branch lists;
                    // "price" is admitted too but not listed there.
                    if((selectedItem?.size ?: 0) == 0 && selected.isNotEmpty()
                        && (pair.first == "areaRange" || pair.first == "price" || pair.first == "roomRange"
                                || pair.first == "yearRange" || pair.first == "floors")){
                        when(pair.first){
                            "floors","roomRange","yearRange","areaRange" -> {
                                // Values that match no option are kept as one item keyed "custom"
                                // whose display text is the raw value.
                                selectedItem = mutableListOf(FilterItem("custom", pair.second))
                            }
                        }
                    }
                }else {
                    val selected = pair.second.split(",").toMutableList()
                    if (selected.size > 0 && pair.first == "locations") {
                        selectedItem = findLocationItems(pair.first, selected)
                    } else if (selected.size > 0 && pair.first == "cat_ids") {
                        // Without a selected filter item, each cat id becomes a placeholder item
                        // with an empty display name. Otherwise the ids are matched among that
                        // item's direct children.
                        selectedItem = if (filterController.getSelectedFilterItem() == null) {
                            selected.map { s ->
                                FilterItem(s, "")
                            }.toMutableList()
                        } else {
                            findSelectedItems(
                                filterController.getSelectedFilterItem(),
                                selected
                            )
                        }
                    } else if (selected.size > 0 && pair.first == "district_ids") {
                        // District ids are matched by prefix against the third level of the
                        // "locations" tree.
                        selectedItem = findDistrictItems("locations", selected)
                    } else if (selected.size > 0 && pair.first == "house_other_sub_main_type_ids") {
                        // Sub main type ids are matched the same way, against the third level of
                        // the "mainType" tree.
                        selectedItem = findDistrictItems("mainType", selected)
                        //handle for price by text display ui
                    } else if (selected.size > 0 && pair.first == "price") {
                        // price_by_text "1" marks a price typed by the user, not picked from
                        // options.
                        val pricetext = this.menuCriteria.find{ c -> c.first == "price_by_text"}
                        val withChildren = findSelectedWithChildren("price", selected)
                        if (withChildren != null) {
                            selectedItem = withChildren.second
                        }
                        // Example: selected ["p1", "500"], where p1 is a top-level price option
                        // with children. The result is p1 followed by a custom item keyed "500".
                        // If no matched option has children, the whole value becomes one custom
                        // item.
                        if(pricetext != null && pricetext.second == "1") {
                            if ((selectedItem?.size ?: 0) > 0 && withChildren != null && withChildren.first) {
                                val items = mutableListOf<FilterItem>()
                                val head = selectedItem?.get(0)
                                if (head != null) {
                                    val others = selected.filter { it != head.key }.joinToString(",")
                                    items.add(head)
                                    items.add(FilterItem(others, "custom", isCustom = true))
                                }
                                selectedItem = items.toMutableList()
                            } else {
                                selectedItem = mutableListOf(FilterItem(pair.second, "custom", isCustom = true))
                            }
                        }
                    }else {
                        // Any other key is looked up in the main tree under its own name.
                        selectedItem = findLocationItems(pair.first, selected)
                    }
                }
                // The controller receives the result even when it is null or empty.
                filterController.addFilterItems(selectedItem, pair.first)
            }
        }
        // Uses the same highlight rule as rebuildMenu, but refreshes the list through submit.
        if(menuCriteria.isNotEmpty()) {
            menuItems.forEach { m ->
                val match = menuCriteria.find { c -> m.menuFieldsItem.field ==  normalizeKey(c.first) && c.first != "areaOption" && c.second != "" }
                if (match != null) {
                    m.select = true
                } else {
                    m.select = false
                }
            }
            (horizontalMenuRecycler?.adapter as? MenuListAdapter)?.submit(menuItems)

        }else{
            menuItems.forEach { m -> m.select = false }
            (horizontalMenuRecycler?.adapter as? MenuListAdapter)?.submit(menuItems)
        }
    }

    // Criteria for "more" children all map to the single "others" tab.
    fun normalizeKey(key:String): String {
        return if(othersKeyList.contains(key)) "others" else key
    }

    // ErrorHandlingViewController delegate
    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?,dismissVCOnCancel:Boolean?) {
        // Shows the error only while attached. The retry it offers is reloadAction, which is null
        // before onCreateView and after onDestroyView.
        if(this.isAdded) {
            AppUtils.dismissFragmentDialogs(this)
            Log.e("LatestTransHorizMenuVC", "didFailWithError - $errorMsg")
            retryAction = reloadAction
            showError(errorMsg, errorCode, redirectTo)
        }

    }

    // MemberLoginViewController delegate
    override fun didLoginWithMemberStatus(memberStatus: MemberStatus?, result: String?) {
        // Re-requests the menu after login through a fresh closure, so it works even while
        // reloadAction is null.
        createRetryAction()?.invoke()
    }

    // LatestTransMenuDataModelDelegate
    override fun didOwnerRecieveDataUpdate(menu: Menu?) {
        // Builds the tabs for the owner variant. "sortBy" becomes the sort options instead of a
        // tab. The previous mainCriteria is passed on unchanged, and the delegate receives an
        // empty criteria list.
        val menuList = mutableMapOf<String,FilterItem>()
        val otherMenuList = mutableMapOf<String,FilterItem>()
        menuKeyList.clear()
        othersKeyList.clear()
        menuItems.clear()
        // When several fields are named sortBy, the last one wins.
        var moptions:FilterItem? = null
        menu?.let { m ->
            m.menuFields?.let {list ->
                list.forEach { k ->
                    if(k.field == "sortBy"){
                        moptions = buildFilterItem(k.field,k.fieldName,k.menuItems,false,k.config,false)
                    }else {
                        if (k.menuItems?.isNotEmpty() ?: false) {
                            menuList[k.field] = buildFilterItem(
                                k.field,
                                k.fieldName,
                                k.menuItems,
                                false,
                                k.config,
                                selected = false
                            )
                            if (selectedFilters.size > 0) {
                                selectedFilterMap[k.field] = selectedFilters.toMutableList()
                                selectedFilters.clear()
                            }
                            Log.i("LatestTransHorizMenuVC", "selectedFilterItemMap:" + selectedFilterMap.size)
                            menuKeyList.add(k.field)
                            menuItems.add(MenuItem(k))
                        }else if (k.childrenFields?.isNotEmpty() ?: false) {
                            k.childrenFields?.forEach { mc ->
                                otherMenuList[mc.field] = buildFilterItem(
                                    mc.field,
                                    mc.fieldName,
                                    mc.menuItems ?: mutableListOf(),
                                    false,
                                    mc.config,
                                    selected = false
                                )
                                othersKeyList.add(mc.field)
                            }
                            menuKeyList.addAll(menuKeyList.size, othersKeyList)
                            menuItems.add(MenuItem(k, morePopup = true))
                        }
                    }
                }
            }
        }
        (horizontalMenuRecycler?.adapter as? MenuListAdapter)?.submit(menuItems.toList())
        // The right scroll button only appears when more than five tabs were built; it is never
        // hidden again here.
        if (menuItems.size > 5) {
            scrollRightButton?.visibility = View.VISIBLE
        }
        menuKeys = menuList.toMutableMap()
        othersMap = otherMenuList.toMutableMap()
        filterController.setFilterData(
            menuList,
            otherMenuList,
            true,
            null,
            menuKeyList,
            othersKeyList,
            mainCriteria
        )
        menuDelegate?.didLoadMenuData(
            mutableListOf(),
            moptions,
            menuKeyList
        )
        Log.i("LatestTransHorizMenuVC", "didOwnerRecieveDataUpdate - end")
    }

    // Has two paths. A reply requested by a mainType switch is cached and rebuilt through
    // rebuildMenu. Any other reply rebuilds the tabs here, derives mainCriteria, applies it, and
    // reports the menu to the delegate.
    override fun didRecieveDataUpdate(menuData: MenuData?) {
        if (awaitingLoad) {
            awaitingLoad = false
            // Gson writes a null menuData as the text "null", so that text is stored and the
            // rebuild yields an empty row.
            val json = gson.toJson(menuData)
            AppPreferences.putString(
                "${langKey}property_menu_data${buyRent?.name}${dataSuffix}",
                json
            )
            AppPreferences.putBoolean(
                "${langKey}property_menu_update${buyRent?.name}${dataSuffix}",
                false
            )
            menuPayload = menuData
            // Runs rebuildMenu on the main thread, because it touches the adapter.
            CoroutineScope(Dispatchers.Main).launch {
                rebuildMenu()
            }
        } else {
            // Caching needs both names, because the key would otherwise hold the text "null".
            if (firstLoad && buyRent?.name != null && mobilePageChannel?.name != null) {
                val json = gson.toJson(menuData)
                AppPreferences.putString(
                    "${langKey}property_menu_data${buyRent?.name}${mobilePageChannel?.name}",
                    json
                )
                AppPreferences.putBoolean(
                    "${langKey}property_menu_update${buyRent?.name}${mobilePageChannel?.name}",
                    false
                )
                firstLoad = false
            }
            // Clears the base class's redirect target before a successful load is shown.
            redirectTarget = null
            val menuList = mutableMapOf<String, FilterItem>()
            val otherMenuList = mutableMapOf<String, FilterItem>()
            menuKeyList.clear()
            othersKeyList.clear()
            // As in rebuildMenu, menuItems is cleared here, so each update replaces the tabs
            // already held.
            menuItems.clear()
            menuData?.menu?.let { h ->
                h.menuFields?.let { list ->
                    list.forEach { k ->
                        if (k.menuItems?.isNotEmpty() ?: false) {
                            menuList[k.field] = buildFilterItem(
                                k.field,
                                k.fieldName,
                                k.menuItems,
                                false,
                                k.config,
                                selected = false
                            )
                            if (selectedFilters.size > 0) {
                                selectedFilterMap[k.field] = selectedFilters.toMutableList()
                                selectedFilters.clear()
                            }
                            Log.i("LatestTransHorizMenuVC", "selectedFilterItemMap:" + selectedFilterMap.size)
                            menuKeyList.add(k.field)
                            menuItems.add(MenuItem(k))
                        }else if (k.childrenFields?.isNotEmpty() ?: false) {
                            k.childrenFields?.forEach { mc ->
                                otherMenuList[mc.field] = buildFilterItem(
                                    mc.field,
                                    mc.fieldName,
                                    mc.menuItems ?: mutableListOf(),
                                    false,
                                    mc.config,
                                    selected = false
                                )
                                othersKeyList.add(mc.field)
                            }
                            menuKeyList.addAll(menuKeyList.size, othersKeyList)
                            menuItems.add(MenuItem(k, morePopup = true))
                        }
                    }
                }
            }
            Log.i("LatestTransHorizMenuVC", "MenuKeyList:" + menuKeyList.size + " othersList:" + othersKeyList.size)
            (horizontalMenuRecycler?.adapter as? MenuListAdapter)?.submit(menuItems.toList())
            // mainCriteria is rebuilt from this payload's inputs only when the payload has a menu.
            menuData?.menu?.let { h ->
                mainCriteria.clear()
                if (!h.inputs.mainType.isNullOrEmpty()) {
                    val input = h.inputs.mainType ?: ""
                    mainCriteria.add(Pair("mainType", input))
                }
                if (!h.inputs.locations.isNullOrEmpty()) {
                    mainCriteria.add(Pair("locations", h.inputs.locations))
                } else if (h.inputs.mobilePageChannel == Property_Key.MobilePageChannel.OVERSEA.tag) {
                    mainCriteria.add(Pair("locations", Property_Key.MobilePageChannel.OVERSEA.tag))
                }
                if (!h.inputsFollow.propertyDoSearchVersion.isNullOrEmpty()) {
                    val input = menuData?.menu?.inputsFollow?.propertyDoSearchVersion ?: ""
                    mainCriteria.add(Pair("propertyDoSearchVersion", input))
                }
                if (!h.inputsFollow.buyRent.isNullOrEmpty()) {
                    val input = menuData?.menu?.inputsFollow?.buyRent ?: ""
                    mainCriteria.add(Pair("buyRent", input))
                }
                if (!h.inputsFollow.planId.isNullOrEmpty()) {
                    val input = menuData?.menu?.inputsFollow?.planId ?: ""
                    mainCriteria.add(Pair("planId", input))
                }
                if (!h.inputsFollow.catIds.isNullOrEmpty()) {
                    val input = menuData?.menu?.inputsFollow?.catIds ?: ""
                    mainCriteria.add(Pair("catIds", input))
                }
                if (!h.inputsFollow.searchWordsThing.isNullOrEmpty()) {
                    val input = menuData?.menu?.inputsFollow?.searchWordsThing ?: ""
                    mainCriteria.add(Pair("search_words_thing", input))
                }
                // Criteria are applied before setFilterData, and applyMenuCriteria reads menuKeys
                // and othersMap as built by this update.
                menuKeys = menuList.toMutableMap()
                othersMap = otherMenuList.toMutableMap()
                if (mainCriteria.size > 0) {
                    applyMenuCriteria(mainCriteria)
                }

                filterController.setFilterData(
                    menuList,
                    otherMenuList,
                    true,
                    null,
                    menuKeyList,
                    othersKeyList,
                    mainCriteria
                )
                // In this path sortBy stays a tab and is also sent to the delegate as the sort
                // options.
                val moptions = menuList["sortBy"]

                menuDelegate?.didLoadMenuData(
                    mainCriteria,
                    moptions,
                    menuKeyList
                )
            }
        }
        Log.i("LatestTransHorizMenuVC", "menu trans complete")
    }

    // Applies one popup choice to menuCriteria and reports the whole list to menuDelegate. Older
    // entries for the filter, popular-estate and district keys are removed first. The new pair is
    // added unless its value is empty or equals its key, which marks a cleared filter. A mainType
    // pick also switches the menu to that channel, and mainType and locations keep the oversea
    // channel consistent.
    override fun didSelectFilter(
        filter: Pair<String, String>,
        popularEstatefilter: Pair<String, String>?,
        districtIdsFilter: Pair<String, String>?,
        isByText: Boolean
    ) {
        Log.i("LatestTransHorizMenuVC", "didSelectFilter - ${filter.first} : ${filter.second}")
        if(this.isAdded){
            // These steps run only while attached, because they touch views and the data model.
            pendingUpdate = false
        if(menuCriteria.size > 0){
            menuCriteria.removeAll { it.first == filter.first }
            menuCriteria.removeAll { it.first == popularEstatefilter?.first }
            menuCriteria.removeAll { it.first == districtIdsFilter?.first }
        }
        if(filter.second != "" && filter.first != filter.second) {
            // Only one sort entry is kept, and "default" means no sort criterion at all.
            if (filter.first == "sortBy") {
                menuCriteria.removeAll { it.first == "sortBy" }
                if(filter.second != "default") {
                    menuCriteria.add(filter)
                }
            } else {
                menuCriteria.add(filter)
            }
        }
        // The by-text marker follows each price change: it is added for typed prices and removed
        // otherwise.
        if(filter.first == "price" ){
            if(isByText){
                menuCriteria.removeAll { it.first == "price_by_text" }
                menuCriteria.add(Pair("price_by_text", "1"))
            }else{
                menuCriteria.removeAll { it.first == "price_by_text" }
            }

        }else if (filter.first == "mainType") {
            // Splitting an empty value gives one empty string, so the list always has at least one
            // element. Only the first code picks the channel.
            val mainlist = filter.second.split(",").toMutableList()
            if(mainlist.size > 0) {
                val channel = AppUtils.channelCodeToChannel(mainlist[0])
                try {
                    // This key matches the one the first normal update writes in
                    // didRecieveDataUpdate. A missing entry gives an empty string, which Gson
                    // parses to null.
                    val json = AppPreferences.getString(
                        langKey + "property_menu_data" + this.buyRent?.name + channel?.name,
                        "",
                            )
                    menuPayload = gson.fromJson(json, MenuData::class.java)
                } catch (e: Exception) {
                    menuPayload = null
                }
                // Remembered so the payload requested below is cached under this channel.
                dataSuffix = channel?.name ?: ""
                if (enableScrollButtons) {
                    dataModel.requestEpiMenu(keyList)
                } else {
                    // Replaces any earlier channel criterion with the lower-cased channel name.
                    menuCriteria.removeIf { it.first == "mobilePageChannel" }
                    menuCriteria.add(
                        Pair(
                            "mobilePageChannel",
                            dataSuffix.lowercase()
                        )
                    )
                    // Without a cached payload, the menu for this channel is requested.
                    // awaitingLoad routes the reply through the caching path.
                    if (menuPayload == null) {
                        val array = mutableListOf<Pair<String, String>>()
                        array.add(Pair("buyRent", buyRent?.tag ?: ""))
                        array.add(Pair("mobilePageChannel", channel?.tag ?: ""))
                        awaitingLoad = true
                        dataModel.requestPropertyMenu(array)
                    } else {
                        CoroutineScope(Dispatchers.Main).launch {
                            rebuildMenu()
                        }
                    }
                }
            }
        }
        var selectedIds:MutableList<String> = mutableListOf()
        if(filter.first == "mainType" || filter.first == "locations"){
            // Example: a mainType pick containing the oversea type replaces locations with the
            // oversea tag. A mainType pick without it drops a locations entry that held the
            // oversea tag. Picking locations mirrors this onto mainType.
            val selectedMTypeIds = menuCriteria.find { it.first == "mainType" }?.second?.split(",")?.toMutableList()
            val selectedLoIds = menuCriteria.find { it.first == "locations" }?.second?.split(",")?.toMutableList()
            if(filter.first == "mainType" ){
                if(selectedMTypeIds?.contains(Property_Key.MobilePageChannel.OVERSEA.type()) == true){
                    selectedIds.add("mainType")
                    menuCriteria.removeAll { it.first == "locations" }
                    menuCriteria.add(Pair("locations", Property_Key.MobilePageChannel.OVERSEA.tag))
                }else if(selectedLoIds?.contains(Property_Key.MobilePageChannel.OVERSEA.tag) == true){
                    menuCriteria.removeAll { it.first == "locations" }
                }
            }else if(filter.first == "locations" ){
                if(selectedLoIds?.contains(Property_Key.MobilePageChannel.OVERSEA.tag) == true){
                    selectedIds.add("locations")
                    menuCriteria.removeAll { it.first == "mainType" }
                    menuCriteria.add(Pair("mainType", Property_Key.MobilePageChannel.OVERSEA.type()))
                }else if(selectedMTypeIds?.contains(Property_Key.MobilePageChannel.OVERSEA.type()) == true){
                    menuCriteria.removeAll { it.first == "mainType" }
                }
            }
        }

        // A missing popular-estate filter drops any cat_ids criterion, while an empty one leaves
        // cat_ids untouched.
        if(popularEstatefilter == null){
            menuCriteria.removeAll { it.first == "cat_ids" }
        }else{
            if(popularEstatefilter.second != "") {
                menuCriteria.add(popularEstatefilter)
            }
        }
        if(districtIdsFilter != null) {
            if (districtIdsFilter.second != "") {
                menuCriteria.add(districtIdsFilter)
            }
        }
        if(menuCriteria.size > 0) {
            menuItems.forEach { m ->
                val match = menuCriteria.find { c -> m.menuFieldsItem.field ==  normalizeKey(c.first) && c.second != "" }
                if (match != null) {
                    m.select = true
                } else {
                    m.select = false
                }
            }
            (horizontalMenuRecycler?.adapter as? MenuListAdapter)?.submit(menuItems.toList())

        }else{
            // With no criteria left, the controller's selections are cleared too, so the popups
            // start empty.
            menuItems.forEach { m -> m.select = false }
            (horizontalMenuRecycler?.adapter as? MenuListAdapter)?.submit(menuItems.toList())
            filterController.getSelectedItemsByKey()?.clear()
            filterController.getSelectedPairs()?.clear()
        }
        // Clears a per-buyRent-and-channel flag in preferences after every pick; a null channel
        // adds the text "null" to the key.
        AppPreferences.putBoolean("property_previous_search_history_skip_fav_visit" + buyRent?.tag + (mobilePageChannel?.tag ?: null), false)
        menuDelegate?.didSelectMenuCriteria(menuCriteria, false)   }
    }


    // Replaces every criterion belonging to "more" children, including their _by_text markers,
    // with the given list. The "others" tab lights only when the list is non-empty. Example:
    // [("roomRange", "2")] first drops all roomRange and roomRange_by_text entries, then adds the
    // pair.
    override fun didSelectMoreFilter(filterList: List<Pair<String, String>>) {
        if (this.isAdded) {
            Log.i("LatestTransHorizMenuVC", "didSelectMoreFilter size - " + filterList.size)
            filterList.forEach { item ->
                Log.i(
                    "LatestTransHorizMenuVC", "didSelectMoreFilter - ${item.first} : ${item.second}"
                )
            }
            othersKeyList.forEach { field ->
                menuCriteria.removeAll { it.first == field + "_by_text" || it.first == field }
            }
            if (filterList.size > 0) {
                menuItems.find { it.menuFieldsItem.field == "others" }?.select = true
                menuCriteria.addAll(filterList)
            } else {
                menuItems.find { it.menuFieldsItem.field == "others" }?.select = false
            }
            (horizontalMenuRecycler?.adapter as? MenuListAdapter)?.submit(menuItems)
            menuDelegate?.didSelectMenuCriteria(menuCriteria, false)   
        }
    }

    // Only logs the position.
    override fun didSelectPosition(position: Int) {
        Log.i("LatestTransHorizMenuVC", "onItemClick $position")
    }

    // Passes popup visibility on to the owner.
    override fun didShowPopupMenu(isShow: Boolean) {
        menuDelegate?.isShowPopupWindow(isShow)
    }

    // Closes any open filter popup, and only while attached.
    fun resetFilters() {
        if(this.isAdded) {
            this.filterController.closeMenu()
        }
    }

    // Reads the enum arguments back by tag and creates reloadAction. Both are cleared in
    // onDestroyView, so each new view gets them again.
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        reloadAction = createRetryAction()
        buyRent = AppUtils.findBuyRentByTag(arguments?.getString("buyRent"))
        mobilePageChannel = AppUtils.findChannelByTag(arguments?.getString("mobilePageChannel"))
        return inflater.inflate(
            R.layout.fragment_latest_trans_horiz_menu_view_controller, container, false
        )
    }

    // Closes any open popup before the fragment is destroyed.
    override fun onDestroy() {
        this.filterController.closeMenu()
        super.onDestroy()
    }

    // Drops view references and per-view state. Because loaded goes back to false, a new view on
    // the same instance requests the menu again from scratch.
    override fun onDestroyView() {
        buyRent = null
        mobilePageChannel = null
        reloadAction = null
        loaded = false
        transItems.clear()
        menuItems.clear()
        keyList.clear()
        menuKeys = null
        othersMap = null
        menuCriteria.clear()
        mainCriteria.clear()
        menuKeysList.clear()
        popupWindow = null
        menuKeyList.clear()
        othersKeyList.clear()
        landingMenuKeys.clear()
        firstItem = null
        secondItem = null
        thirdItem = null
        fourthItem = null
        fifthItem = null
        sixthItem = null
        horizontalMenuRecycler = null
        scrollLeftButton = null
        scrollRightButton = null
        popupContainer = null
        menuPayload = null
        super.onDestroyView()
    }

    // Configures filterController before setupHorizontalMenu creates the adapter that shares it.
    // The controller gets the delegate, the excluded and selected keys, and the three containers.
    // The buy-rent value given to the controller is always BUY, whatever the arguments hold.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.filterController.setFilterPopupDelegate(this)
        this.filterController.setExcludedValues(menuKeysList)
        this.filterController.setSelectedValues(landingMenuKeys)
        this.filterController.setFilterContainerLayout(popupContainer)
        this.filterController.setMoreContainerLayout(overlayContainer)
        this.filterController.setSortContainerLayout(anchorContainer)
        this.filterController.setBuyRent(Property_Key.BuyRent.BUY)
        scrollLeftButton = requireView().findViewById<ImageView>(R.id.img_scroll_left)
        // Both scroll buttons start hidden; only the owner path shows the right one.
        scrollLeftButton?.visibility = View.GONE
        scrollRightButton = requireView().findViewById<ImageView>(R.id.img_scroll_right)
        scrollRightButton?.visibility = View.GONE
        setupHorizontalMenu()

        // loaded keeps the menu from being requested twice for one view; onDestroyView resets it
        // so a recreated view requests the menu again.
        if (!loaded) {
            // The delegate must be set before the request so the reply reaches this fragment.
            dataModel.delegate = this  // Set this as delegate
            dataModel.requestEpiMenu(keyList)
            loaded = true
        }
        pendingUpdate = false

    }

    // Returns the direct children of item whose keys are in selected, in the order of selected.
    // Unknown ids and a null item give an empty list.
    fun findSelectedItems(item: FilterItem?, selected: List<String>): List<FilterItem>? {
        val selectedItem = mutableListOf<FilterItem>()
        selected.indices.forEach { s1 ->
            item?.children?.firstOrNull { it.key == selected[s1] }?.let { selectedItem.add(it) }
        }
        return selectedItem
    }

    // Walks three levels of the named main-tree field, collecting each node whose key is in
    // selected. A node is only checked if its parent matched, and never against the parent's own
    // key. Example: ["hk", "hk1", "hk1a"] gives hk, then hk1 under it, then hk1a under hk1.
    fun findLocationItems(menuIndex: String, selected: List<String>): List<FilterItem>? {
        val selectedItem = mutableListOf<FilterItem>()
        val item: FilterItem? = menuKeys?.get(menuIndex)
        if (selected.size > 0 ) {
            if(item != null) {
                item.children?.indices?.forEach { s1 ->
                    if (selected.contains(item.children!![s1].key)) {
                        selectedItem.add(item.children!![s1])
                        item.children!![s1].children?.indices?.forEach { s12: Int ->
                            val cur = item.children!![s1].children!![s12]
                            val nextSelected = selected.filter { it != item.children!![s1].key }
                            if (nextSelected.contains(cur.key)) {
                                selectedItem.add(cur)
                                cur.children?.indices?.forEach { s13: Int ->
                                    val ccur =cur.children!![s13]
                                    val nextSelected2 = selected.filter { it != cur.key }
                                    if (nextSelected2.contains(ccur.key)) {
                                        selectedItem.add(ccur)
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
        return selectedItem
    }
    // Returns the live list, so callers see later rebuilds and clears.
    fun getMainCriteria():List<Pair<String, String>> {
        return mainCriteria
    }
    // Same three-level walk over the othersMap tree, but a node may carry its parent's key.
    fun findMenuItems(menuIndex: String, selected: List<String>): List<FilterItem>? {
        val selectedItem = mutableListOf<FilterItem>()
        val item:FilterItem? = othersMap?.get(menuIndex)
        if (selected.size > 0 ) {
            if(item != null) {
                item.children?.indices?.forEach { s1 ->
                    if (selected.contains(item.children!![s1].key)) {
                        selectedItem.add(item.children!![s1])
                        item.children!![s1].children?.indices?.forEach {s12: Int ->
                            val cur = item.children!![s1].children!![s12]
                            if(selected.contains(cur.key)){
                                selectedItem.add(cur)
                                cur.children?.indices?.forEach {s13: Int ->
                                    val ccur = cur.children!![s13]
                                    if(selected.contains(ccur.key)){
                                        selectedItem.add(ccur)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return selectedItem
    }
    // Collects third-level nodes of the named tree whose keys start with a selected id, once per
    // id. Example: ids ["12"] match nodes "123" and "12a". A node matching two ids is added twice.
    fun findDistrictItems(menuIndex: String, selected: List<String>): List<FilterItem>? {
        val selectedItem = mutableListOf<FilterItem>()
        selected.indices.forEach { selStr ->
            val item:FilterItem? = menuKeys?.get(menuIndex)
            item?.children?.indices?.forEach { s1 ->
                item.children!![s1].children?.indices?.forEach { s12: Int ->
                    val cur = item.children!![s1].children!![s12]
                    cur.children?.indices?.forEach { s13: Int ->
                        val ccur = cur.children!![s13]
                        if(ccur.key?.startsWith(selected[selStr]) == true){
                            selectedItem.add(ccur)
                        }
                    }
                }
            }
        }
        return selectedItem
    }
    // Scans top-level options for selected keys. At the first match with a children list, it adds
    // the matching children and stops, with the flag set to true. Matches without children found
    // earlier stay in the list. It always returns a pair, never null.
    fun findSelectedWithChildren(menuIndex: String, selected: List<String>): Pair<Boolean,List<FilterItem>>? {
        val selectedItem = mutableListOf<FilterItem>()
        var hasChidlren = false
        run outer@{
            selected.indices.forEach { selStr ->
                val item:FilterItem? = menuKeys?.get(menuIndex)
                item?.children?.indices?.forEach { s1 ->
                    val i1 = item.children!![s1]
                    if(i1.key == selected[selStr]){
                        selectedItem.add(i1)
                        i1.children?.let {
                            val nextSelectStr = selected.filter { it != selected[selStr] }
                            i1.children?.forEach { cur ->
                                if(nextSelectStr.contains(cur.key)){
                                    selectedItem.add(cur)
                                }
                            }
                            hasChidlren = true
                            return@outer
                        }
                    }
                }
            }
        }
        return Pair(hasChidlren,selectedItem)
    }
    // Private helper methods
    private fun loadAppLang(): String {
        // Falls back to the unknown language value when nothing is stored.
        return AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang)
    }

    // Uses requireContext, so it fails if the fragment is not attached when adapterLazy is first
    // read.
    private fun createAdapter(): MenuListAdapter {
        return MenuListAdapter(
            requireContext(), filterController
        )
    }

    // The controller gets this fragment, the same instance that acts as its popup delegate.
    private fun createFilterController(fragment: LatestTransHorizMenuViewController): FilterMenuController {
        return FilterMenuController(fragment)
    }

    // Retry reloads the menu with the current keys
    private fun createRetryAction(): (() -> Unit)? {
        // Every call builds a new closure that requests the menu with the current keyList.
        return { dataModel.requestEpiMenu(keyList) }
    }
}
