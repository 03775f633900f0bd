/*
 * Drives a horizontal row of property search menu buttons and the filter popups behind them. On
 * view creation it asks PropertyMenuDataModel for menu data, or replays menu data cached in
 * AppPreferences. The data model calls back through one of the didRecieveDataUpdate or
 * didOwnerRecieveDataUpdate variants, which turn server lists into FilterItem trees, hand them to
 * FilterMenuController and submit rows to MenuListAdapter. Choices made in the popups come back
 * through didSelectFilter and didSelectMoreFilter, which edit menuCriteria, re-highlight rows and
 * report the criteria to the horizontal menu delegate. Owner mode, read from the arguments,
 * switches to the owner's listing request, a different row set and scroll arrows.
 */
package com.torsavio.hse28_2.property.controller

import app.model2.Children
import app.model2.GreenWhiteForm
import app.model2.Inputs
import app.model2.LandlordAgency
import app.model2.Location2
import app.model2.MainType
import app.model2.RangeOption
import app.model2.RoomRangeOption
import app.model2.SearchTagOption
import app.model2.SortOption
import app.model2.Floor
import app.data.model.BuyRent
import app.data.model.ContactUser
import app.data.model.Grade
import app.data.model.MyItemMode
import app.data.model.Plan
import app.data.model.PlanUser
import app.data.model.Sorting
import app.menu.Config
import app.menu.Icon2
import app.menu.Menu
import app.menu.MenuData
import app.menu.MenuFieldsItem
import app.menu.MenuItem as MenuOption
import app.menu2.MenuItem
import app.menu2.MenuListAdapter
import estate3.EstateListItem
import estate.PopularEstateListItem
import prefs.AppPreferences
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.controller.Filter.FilterMenuController
import com.torsavio.hse28_2.basic.controller.Filter.FilterPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.dismissFragmentDialogs
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.findBuyRentByTag
import com.torsavio.hse28_2.basic.model.findChannelByTag
import com.torsavio.hse28_2.basic.model.getScreenSize
import com.torsavio.hse28_2.basic.model.toMobilePageChannel
import com.torsavio.hse28_2.property.model.PropertyMenuDataModel
import com.torsavio.hse28_2.property.model.PropertyMenuDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hk.com.squarefoot.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The menu trees are built from mutable lists (buildFilterItem), so children are grown in place. */
private fun List<FilterItem>.add(item: FilterItem) = (this as MutableList<FilterItem>).add(item)

/**
 * Acts as the delegate on two sides. PropertyMenuDataModel delivers menu data in, and
 * FilterMenuController delivers popup selections in through FilterPopup_ViewControllerDelegate.
 * Both paths end by changing the shared menuItems list and resubmitting it to the adapter, so they
 * must run on the main thread of the same instance.
 */
