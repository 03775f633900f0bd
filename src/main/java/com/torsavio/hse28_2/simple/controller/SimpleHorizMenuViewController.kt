/*
 * Shows a horizontally scrolling strip of menu fields inside a fragment and keeps it in step with
 * the filter popups and a list of selected criteria. onCreateView reads the arguments, and
 * onViewCreated configures the FilterMenuController, asks SimpleMenuDataModel for the menu and
 * attaches the RecyclerView. didRecieveDataUpdate turns the menu data into FilterItem trees for
 * the controller and into rows for the strip. setMenuCriteria, didSelectFilter and
 * didSelectMoreFilter then edit the shared selectedCriteria list, re-mark the rows whose key it
 * holds, resubmit the rows to the adapter and, in the last two, report the list to the delegate.
 */
package com.torsavio.hse28_2.simple.controller

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.menu.Config
import app.menu.MenuData
import app.menu.MenuItem as MenuOption
import app.menu.FilterKeys
import app.menu2.MenuItem
import app.menu.Menu
import app.menu.MenuFieldsItem
import app.menu2.MenuListAdapter
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.controller.Filter.FilterMenuController
import com.torsavio.hse28_2.basic.controller.Filter.FilterPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.dismissProgressDialog
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.getScreenSize
import com.torsavio.hse28_2.basic.model.parseBuyRent
import com.torsavio.hse28_2.basic.model.parseMobilePageChannel
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.simple.model.SimpleMenuDataModel
import com.torsavio.hse28_2.simple.model.SimpleMenuDataModelDelegate
import hk.com.squarefoot.app.R

/** The menu model under the names this screen reads (fields, key, name, options, children, menuField). */
private val Menu.fields get() = menuFields
private val MenuFieldsItem.key get() = field
private val MenuFieldsItem.name get() = fieldName
private val MenuFieldsItem.options get() = menuItems
private val MenuFieldsItem.children get() = childrenFields
private val MenuItem.menuField get() = menuFieldsItem
private fun MenuItem.setSelect(select: Boolean) { isSelect = select }
private fun MenuListAdapter.updateItems(items: List<MenuItem>) = submit(items)
/**
 * buildMenuItem appends children through this cast, relying on the list it created with
 * mutableListOf().
 */
@Suppress("UNCHECKED_CAST")
private val FilterItem.childList get() = children as MutableList<FilterItem>?