class PropertyMenuViewController : ErrorHandlingFragment(),
    PropertyMenuDataModelDelegate, FilterPopup_ViewControllerDelegate {

    // Resolved from the argument tag in onCreateView. It picks the price label in the non-owner
    // rows and is part of every preference key built here, so a null value skips the cache flag
    // read in onViewCreated.
    private var buyRent: Property_Key.BuyRent? = null
    // Replaced in didSelectFilter when a mainType filter is chosen, so later preference keys and
    // getMobilePageChannelValue follow the user's choice rather than the argument.
    private var mobilePageChannel: Property_Key.MobilePageChannel? = null
    // Null only when the fragment has no arguments at all, because Bundle.getBoolean returns false
    // for a missing key. True switches to the owner request, the seven owner rows and the scroll
    // arrows.
    private var isOwner: Boolean? = null
    // Set to reloadCriteria in onCreateView and handed to the inherited retry when an error is
    // shown. It stays null until onCreateView has run.
    private var refreshAction: (() -> Unit)? = null
    private var horizMenuDelegate: PropertyHorizMenuViewControllerDelegate? = null
    // Stops the request from being sent a second time when the view is recreated on the same
    // fragment instance. It is set after the first request or cached replay has been started, not
    // when data arrives.
    var dataLoaded = false

    // Top-level filter trees keyed by menu field. The find methods used by applyMenuCriteria read
    // it. A non-null value is what didOwnerRecieveDataUpdate(Menu) takes as a reload.
    var menuMap: Map<String, FilterItem>? = null
    // Trees for the fields grouped behind the more popup, keyed by child field. applyMenuCriteria
    // checks this map before any other branch, so a key found here always goes through
    // findOthersSelectedItems.
    var menuOthersMap: Map<String, FilterItem>? = null

    // Cleared on view creation and on each didSelectFilter. No code in this class sets it to true.
    var filterPending = false

    // didOwnerRecieveDataUpdate fills these for both buy and rent. Only searchTagsBuyItem also
    // goes into menuMap, so the rent trees are reachable only through these public fields.
    var sortBuyItem: FilterItem? = null
    var sortRentItem: FilterItem? = null
    var searchTagsBuyItem: FilterItem? = null
    var searchTagsRentItem: FilterItem? = null
    var mainTypesBuyItem: FilterItem? = null
    var mainTypesRentItem: FilterItem? = null
    private var recyclerView: RecyclerView? = null
    private var scrollLeftView: ImageView? = null
    private var scrollRightView: ImageView? = null
    // Supplied by the host through the set*Container methods. onViewCreated passes them to the
    // filter controller, so they must be set before the view is created or the controller receives
    // null.
    private var topContainer: FrameLayout? = null
    private var middleContainer: FrameLayout? = null
    private var bottomContainer: FrameLayout? = null

    // Menu data parsed from the preference cache. On a non-owner first load a non-null value is
    // replayed instead of sending a request.
    var menuData: MenuData? = null

    companion object {
        fun newInstance(
            buyRent: Property_Key.BuyRent,
            mobilePageChannel: Property_Key.MobilePageChannel,
            isOwner: Boolean
        ) = PropertyMenuViewController().apply {
            // Tags are stored rather than the enums. onCreateView turns them back with
            // findBuyRentByTag and findChannelByTag.
            arguments = Bundle()
            arguments?.putString("buyRent", buyRent.tag)
            arguments?.putString("mobilePageChannel", mobilePageChannel.tag)
            arguments?.putBoolean("isOwner", isOwner)
        }
    }

    /* Delegate function */

    override fun didSelectPosition(position: Int) {
        Log.i("PropertyMenuVC", "onItemClick $position")
        if (isOwner == true) {
            // The offset is half the first value of getScreenSize minus half of 110 dp in pixels.
            // With a first value of 1080 and 110 dp converting to 330 px, the offset is 540 - 165
            // = 375, so the chosen row starts 375 px in and a 110 dp row sits centred. Only owner
            // mode scrolls.
            val middleOfScreen = (requireContext().getScreenSize().first / 2) - (dpToPx(110.0) / 2)
            (recyclerView?.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                position,
                middleOfScreen
            )
        }
    }

    override fun didShowPopupMenu(isShow: Boolean) {
        // Forwards popup visibility to the horizontal menu delegate. Nothing happens if
        // setHorizMenuDelegate was never called.
        horizMenuDelegate?.isShowPopupWindow(isShow)
    }

    // Rows the adapter shows, in server order. The menu callbacks append to it, and the selection
    // code flips isSelect on its entries and resubmits it. scrollToEnd uses its size as well.
    private val menuItems = mutableListOf<MenuItem>()
    // Built on first use with requireContext, so the first getDataModel call must happen while
    // attached. onViewCreated makes that first call.
    private val dataModelLazy by lazy {
        createDataModel()
    }

    private fun createDataModel(): PropertyMenuDataModel {
        return PropertyMenuDataModel(requireContext())
    }

    private fun createRefreshAction(): (() -> Unit) {
        // A bound reference to reloadCriteria, so a retry repeats the same kind of request, owner
        // or buy/rent, as the first load.
        return ::reloadCriteria
    }

    private fun createFilterController(): FilterMenuController {
        return FilterMenuController(this)
    }

    // Created with the filter controller, so taps on the adapter's rows reach the same controller
    // that holds the filter trees set by the menu callbacks. Needs an attached context on first
    // use.
    private val adapterLazy by lazy {
        createAdapter()
    }

    private fun createAdapter(): MenuListAdapter {
        return MenuListAdapter(requireContext(), getFilterController())
    }

    private fun getAdapter(): MenuListAdapter = adapterLazy

    // One Gson instance serves both reading the cached menu in onViewCreated and writing it in
    // didRecieveDataUpdate(MenuData).
    private val gsonLazy by lazy {
        Gson()
    }

    private fun getGson(): Gson {
        return gsonLazy
    }

    // True until a menu has been stored for this language, buy/rent and channel. When it is false,
    // onViewCreated tries the cached JSON. The stored flag is read only when both buyRent and
    // mobilePageChannel resolved, so otherwise it stays true.
    private var menuUpdateRequired = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        buyRent = arguments?.getString("buyRent")?.let {
            it.findBuyRentByTag()
        }
        mobilePageChannel = arguments?.getString("mobilePageChannel")?.let {
            it.findChannelByTag()
        }
        val isOwnerValue = arguments?.getBoolean("isOwner")
        // Kept as read from the bundle; null only when arguments is null.
        isOwner = if (isOwnerValue != null) isOwnerValue else null
        refreshAction = createRefreshAction()
        // Inflated without attaching, as the fragment manager adds the view itself. refreshAction
        // is set before this, so it is ready for any error that follows.
        return inflater.inflate(
            R.layout.fragment_property_horiz_menu_view_controller,
            container,
            false
        )
    }

    override fun onDestroy() {
        // Closes the controller's menu before the base class teardown. The controller is created
        // lazily, so this creates it if nothing has used it yet.
        getFilterController()?.closeMenu()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters here. The delegate, the excluded and shortcut key lists, the starting side
        // and the three containers reach the controller before any menu data arrives through
        // setFilterData or setMenuData. The controller starts on BUY whatever buyRent argument was
        // passed.
        getFilterController()?.setFilterPopupDelegate(this)
        getFilterController()?.excludedValues = excludedKeys
        getFilterController()?.selectedValues = shortcutKeys
        getFilterController()?.setBuyRent(Property_Key.BuyRent.BUY)
        getFilterController()?.setFilterContainerLayout(topContainer)
        getFilterController()?.setMoreContainerLayout(middleContainer)
        getFilterController()?.setSortContainerLayout(bottomContainer)

        scrollLeftView = requireView().findViewById(R.id.img_scroll_left)
        scrollRightView = requireView().findViewById(R.id.img_scroll_right)
        setupRecyclerView()
        // The flag key joins language, a fixed word, and the buyRent and channel names. For a
        // language value en with BUY and ALL it reads enproperty_menu_updateBUYALL. A missing flag
        // defaults to true, so a first run always requests.
        buyRent?.name?.let {
            mobilePageChannel?.name?.let {
                menuUpdateRequired =
                    AppPreferences.getBoolean(getAppLang() + "property_menu_update" + buyRent?.name + mobilePageChannel?.name, true)
            }
        }
        if (!menuUpdateRequired) {
            // An unparsable cached string leaves menuData null, and an empty string skips parsing.
            // Either way the branch below falls back to a network request.
            try {
                val data = AppPreferences.getString(getAppLang() + "property_menu_data" + buyRent?.name + mobilePageChannel?.name, "")
                if (data.isNotEmpty()) {
                    menuData = getGson().fromJson(data, MenuData::class.java)
                }
            } catch (e: Exception) {
                menuData = null
            }
        }
        // All data model settings are made before the request, since the reply comes back only
        // through delegate.
        if (!dataLoaded) {
            getDataModel().buyRent = buyRent
            getDataModel().mobilePageChannel = mobilePageChannel
            getDataModel().pendingFlag = isOwner
            getDataModel().delegate = this
            // Owners always request their listings. Non-owners replay the cache when it parsed,
            // otherwise they request by buy/rent. Both requests carry pendingCriteria.
            if (isOwner == true) {
                getDataModel().requestMyListing(pendingCriteria)
            } else if (menuData == null) {
                getDataModel().requestDataByBuyRent(pendingCriteria)
            } else {
                // Cached menu data is applied on the main thread
                CoroutineScope(Dispatchers.Main).launch {
                    // Posted rather than called inline, so it runs after onViewCreated returns and
                    // the adapter is in place. menuUpdateRequired is false on this path, so the
                    // cache is not written back.
                    didRecieveDataUpdate(menuData)
                }
            }
            dataLoaded = true
        }
        // Reset whether or not a request was sent.
        filterPending = false
    }

    private fun setupRecyclerView() {
        // Must run after the view is inflated, since it looks up the list and submits the first
        // rows.
        recyclerView = requireView().findViewById(R.id.rv_horizontal_menu_item)

        recyclerView?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView?.adapter = getAdapter()

        recyclerView?.let { recyclerViewLocal ->
            recyclerViewLocal.setHasFixedSize(true)
            // No item animator, so the isSelect changes resubmitted by the selection code redraw
            // without change animations. A fixed size lets the list's own size stay put as rows
            // change.
            recyclerViewLocal.itemAnimator = null
            if (isOwner ?: false) {
                // Only owners get the arrow logic. Non-owner rows have no scroll listener or arrow
                // clicks.
                recyclerViewLocal.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                        // At the first row the right arrow shows, pointing to rows further on.
                        // Once the first visible row is past 0 it hides.
                        if ((recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 0) {
                            scrollRightView?.visibility = View.VISIBLE
                        } else {
                            scrollRightView?.visibility = View.INVISIBLE
                        }

                        // When the last row is in view the left arrow shows so the user can return
                        // to the start. Both checks run on every scroll event.
                        if ((recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() == (recyclerViewLocal.adapter as MenuListAdapter).itemCount - 1) {
                            scrollLeftView?.visibility = View.VISIBLE
                        } else {
                            scrollLeftView?.visibility = View.INVISIBLE
                        }
                    }
                })
            }
            (recyclerViewLocal.adapter as MenuListAdapter).submit(
                buildMenuItems(isOwner ?: false)
            )
        }
        // The left arrow jumps to the first row and the right arrow to the last, each with a
        // smooth scroll.
        if (isOwner ?: false) {
            scrollLeftView?.setOnClickListener {
                scrollToStart(it)
            }

            scrollRightView?.setOnClickListener {
                scrollToEnd(it)
            }
        }
    }

    private fun buildMenuItems(isOwner: Boolean): MutableList<MenuItem> {

        // Strings come from the fragment's resources, so an unattached fragment gets an empty list
        // instead of an exception.
        return if (isAdded) {
            // Owner rows are seven entries: property, rent/buy, grade, location, type, more, and a
            // final sortBy entry that has a field but no label and an empty icon name. The data
            // callbacks later add server-built rows.
            if (isOwner) {
                mutableListOf(
                    MenuItem(
                        menuFieldsItem = MenuFieldsItem(
                            fieldName = resources.getString(R.string.property_menu_property),
                            icon = Icon2("icon_house")
                        )
                    ),
                    MenuItem(
                        menuFieldsItem = MenuFieldsItem(
                            fieldName = resources.getString(R.string.property_menu_rent_buy),
                            icon = Icon2("icon_price")
                        )
                    ),
                    MenuItem(
                        menuFieldsItem = MenuFieldsItem(
                            fieldName = resources.getString(R.string.property_menu_grade),
                            icon = Icon2("icon_stack")
                        )
                    ),
                    MenuItem(
                        menuFieldsItem = MenuFieldsItem(
                            fieldName = resources.getString(R.string.property_menu_loc),
                            icon = Icon2("icon_location")
                        )
                    ),
                    MenuItem(
                        menuFieldsItem = MenuFieldsItem(
                            fieldName = resources.getString(R.string.property_menu_type),
                            icon = Icon2("icon_type")
                        )
                    ),
                    MenuItem(
                        menuFieldsItem = MenuFieldsItem(
                            fieldName = resources.getString(R.string.property_menu_more),
                            icon = Icon2("icon_more")
                        )
                    ),
                    MenuItem(
                        menuFieldsItem = MenuFieldsItem(
                            field = "sortBy",
                            icon = Icon2("")
                        )
                    )
                )
            } else {
                // Non-owner rows are five entries. The price label depends on buyRent: BUY gives
                // property_menu_price, and any other value, null included, gives the rent label.
                mutableListOf(
                    MenuItem(
                        menuFieldsItem = MenuFieldsItem(
                            fieldName = resources.getString(R.string.property_menu_loc),
                            icon = Icon2("icon_location")
                        )
                    ),
                    MenuItem(
                        menuFieldsItem = MenuFieldsItem(
                            fieldName =
                                if (buyRent == Property_Key.BuyRent.BUY)
                                    resources.getString(R.string.property_menu_price)
                                else
                                    resources.getString(R.string.property_menu_rent_price),
                            icon = Icon2("icon_price")
                        )
                    ),
                    MenuItem(
                        menuFieldsItem = MenuFieldsItem(
                            fieldName = resources.getString(R.string.property_menu_type),
                            icon = Icon2("icon_type")
                        )
                    ),
                    MenuItem(
                        menuFieldsItem = MenuFieldsItem(
                            fieldName = resources.getString(R.string.property_menu_more),
                            icon = Icon2("icon_more")
                        )
                    ),
                    MenuItem(
                        menuFieldsItem = MenuFieldsItem(
                            field = "sortBy",
                            icon = Icon2("")
                        )
                    )
                )
            }
        } else {
            mutableListOf()
        }
    }

    private fun buildFilterItem(
        myitem_mode: String,
        title: String,
        myitemMode: List<MenuOption>?,
        isValueToId: Boolean = false,
        config: Config? = null,
        isSelected: Boolean = false
    ): FilterItem {
        // Only an item built with a config receives isSelected. Without a config the isSelected
        // argument is dropped and FilterItem uses its own default.
        val filterItem = config?.let { FilterItem(myitem_mode, title, null, mutableListOf(), config = it, selected = isSelected) }?: kotlin.run { FilterItem(myitem_mode, title, null, mutableListOf()) }
        // Selected items are collected in pendingFilterItems at every depth of the recursion. The
        // menu callbacks then move them into selectedFilterItemMap under the top field.
        if (filterItem.selected) {
            pendingFilterItems.add(filterItem)
        }

        // isValueToId flattens the options into leaves keyed by value and titled by name. The
        // recursive call below does not pass it, so nested levels use the branching path.
        if (isValueToId) {
            myitemMode?.forEach { myitemMode ->
                filterItem.children?.add(
                    FilterItem(
                        myitemMode.value,
                        myitemMode.name,
                        null,
                        null,
                        selected = myitemMode.selected
                    )
                )
            }
        } else {
            // An option with at least one child becomes a subtree built by recursion with its own
            // config and selected flag. One without children becomes a leaf whose children list is
            // null. For example, an option with two child options yields a node holding two
            // leaves.
            myitemMode?.forEach { myitemMode ->
                if ((myitemMode.children?.size ?: 0) > 0) {
                    filterItem.children?.add(
                        buildFilterItem(
                            myitem_mode = myitemMode.value,
                            title = myitemMode.name,
                            myitemMode = myitemMode.children,
                            config = myitemMode.config,
                            isSelected = myitemMode.selected
                        )
                    )
                } else {
                    filterItem.children?.add(
                        FilterItem(
                            myitemMode.value,
                            myitemMode.name,
                            null,
                            null,
                            selected = myitemMode.selected
                        )
                    )
                }
            }
        }
        // Children lists of branch nodes are mutable lists, which the file-level add extension
        // relies on.
        return filterItem
    }

    fun buildLocationChildItem(children: Children): FilterItem {
        // Keyed by the group id as text and titled by the group name.
        val childItem = FilterItem(children.groupId.toString(), children.groupName, null, mutableListOf())
        // Districts are listed only when the group has more than one. A group with exactly one
        // district keeps an empty child list, so the group itself is the choice.
        // findPrefixMatchingItems on locations searches this third level.
        if ((children.groupDistricts?.size ?: 0) > 1) {
            children?.groupDistricts?.forEach { groupDistrict ->
                childItem.children?.add(FilterItem(groupDistrict.catId.toString(), groupDistrict.name))
            }
        }
        return childItem
    }

    fun buildContactUserItem(
        contactuser: List<ContactUser>,
        key: String,
        value: String
    ): FilterItem {
        // The key argument carries the plan id and value the title. Each contact user becomes a
        // leaf keyed by its id as text.
        val contactUserItem = FilterItem(key, value, null, mutableListOf())
        contactuser.forEach { contactuser ->
            contactUserItem.children?.add(FilterItem(contactuser.id.toString(), contactuser.name))
        }
        return contactUserItem
    }

    fun buildPlanUserItem(
        planuser: List<PlanUser>,
        key: String,
        value: String
    ): FilterItem {
        // Built like the contact user tree: a node per plan, with one leaf per plan user keyed by
        // that user's id.
        val planuserItem = FilterItem(key, value, null, mutableListOf())
        planuser.forEach { planuser ->
            planuserItem.children?.add(FilterItem(planuser.id.toString(), planuser.name))
        }
        return planuserItem
    }

    fun buildDistrictItem(location: Location2): FilterItem {
        // Three levels: the district value, its groups built by buildLocationChildItem, then the
        // districts of each group.
        val districtItem = FilterItem(location.value, location.catname, null, mutableListOf())
        location.children?.forEach { children ->
            districtItem.children?.add(buildLocationChildItem(children))
        }
        return districtItem
    }

    fun buildMainTypeItem(mainType: MainType): FilterItem {
        // Recurses through every nested level, each node keyed by its id as text. A main type with
        // null children gets an empty list, not a null one.
        val mainTypeItem = FilterItem(mainType.id.toString(), mainType.name, null, mutableListOf())
        mainType.children?.let { children ->
            children.forEach { children ->
                mainTypeItem.children?.add(buildMainTypeItem(children))
            }
        }
        return mainTypeItem
    }

    fun buildSearchTagItem(searchTag: SearchTagOption): FilterItem {
        // Only the children of childOptions become leaves, keyed by id. A tag without childOptions
        // keeps an empty list.
        val searchTagItem = FilterItem(searchTag.key, searchTag.label, null, mutableListOf())
        searchTag.childOptions?.children?.let { searchTags ->
            searchTags.forEach { children ->
                searchTagItem.children?.add(FilterItem(children.id, children.name))
            }
        }
        return searchTagItem
    }

    override fun didRecieveDataUpdate(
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
        sort_data: Pair<String, List<SortOption>>,
        inputs: Inputs
    ) {
        Log.i("PropertyMenuVC", "didRecieveDataUpdate - start")
        // Nothing is built when detached, since getString needs an attached fragment, so a reply
        // that arrives after detach changes no state.
        if (isAdded) {
            // A local map that shadows the field. It is stored in this.menuMap only after every
            // tree is built, just before setFilterData.
            val menuMap = mutableMapOf<String, FilterItem>()

            // Each section follows one pattern: the server key from the pair's first, a localized
            // title, and one child per list entry.
            val districtKey: String = menu_district_data.first
            val districtValue: String = getString(R.string.property_menu_loc)
            val districtList = menu_district_data.second
            val districtItem = FilterItem(districtKey, districtValue)
            districtItem.children = mutableListOf()

            districtList.forEach { district ->
                districtItem.children?.add(buildDistrictItem(district))
            }
            menuMap["locations"] = districtItem

            val mainTypeKey: String = menu_type_data.first
            val mainTypeValue: String = getString(R.string.property_menu_type)
            val mainTypeList = menu_type_data.second
            val mainTypeItem = FilterItem(mainTypeKey, mainTypeValue)
            mainTypeItem.children = mutableListOf()

            mainTypeList?.forEach { mainType ->
                mainTypeItem.children?.add(buildMainTypeItem(mainType))
            }
            menuMap["mainTypes"] = mainTypeItem

            // Reuses the main type list to build a shortcut tree stored under mainTypesShortCut, a
            // key also listed in shortcutKeys.
            val mainTypeKeyShortCut: String = menu_type_data.first
            val mainTypeValueShortCut: String = getString(R.string.property_menu_type)
            val mainTypeListShortCut = menu_type_data.second
            val mainTypeShortCutItem =
                FilterItem(
                    mainTypeKeyShortCut,
                    mainTypeValueShortCut
                )
            mainTypeShortCutItem.children = mutableListOf()

            // Shortcuts come from the children of main type 5 flagged for the more menu
            mainTypeListShortCut.firstOrNull { it.id == 5 }?.let { other ->
                other?.children?.forEach { children_other ->
                    if (children_other.isAppAddShortcutinsideMore) {
                        mainTypeShortCutItem.children?.add(buildMainTypeItem(children_other))
                    }
                }
            }
            menuMap["mainTypesShortCut"] = mainTypeShortCutItem

            val priceRangeKey: String = menu_price_data.first
            val priceRangeValue: String = getString(R.string.property_menu_price)
            val priceRange = menu_price_data.second
            val priceRangeItem =
                FilterItem(priceRangeKey, priceRangeValue)
            priceRangeItem.children = mutableListOf()

            // Price children are keyed by low and high joined with a comma. For example, low 100
            // and high 200 give the key 100,200 with the server's label as title.
            priceRange.forEach { price ->
                priceRangeItem.children?.add(FilterItem("${price.low},${price.high}", price.label))
            }
            menuMap["priceRanges"] = priceRangeItem

            val rentPriceRangeKey: String = menu_rent_price_data.first
            val rentPriceRangeValue: String = getString(R.string.property_menu_rent_price)
            val rentPriceRange = menu_rent_price_data.second
            val rentPriceRangeItem =
                FilterItem(rentPriceRangeKey, rentPriceRangeValue)
            rentPriceRangeItem.children = mutableListOf()

            rentPriceRange.forEach { price ->
                rentPriceRangeItem.children?.add(
                    FilterItem(
                        "${price.low},${price.high}",
                        price.label
                    )
                )
            }
            menuMap["rentPriceRanges"] = rentPriceRangeItem

            // The sort tree is not placed in menuMap. It reaches the delegate only through
            // didGetSortItem.
            val sortKey: String = sort_data.first
            val sortList = sort_data.second
            val sortItem = FilterItem(sortKey, "")

            sortList?.let { sortList ->
                sortItem.children = mutableListOf()
                sortList.forEach { sort ->
                    sortItem.children?.add(FilterItem(sort.id, sort.name))
                }
            }

            val yearRangesKey = menu_yearRanges_data.first
            val yearRangesValue: String = getString(R.string.property_menu_yearRanges)
            val yearRangesList = menu_yearRanges_data.second
            val yearRangesItem =
                FilterItem(yearRangesKey, yearRangesValue)
            yearRangesItem.children = mutableListOf()

            yearRangesList.forEach { year ->
                yearRangesItem.children?.add(
                    FilterItem(
                        "${year.low},${year.high}",
                        year.label
                    )
                )
            }
            menuMap["yearRanges"] = yearRangesItem

            // Each entry is keyed by its own string. build gets the build-area label, and any
            // other string gets the salesable-area label.
            val falseKey = menu_areaBuildSales_data.first
            val falseItem = FilterItem(falseKey, "")
            falseItem.children = mutableListOf()
            menu_areaBuildSales_data.second.forEach {
                falseItem.children?.add(
                    FilterItem(
                        it,
                        getString(if (it == "build") R.string.property_menu_build_area else R.string.property_menu_salesable_area)
                    )
                )
            }
            menuMap["areaBuildSales"] = falseItem

            val roomRangeKey = menu_roomRanges_data.first
            // Room and area range trees carry an empty title, unlike the titled sections around
            // them.
            val roomRangeItem = FilterItem(roomRangeKey, "")
            roomRangeItem.children = mutableListOf()
            menu_roomRanges_data.second.forEach { room ->
                roomRangeItem.children?.add(FilterItem(room.value, room.label))
            }
            menuMap["roomRanges"] = roomRangeItem

            val areaRangesKey = menu_areaRanges_data.first
            val areaRangesItem = FilterItem(areaRangesKey, "")
            areaRangesItem.children = mutableListOf()
            menu_areaRanges_data.second.forEach { area ->
                areaRangesItem.children?.add(FilterItem("${area.low},${area.high}", area.label))
            }
            menuMap["areaRanges"] = areaRangesItem

            val searchTagsKey = menu_searchTags_data.first
            val searchTagsValue: String = getString(R.string.property_menu_searchTags)
            val searchTagsList = menu_searchTags_data.second
            val searchTagsItem =
                FilterItem(searchTagsKey, searchTagsValue)
            searchTagsItem.children = mutableListOf()
            searchTagsList.forEach { searchTag ->
                searchTagsItem.children?.add(buildSearchTagItem(searchTag))
            }
            menuMap["searchTags"] = searchTagsItem

            // Green-white form and floor entries use name as key and value as title.
            val greenWhiteFormKey = menu_greenWhiteForm_data.first
            val greenWhiteFormValue: String = getString(R.string.property_menu_greenWhiteForm)
            val greenWhiteFormList = menu_greenWhiteForm_data.second
            val greenWhiteFormItem =
                FilterItem(greenWhiteFormKey, greenWhiteFormValue)
            greenWhiteFormItem.children = mutableListOf()

            greenWhiteFormList.forEach { whiteForm ->
                greenWhiteFormItem.children?.add(
                    FilterItem(
                        whiteForm.name,
                        whiteForm.value
                    )
                )
            }
            menuMap["greenWhiteForm"] = greenWhiteFormItem

            val floorsKey = floors.first
            val floorsValue: String = getString(R.string.property_menu_floor)
            val floorsList = floors.second
            val floorsItem = FilterItem(floorsKey, floorsValue)
            floorsItem.children = mutableListOf()

            floorsList.forEach { floor ->
                floorsItem.children?.add(FilterItem(floor.name, floor.value))
            }
            menuMap["floors"] = floorsItem

            // The sort item goes out first, then the map is stored and handed to the controller
            // before any criteria are applied.
            horizMenuDelegate?.didGetSortItem(sortItem)
            this.menuMap = menuMap
            getFilterController()?.setFilterData(menuMap, true)

            Log.i("PropertyMenuVC", "mainTypes:${inputs.mainTypes} buyRent:${inputs.buyRent} mobilePageChannel:${inputs.mobilePageChannel}")
            // Inputs from the server seed selectedCriteria. Each non-null field adds one pair, and
            // applyMenuCriteria runs only if the list holds at least one pair.
            inputs.mainTypes?.let {
                selectedCriteria.add(Pair("mainTypes", it))
            }

            inputs.locations?.let {
                selectedCriteria.add(Pair("locations", (it)))
            }

            inputs.mobilePageChannel?.let {
                selectedCriteria.add(Pair("mobilePageChannel", (it)))
            }

            if (selectedCriteria.isNotEmpty()) {
                applyMenuCriteria(selectedCriteria)
            }

            // The delegate is told that loading finished after the criteria are applied.
            horizMenuDelegate?.didLoadMenuData()
            Log.i("PropertyMenuVC", "didRecieveDataUpdate - end")
        }
    }

    override fun didOwnerRecieveDataUpdate(
        menu_myitem_mode: Pair<String, List<MyItemMode>>,
        menu_buyRent: Pair<String, List<BuyRent>>,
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
    ) {
        // The owner variant builds the same shared sections plus owner-only ones, and follows the
        // same detached check.
        if (isAdded) {
            Log.i("PropertyMenuVC", "didRecieveDataUpdate - start")
            val menuMap = mutableMapOf<String, FilterItem>()

            val myitem_modeKey: String = menu_myitem_mode.first
            val myitem_modeValue: String =
                getString(R.string.property_owner_menu_myitemMode)
            val myitem_modeList = menu_myitem_mode.second
            val myitem_modeItem =
                FilterItem(myitem_modeKey, myitem_modeValue)
            myitem_modeItem.children = mutableListOf()

            // A mode named all gets the key myitemMode, and the others keep their name as key.
            // Each leaf also carries the mode id as a third argument.
            myitem_modeList.forEach { mode ->
                myitem_modeItem.children?.add(
                    FilterItem(
                        if (mode.name == "all") "myitemMode" else mode.name,
                        mode.value,
                        mode.id
                    )
                )
            }
            menuMap["myitemMode"] = myitem_modeItem

            val buyRentKey: String = menu_buyRent.first
            val buyRentValue: String = getString(R.string.property_owner_menu_buyRent)
            val buyRentList = menu_buyRent.second
            val buyRentItem = FilterItem(buyRentKey, buyRentValue)
            buyRentItem.children = mutableListOf()

            buyRentList.forEach { rent ->
                buyRentItem.children?.add(FilterItem(rent.name, rent.value))
            }
            menuMap["buyRent"] = buyRentItem

            val gradeKey: String = menu_grade.first
            val gradeValue: String = getString(R.string.property_owner_menu_grade)
            val gradeList = menu_grade.second
            val gradeItem = FilterItem(gradeKey, gradeValue)
            gradeItem.children = mutableListOf()

            gradeList.forEach { grade ->
                gradeItem.children?.add(FilterItem(grade.name, grade.value))
            }
            menuMap["grade"] = gradeItem

            // plans is put in the map with no children first, so the key exists even when the list
            // of plans is empty.
            val plansKey: String = menu_plans.first
            val plansValue: String =
                getString(R.string.property_owner_menu_plans)
            val plansItem = FilterItem(plansKey, plansValue)
            plansItem.children = mutableListOf()
            menuMap["plans"] = plansItem

            // Each plan adds one node, keyed by the plan id, under both planusers and
            // contactusers, plus one leaf in plans. For example, plan 7 with two plan users gives
            // planusers a child 7 holding two leaves.
            if (menu_plans.second.isNotEmpty()) {
                val otherContactUserItem = FilterItem(
                    "contactusers",
                    getString(R.string.property_owner_menu_contact_users)
                )
                otherContactUserItem.children = mutableListOf()
                val otherPlanUserItem = FilterItem(
                    "planusers",
                    getString(R.string.property_owner_menu_plan_users)
                )
                otherPlanUserItem.children = mutableListOf()
                menu_plans.second.forEach { plan ->
                    otherPlanUserItem.children?.add(
                        buildPlanUserItem(
                            plan.planusers,
                            plan.id.toString(),
                            "planusers"
                        )
                    )
                    otherContactUserItem.children?.add(
                        buildContactUserItem(
                            plan.contactusers,
                            plan.id.toString(),
                            "contactusers"
                        )
                    )

                    // The plan leaf is added after that plan's user groups, so all three trees
                    // keep the plans in list order.
                    plansItem.children?.add(FilterItem(plan.id.toString(), plan.name))

                }
                menuMap["plans"] = plansItem
                menuMap["planusers"] = otherPlanUserItem
                menuMap["contactusers"] = otherContactUserItem
            }
            // The owner's sort tree comes from the buy sortings.
            val sortsKey: String = menu_sortings_buy.first
            val sortItem = FilterItem(sortsKey, "")
            val sortsList = menu_sortings_buy.second
            sortItem.children = mutableListOf()
            sortsList?.forEach { sort ->
                sortItem.children?.add(FilterItem(sort.name, sort.value))
            }

            val districtKey = menu_district_data.first
            val districtValue: String = getString(R.string.property_menu_loc)
            val districtList = menu_district_data.second
            val districtItem = FilterItem(districtKey, districtValue)
            districtItem.children = mutableListOf()

            districtList.forEach { district ->
                districtItem.children?.add(buildDistrictItem(district))
            }
            menuMap["locations"] = districtItem

            // The owner's main type tree comes from the buy list, while the shortcut tree below
            // uses menu_type_data.
            val mainTypeKey = menu_type_data_buy.first
            val mainTypeValue: String = getString(R.string.property_menu_type)
            val mainTypeList = menu_type_data_buy.second
            val mainTypeItem = FilterItem(mainTypeKey, mainTypeValue)
            mainTypeItem.children = mutableListOf()

            mainTypeList.forEach { mainType ->
                mainTypeItem.children?.add(buildMainTypeItem(mainType))
            }
            menuMap["mainTypes"] = mainTypeItem

            val mainTypeKeyShortCut: String = menu_type_data.first
            val mainTypeValueShortCut: String = getString(R.string.property_menu_type)
            val mainTypeListShortCut = menu_type_data.second
            val mainTypeShortCutItem =
                FilterItem(
                    mainTypeKeyShortCut,
                    mainTypeValueShortCut
                )
            mainTypeShortCutItem.children = mutableListOf()

            // Shortcuts come from the children of main type 5 flagged for the more menu
            mainTypeListShortCut.firstOrNull { it.id == 5 }?.let { other ->
                other?.children?.forEach { children_other ->
                    if (children_other.isAppAddShortcutinsideMore) {
                        mainTypeShortCutItem.children?.add(buildMainTypeItem(children_other))
                    }
                }
            }
            menuMap["mainTypesShortCut"] = mainTypeShortCutItem

            val priceRangeKey = menu_price_data.first
            val priceRangeValue: String = getString(R.string.property_menu_price)
            val priceRange = menu_price_data.second
            val priceRangeItem =
                FilterItem(priceRangeKey, priceRangeValue)
            priceRangeItem.children = mutableListOf()

            priceRange.forEach { price ->
                priceRangeItem.children?.add(FilterItem("${price.low},${price.high}", price.label))
            }
            menuMap["priceRanges"] = priceRangeItem

            val rentPriceRangeRangeKey = menu_rent_price_data.first
            val rentPriceRangeValue: String = getString(R.string.property_menu_rent_price)
            val rentPriceRange = menu_rent_price_data.second
            val rentPriceRangeItem = FilterItem(
                rentPriceRangeRangeKey,
                rentPriceRangeValue
            )
            rentPriceRangeItem.children = mutableListOf()

            rentPriceRange.forEach { price ->
                rentPriceRangeItem.children?.add(
                    FilterItem(
                        "${price.low},${price.high}",
                        price.label
                    )
                )
            }
            menuMap["rentPriceRanges"] = rentPriceRangeItem

            val yearRangesKey = menu_yearRanges_data.first
            val yearRangesValue: String = getString(R.string.property_menu_yearRanges)
            val yearRangesList = menu_yearRanges_data.second
            val yearRangesItem =
                FilterItem(yearRangesKey, yearRangesValue)
            yearRangesItem.children = mutableListOf()

            yearRangesList.forEach { year ->
                yearRangesItem.children?.add(
                    FilterItem(
                        "${year.low},${year.high}",
                        year.label
                    )
                )
            }
            menuMap["yearRanges"] = yearRangesItem

            val falseKey = menu_areaBuildSales_data.first
            val falseItem = FilterItem(falseKey, "")
            falseItem.children = mutableListOf()
            menu_areaBuildSales_data.second.forEach {
                falseItem.children?.add(
                    FilterItem(
                        it,
                        getString(if (it == "build") R.string.property_menu_build_area else R.string.property_menu_salesable_area)
                    )
                )
            }
            menuMap["areaBuildSales"] = falseItem

            val roomRangeKey = menu_roomRanges_data.first
            val roomRangeItem = FilterItem(roomRangeKey, "")
            roomRangeItem.children = mutableListOf()
            menu_roomRanges_data.second.forEach { room ->
                roomRangeItem.children?.add(FilterItem(room.value, room.label))
            }
            menuMap["roomRanges"] = roomRangeItem

            val areaRangesKey = menu_areaRanges_data.first
            val areaRangesItem = FilterItem(areaRangesKey, "")
            areaRangesItem.children = mutableListOf()
            menu_areaRanges_data.second.forEach { area ->
                areaRangesItem.children?.add(FilterItem("${area.low},${area.high}", area.label))
            }
            menuMap["areaRanges"] = areaRangesItem

            val greenWhiteFormKey = menu_greenWhiteForm_data.first
            val greenWhiteFormValue: String = getString(R.string.property_menu_greenWhiteForm)
            val greenWhiteFormList = menu_greenWhiteForm_data.second
            val greenWhiteFormItem =
                FilterItem(greenWhiteFormKey, greenWhiteFormValue)
            greenWhiteFormItem.children = mutableListOf()

            greenWhiteFormList.forEach { whiteForm ->
                greenWhiteFormItem.children?.add(
                    FilterItem(
                        whiteForm.name,
                        whiteForm.value
                    )
                )
            }
            menuMap["greenWhiteForm"] = greenWhiteFormItem

            val floorsKey = floors.first
            val floorsValue: String = getString(R.string.property_menu_floor)
            val floorsList = floors.second
            val floorsItem = FilterItem(floorsKey, floorsValue)
            floorsItem.children = mutableListOf()

            floorsList.forEach { floor ->
                floorsItem.children?.add(FilterItem(floor.name, floor.value))
            }
            menuMap["floors"] = floorsItem

            // Buy and rent variants of sort, search tags and main types are stored in fields. Of
            // these, only searchTagsBuyItem is also placed in menuMap.
            val sortKeyBuy = menu_sortings_buy.first
            sortBuyItem = FilterItem(sortKeyBuy, "")
            val sortListBuy = menu_sortings_buy.second
            sortBuyItem?.children = mutableListOf()
            sortListBuy.forEach { sort ->
                sortBuyItem?.children?.add(FilterItem(sort.name, sort.value))
            }

            val sortKeyRent = menu_sortings_rent.first
            sortRentItem = FilterItem(sortKeyRent, "")
            val sortListRent = menu_sortings_rent.second
            sortRentItem?.children = mutableListOf()
            sortListRent.forEach { sort ->
                sortRentItem?.children?.add(FilterItem(sort.name, sort.value))
            }

            val searchTagsKeyBuy = menu_searchTags_buy.first
            val searchTagsValueBuy: String = getString(R.string.property_menu_searchTags)
            searchTagsBuyItem = FilterItem(searchTagsKeyBuy, searchTagsValueBuy)
            searchTagsBuyItem?.children = mutableListOf()
            menu_searchTags_buy.second.forEach { searchTag ->
                searchTagsBuyItem?.children?.add(buildSearchTagItem(searchTag))
            }
            searchTagsBuyItem?.let {
                menuMap["searchTags"] = it
            }

            val searchTagsKeyRent = menu_searchTags_rent.first
            val searchTagsValueRent: String = getString(R.string.property_menu_searchTags)
            searchTagsRentItem = FilterItem(searchTagsKeyRent, searchTagsValueRent)
            searchTagsRentItem?.children = mutableListOf()
            menu_searchTags_rent.second.forEach { searchTag ->
                searchTagsRentItem?.children?.add(buildSearchTagItem(searchTag))
            }

            val mainTypeKeyBuy: String = menu_type_data_buy.first
            val mainTypeValueBuy: String = getString(R.string.property_menu_type)
            mainTypesBuyItem = FilterItem(mainTypeKeyBuy, mainTypeValueBuy)
            mainTypesBuyItem?.children = mutableListOf()
            menu_type_data_buy.second.forEach { mainType ->
                mainTypesBuyItem?.children?.add(buildMainTypeItem(mainType))
            }

            val mainTypeKeyRent: String = menu_type_data_rent.first
            val mainTypeValueRent: String = getString(R.string.property_menu_type)
            mainTypesRentItem = FilterItem(mainTypeKeyRent, mainTypeValueRent)
            mainTypesRentItem?.children = mutableListOf()
            menu_type_data_rent.second.forEach { mainType ->
                mainTypesRentItem?.children?.add(buildMainTypeItem(mainType))
            }

            // Unlike the non-owner variant, no inputs are applied here before the delegate is told
            // that loading finished.
            horizMenuDelegate?.didGetSortItem(sortItem)
            this.menuMap = menuMap
            getFilterController()?.setFilterData(menuMap, true)

            horizMenuDelegate?.didLoadMenuData()
            Log.i("PropertyMenuVC", "didOwnerRecieveDataUpdate - end")
        }
    }

    override fun didRecieveDataUpdate(menuData: MenuData?) {
        // The first successful load for a given language, buy/rent and channel stores the menu as
        // JSON and clears the update flag. The next onViewCreated for the same keys then replays
        // it instead of requesting. The in-memory flag itself stays true for this instance.
        if (menuUpdateRequired) {
            buyRent?.name?.let {
                mobilePageChannel?.name?.let {
                    val json = getGson().toJson(menuData)
                    AppPreferences.putString(getAppLang() + "property_menu_data" + buyRent?.name + mobilePageChannel?.name, json)
                    AppPreferences.putBoolean(getAppLang() + "property_menu_update" + buyRent?.name + mobilePageChannel?.name, false)
                }
            }
        }
        val menuMap = mutableMapOf<String, FilterItem>()
        val menuOthersMap = mutableMapOf<String, FilterItem>()
        // Key lists are emptied before rebuilding. Rows built below are appended to menuItems.
        menuKeys.clear()
        othersKeyList.clear()

        // A field with menuItems becomes a row and a menuMap entry. A field with childrenFields
        // puts each child into menuOthersMap and adds one row that opens the more popup. A field
        // with neither adds nothing.
        menuData?.menu?.menuFields?.forEach { menuField ->
            if (menuField.menuItems?.isNotEmpty() == true) {
                menuMap[menuField.field] = buildFilterItem(
                    myitem_mode = menuField.field,
                    title = menuField.fieldName,
                    myitemMode = menuField.menuItems,
                    config = menuField.config
                )
                // The collected items are copied into the map and the pending list is cleared, so
                // the next field starts empty.
                if (pendingFilterItems.size > 0) {
                    selectedFilterItemMap.put(menuField.field, pendingFilterItems.toMutableList())
                    pendingFilterItems.clear()
                }
                Log.i("PropertyMenuVC", "selectedFilterItemMap:${selectedFilterItemMap.size}")
                menuKeys.add(menuField.field)
                menuItems.add(MenuItem(menuFieldsItem = menuField))
            } else if (menuField.childrenFields?.isNotEmpty() == true) {
                menuField.childrenFields?.forEach { childrenField ->
                    menuOthersMap[childrenField.field] = buildFilterItem(
                        myitem_mode = childrenField.field,
                        title = childrenField.fieldName,
                        myitemMode = childrenField.menuItems ?: mutableListOf(),
                        config = childrenField.config
                    )
                    othersKeyList.add(childrenField.field)
                }
                // addAll at index menuKeys.size appends, so menuKeys lists top fields first and
                // then others keys. For example, fields locations and price followed by a more
                // field holding floors and yearRanges give locations, price, floors, yearRanges.
                menuKeys.addAll(menuKeys.size, othersKeyList)
                menuItems.add(MenuItem(menuFieldsItem = menuField, morePopup = true))
            }
        }
        Log.i("PropertyMenuVC", "MenuKeyList:${menuKeys.size} othersList:${othersKeyList.size}")
        (recyclerView?.adapter as MenuListAdapter).submit(menuItems.toList())

        // Server inputs seed selectedCriteria. Each key is added only when its value is non-empty.
        menuData?.menu?.let { menu ->
            if (!menu.inputs.mainType.isNullOrEmpty()) {
                selectedCriteria.add(Pair("mainType", menu.inputs.mainType ?: ""))
            }
            if (!menu.inputs.mobilePageChannel.isNullOrEmpty()) {
                selectedCriteria.add(Pair("mobilePageChannel", menu.inputs.mobilePageChannel))
            }
            // With no locations given and the channel equal to the OVERSEA tag, that tag itself
            // becomes the locations value.
            if (!menu.inputs.locations.isNullOrEmpty()) {
                selectedCriteria.add(Pair("locations", menu.inputs.locations))
            } else if (menu.inputs.mobilePageChannel == Property_Key.MobilePageChannel.OVERSEA.tag) {
                selectedCriteria.add(Pair("locations", Property_Key.MobilePageChannel.OVERSEA.tag))
            }
            if (!menu.inputsFollow.propertyDoSearchVersion.isNullOrEmpty()) {
                selectedCriteria.add(Pair("propertyDoSearchVersion", menu.inputsFollow.propertyDoSearchVersion ?: ""))
            }
            if (!menu.inputsFollow.buyRent.isNullOrEmpty()) {
                selectedCriteria.add(Pair("buyRent", menu.inputsFollow.buyRent ?: ""))
            }
            if (!menu.inputsFollow.planId.isNullOrEmpty()) {
                selectedCriteria.add(Pair("planId", menu.inputsFollow.planId ?: ""))
            }
            if (!menu.inputsFollow.catIds.isNullOrEmpty()) {
                selectedCriteria.add(Pair("catIds", menu.inputsFollow.catIds ?: ""))
            }
            if (!menu.inputsFollow.searchWordsThing.isNullOrEmpty()) {
                selectedCriteria.add(Pair("search_words_thing", menu.inputsFollow.searchWordsThing ?: ""))
            }
            // Criteria are applied only when at least one pair exists.
            if (selectedCriteria.size > 0) {
                applyMenuCriteria(selectedCriteria)
            }
            // Read-only copies are stored on the fields. The controller receives the mutable
            // builds and the menuKeys and othersKeyList objects that this class clears and
            // refills.
            this.menuMap = menuMap.toMap()
            this.menuOthersMap = menuOthersMap.toMap()
            getFilterController()?.setMenuData(
                menuMap,
                menuOthersMap,
                true,
                menuKeys = menuKeys,
                othersKeys = othersKeyList,
                criteria = selectedCriteria
            )
            // The sort tree comes from sortByItems rather than from a menu field. When there are
            // none, null is passed.
            val sortByFilterItem = menu.sortByItems?.let { buildFilterItem("sortBy", "sortBy", it) }
            horizMenuDelegate?.didLoadMenuData(selectedCriteria, sortByFilterItem, menuKeys)
        }
        Log.i("PropertyMenuVC", "menu trans complete")
    }

    override fun didOwnerRecieveDataUpdate(menu: Menu?) {
        val menuMap = mutableMapOf<String, FilterItem>()
        val menuOthersMap = mutableMapOf<String, FilterItem>()
        menuKeys.clear()
        othersKeyList.clear()
        // Asked again once shown (reloadCriteria): the buttons are drawn anew with the new counts.
        val reloaded = this.menuMap != null
        if (reloaded) menuItems.clear()
        // A sortBy field becomes only this sort item for the delegate. It gets no row and no map
        // entry.
        var sortByFilterItem: FilterItem? = null

        menu?.menuFields?.let { menuFields ->
            menuFields.forEachIndexed { position, menuField ->

                if (menuField.field == "sortBy") {
                    sortByFilterItem = buildFilterItem(
                        myitem_mode = menuField.field,
                        title = menuField.fieldName,
                        myitemMode = menuField.menuItems,
                        config = menuField.config
                    )
                } else if (menuField.menuItems?.isNotEmpty() == true) {
                    menuMap[menuField.field] = buildFilterItem(
                        myitem_mode = menuField.field,
                        title = menuField.fieldName,
                        myitemMode = menuField.menuItems,
                        config = menuField.config
                    )
                    if (pendingFilterItems.size > 0) {
                        selectedFilterItemMap.put(menuField.field, pendingFilterItems.toMutableList())
                        pendingFilterItems.clear()
                    }
                    Log.i("PropertyMenuVC", "selectedFilterItemMap:${selectedFilterItemMap.size}")
                    menuKeys.add(menuField.field)
                    menuItems.add(
                        MenuItem(
                            menuFieldsItem = menuField
                        )
                    )

                } else if (menuField.childrenFields?.isNotEmpty() == true) {
                    menuField.childrenFields?.forEach { childrenField ->
                        menuOthersMap[childrenField.field] = buildFilterItem(
                            myitem_mode = childrenField.field,
                            title = childrenField.fieldName,
                            myitemMode = childrenField.menuItems ?: mutableListOf(),
                            config = childrenField.config
                        )
                        othersKeyList.add(childrenField.field)
                    }
                    (menuKeys.size..othersKeyList.size).also {
                        // it.first is menuKeys.size, so this appends othersKeyList to the end of
                        // menuKeys.
                        menuKeys.addAll(it.first, othersKeyList)
                    }
                    menuItems.add(
                        MenuItem(
                            menuFieldsItem = menuField,
                            morePopup = true
                        )
                    )

                }
            }
        }
        (recyclerView?.adapter as MenuListAdapter).submit(menuItems.toList())
        // With more than four rows the right arrow is shown at once. The scroll listener decides
        // from then on.
        if (menuItems.size > 4) {
            scrollRightView?.visibility = View.VISIBLE
        }
        // The choices made stay, and the list keeps its search.
        if (reloaded) {
            // On reload the maps are stored before applyMenuCriteria, so the find methods read the
            // new trees. The current menuCriteria are re-applied and passed to setMenuData. The
            // delegate is not told of new menu data and selectedCriteria is left alone.
            this.menuMap = menuMap.toMap()
            this.menuOthersMap = menuOthersMap.toMap()
            applyMenuCriteria(menuCriteria)
            getFilterController()?.setMenuData(menuMap, menuOthersMap, true, menuKeys = menuKeys, othersKeys = othersKeyList, criteria = menuCriteria)
            return
        }

        // First load: criteria come from inputsFollow, each added only when non-empty.
        menu?.let {
            if (menu.inputsFollow.mainType != null && menu.inputsFollow.mainType.length > 0) {
                selectedCriteria.add(Pair("mainType", menu.inputsFollow.mainType))
            }
            if (!menu.inputsFollow.propertyDoSearchVersion.isNullOrEmpty()) {
                selectedCriteria.add(
                    Pair(
                        "propertyDoSearchVersion",
                        menu.inputsFollow.propertyDoSearchVersion ?: ""
                    )
                )
            }
            if (!menu.inputsFollow.buyRent.isNullOrEmpty()) {
                selectedCriteria.add(Pair("buyRent", menu.inputsFollow.buyRent ?: ""))
            }
            if (!menu.inputsFollow.planId.isNullOrEmpty()) {
                selectedCriteria.add(Pair("planId", menu.inputsFollow.planId ?: ""))
            }
            if (!menu.inputsFollow.catIds.isNullOrEmpty()) {
                selectedCriteria.add(Pair("catIds", menu.inputsFollow.catIds ?: ""))
            }
            if (!menu.inputsFollow.sortBy.isNullOrEmpty()) {
                selectedCriteria.add(Pair("sortBy", menu.inputsFollow.sortBy ?: ""))
            }
            if (!menu.inputsFollow.searchWordsThing.isNullOrEmpty()) {
                // The owner variant uses the key searchWordsThing, while the non-owner variant
                // uses search_words_thing.
                selectedCriteria.add(
                    Pair(
                        "searchWordsThing",
                        menu.inputsFollow.searchWordsThing ?: ""
                    )
                )
            }
            if (selectedCriteria.size > 0) {
                applyMenuCriteria(selectedCriteria)
            }
            this.menuMap = menuMap.toMap()
            this.menuOthersMap = menuOthersMap.toMap()
            getFilterController()?.setMenuData(
                menuMap,
                menuOthersMap,
                true,
                menuKeys = menuKeys,
                othersKeys = othersKeyList,
                criteria = selectedCriteria
            )
            // The delegate receives the seed criteria, the sort tree and the ordered key list
            // together.
            horizMenuDelegate?.didLoadMenuData(selectedCriteria, sortByFilterItem, menuKeys)
        }
        Log.i("PropertyMenuVC", "didOwnerRecieveDataUpdate - end")
    }

    /* Delegate function */
    override fun didRequestEstate(estateList: List<EstateListItem>) {

    }

    override fun didRequestPopularEstate(PopularEstateList: List<PopularEstateListItem>) {

    }

    /**
     * Used as the retry action after an error, and by the list once a row's page changed it; it
     * repeats the request onViewCreated made (an owner's asks for his own listings' menu).
     */
    private fun reloadCriteria() {
        // Both requests take pendingCriteria, the same list onViewCreated passed.
        if (isOwner == true) getDataModel().requestMyListing(pendingCriteria) else getDataModel().requestDataByBuyRent(pendingCriteria)
    }

    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        if (isAdded) {
            // Dialogs opened by this fragment are dismissed before the error is shown.
            dismissFragmentDialogs(this)

            Log.e("PropertyMenuVC", "didFailWithError - $errorMsg")
            // retryAction is set before showError, so the inherited retry repeats the request
            // through reloadCriteria.
            retryAction = refreshAction
            showError(errorMsg, errorCode, redirectTo)
        }
    }

    /* Properties */

    fun getRefreshAction(): ((() -> Unit))? {
        return refreshAction
    }

    // Criteria lists with different roles. pendingCriteria goes out with each request.
    // menuCriteria holds the live choices edited by the select callbacks and sent to the delegate.
    // selectedCriteria holds the seeds taken from server inputs.
    private val pendingCriteria: MutableList<Pair<String, String>> = mutableListOf()
    private var menuCriteria: MutableList<Pair<String, String>> = mutableListOf()
    var selectedCriteria: MutableList<Pair<String, String>> = mutableListOf()
    // Given to the controller as excludedValues in onViewCreated. This class adds nothing to it.
    private var excludedKeys: MutableList<String> = mutableListOf()
    private var selectedPosition = -1
    private var lastQuery = ""

    private fun getDataModel(): PropertyMenuDataModel = dataModelLazy

    // Created lazily with this fragment as its delegate target. The first call, in onViewCreated,
    // creates it.
    private fun getFilterController(): FilterMenuController = filterControllerLazy

    private val filterControllerLazy by lazy {
        createFilterController()
    }

    // menuKeys keeps the order of the top fields followed by the others keys. othersKeyList holds
    // only the keys behind the more popup, which toMenuKey and didSelectMoreFilter use.
    private val menuKeys = mutableListOf<String>()
    private val othersKeyList = mutableListOf<String>()

    // Given to the controller as selectedValues in onViewCreated, before any data arrives.
    val shortcutKeys = mutableListOf<String>("more", "landlordAgency", "searchTags",
            "areaBuildSales", "yearRanges", "roomRanges", "areaRanges", "plans", "planusers",
            "contactusers", "greenWhiteForm", "floors", "mainTypesShortCut")

    private fun getAppLang(): String {
        // Read from preferences once and then fixed for this instance, so the cache keys in
        // onViewCreated and didRecieveDataUpdate always use the same language.
        return appLangLazy
    }

    private fun loadAppLang(): String {
        return AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang)
    }

    private fun scrollToStart(view: View) {
        recyclerView?.smoothScrollToPosition(0)
    }

    private fun scrollToEnd(view: View) {
        // Targets the last entry of menuItems, which matches the adapter after each submit.
        recyclerView?.smoothScrollToPosition(menuItems.size - 1)
    }

    private val appLangLazy by lazy {
        loadAppLang()
    }

    // Maps a top menu field to the items marked selected while its tree was built. It is filled
    // from pendingFilterItems by the menu callbacks.
    private val selectedFilterItemMap = mutableMapOf<String, List<FilterItem>>()
    private val pendingFilterItems = mutableListOf<FilterItem>()

    fun findOthersSelectedItems(menuIndex: String, selected: List<String>): MutableList<FilterItem>? {
        // Walks up to three levels below the field. A level is visited only when its parent
        // matched, and each level is compared with the whole selected list. For example, selected
        // g1,d2 where g1 has child d2 gives g1 then d2. An empty list or unknown field gives an
        // empty list.
        val filterItems = mutableListOf<FilterItem>()
        val item = menuOthersMap?.get(menuIndex)
        if (selected.size > 0 && item != null) {
            item.children?.forEach { anotherGroup ->
                if (selected.contains(anotherGroup.key)) {
                    filterItems.add(anotherGroup)
                    (anotherGroup)?.children?.forEach { another ->
                        if (selected.contains(another.key)) {
                            filterItems.add((another))
                            another?.children?.forEach { another ->
                                if (selected.contains(another.key)) {
                                    filterItems.add((another))
                                }
                            }
                        }
                    }
                }
            }
        }
        return filterItems
    }

    fun findPrefixMatchingItems(menuIndex: String, selected: List<String>): MutableList<FilterItem>? {
        val filterItems = mutableListOf<FilterItem>()
        // Searches the third level below the field, which for locations means group districts. For
        // example, prefix 12 matches keys 12 and 123. Results are grouped by prefix, and an item
        // that matches two prefixes is added twice.
        for (prefix in selected) {
            val filterItem = menuMap?.get(menuIndex)
            filterItem?.children?.forEach { selectedItem ->
                selectedItem.children?.forEach { item ->
                    item.children?.forEach { child ->
                        if (child.key?.startsWith(prefix) == true) {
                            filterItems.add(child)
                        }
                    }
                }
            }
        }
        return filterItems
    }

    fun findSelectedChildren(item: FilterItem?, selected: List<String>): MutableList<FilterItem>? {
        val filterItems = mutableListOf<FilterItem>()
        // For each selected key the first child with that key is taken, so results follow the
        // selected order. Keys with no match are skipped, and a null item gives an empty list.
        for (selectedKey in selected) {
            item?.children?.let { children ->
                for (selectedItem in children) {
                    if (selectedItem.key == selectedKey) {
                        filterItems.add(selectedItem)
                        break
                    }
                }
            }
        }
        return filterItems
    }

    // Stops at the first selected key that has children; its other selected sub items are added too
    fun findSelectedItemsExclusive(menuIndex: String, selected: List<String>): Pair<Boolean, MutableList<FilterItem>>? {
        // For example, selected p1,100,200 where p1 has children: p1 is added, then any of 100 and
        // 200 found among its children, and the search ends with isExclusive true. If neither is a
        // child, the list is just p1.
        val filterItems = mutableListOf<FilterItem>()
        var isExclusive: Boolean = false
        selectedLoop@ for (item in selected) {
            val filterItem = menuMap?.get(menuIndex)
            val children = filterItem?.children ?: continue
            for (selectedItem in children) {
                if (selectedItem.key == item) {
                    filterItems.add(selectedItem)
                    if (selectedItem.children != null) {
                        val otherSelected = selected.filter { it != item }
                        selectedItem.children?.forEach { subItem ->
                            if (otherSelected.contains(subItem.key)) {
                                filterItems.add(subItem)
                            }
                        }
                        isExclusive = true
                        break@selectedLoop
                    }
                }
            }
        }
        // Without a matching key that has children, isExclusive stays false and the list holds
        // only plain matches in selected order.
        return isExclusive to filterItems
    }

    fun findMenuSelectedItems(menuIndex: String, selected: List<String>): MutableList<FilterItem>? {
        // Each level excludes its parent's key before matching, so a child that shares its
        // parent's key is not added. For example, selected hk,k1 with child k1 under hk gives hk
        // then k1.
        val filterItems = mutableListOf<FilterItem>()
        val item = menuMap?.get(menuIndex)
        if (selected.size > 0 && item != null) {
            item.children?.forEach { selectedItem ->
                if (selected.contains(selectedItem.key)) {
                    filterItems.add(selectedItem)
                    selectedItem.children?.forEach { another ->
                        if (selected.filter { it != selectedItem.key }.contains(another.key)) {
                            filterItems.add(another)
                            another.children?.forEach { child ->
                                if (selected.filter { it != another.key }.contains(child.key)) {
                                    filterItems.add(child)
                                }
                            }
                        }
                    }
                }
            }
        }
        return filterItems
    }

    fun applyMenuCriteria(menuCriteria: List<Pair<String, String>>) {
        // Copied with toMutableList, so later edits by didSelectFilter do not touch the caller's
        // list, such as selectedCriteria.
        this.menuCriteria = menuCriteria.toMutableList()
        // Row flags and the controller's selection maps are cleared first, so only the criteria
        // passed in end up selected.
        resetMenuSelection()

        this.menuCriteria.forEach { pair ->
            if (pair.second != pair.first) {
                var filterItems: MutableList<FilterItem>? = null
                if (menuOthersMap?.containsKey(pair.first) == true) {
                    val selectedItems = pair.second.split(",").toMutableList()
                    filterItems = findOthersSelectedItems(menuIndex = pair.first, selected = selectedItems)

                    // When nothing matched in a more-popup tree for a range key, a stand-alone
                    // item is made so the popup can show the raw value. price gets no such item on
                    // this path.
                    if (((filterItems?.size ?: 0) == 0) && selectedItems.isNotEmpty()
                        && (pair.first == "areaRange" || pair.first == "price" || pair.first == "roomRange"
                                || pair.first == "yearRange" || pair.first == "floors")
                    ) {
                        when (pair.first) {
                            "roomRange","yearRange", "areaRange", "floors"->{
                                // For example, floors with 3,10 gives an item keyed custom with
                                // title 3,10.
                                filterItems = mutableListOf(FilterItem(
                                        "custom",
                                                pair.second))
                            }
                            else->{

                            }
                        }
                    }

                } else if (pair.second.split(",").size > 0 && pair.first == "locations") {
                    // split always returns at least one element, so the size checks on these
                    // branches hold and the key alone picks the branch.
                    val selectedItems = pair.second.split(",").toMutableList()
                    filterItems = findMenuSelectedItems(menuIndex = pair.first, selected = selectedItems)
                } else if (pair.second.split(",").size > 0 && pair.first == "cat_ids") {
                    val selectedItems = pair.second.split(",").toMutableList()
                    // With no item selected in the controller, each id becomes a bare item with an
                    // empty title. Otherwise the ids are matched among that item's children.
                    if (getFilterController()?.getSelectedFilterItem() == null) {
                        val catItems = mutableListOf<FilterItem>()
                        selectedItems.forEach {
                            catItems.add(FilterItem(it, ""))
                        }
                        filterItems = catItems.toMutableList()
                    } else {
                        filterItems = findSelectedChildren(item = getFilterController()?.getSelectedFilterItem(), selected = selectedItems)
                    }
                } else if (pair.second.split(",").size > 0 && pair.first == "district_ids") {
                    val selectedItems = pair.second.split(",").toMutableList()
                    // District ids are matched by prefix in the locations tree.
                    filterItems = findPrefixMatchingItems(menuIndex = "locations", selected = selectedItems)
                } else if (pair.second.split(",").size > 0 && pair.first == "house_other_sub_main_type_ids") {
                    val selectedItems = pair.second.split(",").toMutableList()
                    // Ids are matched by prefix in the menuMap entry named mainType.
                    filterItems = findPrefixMatchingItems(menuIndex = "mainType", selected = selectedItems)
                } else if (pair.second.split(",").size > 0 && pair.first == "price") {
                    val selectedItems = pair.second.split(",").toMutableList()
                    val result = findSelectedItemsExclusive(menuIndex = "price", selected = selectedItems)
                    filterItems = result?.second
                    if (selectedItems.isNotEmpty() && pair.first == "price") {
                        if ((filterItems?.size ?: 0) == 0) {
                            if (pair.first == "price") {
                                // No match at all: the whole value becomes one custom item with
                                // isCustom set.
                                filterItems = mutableListOf(FilterItem(
                                        pair.second,
                                        "custom",
                                        isCustom = true))
                            }
                        } else if ((filterItems?.size ?: 0) == 1) {
                            // An exclusive match found only its main item, so the remaining
                            // selected values become a custom item. For example, p1,100,200 with
                            // p1 found alone gives a custom key of 100,200.
                            if (result?.first ?: false) {
                                var customKey = ""
                                val mainItem = filterItems?.firstOrNull()
                                val subItems = selectedItems.filter { it != mainItem?.key }.toMutableList()
                                customKey = subItems.joinToString(",")
                                filterItems?.add(FilterItem(customKey,
                                        "custom",
                                        isCustom = true))
                            }
                        }
                    }
                } else {
                    // Any other key is matched level by level in menuMap.
                    val menuIndex = pair.first
                    val selectedItems = pair.second.split(",").toMutableList()
                    filterItems = findMenuSelectedItems(menuIndex = menuIndex, selected = selectedItems)
                }
                // The result is handed over for its key even when it is null or empty.
                getFilterController()?.setFilterItemsByMenu(filterItems, pair.first)
            }
        }

        // A row is marked when some criterion maps to its field with a non-empty value, areaOption
        // excluded. For example, floors=3 with floors in othersKeyList marks the others row.
        if (menuCriteria.size > 0) {
            menuItems.forEachIndexed { index, menuItem ->
                menuItems[index].isSelect = (menuCriteria.firstOrNull { it ->
                    ((menuItem.menuFieldsItem.field ?: "") == toMenuKey(it.first)
                            && it.first != "areaOption" && it.second != "")
                } != null)
            }
            (recyclerView?.adapter as MenuListAdapter).submit(menuItems)
        } else {
            menuItems.forEachIndexed { index, menuItem ->
                menuItems[index].isSelect = false
            }
            (recyclerView?.adapter as MenuListAdapter).submit(menuItems)
        }
    }

    // Criteria whose key sits behind the more popup highlight the others row rather than a row of
    // their own.
    private fun toMenuKey(key: String): String = if (othersKeyList.contains(key)) "others" else key

    private fun hasSameKey(filter: Pair<String, String>): (Pair<String, String>) -> Boolean =
        { it: Pair<String, String> -> it.first == filter.first }

    // With a null filter, it.first is compared with null, so no pair matches and nothing is
    // removed.
    private fun hasSameKeyOrNullValue(filter: Pair<String, String>?): (Pair<String, String>) -> Boolean =
        { it: Pair<String, String> -> it.first == filter?.first }

    private fun isMainTypesKey(): (Pair<String, String>) -> Boolean =
        { it: Pair<String, String> -> it.first == "mainTypes" }

    private fun isMobileChannelKey(): (Pair<String, String>) -> Boolean =
        { it: Pair<String, String> -> it.first == "mobilePageChannel" }

    private fun isCatIdsKey(): (Pair<String, String>) -> Boolean =
        { it: Pair<String, String> -> it.first == "cat_ids" }

    private fun hasSameKeyOrNull(districtIdsFilter: Pair<String, String>?): (Pair<String, String>) -> Boolean =
        { it: Pair<String, String> -> it.first == districtIdsFilter?.first }

    private fun isPriceByTextKey(): (Pair<String, String>) -> Boolean =
        { it: Pair<String, String> -> it.first == "price_by_text" }

    private fun isPriceByTextFilter(): (Pair<String, String>) -> Boolean =
        { it: Pair<String, String> -> it.first == "price_by_text" }

    private fun isLocationsKey(): (Pair<String, String>) -> Boolean =
        { it: Pair<String, String> -> it.first == "locations" }

    private fun isLocationsFilter(): (Pair<String, String>) -> Boolean =
        { it: Pair<String, String> -> it.first == "locations" }

    private fun isMainTypesFilter(): (Pair<String, String>) -> Boolean =
        { it: Pair<String, String> -> it.first == "mainTypes" }

    // For floors this matches both floors and floors_by_text.
    private fun matchesOtherKey(it: String): (Pair<String, String>) -> Boolean =
        { filter: Pair<String, String> -> filter.first == "${it}_by_text" || filter.first == it }

    override fun didSelectFilter(
        filter: Pair<String, String>,
        popularEstatefilter: Pair<String, String>?,
        districtIdsFilter: Pair<String, String>?,
        isByText: Boolean
    ) {
        Log.i("PropertyMenuVC", "didSelectFilter - ${filter.first} : ${filter.second}")
        if (isAdded) {
            // Earlier pairs with the same key as any of the three filters are removed before the
            // new ones are added, so each key appears at most once from these sources.
            filterPending = false
            if (menuCriteria.size > 0) {
                menuCriteria.removeAll(predicate = hasSameKey(filter))
                menuCriteria.removeAll(predicate = hasSameKeyOrNullValue(popularEstatefilter))
                menuCriteria.removeAll(predicate = hasSameKeyOrNull(districtIdsFilter))
            }

            // Empty values and values equal to the key clear a filter without adding one.
            if (filter.second != "" && filter.first != filter.second) {
                menuCriteria.add(filter)
            }

            // A price chosen by text adds the marker price_by_text=1. A price chosen otherwise
            // removes it.
            if (filter.first == "price") {
                if (isByText) {
                    menuCriteria.removeAll(predicate = isPriceByTextKey())
                    menuCriteria.add(Pair("price_by_text", "1"))
                } else {
                    menuCriteria.removeAll(predicate = isPriceByTextFilter())
                }
            }

            val otherFilters = mutableListOf<String>()

            // Overseas main type and overseas location are kept in sync
            if (filter.first == "mainTypes" || filter.first == "locations") {
                // Both lists are read after the new filter was added, so they reflect the choice
                // just made.
                val selectedMainTypes = menuCriteria.filter { it.first == "mainTypes" }.map {
                    it.second.split(",")
                }.firstOrNull()
                val selectedLocations = menuCriteria.filter { it.first == "locations" }.map {
                    it.second.split(",")
                }.firstOrNull()
                if (filter.first == "mainTypes") {
                    // Picking the overseas main type forces locations to the OVERSEA tag. Picking
                    // another type drops a locations value that held that tag.
                    if (selectedMainTypes?.contains(Property_Key.MobilePageChannel.OVERSEA.type()) == true) {
                        otherFilters.add("mainTypes")
                        menuCriteria.removeAll(isLocationsKey())
                        menuCriteria.add(Pair("locations", Property_Key.MobilePageChannel.OVERSEA.tag))
                    } else {
                        if (selectedLocations != null) {
                            if (selectedLocations?.contains(Property_Key.MobilePageChannel.OVERSEA.tag) == true) {
                                menuCriteria.removeAll(isLocationsFilter())
                            }
                        }
                    }
                } else if (filter.first == "locations") {
                    // The reverse link: an overseas location forces the overseas main type, and a
                    // non-overseas location drops that main type.
                    if (selectedLocations?.contains(Property_Key.MobilePageChannel.OVERSEA.tag) == true) {
                        otherFilters.add("locations")
                        menuCriteria.removeAll(isMainTypesFilter())
                        menuCriteria.add(Pair("mainTypes", Property_Key.MobilePageChannel.OVERSEA.type()))
                    } else {
                        if (selectedMainTypes?.contains(Property_Key.MobilePageChannel.OVERSEA.type()) == true) {
                            menuCriteria.removeAll(isMainTypesKey())
                        }
                    }
                }
            }

            if (filter.first == "mainType") {
                // The channel field follows the chosen mainType, and a mobilePageChannel pair is
                // re-added. The ALL tag is used when the value maps to no channel.
                mobilePageChannel = filter.second.toMobilePageChannel()
                menuCriteria.removeAll(predicate = isMobileChannelKey())
                menuCriteria.add(
                    Pair(
                        "mobilePageChannel",
                        mobilePageChannel?.tag ?: Property_Key.MobilePageChannel.ALL.tag
                    )
                )
            }

            // Without a popular estate filter, any cat_ids criterion is removed. An empty one
            // changes nothing.
            if (popularEstatefilter == null) {
                menuCriteria.removeAll(predicate = isCatIdsKey())
            } else if (popularEstatefilter.second != "") {
                menuCriteria.add(popularEstatefilter)
            }

            if (districtIdsFilter != null && districtIdsFilter.second != "") {
                menuCriteria.add(districtIdsFilter)
            }

            // Same highlight rule as applyMenuCriteria, but areaOption is not excluded here.
            if (menuCriteria.size > 0) {
                menuItems.forEachIndexed { index, menuItem ->
                    menuItems[index].isSelect = (menuCriteria.firstOrNull { it ->
                        ((menuItem.menuFieldsItem.field ?: "") == toMenuKey(it.first)
                                && it.second != "")
                    } != null)
                }
                (recyclerView?.adapter as MenuListAdapter).submit(menuItems.toList())
            } else {
                menuItems.forEachIndexed { index, menuItem ->
                    menuItems[index].isSelect = false
                }
                (recyclerView?.adapter as MenuListAdapter).submit(menuItems.toList())
                // With no criteria left, the controller's selection maps are cleared too.
                getFilterController()?.getSelectedItemsByKey()?.clear()
                getFilterController()?.getSelectedPairs()?.clear()
            }
            // The key joins a fixed prefix with the tags. A null buyRent or channel becomes the
            // text null in the key.
            AppPreferences.putBoolean(
                "property_previous_search_history_skip_fav_visit" + buyRent?.tag + mobilePageChannel?.tag,
                false
            )

            // The delegate receives the live menuCriteria list, not a copy.
            horizMenuDelegate?.didSelectMenuCriteria(menuCriteria, false)
        }
    }

    override fun didSelectMoreFilter(filterList: List<Pair<String, String>>) {
        if (isAdded) {
            Log.i("PropertyMenuVC", "didSelectMoreFilter size - ${filterList.size}")
            filterList.forEach { filter ->
                Log.i("PropertyMenuVC", "didSelectMoreFilter - ${filter.first} : ${filter.second}")
            }

            // Every criterion for a more-popup key, including its _by_text form, is removed before
            // the new list is added. The popup result therefore replaces the previous one as a
            // whole.
            othersKeyList.forEach {
                menuCriteria.removeAll(matchesOtherKey(it))
            }

            if (filterList.size > 0) {
                // A non-empty result marks the others row, and an empty one unmarks it.
                menuItems.firstOrNull { it.menuFieldsItem.field == "others" }?.isSelect = true
                menuCriteria.addAll(filterList)
            } else {
                menuItems.firstOrNull { it.menuFieldsItem.field == "others" }?.isSelect = false
            }
            (recyclerView?.adapter as MenuListAdapter).submit(menuItems)
            horizMenuDelegate?.didSelectMenuCriteria(menuCriteria, false)
        }
    }

    fun setHorizMenuDelegate(delegate: PropertyHorizMenuViewControllerDelegate?) {
        horizMenuDelegate = delegate
    }

    fun getBuyRentValue(): Property_Key.BuyRent? {
        return buyRent
    }

    fun getMobilePageChannelValue(): Property_Key.MobilePageChannel? {
        return mobilePageChannel
    }

    // The public var selectedCriteria already generates a JVM getter of this name, so the JvmName
    // keeps the two signatures apart.
    @JvmName("getSelectedCriteriaFn") fun getSelectedCriteria() = selectedCriteria

    fun clearState() {

    }

    fun getIsOwner(): Boolean? {
        return isOwner
    }

    fun resetMenuSelection() {
        // Does nothing while detached. When attached, it clears the row flags and the controller's
        // selection maps together.
        if (isAdded) {
            menuItems.forEachIndexed { index, menuItem ->
                menuItems[index].isSelect = false
            }
            (recyclerView?.adapter as MenuListAdapter).submit(menuItems)
            getFilterController()?.getSelectedItemsByKey()?.clear()
            getFilterController()?.getSelectedPairs()?.clear()
        }
    }

    fun highlightRecyclerView() {
        recyclerView?.let { recyclerViewLocal ->
            if (isAdded) {
                // The yellow flash is set only while attached.
                recyclerViewLocal.setBackgroundColor(
                    ContextCompat.getColor(
                        recyclerViewLocal.context,
                        R.color.color_superSuperLightYellow
                    )
                )
            }
            // After 500 ms the background returns to gray. isAdded is checked again because the
            // fragment may detach during the delay.
            Handler(Looper.getMainLooper()).postDelayed({
                if (isAdded) {
                    recyclerViewLocal.setBackgroundColor(
                        ContextCompat.getColor(
                            recyclerViewLocal.context,
                            R.color.color_Gray
                        )
                    )
                }
            }, 500)
        }
    }

    fun notifyMenuChanged() {
        // A full rebind, for changes made to the rows' objects without a submit.
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    fun setTopContainer(topContainer: FrameLayout?) {
        // Must be called before onViewCreated for the controller to receive the layout.
        this.topContainer = topContainer
    }

    fun setMiddleContainer(middleContainer: FrameLayout?) {
        this.middleContainer = middleContainer
    }

    fun setBottomContainer(bottomContainer: FrameLayout?) {
        this.bottomContainer = bottomContainer
    }
}