class SimpleHorizMenuViewController : Fragment(), SimpleMenuDataModelDelegate,
    FilterPopup_ViewControllerDelegate {

    private var buyRent: Property_Key.BuyRent? = null
    private var mobilePageChannel: Property_Key.MobilePageChannel? = null
    private var isOwner: Boolean? = null
    private var reloadAction: (() -> Unit)? = null
    private var delegate: SimpleHorizMenuViewControllerDelegate? = null
    // Set to true once the menu request has been made in onViewCreated; isDataLoaded is set to
    // false at the same point.
    var isLoadingData = false
    // Holds the last map of top-level fields built in didRecieveDataUpdate, keyed by field key.
    private var menuDataMap: Map<String, FilterItem>? = null
    var isDataLoaded = false
    private var recyclerView: RecyclerView? = null
    private var scrollLeftButton: ImageView? = null
    private var scrollRightButton: ImageView? = null

    val logTag = "SimpleHorizMenuVC"

    // Rows of the strip: rebuilt on each menu update, with their selection flags toggled in place
    // before being resubmitted to the adapter.
    private val menuItems: MutableList<MenuItem> = ArrayList()
    // Lazy because requireContext() is only valid once the fragment is attached; building the
    // adapter also forces filterController to be created first.
    private val menuAdapter: MenuListAdapter by lazy { createAdapter() }
    val dataModel: SimpleMenuDataModel by lazy { createDataModel() }
    private val filterController: FilterMenuController? by lazy { createFilterController() }
    // Criteria sent with each menu request, both from onViewCreated and from reloadAction.
    private var criteriaList: List<Pair<String, String>> = ArrayList()
    // Pairs of field key and selected value; setMenuCriteria replaces this with the caller's own
    // list, so later edits here also change that list.
    private var selectedCriteria: MutableList<Pair<String, String>> = ArrayList()
    var moreFilters: List<Pair<String, String>> = ArrayList()
    var filterKeys: List<String> = ArrayList()

    var selectedPosition = -1
    private var currentKey = ""
    // Passed to the filter controller as its selected values in onViewCreated.
    private val menuKeys = listOf(
        "more", "landlordAgency", "searchTags", "areaBuildSales", "yearRanges",
        "roomRanges", "areaRanges", "plans", "planusers", "contactusers",
        "greenWhiteForm", "floors", "mainTypesShortCut"
    )

    private fun createDataModel(): SimpleMenuDataModel {
        return SimpleMenuDataModel(requireContext())
    }

    // Factory method for creating adapter
    private fun createAdapter(): MenuListAdapter {
        return MenuListAdapter(requireContext(), filterController)
    }

    // Factory method for creating filter controller
    private fun createFilterController(): FilterMenuController {
        return FilterMenuController(this)
    }

    // Factory method for creating reload action
    private fun createReloadAction(): (() -> Unit) {
        // Re-requests the menu with the current criteriaList; stored in onCreateView.
        return {
            dataModel.requestMenu(criteriaList)
        }
    }

    fun setDelegate(delegate: SimpleHorizMenuViewControllerDelegate?) {
        this.delegate = delegate;
    }

    // Pushes each incoming pair to the controller as a FilterItem carrying the value, skipping
    // pairs whose value equals their key; e.g. ("floors","3") selects "3" under "floors", but
    // ("floors","floors") is not pushed.
    fun setMenuCriteria(menuCriteria: MutableList<Pair<String, String>>){
        selectedCriteria = menuCriteria
        //Active Selected Value when load fragment
        for(kvp in menuCriteria){
            if(kvp.second != kvp.first)
                filterController?.selectFilter(FilterItem(kvp.second,""), kvp.first);
        }

        //Display in Menu Selected
        if(selectedCriteria.size > 0){
            for (item in menuItems) {
                item.setSelect(selectedCriteria.firstOrNull{
                    it.first == item.menuField.key && it.second != ""
                } != null)
            }
            (recyclerView?.adapter as MenuListAdapter).updateItems(menuItems.toList())
        } else {
            for (item in menuItems) {
                item.setSelect(false)
            }
            (recyclerView?.adapter as MenuListAdapter).updateItems(menuItems.toList())

            // With no criteria, the controller's selected map and pairs are emptied as well, so
            // its popups start with nothing chosen.
            filterController?.getSelectedFilterMap()?.clear()

            filterController?.getSelectedPairs()?.clear()

        }
    }

    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // Handle error
        if (isAdded) {
            dismissProgressDialog()
            showAlertDialog(
                context = requireContext(),
                message = getString(R.string.error_menu),
                confirmTitle = getString(R.string.common_confirm),
                cancelable = false,
                showCancel = false
            )
        }
        Log.e(logTag, "didFailWithError - $errorMsg")
    }

    // This four-pair overload is not handled here; its body is empty.
    override fun didRecieveDataUpdate(
        menu_district_data: Pair<String, List<Any?>>,
        menu_developer_data: Pair<String, List<Any?>>,
        menu_price_data: Pair<String, List<Any?>>,
        menu_permit_year_data: Pair<String, List<Any?>>
    ) {
    }

    override fun didRecieveDataUpdate(menuData: MenuData?) {
        Log.i(logTag, "menuFields com ----------------------------- ${menuData?.menu?.fields?.size}")
        // below line is for getting our menu fields list.
        val fields = menuData?.menu?.fields
        var menu_field_Map1: MutableMap<String, FilterItem> =  mutableMapOf()
        var more_field_Map1: MutableMap<String, FilterItem> =  mutableMapOf()


        // below line is to generate menu fields data list
        // for horizontal recycler view.
        menuItems.clear()
        // Fields with options become one FilterItem tree and a plain row, fields with only
        // children add each child to the "more" map and a row flagged true, and fields with
        // neither get no row.
        if (fields != null)
            for (k in fields) {
                if (k.options != null && k.options!!.isNotEmpty()) {
                    menu_field_Map1[k.key] = buildMenuItem(
                        k.key,
                        k.name,
                        k.options,
                        allowChildren = k.config?.allowChildren ?: false
                    )
                    // Items are appended to menuItems, which is cleared above.
                    menuItems.add(MenuItem(k));
                }
                else if(k.children != null && k.children!!.isNotEmpty()) {
                    for (k1 in k.children!!){
                        // Child fields keep their config; a null option list becomes empty.
                        more_field_Map1[k1.key] = buildMenuItem(k1.key, k1.name, k1.options ?: mutableListOf(), config = k1.config)
                    }
                    menuItems.add(MenuItem(k, true));
                }
            }


        (recyclerView?.adapter as MenuListAdapter).updateItems(menuItems)

        //FilterController
        menuDataMap = menu_field_Map1

        // Hands both maps to the controller, which serves the popups for the rows just built.
        filterController?.applyFilterMaps(menu_field_Map1, more_field_Map1, true)
    }

    // Builds a FilterItem named by key and display name and fills it from the options, recursing
    // into nested children; e.g. option ("1","A") with child ("11","B") yields FilterItem("1","A")
    // holding FilterItem("11","B").
    fun buildMenuItem(
        name: String?,
        displayName: String?,
        menuItems: List<MenuOption>?,
        valueToId: Boolean = false,
        allowChildren: Boolean = false,
        config: Config? = null): FilterItem {
        val menuItem: FilterItem
        // Only child fields from the "more" branch pass a config; top-level fields are built
        // without one.
        if (config != null) {
            menuItem = FilterItem(name, displayName, null, mutableListOf(), config = config)
        } else {
            menuItem = FilterItem(name, displayName, null, mutableListOf())
        }
        // With valueToId each option becomes a leaf and its children are dropped; no call here
        // sets it.
        if (valueToId) {
            menuItems?.forEach {
                menuItem.childList?.add(FilterItem(it.id, it.name, null, null))
            }
        } else {
            menuItems?.forEach {
                if ((it.children?.size ?: 0) > 0) {
                    menuItem.childList?.add(buildMenuItem(it.id, it.name, it.children, allowChildren = true));

                } else {
                    menuItem.childList?.add(FilterItem(it.id, it.name, null, null));
                }
            }
        }
        return menuItem
    }

    // Replaces any pair with the same key by the new one and re-marks the rows. E.g.
    // ("floors","3") replaces an old floors pair; ("floors","floors") only removes it;
    // ("floors","") is kept but marks no row.
    override fun didSelectFilter(
        filter: Pair<String, String>,
        popularEstatefilter: Pair<String, String>?,
        districtIdsFilter: Pair<String, String>?,
        isByText: Boolean
    ) {
        Log.i(logTag, "didSelectFilter - ${filter.first} : ${filter.second}")
        if (isAdded) {
            // Remove matching item
            if(selectedCriteria.size > 0){
                selectedCriteria.removeAll{
                    matchesCriteria(filter,it)
                }
            }

            // A value equal to its key is treated as clearing that key, unless both are empty.
            if(filter.first != filter.second || filter.second == ""){
                //Add Filter to Criteria List
                selectedCriteria.add(filter)
            }

            //Display in Menu Selected
            if(selectedCriteria.size > 0){
                for (item in menuItems) {
                    var matched = selectedCriteria.firstOrNull{
                        it.first == item.menuField.key && it.second != ""
                    }
                    item.setSelect(matched != null)
                }
                (recyclerView?.adapter as MenuListAdapter).updateItems(menuItems.toList())
            } else {
                for (item in menuItems) {
                    item.setSelect(false)
                }
                (recyclerView?.adapter as MenuListAdapter).updateItems(menuItems.toList())

                filterController?.getSelectedFilterMap()?.clear()

                filterController?.getSelectedPairs()?.clear()
            }
            // The delegate receives the same list object, not a copy.
            delegate?.didSelectMenuCriteria(selectedCriteria)
        }
    }

    // Swaps every pair whose key is in FilterKeys.filterKeys for the new "more" list, then
    // re-marks all rows from that list alone, so rows marked by earlier single filters are
    // unmarked unless the list also maps to them.
    override fun didSelectMoreFilter(filterList: List<Pair<String, String>>) {
        if (isAdded) {
            Log.i("PropertyMenuVC", "didSelectMoreFilter size - ${filterList.size}")
            for(kvp in filterList){
                Log.i("PropertyMenuVC", "didSelectMoreFilter - ${kvp.first} : ${kvp.second}")
            }

            //Remove default list in selected criteria list
            selectedCriteria.removeAll{
                isInDefaultList(it)
            }

            //Display in Menu Selected
            if(filterList.count() > 0){
                for (item in menuItems) {
                    var matched = filterList.firstOrNull{
                        // Keys are mapped first; e.g. "roomRange" marks the row whose key is
                        // "others".
                        item.menuField.key == mapMenuKey(it.first)
                    }
                    item.setSelect(matched != null)
                }
                (recyclerView?.adapter as MenuListAdapter).updateItems(menuItems)

                selectedCriteria.addAll(filterList)
            } else {
                for (item in menuItems) {
                    item.setSelect(false)
                }
                (recyclerView?.adapter as MenuListAdapter).updateItems(menuItems)
            }

            // The second argument is false here, unlike the single-filter call.
            this@SimpleHorizMenuViewController.delegate?.didSelectMenuCriteria(selectedCriteria, false)
        }
    }

    // Check if item has the same key as the criteria
    private fun matchesCriteria(criteria: Pair<String, String>, item: Pair<String, String>) =
        item.first == criteria.first

    private fun isInDefaultList(item: Pair<String, String>): Boolean{
        var default = FilterKeys.filterKeys;
        return default.contains(item.first)
    }

    // Maps a filter key to the menu item key it highlights
    private fun mapMenuKey(key: String): String {
        // Several filter keys fold into one row: size, room, year, tag and agency keys map to
        // "others", plan and user keys to "plans", and any other key maps to itself.
        when (key) {
            "areaBuildSales", "roomRange", "searchTags",
            "landlordAgency", "yearRange", "areaRange" -> return "others"
            "plans", "contactusers", "planusers" -> return "plans"
            else -> return key
        }
    }



    // For owners only, scrolls the tapped row to about the centre. The offset is half the screen
    // width minus half of 110 dp; at 1080 px wide, with 110 dp as 330 px, that is 540 − 165 = 375
    // px.
    override fun didSelectPosition(position: Int) {
        Log.i(logTag, "onItemClick ${position}")

        if (isOwner == true) {
            val metrics = getScreenSize(requireContext())
            val width = metrics.first
            val halfWidth = (width / 2) - (dpToPx(110.0) / 2)

            val layoutManager = recyclerView?.layoutManager as LinearLayoutManager
            layoutManager.scrollToPositionWithOffset(position, halfWidth)
        }
    }

    // Forwards popup visibility to the delegate.
    override fun didShowPopupMenu(isShow: Boolean) {
        delegate?.isShowPopupWindow(isShow);
    }


    companion object {}


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Read arguments
        buyRent = arguments?.getString("buyRent")?.let { savedBuyRent ->
            parseBuyRent(savedBuyRent)
        }

        mobilePageChannel = arguments?.getString("mobilePageChannel")?.let { savedPageChannel ->
            parseMobilePageChannel(savedPageChannel)
        }
        // isOwner is null with no arguments and false if the key is absent; the owner-only paths
        // test for true, so both cases skip them.
        isOwner = arguments?.let { savedIsOwner ->
            savedIsOwner.getBoolean("isOwner")
        }
        reloadAction = createReloadAction()

        return inflater.inflate(
            R.layout.fragment_property_horiz_menu_view_controller,
            container, false
        )
    }

    override fun onDestroy() {
        // The controller is released before the fragment's own teardown runs.
        filterController?.release()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 1. Initialize filter controller
        filterController?.setFilterPopupDelegate(this)
        // filterKeys is a public field, so the host must set it before the view is created for it
        // to take effect here.
        filterController?.setExcludedValues(filterKeys)
        filterController?.setSelectedValues(menuKeys)
        filterController?.setBuyRent(Property_Key.BuyRent.BUY)
        scrollLeftButton = requireView().findViewById(R.id.img_scroll_left)
        scrollRightButton = requireView().findViewById(R.id.img_scroll_right)
        isLoadingData = false
        dataModel.setDelegate(this)
        dataModel.requestMenu(criteriaList)

        // Marks the request as in flight and the data as not yet loaded.
        isLoadingData = true
        isDataLoaded = false

        // Setup recycler view
        setupRecyclerView()
    }

    // Items are laid out horizontally; the item animator is removed so toggling selection and
    // resubmitting rows does not animate.
    private fun setupRecyclerView() {
        recyclerView = requireView().findViewById(R.id.rv_horizontal_menu_item)
        recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView?.adapter = menuAdapter
        recyclerView?.setHasFixedSize(true)
        recyclerView?.itemAnimator = null

        // Scroll arrows are wired up only for owners.
        if (isOwner == true) {
            recyclerView?.let { menuRecycler ->
                menuRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                        // The left arrow hides while the first row is fully visible; the right
                        // arrow hides while the last row is, measured against the adapter's
                        // current item count.
                        if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                            scrollLeftButton?.visibility = View.INVISIBLE
                        } else {
                            scrollLeftButton?.visibility = View.VISIBLE
                        }

                        if (layoutManager.findLastCompletelyVisibleItemPosition() == (menuRecycler.adapter as MenuListAdapter).itemCount - 1) {
                            scrollRightButton?.visibility = View.INVISIBLE
                        } else {
                            scrollRightButton?.visibility = View.VISIBLE
                        }
                    }
                })
            }

            // Each arrow smooth-scrolls to the matching end of the strip.
            scrollLeftButton?.setOnClickListener { v ->
                recyclerView?.smoothScrollToPosition(0)
            }

            scrollRightButton?.setOnClickListener { v ->
                recyclerView?.smoothScrollToPosition(menuItems.size - 1)
            }
        }
    }

}
