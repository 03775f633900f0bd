/*
 * Hosts a property search page as a fragment that places a menu fragment and a list fragment in
 * its layout. It wires a toolbar with favourite, visited, reset-or-map and search-bar buttons, and
 * keeps the search criteria that drive the list. Criteria arrive from the menu, the filter popup,
 * the search history screen, saved instance state, or a previous search found in stored history.
 * They are held in separate menu, sort and keyword slots. refreshUi merges those slots, adjusts
 * them for the current favourite/visited mode and hands the result to the list fragment. onCreate
 * must run before either lazy fragment is first touched, because both read buyRent,
 * mobilePageChannel and isOwner with a non-null assertion.
 */
package com.torsavio.hse28_2.property.controller

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.UserDefaults.DefaultsKeysFavVisited
import com.torsavio.hse28_2.UserDefaults.Favourite
import com.torsavio.hse28_2.UserDefaults.FavouriteDelegate
import com.torsavio.hse28_2.UserDefaults.History
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.UserDefaults.SearchHistory
import com.torsavio.hse28_2.UserDefaults.Visited
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.controller.Filter.FilterMenuController
import com.torsavio.hse28_2.basic.controller.Filter.FilterPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.SearchHistory.SearchHistoryFragment
import com.torsavio.hse28_2.basic.controller.SearchHistory.SearchHistory_TableViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.MaterialShowcase
import com.torsavio.hse28_2.property.model.Property.PropertyListItem
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.propertymapsearch.controller.PropertyMapSearchViewController
import hk.com.squarefoot.app.R
import io.blushine.android.ui.showcase.MaterialShowcaseView
import prefs.AppPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.swipe.ActionRunner
import app.property.listing.PropertyListTableViewController

/**
 * Acts as delegate for the menu, favourites, search history, filter popup and list. Most callbacks
 * end in refreshUi, which rebuilds the list query from the stored criteria slots rather than from
 * the callback's own arguments.
 */
class PropertyViewController : ErrorHandlingFragment(), PropertyHorizMenuViewControllerDelegate, FavouriteDelegate, SearchHistory_TableViewControllerDelegate, FilterPopup_ViewControllerDelegate, PropertyListTableViewControllerDelegate {
    /**
     * Filled in onCreate from the saved "menuCriteriaJson" when the fragment is recreated.
     * didLoadMenuData merges it into activeCriteria, or reapplies it to the list and menu, only
     * while restored is true.
     */
    var planCriteria: MutableList<Pair<String,String>> = mutableListOf()
    /**
     * Restored keyword criteria from the saved "keywordsCriteriaJson". When the page is restored,
     * didLoadMenuData appends these to the criteria without checking for duplicate keys.
     */
    var extraCriteriaList: MutableList<Pair<String,String>> = mutableListOf<Pair<String, String>>()
    /**
     * Restored sort pair from "sortCriteriaJson". It stays null when no sort was saved, because
     * onSaveInstanceState writes that key only for a non-null sortCriteria.
     */
    var extraCriteria: Pair<String, String>? = null
    var pendingCriteria: MutableList<Pair<String, String>> = mutableListOf()
    var pendingKeywords: MutableList<Pair<String,String>> = mutableListOf()
    /**
     * Appended by refreshUi to the list query only while includeDefaultCriteria is true.
     */
    var defaultItem: Pair<String, String> = Pair("myitem", "all")
    var includeDefaultCriteria = false
    /**
     * Menu keys reported by didLoadMenuData. In the Default status, refreshUi treats a criteria
     * pair as a user choice, and so enables reset, only when its key appears in this list.
     */
    var menuKeys: MutableList<String> = mutableListOf()
    /**
     * The menu slot of the query. refreshUi starts every query from a copy of this list, then adds
     * the default item, sort and keywords in that order.
     */
    var menuCriteria: MutableList<Pair<String, String>> = mutableListOf()
    var keywordsCriteria: MutableList<Pair<String, String>> = mutableListOf()
    var sortCriteria: Pair<String, String>? = null
    /**
     * Criteria handed in through setActiveCriteria. While it is null, every merge into it in
     * didLoadMenuData does nothing, and the menu-criteria branch there is taken instead.
     */
    private var activeCriteria: MutableList<Pair<String, String>>? = null
    /**
     * Set on the main thread by the background job in onViewCreated to the last stored search
     * matching this channel and buy/rent. didLoadMenuData merges it only when isDeepLink is false.
     */
    var restoredCriteria: MutableList<Pair<String, String>>? = null
    private val gson: Gson by lazy { Gson() }
    var backStackListener: FragmentManager.OnBackStackChangedListener? = null


    /**
     * Read from preferences once, on first access. A later change to "menuTutorial" within this
     * instance is therefore not seen by onDestroy.
     */
    val menuTutorialShown: Boolean by lazy {
        AppPreferences.getBoolean("menuTutorial", false)
    }
    /**
     * Created on first access with non-null assertions on buyRent, mobilePageChannel and isOwner.
     * It must not be touched before onCreate has set them, or the assertion throws.
     */
    val menuFragment: PropertyMenuViewController by lazy {
        PropertyMenuViewController.newInstance(
            buyRent!!,
            mobilePageChannel!!,
            isOwner!!
        )
    }

    /**
     * Created with false for deep link and true for the subscribe bar when those flags are null,
     * which matches the defaults create2 writes into the arguments. The list reports back to this
     * page as its delegate.
     */
    val listFragment: PropertyListFragment by lazy {
        PropertyListFragment.newInstance(
            buyRent!!,
            mobilePageChannel!!,
            isOwner!!,
            isDeepLink ?: false,
            showSubscribeBar ?: true
        ).apply {
            setDelegate(this@PropertyViewController)
        }

    }
    /**
     * These frames live as long as the fragment, not as long as its view. onViewCreated gives each
     * a fresh generated id and detaches it from any previous parent before adding it to the new
     * layout.
     */
    val listFrame: FrameLayout by lazy { FrameLayout(requireContext()) }
    val menuFrame: FrameLayout by lazy { FrameLayout(requireContext()) }

    /**
     * Selects which list the page shows. toggleFavourite and toggleVisited switch it, and
     * refreshUi and updateFavVisitedUi branch on it.
     */
    var status: FAV_VISITED_STATUS = FAV_VISITED_STATUS.Default
    /**
     * Guards onClickFavResult so the favourite showcase is shown at most once per instance.
     */
    var showcaseShown = false
    /**
     * Built while the instance is constructed, before onCreate sets isOwner or buyRent, so
     * loadHistoryItems returns an empty list here. The Visited branch of refreshUi and
     * clearVisitedHistory rebuild it from stored history.
     */
    var visitedHistory: Visited = Visited(loadHistoryItems(HISTORY_TYPE.Visited), application)


    /**
     * Sort menu item received from the menu or filter. setSortCriteria searches its children for a
     * key containing the chosen sort value.
     */
    var sortItem: FilterItem? = null

    val filterHelper: FilterMenuController by lazy {
        FilterMenuController(this)
    }

    val searchHistoryFragment: SearchHistoryFragment by lazy {
        SearchHistoryFragment.newInstance(application.name)
    }

    var favourite: Favourite? = null
    /**
     * When set, a back press calls delegate.didPopBackStackImmediate and the toolbar back button
     * pops this manager. Otherwise both fall back to parentFragmentManager.
     */
    var hostFragmentManager: FragmentManager? = null
        private set
    /**
     * Set through isShowPopupWindow. While it is true, a back press only closes the filter menu
     * and clears the menu state.
     */
    var popupShowing = false
    var buyRent: Property_Key.BuyRent? = null
    var mobilePageChannel: Property_Key.MobilePageChannel? = null
    var isOwner: Boolean? = null
    var displayCount: Boolean? = null
    var visitedIcon: ImageView? = null
    var favIcon: ImageView? = null
    var resetIcon: ImageView? = null
    var backLayout: RelativeLayout? = null
    var toolbarLayout: LinearLayout? = null
    var searchHistoryLayout: RelativeLayout? = null
    var searchBar: TextView? = null
    var showcaseView: MaterialShowcaseView? = null
    var showSubscribeBar: Boolean? = null

    var menuPopUpLayout: FrameLayout? = null
    var blockAreaToolbarLayout: FrameLayout? = null
    var blockAreaListLayout: FrameLayout? = null

    val aMapEnabled: Boolean by lazy {
        AppPreferences.getBoolean("AMapMode", false)
    }
    var delegate: PropertyViewControllerDelegate? = null
    private var restored = false
    var selfContact = false
    var planId: String? = null
    /**
     * Set in onViewCreated for non-owner pages when the "AMapMode" preference is false. The reset
     * icon then opens the map search instead of offering a reset.
     */
    var mapMarkerMode = false
    /**
     * Set to true when state is saved and restored from the bundle. It is passed to the list only
     * when a fragment tagged "PropertyDetailVC" is present in the parent manager.
     */
    var justInBackground = false
    var isDeepLink: Boolean? = null
    private var refreshOnLoad: Boolean = false

    var langFlag = true

    /**
     * Maps by buy or rent alone, always to an office application. clearVisitedHistory and
     * didFavRemovedAll use the result to build their "_visited" and "_fav" preference keys.
     */
    fun getApplicationFor(buyRent: Property_Key.BuyRent): History.APPLICATION {
        return when (buyRent) {
            Property_Key.BuyRent.RENT -> {
                History.APPLICATION.officeRent
            }
            Property_Key.BuyRent.BUY -> {
                History.APPLICATION.officeBuy
            }
        }
    }

    /**
     * Resolves the history application in order. Owner pages come first; otherwise the result is
     * rent or buy crossed with office or any other channel. A null buyRent falls into the buy
     * branch, so isOwner false, buyRent null and channel OFFICE gives officeBuy.
     */
    private val application: History.APPLICATION
        get() {
            this.isOwner.let {
                if (it == true) {
                    return History.APPLICATION.owner
                }
            }
            val selectBR = buyRent
            if (selectBR == Property_Key.BuyRent.RENT) {
                if (mobilePageChannel == Property_Key.MobilePageChannel.OFFICE) {
                    return History.APPLICATION.officeRent
                }
                else {
                    return History.APPLICATION.propertyRent
                }
            }
            else {
                if (mobilePageChannel == Property_Key.MobilePageChannel.OFFICE) {
                    return History.APPLICATION.officeBuy
                }
                else {
                    return History.APPLICATION.propertyBuy
                }
            }
        }

    enum class HISTORY_TYPE {
        Search, Favourite, Visited
    }

    fun setFragmentManager (fm: FragmentManager?) {
        this.hostFragmentManager = fm
    }

    /**
     * Read when the search bar opens the history screen. It creates the list fragment if it does
     * not exist yet.
     */
    private val listCountText: String
        get() {
            return listFragment.listCountText().toString()
        }

    fun setRefreshOnLoad(isRefreshOnLoad: Boolean) {
        this.refreshOnLoad = isRefreshOnLoad
    }

    /**
     * Stores the page delegate. It receives simpleCompanyInfo, didPropertyView from onDestroy and
     * didPopBackStackImmediate from onBackPressed.
     */
    fun setDelegate5(data: PropertyViewControllerDelegate?) {

        this.delegate = data
    }

    fun setActiveCriteria(data: MutableList<Pair<String, String>>?) {
        this.activeCriteria = data
    }

    /**
     * Re-enables the two toolbar icons that refreshUi disables at its start. Nothing happens while
     * the fragment is detached.
     */
    override fun didEnableVisitNFav() {
        if (isAdded) {
            visitedIcon?.isEnabled = true
            favIcon?.isEnabled = true
        }

    }

    override fun didFavFailWithExceedLimit(id: String) {
    }


    /**
     * Only dismisses the dialogs currently open; the error code and message are not shown here.
     */
    override fun didFavFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        val ctx = this.requireContext()
        AppUtils.dismissDialogs(ctx)
    }

    override fun simpleCompanyInfo(jsonData: Boolean) {
        delegate?.simpleCompanyInfo(jsonData)
    }

    override fun didFavClearOldFmSvr () {
    }

    /**
     * Refreshes the query with the synced favourites before asking the Favourite instance to clear
     * its old server entries.
     */
    override fun didFavSyncFromServer () {
        Log.i("PropertyVC", "didFavSyncFromServer ")
        refreshUi()

        favourite?.clearOldFmSvr()
    }

    override fun didFavAdded(id : String) {
        Log.i("PropertyVC", "didFavAdded - $id")
    }

    override fun didFavRemovedOld (id: String) {
    }

    override fun didFavRemoved(id: String) {
        Log.i("PropertyVC", "didFavRemoved ")
    }

    /**
     * Empties the stored favourite string under the office key for the current buy/rent, then
     * rebuilds the query. With buyRent null, only the refresh happens.
     */
    override fun didFavRemovedAll() {
        Log.i("PropertyVC", "didFavRemovedAll ")
        if (this.buyRent != null) {
            AppPreferences.putString("${this.getApplicationFor(this.buyRent!!)}_fav", "")
        }
        refreshUi()
    }

    override fun didClearHistory() {
        listFragment.clearHistory()
    }

    override fun didSelectPosition(pos : Int) {
    }

    /**
     * Refreshes the list's existing adapter instead of reloading data. The safe cast makes this a
     * no-op when the adapter is missing or of another type.
     */
    override fun didLoadListData() {
        if (listFragment.isAdded) {
            val listAdapter = listFragment.recyclerView?.adapter as? PropertyListTableViewController
            listAdapter?.refresh()
        }

        if (menuFragment.isAdded) {
            menuFragment.highlightRecyclerView()
        }
    }

    override fun didResetCriteria () {
        performReset()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun isShowPopupWindow(isShow : Boolean) {
        println("PropertyVC - isShowPopupWindow com ----------------------------- $isShow")
        popupShowing = isShow
        if (!isShow) {
            filterHelper.setCurrentTitle("")
        }
    }


    /**
     * Binds the sort button under the key "sortings" and passes the item to the filter helper.
     * didLoadMenuData binds the same button under "sortBy".
     */
    override fun didGetSortItem(sortItem: FilterItem) {
        Log.i("PropertyVC", "didGetSortItem - ${sortItem.key}")
        this.sortItem = sortItem
        view?.findViewById<View>(R.id.btnSort)?.let {
            filterHelper.bindMenuButton(
                it,
                "sortings",
                it,
                isCurrentTitle = false
            )
        }
        val filterItems = mutableMapOf("sortings" to sortItem)
        println("PropertyVC - activity before -----------------------------")
        filterHelper.setFilterData(filterItems, false)
    }

    override fun didShowPopupMenu(isShow : Boolean) {
        isShowPopupWindow(isShow)
    }

    override fun didShowOutputPosterBox(isShow : Boolean) {
    }

    /**
     * Only the main filter pair is used, as the sort slot. The estate, district and by-text
     * arguments are ignored here.
     */
    override fun didSelectFilter( filter : Pair<String, String>, popularEstatefilter : Pair<String, String>?, districtIdsFilter : Pair<String, String>?, isByText : Boolean) {
        setSortCriteria(filter)
        refreshUi()
    }

    /**
     * Keywords are stored under "search_words_value". The launch inside setKeywordsCriteria is
     * posted first and writes an empty bar, since no "search_words" pair is present. This later
     * launch, posted to the main thread after it, then writes the keywords.
     */
    override fun didEnterKeywordsCriteria(keywords : String) {
        setKeywordsCriteria(mutableListOf(Pair<String, String>("search_words_value", keywords)))
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.Main) {
                searchBar?.text = keywords
            }
        }
        refreshUi()
    }

    /**
     * Splits the chosen criteria into the menu, sort and keyword slots through updateFromCriteria,
     * then rebuilds the list query.
     */
    override fun didSelectCriteria(criteria : List<Pair<String, String>>) {
        updateFromCriteria(criteria)
        refreshUi()
    }

    /**
     * Runs once the menu has its data. It records the menu keys and sort item, merges restored,
     * menu, plan and saved criteria into the list's criteria, then either switches to favourite or
     * visited mode or loads the list. The ordering matters: criteria must reach the list before
     * loadData or a toggle triggers a fetch.
     */
    override fun didLoadMenuData(menuCriteria: List<Pair<String, String>>?, sortItem: FilterItem?, menuKeyList: List<String>?) {
        // The incoming list is cast and appended to in place. The caller's list therefore gains
        // the buyRent and mobilePageChannel pairs too.
        val menuCriteria = menuCriteria as MutableList<Pair<String, String>>?
        if (menuKeyList != null) {
            this.menuKeys = menuKeyList.toMutableList()
        }
        this.sortItem = sortItem

        if (this.buyRent != null && menuCriteria != null) {
            menuCriteria.add(Pair("buyRent", this.buyRent!!.tag))
        }
        if (this.mobilePageChannel != null && menuCriteria != null) {
            menuCriteria.add(Pair("mobilePageChannel", this.mobilePageChannel!!.tag))
        }

        // Previous search history is merged in only when not opened from a deep link
        val restoredCriteria = this.restoredCriteria
        if (this.isDeepLink == false && restoredCriteria != null) {
            for (item in restoredCriteria) {
                // Merging is by key only. For example, with activeCriteria [("buyRent","a")] and
                // restored [("buyRent","b"),("sortBy","c")], only ("sortBy","c") is added and the
                // existing buyRent value wins.
                val existII = this.activeCriteria?.firstOrNull {
                    it.first == item.first
                }
                if (existII == null && this.isDeepLink == false) {
                    this.activeCriteria?.add(item)
                }
            }
        } else {
            if (menuCriteria != null) {
                for (item in menuCriteria) {
                    val existII = this.activeCriteria?.firstOrNull {
                        it.first == item.first
                    }
                    // Because of the isDeepLink == false check, a deep-linked page, or one whose
                    // isDeepLink is null, adds nothing here and keeps activeCriteria as given.
                    if (existII == null && this.isDeepLink == false) {
                        this.activeCriteria?.add(item)
                    }
                }
            }
        }


        if (this.activeCriteria != null) {
            // After recreation, saved menu criteria are merged by key. Saved keywords and the
            // saved sort pair are appended unconditionally, so a key already present can appear
            // twice.
            if (this.restored) {
                for (item in this.planCriteria) {
                    val existII = this.activeCriteria?.firstOrNull {
                        it.first == item.first
                    }
                    if (existII == null && this.isDeepLink == false) {
                        this.activeCriteria?.add(item)
                    }
                }
                this.activeCriteria?.addAll(this.extraCriteriaList)

                if (this.extraCriteria != null) {
                    this.activeCriteria?.addAll(listOf(this.extraCriteria!!))
                }
            }

            val activeCriteria = this.activeCriteria
            if (activeCriteria != null) {
                // The list receives a copy, so later changes to activeCriteria here do not alter
                // what the list holds.
                listFragment.setCriteria(activeCriteria.toMutableList())
                // A "highlight_property_id" pair asks the list adapter to highlight that property.
                // The adapter is cast without a safe cast, so it must already be a
                // PropertyListTableViewController.
                val highlighPropId = activeCriteria.firstOrNull {
                    it.first == "highlight_property_id"
                }

                if (highlighPropId != null) {
                    if (highlighPropId.second != null) {
                        val listAdapter = listFragment.recyclerView?.adapter as PropertyListTableViewController

                        listAdapter.highlight(highlighPropId.second)
                    }
                }

                if (this.isAdded) {
                    // loadCriteriaAsync only sets the search bar text. The criteria themselves
                    // reach the menu, sort and keyword slots through updateFromCriteria.
                    if (this.refreshOnLoad || this.restoredCriteria != null) {
                        this.loadCriteriaAsync(activeCriteria)
                    }
                    this.updateFromCriteria(activeCriteria.toMutableList())
                }
            }
        } else {
            // Without active criteria, a plan page whose menu has loaded criteria attaches the
            // planId. When restored, the saved plan criteria plus saved keywords and sort are
            // used. Otherwise planId is appended to the menu list itself.
            if (this.planId != null && this.planId!!.isNotEmpty() && (menuCriteria?.size ?: 0) > 0 && menuCriteria != null) {
                if (this.restored) {
                    this.planCriteria.add(Pair("planId", planId!!))
                    this.planCriteria.addAll(extraCriteriaList)
                    if (this.extraCriteria != null) {
                        this.planCriteria.addAll(listOf(this.extraCriteria!!))
                    }
                    val criteria = this.planCriteria.toMutableList()
                    listFragment.setCriteria(criteria)
                    // Passing false here pushes the criteria into the menu fragment. The
                    // non-restored branch uses the default true, which only stores them.
                    this.setMenuCriteria(criteria, false)
                } else {
                    menuCriteria.add(Pair("planId", planId!!))
                    val criteria = menuCriteria.toMutableList()
                    listFragment.setCriteria(criteria)

                    this.setMenuCriteria(criteria)
                }
            } else if (this.restored) {
                this.planCriteria.addAll(extraCriteriaList)
                if (this.extraCriteria != null) {
                    this.planCriteria.addAll(listOf(this.extraCriteria!!))
                }
                listFragment.setCriteria(planCriteria.toMutableList())
                this.setMenuCriteria(this.planCriteria.toMutableList(), false)
            } else if (menuCriteria != null) {
                listFragment.setCriteria(menuCriteria.toMutableList())
                this.setMenuCriteria(menuCriteria.toMutableList())
            }
        }
        // The favourite flag is checked first. If both "myfav" and "myvisited" are "1", only
        // favourites is shown. With neither flag, or with activeCriteria null, the list loads with
        // the criteria set above.
        val marketFav = this.activeCriteria?.firstOrNull {
            it.first == "myfav"
        }?.second
        if (marketFav == "1") {
            this.toggleFavourite()
        } else {
            val marketVisited = this.activeCriteria?.firstOrNull {
                it.first == "myvisited"
            }?.second
            if (marketVisited == "1") {
                this.toggleVisited()
            } else {
                listFragment.loadData()
            }
        }

        // Runs only once the list fragment is attached, since requireView and the btnSort lookup
        // need this page's view. The sort item is bound under the key "sortBy".
        if (sortItem != null && listFragment.isAdded) {
            Log.i("PropertyVC", "didGetSortItem - ${sortItem.key}")
            val sortByBtn = requireView().findViewById<View>(R.id.btnSort) as Button

            filterHelper.bindMenuButton(
                sortByBtn,
                "sortBy",
                sortByBtn,
                isCurrentTitle = false
            )
            val filterItems = mapOf("sortBy" to sortItem)
            filterHelper.setFilterData(filterItems, false)
            // After recreation, the saved keywords and sort pair are reapplied to their slots once
            // the sort item exists, because setSortCriteria needs sortItem's children to match the
            // saved value.
            if (this.restored) {
                this.setKeywordsCriteria(this.extraCriteriaList)
                this.setSortCriteria(this.extraCriteria)
            }
        }
    }

    /**
     * Stores the menu criteria, pushing them back into the menu only when skipRefreshUI is false.
     * The list query is rebuilt either way.
     */
    override fun didSelectMenuCriteria(menuCriteria: List<Pair<String, String>>, skipRefreshUI: Boolean) {
        setMenuCriteria(menuCriteria, skipRefreshUI)
        refreshUi()
    }

    override fun didSelectMoreFilter(filterList: List<Pair<String, String>>) {
    }

    /**
     * Builds the list query from the menu, default, sort and keyword slots, reshapes it for the
     * current status, sets the reset or map icon's state and action, then hands the query to the
     * list. vcLoaded true clears the adapter and applies the criteria at once; false only stores
     * them for a later load.
     */
    fun refreshUi(vcLoaded: Boolean = true) {

        if (this.isAdded) {
            // Both toggles stay disabled until didEnableVisitNFav turns them back on.
            visitedIcon?.isEnabled = false

            favIcon?.isEnabled = false
            var extraItems: MutableList<Pair<String, String>> = ArrayList()
            extraItems.addAll(this.menuCriteria)

            // A fresh SearchHistory is built from stored items on every refresh, so the list
            // always sees the current history for this application.
            val historyDao = SearchHistory(loadHistoryItems(HISTORY_TYPE.Search), application)
            listFragment.setSearchHistory(historyDao.sharedInstance())
            if (this.includeDefaultCriteria) {
                extraItems.add(this.defaultItem)
            }

            if (this.sortCriteria != null) {
                extraItems.add(this.sortCriteria!!)
            }

            if (this.keywordsCriteria.size > 0) {
                extraItems.addAll(this.keywordsCriteria)
            }

            when (this.status) {

                FAV_VISITED_STATUS.Default -> {
                    if (this.isAdded) {

                        // In map mode the icon opens the map search with the current menu
                        // criteria, instead of offering a reset.
                        if (this.mapMarkerMode) {
                            resetIcon?.isEnabled = true
                            resetIcon?.setImageResource(R.drawable.map_marker_black)

                            resetIcon?.setOnClickListener(object : ThrottledClickListener() {
                                override fun onThrottledClick(v: View)
                                 {
                                    if (isAdded) {
                                        // Works on a copy, so the overseas removals below do not
                                        // change menuCriteria itself.
                                        var criteria = this@PropertyViewController.menuCriteria.toMutableList()
                                        val buyRentTag: String = buyRent?.tag ?: Property_Key.BuyRent.BUY.tag
                                        val mobilePageChannelData = mobilePageChannel
                                        val mobilePageChannelTag: String = mobilePageChannelData?.tag ?: Property_Key.MobilePageChannel.ALL.tag
                                        // Overseas listings drop the local type and location filters for the map search
                                        if (criteria.firstOrNull {it.first == "locations"}?.second == "oversea") {
                                            criteria.removeIf { it ->  it.first == "mainType" ||  it.first == "locations" }
                                        }

                                        val menuCriteriaJson = gson.toJson(criteria)
                                        var district: String? = null
                                        // The first list item's district, when present, is passed
                                        // to the map search. An empty list or an item without
                                        // detail data leaves district null.
                                        if (listFragment.getItems().size > 0) {

                                            val propertyListItem = listFragment.getItems()[0] as? PropertyListItem
                                            if (propertyListItem != null) {
                                                val detailRender = propertyListItem.detailRender
                                                if (detailRender != null) {
                                                    district = detailRender.detailDistrictName
                                                }
                                            }
                                        }
                                        val mapSearchFragment = PropertyMapSearchViewController.newInstance(buyRentTag, mobilePageChannelTag, menuCriteriaJson, district)

                                        AppPreferences.putString("appEntry", "property")
                                        AppPreferences.putString("appSubEntry", "search")
                                        // The map search replaces whatever occupies
                                        // R.id.PropertyDetail inside this fragment's child
                                        // manager. The onViewCreated handler uses the
                                        // stack-clearing variant instead.
                                        AppUtils.replaceFragment(R.id.PropertyDetail, mapSearchFragment, childFragmentManager, "PropertyMapSearchVC")
                                    }
                                }})
                        }
                        else {
                            // Reset starts disabled and is enabled only when one of the three
                            // cases below finds criteria beyond what the menu itself has selected.
                            resetIcon?.isEnabled = false
                            resetIcon?.setImageResource(R.drawable.disable_reset)
                            // With nothing selected in the menu, reset is enabled by a pair whose
                            // key is a menu key, whose value is not itself a menu key, and whose
                            // value is not empty. For example, with menuKeys ["price"],
                            // ("price","500") enables reset but ("price","") does not.
                            if (extraItems.size > 0 && menuFragment.selectedCriteria.size == 0) {
                                val extraItemsPair = extraItems.firstOrNull {
                                    menuKeys.contains(it.first) && !menuKeys.contains(it.second) && it.second.length != 0
                                }

                                if (extraItemsPair != null) {
                                    resetIcon?.isEnabled = true
                                    resetIcon?.setImageResource(R.drawable.icons8_recurring_appointment)

                                    resetIcon?.setOnClickListener(object : ThrottledClickListener() {
                                        override fun onThrottledClick(v: View)
                                                {
                                            showResetConfirmDialog()
                                        }})
                                }
                            }
                            else if (extraItems.size > 0 && menuFragment.selectedCriteria.size > 0) {

                                // With both lists non-empty, the first query pair not found in the
                                // menu's selected criteria (compared as whole pairs) enables
                                // reset. For example, ("price","500") against a selection of
                                // ("price","600") enables it.
                                for (q in extraItems) {
                                    val foundItem =  menuFragment.selectedCriteria.firstOrNull {
                                        it == q
                                    }
                                    if (foundItem == null) {
                                        resetIcon?.isEnabled = true
                                        resetIcon?.setImageResource(R.drawable.icons8_recurring_appointment)

                                        resetIcon?.setOnClickListener(object : ThrottledClickListener() {
                                            override fun onThrottledClick(v: View)
                                                    {
                                                showResetConfirmDialog()
                                            }})
                                        break
                                    }
                                }
                            } else if (extraItems.size == 0 && menuFragment.selectedCriteria.size > 0) {
                                resetIcon?.isEnabled = true
                                resetIcon?.setImageResource(R.drawable.icons8_recurring_appointment)

                                resetIcon?.setOnClickListener(object : ThrottledClickListener() {
                                    override fun onThrottledClick(v: View)
                                            {
                                        showResetConfirmDialog()
                                    }})
                            }
                        }
                        // The favourite flag is never carried in a Default query, even if it came
                        // in through the menu criteria.
                        extraItems.removeIf {
                            it.first == "myfav"
                        }
                    }
                }
                FAV_VISITED_STATUS.Favourite -> {
                    if (this.isAdded) {
                        // The delete icon is enabled only when at least one favourite is stored.
                        // Confirming it calls clearFavourites.
                        val favHistory: History = Favourite(requireContext(), loadHistoryItems(HISTORY_TYPE.Favourite), application)
                        if (favHistory.count() > 0) {
                            resetIcon?.isEnabled = true
                            resetIcon?.setImageResource(R.drawable.icons_filled_delete)
                            resetIcon?.setOnClickListener(object : ThrottledClickListener() {
                                override fun onThrottledClick(v: View)
                                        {
                                    showResetConfirmDialog()
                                }})
                        } else {
                            resetIcon?.isEnabled = false
                            resetIcon?.setImageResource(R.drawable.icon_delete)
                        }

                        // Favourite mode ignores sort and keywords. They are removed here and
                        // their slots cleared below, so returning to Default starts without them.
                        this.sortCriteria?.let { extraItems.remove(it) }
                        extraItems.removeAll(this.keywordsCriteria)
                        // The channel is rebuilt from a "mainType" pair when present, via
                        // AppUtils.channelCodeToTag. Otherwise the page's own channel tag is used,
                        // and without a channel no channel pair is added.
                        val mainType = extraItems.firstOrNull{
                            it.first == "mainType"
                        }
                        extraItems.removeIf{ it.first == "mobilePageChannel" }

                        if (mainType != null) {
                            val channelText: String = AppUtils.channelCodeToTag(mainType.second)
                            extraItems.add(Pair("mobilePageChannel", channelText))
                        } else {
                            mobilePageChannel?.tag?.let {
                                extraItems.add(Pair("mobilePageChannel", it))
                            }
                        }
                        // Passing false pushes these criteria back into the menu fragment, so the
                        // menu and the stored slot agree.
                        setMenuCriteria(extraItems.toMutableList(), false)
                        setSortCriteria(null)
                        setKeywordsCriteria(null)
                        searchBar?.text = ""

                        // The favourite list is requested by explicit ids: "myfav" is set to "1"
                        // and "item_ids" carries the stored favourites from toRevString.
                        extraItems.add(Pair("myfav", "1"))
                        extraItems.add(Pair("item_ids", favHistory.toRevString()))
                    }
                }
                FAV_VISITED_STATUS.Visited -> {
                    if (this.isAdded) {
                        // Visited mode discards the merged query and rebuilds visitedHistory from
                        // storage, so a cleared or updated history is reflected.
                        extraItems.clear()
                        this.visitedHistory = Visited(loadHistoryItems(HISTORY_TYPE.Visited), application)
                        if (visitedHistory.count() > 0) {
                            resetIcon?.isEnabled = true
                            resetIcon?.setImageResource(R.drawable.icons_filled_delete)
                            resetIcon?.setOnClickListener(object : ThrottledClickListener() {
                                override fun onThrottledClick(v: View)
                                        {
                                    showResetConfirmDialog()
                                }})
                        } else {
                            resetIcon?.isEnabled = false
                            resetIcon?.setImageResource(R.drawable.icon_delete)
                        }

                        // Only the menu's own selected criteria carry over into the visited query.
                        // Without a selection, the menu slot is emptied.
                        if (menuFragment.selectedCriteria.size > 0) {
                            extraItems.addAll(menuFragment.selectedCriteria)
                            setMenuCriteria(extraItems.toMutableList(), false)
                        } else {
                            setMenuCriteria(ArrayList(), false)
                        }

                        setSortCriteria(null)
                        setKeywordsCriteria(null)
                        searchBar?.text = ""

                        // The visited list is requested by explicit ids in the same way as
                        // favourites, flagged with "myvisited".
                        extraItems.add(Pair("myvisited", "1"))
                        extraItems.add(Pair("item_ids", visitedHistory.toRevString()))
                    }
                }
            }


            if (this.isAdded) {
                searchHistoryLayout?.let { hideKeyboard(requireContext(), it) }
            }

            Log.i("PropertyVC", "Criteria: $extraItems")

            // Paging applies only in Default mode. The favourite and visited lists are fetched
            // from their id lists.
            listFragment.setPaginated(status == FAV_VISITED_STATUS.Default)

            listFragment.notifyDataChanged()
            if (vcLoaded) {
                listFragment.recyclerView?.adapter.let {
                    (it as PropertyListTableViewController).setItems(ArrayList())
                    listFragment.applyCriteria(extraItems)
                }

            } else {
                listFragment.setCriteria(extraItems)
            }
        }
    }

    /**
     * Keeps a copy of the given list, or an empty list when it is null or empty. The search bar
     * shows only a "search_words" value, which is posted to the main thread, so a list holding
     * only "search_words_value" leaves the bar blank.
     */
    @JvmName("setKeywordsCriteriaFn") fun setKeywordsCriteria(criteria: List<Pair<String, String>>?) {
        val criteriaCopy = criteria?.toMutableList()
        if (criteriaCopy != null && criteriaCopy.size > 0) {
            this.keywordsCriteria = criteriaCopy

        }
        else {
            this.keywordsCriteria = ArrayList()
        }
        val searchWords = criteria?.firstOrNull {
            it.first == "search_words"
        }

        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.Main) {
                searchBar?.text = searchWords?.second ?: ""
            }
        }
    }

    /**
     * skipRefreshUI defaults to true, which only stores a copy. Passing false also pushes the
     * criteria into the menu fragment.
     */
    fun setMenuCriteria(criteria: List<Pair<String, String>>, skipRefreshUI: Boolean = true) {
        this.menuCriteria = criteria.toMutableList()

        if (!skipRefreshUI) {
            menuFragment.applyMenuCriteria(criteria)
        }
    }

    /**
     * A pair with an empty key, or with the value "0" or "default", clears the sort. Any other
     * pair is kept only if a child of sortItem has a key containing the value; otherwise the sort
     * is cleared too.
     */
    @JvmName("setSortCriteriaFn") fun setSortCriteria(cri: Pair<String, String>?) {
        var hasFound = false
        if (cri != null && cri.first != "" && cri.second != "0" && cri.second != "default") {
            this.sortCriteria = cri
            val filters = sortItem?.children
            if (filters != null) {
                // Matching is by substring. For example, a value "2" matches the first child whose
                // key contains "2", and that child becomes the filter's single selected item.
                val defaultObj = filters.firstOrNull { it ->
                    it.key?.contains(cri.second) == true
                }

                if (defaultObj != null) {
                    filterHelper.setSingleFilterItem(
                        FilterItem(defaultObj.key, defaultObj.value), cri.first)
                    hasFound = true
                }
            }
        } else {
            filterHelper.setFilterItemsByMenu(mutableMapOf())
            this.sortCriteria = null
            hasFound = true
        }
        if (!hasFound) {
            filterHelper.setFilterItemsByMenu(mutableMapOf())
            this.sortCriteria = null
        }

        // The sort button is coloured as selected only while a sort is set whose value does not
        // contain "default". This needs the list to be attached so the view exists.
        if (listFragment.isAdded) {


            val defView = requireView().findViewById<TextView>(R.id.btnSort)
            defView.setTextColor(requireContext().getColor(if (sortCriteria?.second?.contains("default") != true && sortCriteria != null) R.color.color_selected else R.color.color_white))
        }
    }

    /**
     * Clears the entry preferences first, then handles the back press in priority order. An open
     * popup closes first, then a visible showcase hides, and only otherwise does the page leave,
     * after removing its back stack listener.
     */
    fun onBackPressed() {
        if (this.isAdded) {
            AppPreferences.putString("appEntry", "")
            AppPreferences.putString("appSubEntry", "")
            if (this.popupShowing) {
                this.filterHelper.closeMenu()
                this.menuFragment.clearState()
                popupShowing = false
            } else {
                AppUtils.hideKeyboardForFragment(this)
                val showcaseView = this.showcaseView
                if (showcaseView != null && showcaseView.isShown) {
                    showcaseView.hide()
                } else {
                    val listener = this.backStackListener
                    if (listener != null && this.isAdded) {
                        this.parentFragmentManager.removeOnBackStackChangedListener(listener)
                    }


                    if (this.hostFragmentManager != null) {
                        this.delegate?.didPopBackStackImmediate()
                    } else {
                        this.parentFragmentManager.popBackStack()
                    }
                }
            }
        }
    }

    /**
     * Pressing favourite from Visited goes straight to Favourite, and pressing it again returns to
     * Default. The icon state is updated before the query is rebuilt.
     */
    fun toggleFavourite() {
        if(status == FAV_VISITED_STATUS.Favourite) {
            status = FAV_VISITED_STATUS.Default
        } else {
            status = FAV_VISITED_STATUS.Favourite
        }
        this.updateFavVisitedUi()
        this.refreshUi()
    }

    fun toggleVisited() {
        if(status == FAV_VISITED_STATUS.Visited) {
            status = FAV_VISITED_STATUS.Default
        } else {
            status = FAV_VISITED_STATUS.Visited
        }
        this.updateFavVisitedUi()
        this.refreshUi()
    }

    /**
     * Empties two stored visited strings: one under this page's application and one under the
     * office application for its buy/rent. It then rebuilds visitedHistory and the query.
     */
    fun clearVisitedHistory() {
        AppPreferences.putString(application.name + "_visited", "")
        if (this.buyRent != null) {
            AppPreferences.putString("${this.getApplicationFor(this.buyRent!!)}_visited", "")
        }

        this.visitedHistory = Visited(loadHistoryItems(HISTORY_TYPE.Visited), this.application)
        this.refreshUi()
    }

    /**
     * Removes through the Favourite instance. If that instance reports didFavRemovedAll, the
     * callback clears the stored string and refreshes the list.
     */
    fun clearFavourites() {
        favourite?.removeAll()
    }

    /**
     * Each read returns a new lambda, which is handed to the confirm dialog as its positive
     * action.
     */
    private val clearVisitedHistoryUnit: () -> Unit
        get() {
            return {
                clearVisitedHistory()
            }
        }

    private val clearFavouritesUnit: () -> Unit
        get() {
            return {
                clearFavourites()
            }
        }

    /**
     * Keeps only what the menu itself has selected, clears sort and keywords, rebuilds the query
     * and empties the search bar. It also clears the same four estate-search preferences that
     * onCreate clears.
     */
    fun performReset() {
        if (menuFragment.selectedCriteria.size > 0) {
            setMenuCriteria(menuFragment.selectedCriteria, false)
        } else {
            setMenuCriteria(ArrayList(), false)
        }

        setSortCriteria(null)
        setKeywordsCriteria(null)

        refreshUi()
        searchBar?.text = ""

        AppPreferences.putString("searchEstateIntro", "")
        AppPreferences.putString("searchEstateName", "")
        AppPreferences.putString("searchEstateUrl", "")
        AppPreferences.putString("searchEstateWord", "")
    }

    /**
     * The dialog and its confirm action follow the status. Default resets criteria, Favourite
     * removes all favourites, and Visited clears the visited history.
     */
    fun showResetConfirmDialog() {
        when (this.status) {
            FAV_VISITED_STATUS.Default -> {
                if (isAdded) {
                    AppUtils.showAlertDialog(
                        this,
                        context,
                        message = resources.getString(R.string.menu_reset_criteria_msg),
                        positiveText = resources.getString(R.string.common_confirm),
                        negativeText = resources.getString(R.string.common_cancel),
                        positiveAction = createResetAction()
                    )
                }
            }
            FAV_VISITED_STATUS.Favourite -> {
                if (isAdded) {
                    AppUtils.showAlertDialog(
                        this,
                        context,
                        message = resources.getString(
                            R.string.fav_remove_all_msg,
                            resources.getString(R.string.property_dataName),
                            resources.getString(R.string.fav_remove_all_Type)
                        ),
                        positiveText = resources.getString(R.string.common_confirm),
                        negativeText = resources.getString(R.string.common_cancel),
                        positiveAction = clearFavouritesUnit
                    )
                }
            }
            FAV_VISITED_STATUS.Visited -> {
                if (isAdded) {
                    AppUtils.showAlertDialog(
                        this,
                        context,
                        message = resources.getString(R.string.furniture_visited_remove_all_msg),
                        positiveText = resources.getString(R.string.common_confirm),
                        negativeText = resources.getString(R.string.common_cancel),
                        positiveAction = clearVisitedHistoryUnit
                    )
                }
            }
        }
    }

    /**
     * Picks the stored history list for the kind requested. Owner pages share one favourite list,
     * propertyBuyRentFav. Other pages return an empty list while buyRent is null, and otherwise
     * choose by buy/rent and, for favourites and visited, by whether the channel is OFFICE.
     */
    fun loadHistoryItems(type: HISTORY_TYPE): MutableList<HistoryItem> {
        if (isOwner == true) {

            return when (type) {
                HISTORY_TYPE.Search -> {
                    DefaultsKeys().propertyOwnerHistory
                }

                HISTORY_TYPE.Favourite -> {
                    DefaultsKeys().propertyBuyRentFav
                }

                HISTORY_TYPE.Visited -> {
                    DefaultsKeys().propertyOwnerVisited
                }
            } ?: ArrayList()
        }

        if (this.buyRent == null) {
            return ArrayList()
        }
        when (this.buyRent!!) {
            Property_Key.BuyRent.RENT -> {
                return when (type) {
                    // Search history is not split by channel, which is why onViewCreated and the
                    // search bar handler filter entries by their "mobilePageChannel" value.
                    HISTORY_TYPE.Search -> {
                        DefaultsKeys().propertyRentSearchHistory
                    }

                    HISTORY_TYPE.Favourite -> {
                        if (this.mobilePageChannel == Property_Key.MobilePageChannel.OFFICE) DefaultsKeysFavVisited().officeRentFav else DefaultsKeys().propertyRentFav
                    }

                    HISTORY_TYPE.Visited -> {
                        if (this.mobilePageChannel == Property_Key.MobilePageChannel.OFFICE) DefaultsKeysFavVisited().officeRentVisited else DefaultsKeys().propertyRentVisited
                    }
                } ?: ArrayList()
            }
            Property_Key.BuyRent.BUY -> {
                return when (type) {
                    HISTORY_TYPE.Search -> {
                        DefaultsKeys().propertyBuySearchHistory
                    }

                    HISTORY_TYPE.Favourite -> {
                        DefaultsKeys().propertyBuyFav
                        if (this.mobilePageChannel == Property_Key.MobilePageChannel.OFFICE) DefaultsKeysFavVisited().officeBuyFav else DefaultsKeys().propertyBuyFav
                    }

                    HISTORY_TYPE.Visited -> {
                        if (this.mobilePageChannel == Property_Key.MobilePageChannel.OFFICE) DefaultsKeysFavVisited().officeBuyVisited else DefaultsKeys().propertyBuyVisited
                    }
                } ?: ArrayList()
            }
        }
    }

    /**
     * Colours the favourite and visited icons for the current status and sets the reset icon and
     * the list's data name to match. Entering Favourite or Visited also sets the per-channel skip
     * preference that onViewCreated checks before restoring a previous search.
     */
    fun updateFavVisitedUi() {

        var isFav = false
        var isVisited = false


        when(this.status) {
            FAV_VISITED_STATUS.Default -> {
            }
            FAV_VISITED_STATUS.Favourite -> {
                isFav = true
                AppPreferences.putBoolean("property_previous_search_history_skip_fav_visit" + this.buyRent?.tag + this.mobilePageChannel?.tag, true)
            }
            FAV_VISITED_STATUS.Visited -> {
                isVisited = true
                AppPreferences.putBoolean("property_previous_search_history_skip_fav_visit" + this.buyRent?.tag + this.mobilePageChannel?.tag, true)
            }
        }

        // Skipped while the fragment has no context. The reset image set here is replaced below
        // when the relevant history is not empty.
        context?.let {
            visitedIcon?.setColorFilter(ContextCompat.getColor(it, if (isVisited) R.color.color_red else R.color.color_black))
            favIcon?.setColorFilter(ContextCompat.getColor(it, if (isFav) R.color.color_fav_yellow else R.color.color_black))
            resetIcon?.setImageResource(if(isVisited || isFav) R.drawable.icon_delete else R.drawable.icons8_recurring_appointment)
        }


        // The delete action is enabled only when visited items exist. With an empty history, the
        // icon keeps its earlier enabled state and listener.
        if (isVisited) {
            if (Visited(loadHistoryItems(HISTORY_TYPE.Visited), application).count() > 0) {
                resetIcon?.isEnabled = true
                resetIcon?.setImageResource(R.drawable.icons_filled_delete)
                resetIcon?.setOnClickListener(object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View)
                            {
                        showResetConfirmDialog()
                    }})
            }
            listFragment.setDataNameRes(R.string.furniture_visited_dataName)
            if (isAdded) {
                val visitedStr = requireContext().resources.getString(R.string.property_visit_dataName)

                listFragment.setDataName(visitedStr)
            }
        } else if(!isFav) {
            // In Default mode the reset icon returns to its reset image and action, and the list
            // reloads under the plain data name.
            resetIcon?.isEnabled = (menuCriteria.size != 0 || sortCriteria != null || keywordsCriteria != null)
            resetIcon?.setImageResource(R.drawable.icons8_recurring_appointment)
            resetIcon?.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View)
                        {
                    showResetConfirmDialog()
                }})
            listFragment.setDataNameRes(R.string.furniture_dataName)
            listFragment.reload()
        } else {
            // Favourite mode enables the delete action only when favourites exist. requireContext
            // here throws if the fragment is detached.
            if (Favourite(requireContext(), loadHistoryItems(HISTORY_TYPE.Favourite), application).count() > 0) {
                resetIcon?.isEnabled = true
                resetIcon?.setImageResource(R.drawable.icons_filled_delete)
                resetIcon?.setOnClickListener(object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View)
                            {
                        showResetConfirmDialog()
                    }})
            }

            listFragment.setDataNameRes(R.string.furniture_fav_dataName)
            if (isAdded) {
                val favoriteStr = requireContext().resources.getString(R.string.property_fav_dataName)
                listFragment.setDataName(favoriteStr)
            }
        }
    }

    /**
     * Clears focus first, then asks the input method manager to hide the keyboard for the view's
     * window, with no flags.
     */
    fun hideKeyboard(context: Context, view: View) {
        view.clearFocus()

        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(
            view.windowToken,
            0
        )

    }

    /**
     * Each read returns a new lambda calling onBackPressed. It is used by the back dispatcher
     * callback, the toolbar back button and ActionRunner.
     */
    private val backActionUnit: () -> Unit
        get() {
            return {
                onBackPressed()
            }
        }

    /**
     * Static accessors and factory functions. Every factory ends in the first create2, which
     * writes the arguments that onCreate reads on a fresh start.
     */
    companion object Factory2 {
        /** The map button and reset icon's helpers (MapButtonStateUpdater, MapSearchClickListener) read the page through these. */
        fun isMapMarkerMode(controller: PropertyViewController): Boolean = controller.mapMarkerMode
        fun getResetIcon(controller: PropertyViewController): ImageView? = controller.resetIcon
        fun getMenuKeys(controller: PropertyViewController): MutableList<String> = controller.menuKeys
        fun getMenuFragmentOf(controller: PropertyViewController): PropertyMenuViewController = controller.menuFragment
        fun getMenuCriteria(controller: PropertyViewController): MutableList<Pair<String, String>> = controller.menuCriteria
        fun getGson(controller: PropertyViewController): Gson = controller.gson

        /**
         * Packs the page settings into the arguments bundle. A null deep-link flag is stored as
         * false and a null subscribe-bar flag as true; planID is written only when given.
         */
        fun create2(
            buyRent: Property_Key.BuyRent,
            mobilePageChannel: Property_Key.MobilePageChannel,
            isOwner: Boolean,
            isDisplayCount: Boolean, isDeepLink : Boolean? = null, isShowSubscribeBar: Boolean? = null, planID: String? = null,
            isSelfContact: Boolean = false
        ): PropertyViewController {
            var vc: PropertyViewController = PropertyViewController()
            vc.arguments = Bundle()
            vc.arguments?.putString("buyRent", buyRent.tag)
            vc.arguments?.putString("mobilePageChannel", mobilePageChannel.tag)
            vc.arguments?.putBoolean("isOwner", isOwner)
            vc.arguments?.putBoolean("isDisplayCount", isDisplayCount)
            vc.arguments?.putBoolean("isDeepLink", isDeepLink ?: false)
            vc.arguments?.putBoolean("isShowSubscribeBar", isShowSubscribeBar ?: true)
            vc.arguments?.putBoolean("isSelfContact", isSelfContact)

            planID?.let {
                vc.arguments?.putString("planID", it)

            }

            return vc
        }
        val factory get() = this
        /**
         * Passes its three flags positionally to create2, as isOwner, isDisplayCount and
         * isDeepLink respectively.
         */
        fun create(buyRent: Property_Key.BuyRent, pageChannel: Property_Key.MobilePageChannel, isRootPage: Boolean, isWebEntry: Boolean, isIsolated: Boolean) =
            create2(buyRent, pageChannel, isRootPage, isWebEntry, isIsolated)
        /**
         * Passes its three flags positionally as isOwner, isDisplayCount and isDeepLink, and
         * forwards planId by name so the call resolves to the argument-packing create2.
         */
        fun create2(buyRent: Property_Key.BuyRent, mobilePageChannel: Property_Key.MobilePageChannel, isHomepageRecommend: Boolean, pushEntry: Boolean, agencyArrOverride: Boolean, planId: String?) =
            create2(buyRent, mobilePageChannel, isHomepageRecommend, pushEntry, agencyArrOverride, planID = planId)
        /**
         * Passes its flags positionally as isOwner, isDisplayCount and isDeepLink, and forwards
         * isForSelfContact as isSelfContact.
         */
        fun createDefault(buyRent: Property_Key.BuyRent, mobilePageChannel: Property_Key.MobilePageChannel, isForMemberViewOnly: Boolean, memberOwnPageData: Boolean, isFromMemberCentre: Boolean, isForSelfContact: Boolean = false) =
            create2(buyRent, mobilePageChannel, isForMemberViewOnly, memberOwnPageData, isFromMemberCentre, isSelfContact = isForSelfContact)
    }
    enum class FAV_VISITED_STATUS {
        Default, Favourite, Visited
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppUtils.applyAppLanguage(this, DefaultsKeys().appLang)
        // The callback is tied to this fragment's lifecycle, so system back presses reach
        // onBackPressed only while the fragment is at least started.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                backActionUnit.invoke()
            }
        })

        // Clears the estate-search preferences on every creation, so an estate search from an
        // earlier page does not carry into this one.
        AppPreferences.putString("searchEstateIntro", "")
        AppPreferences.putString("searchEstateName", "")
        AppPreferences.putString("searchEstateUrl", "")
        AppPreferences.putString("searchEstateWord", "")
        this.langFlag = AppUtils.isGooglePlayAvailable(requireContext())

        // After recreation, settings come from the saved bundle instead of the arguments. The
        // saved criteria are parked in planCriteria, extraCriteriaList and extraCriteria until
        // didLoadMenuData applies them.
        if (savedInstanceState != null) {
            restored = true
            val buyRentStr = savedInstanceState.getString("buyRent")
            if (buyRentStr != null) {
                buyRent = AppUtils.findBuyRentByTag(buyRentStr)
            } else {
                buyRent = null
            }
            val channelStr = savedInstanceState.getString("mobilePageChannel")
            if (channelStr != null) {
                mobilePageChannel = AppUtils.findChannelByTag(channelStr)
            } else {
                mobilePageChannel = null
            }

            // Bundle.getBoolean returns false for a missing key, so these flags are non-null after
            // recreation even when they were null before saving.
            isOwner = savedInstanceState.getBoolean("isOwner")
            displayCount = savedInstanceState.getBoolean("isDisplayCount")
            isDeepLink = savedInstanceState.getBoolean("isDeepLink")
            showSubscribeBar = savedInstanceState.getBoolean("isShowSubscribeBar")
            planId = savedInstanceState.getString("planID")

            selfContact = savedInstanceState.getBoolean("isSelfContact")

            val menuCriteriaJson = savedInstanceState.getString("menuCriteriaJson")
            val keywordsCriteriaJson = savedInstanceState.getString("keywordsCriteriaJson")
            val sortCriteriaJson = savedInstanceState.getString("sortCriteriaJson")


            // The menu and keyword JSON are always written by onSaveInstanceState. The sort JSON
            // is written only when a sort was set, so extraCriteria may come back null.
            planCriteria = gson.fromJson(menuCriteriaJson, object : TypeToken<MutableList<Pair<String, String>>>() {}.type)
            extraCriteriaList = gson.fromJson(keywordsCriteriaJson, object : TypeToken<MutableList<Pair<String, String>>>() {}.type)
            extraCriteria = gson.fromJson(sortCriteriaJson, object : TypeToken<Pair<String, String>>() {}.type)

            justInBackground = savedInstanceState.getBoolean("justInBackground")

            Log.i("PropertyVC","this.menuCriteriaRestored:" + AppUtils.buildQueryString(planCriteria))
        } else {
            // On a fresh start, a missing arguments bundle leaves buyRent and mobilePageChannel
            // null and the Boolean settings null.
            restored = false

            val buyRentStr = arguments?.getString("buyRent")
            if (arguments != null && buyRentStr != null) {
                buyRent = AppUtils.findBuyRentByTag(buyRentStr)
            }
            else {
                buyRent = null
            }
            val channelStr = arguments?.getString("mobilePageChannel")
            if (arguments != null && channelStr != null) {
                mobilePageChannel = AppUtils.findChannelByTag(channelStr)
            }
            else {
                mobilePageChannel = null
            }

            isOwner = arguments?.getBoolean("isOwner")
            displayCount = arguments?.getBoolean("isDisplayCount")
            isDeepLink = arguments?.getBoolean("isDeepLink")
            showSubscribeBar = arguments?.getBoolean("isShowSubscribeBar")
            selfContact = arguments?.getBoolean("isSelfContact") ?: false
            val planIDVal = arguments?.getString("planID")

            if (planIDVal != null) {
                planId = planIDVal
            }

        }
        // The activity's bottom navigation is hidden for as long as this page is shown.
        activity?.findViewById<BottomNavigationView>(R.id.bottom_navigation)?.visibility = View.GONE

    }

    override fun onCreateView(        inflater: LayoutInflater,        container: ViewGroup?,
                                      savedInstanceState: Bundle?    ): View? {
        return inflater.inflate(R.layout.fragment_property_view_controller, container, false)
    }

    override fun onDestroy() {
        // Resets the showcase sequence while the menu tutorial flag was unset when first read.
        if (!menuTutorialShown) {
            MaterialShowcase.getInstance()?.reset()
        }

        // Cleanup is skipped when the activity itself is being destroyed. Otherwise the filter
        // menu closes, the delegate is told, and the menu, list and this page's fragments are
        // removed by id.
        if (!requireActivity().isDestroyed) {
            filterHelper.closeMenu()

            delegate?.didPropertyView()
            AppUtils.removeFragmentById(this, this.listFrame.id)
            AppUtils.removeFragmentById(this, this.menuFrame.id)
            AppUtils.removeFragmentById(this, this.id)
        }

        super.onDestroy()
    }

    override fun onDestroyView() {
        // The listener was added to parentFragmentManager in onViewCreated, so it is removed here
        // to stop it firing for a page without a view.
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        AppUtils.applyAppLanguage(this, DefaultsKeys().appLang)
    }

    /**
     * Saves each setting only when it is non-null, and saves the criteria slots as JSON for
     * onCreate to restore.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        if (buyRent != null) {
            outState.putString("buyRent", buyRent!!.tag)
        }

        if (mobilePageChannel != null) {
            outState.putString("mobilePageChannel", mobilePageChannel!!.tag)
        }
        if (isOwner != null) {
            outState.putBoolean("isOwner", isOwner!!)
        }
        if (displayCount != null) {
            outState.putBoolean("isDisplayCount", displayCount!!)
        }
        if (isDeepLink != null) {
            outState.putBoolean("isDeepLink", isDeepLink!!)
        }
        if (showSubscribeBar != null) {
            outState.putBoolean("isShowSubscribeBar", showSubscribeBar!!)
        }
        if (planId != null) {
            outState.putString("planID", planId!!)
        }

        outState.putString("menuCriteriaJson", gson.toJson(menuCriteria))
        outState.putBoolean("isSelfContact", selfContact)


        outState.putString("keywordsCriteriaJson", gson.toJson(keywordsCriteria))
        if (sortCriteria != null) {
            outState.putString("sortCriteriaJson", gson.toJson(sortCriteria))
        }

        // Marks the page as having been backgrounded. The flag is saved and, after recreation,
        // passed to the list when a detail page is open.
        this.justInBackground = true;
        outState.putBoolean("justInBackground", true)
    }

    /**
     * Starts the background lookup of a previous search, sets up the list and menu fragments in
     * their frames, and then configures either plan mode or the full toolbar with its listeners
     * and showcases.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.logFragmentScreenView(this, "PropertyVC")

        // Restores the last matching search from history unless the user skipped it
        CoroutineScope(Dispatchers.Default).launch {
            // Both flags are reset before the lookup and set again only when a matching previous
            // search is found.
            AppPreferences.putBoolean("property_previous_search_history_reminder", false)
            AppPreferences.putBoolean("property_previous_search_history_Tutoria_show", false)
            // The header-nav flag works one time only. When set, the lookup is skipped and the
            // flag is cleared for the next opening.
            if (!AppPreferences.getBoolean("property_is_header_nav", false)) {
                val shouldSkip = AppPreferences.getBoolean("property_previous_search_history_skip_fav_visit" + this@PropertyViewController.buyRent?.tag + this@PropertyViewController.mobilePageChannel?.tag, false)

                val skipOnce = AppPreferences.getBoolean("property_previous_search_history_skip_once" + this@PropertyViewController.buyRent?.tag + this@PropertyViewController.mobilePageChannel?.tag, false)
                val previousSearchHistoryOnOff = AppPreferences.getBoolean("property_previous_search_history_on_off", true)
                // A previous search is restored only when the feature preference is on and neither
                // the skip-once nor the favourite/visited skip preference is set for this buy/rent
                // and channel.
                if (previousSearchHistoryOnOff && !skipOnce && !shouldSkip) {
                    val search_history = loadHistoryItems(HISTORY_TYPE.Search)

                    if (search_history.isNotEmpty()) {
                        // Entries are keyed by their history index in insertion order, so
                        // values.last() below is the matching entry with the highest index.
                        val previousSearchHistory = LinkedHashMap<Int, MutableList<Pair<String, String>>>()
                        for ((index,value) in search_history.withIndex()) {
                            val criteria = AppUtils.parseQueryParams(value.value)


                            if (criteria.firstOrNull {
                                    it.first == "mobilePageChannel"
                                }?.second == this@PropertyViewController.mobilePageChannel?.tag) {
                                if (criteria.firstOrNull {
                                        it.first == "buyRent"
                                    }?.second == this@PropertyViewController.buyRent?.tag) {
                                    val searchWords = criteria.firstOrNull {
                                        it.first == "search_words_thing" && it.second == "cat_ids"
                                    }
                                    // When an entry holds ("search_words_thing","cat_ids"), any
                                    // ("search_words_thing","default") pair is dropped. The
                                    // category form is then the only value of that key.
                                    if (searchWords != null) {
                                        criteria.removeIf {
                                            it.first == "search_words_thing" && it.second == "default"
                                        }
                                    }


                                    previousSearchHistory.put(index, criteria)
                                }
                            }
                        }

                        Log.i("PropertyVC","previousSearchHistory:" + previousSearchHistory.toString())
                        if (previousSearchHistory.isNotEmpty()) {
                            if (!AppPreferences.getBoolean("property_previous_search_history_Tutorial", false)) {
                                AppPreferences.putBoolean("property_previous_search_history_Tutoria_show", true)
                            }
                            AppPreferences.putBoolean("property_previous_search_history_reminder", true)
                            withContext(Dispatchers.Main) {
                                // Assigned on the main thread. didLoadMenuData uses it only if
                                // this runs before the menu reports its data.
                                restoredCriteria = previousSearchHistory.values.last()
                            }
                            Log.i("PropertyVC","tmp:" + restoredCriteria.toString())

                        }

                    }
                }

                withContext(Dispatchers.Main) {
                }


            } else {
                AppPreferences.putBoolean("property_is_header_nav", false)
            }
        }


        menuPopUpLayout = requireView().findViewById<FrameLayout>(R.id.fl_menu_pop_up)
        blockAreaListLayout = requireView().findViewById<FrameLayout>(R.id.fl_block_area_list)
        blockAreaToolbarLayout = requireView().findViewById<FrameLayout>(R.id.fl_block_area_toolbar)
        // Records the child and parent back stack depths at the time the view is created.
        stateCode = childFragmentManager.backStackEntryCount
        statusCode = parentFragmentManager.backStackEntryCount

        // Passes the display flag to the list, which gets justInBackground only while a detail
        // page is in the parent manager.
        if (displayCount != null) {
            listFragment.setDisplayCount(displayCount!!)

            val fragments = parentFragmentManager.fragments
            val propDetailVC = fragments.firstOrNull {
                it.tag == "PropertyDetailVC"
            }
            if (propDetailVC != null) {
                listFragment.setJustInBackground(justInBackground)
            }
        }
        // The list's reload action defers to the menu's refresh action, and its reset action runs
        // performReset.
        listFragment.setReloadAction(createRefreshAction())
        listFragment.setResetAction(createResetAction())
        listFragment.setAutoRefresh(true)
        menuFragment.setTopContainer(menuPopUpLayout)
        menuFragment.setMiddleContainer(blockAreaToolbarLayout)
        menuFragment.setBottomContainer(blockAreaListLayout)
        menuFragment.setHorizMenuDelegate(this)
        // The Favourite instance uses the favourite list for this page's application and reports
        // back through this page's FavouriteDelegate callbacks.
        favourite = Favourite(requireContext(), loadHistoryItems(HISTORY_TYPE.Favourite), this.application).also {
            it.delegate = this
        }
        searchHistoryFragment.setDelegate3(this)

        searchHistoryLayout = requireView().findViewById(R.id.searchHistory)
        searchHistoryFragment.setFooterView2(searchHistoryLayout)

        filterHelper.setFilterPopupDelegate(this)
        filterHelper.setFilterContainerLayout(menuPopUpLayout)
        filterHelper.setMoreContainerLayout(blockAreaToolbarLayout)
        filterHelper.setSortContainerLayout(blockAreaListLayout)


        // Fresh ids are generated each time a view is created, since the frames outlive the view.
        listFrame.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        listFrame.id = View.generateViewId()
        menuFrame.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        menuFrame.id = View.generateViewId()

        var fm = parentFragmentManager.beginTransaction()
        // Any menu or list fragment left under these tags from an earlier view is removed before
        // the same instances are added again.
        AppUtils.removeFragmentByTag(this, "PropertyMenuVC")
        AppUtils.removeFragmentByTag(this, "PropertyListTableVC")
        fm.
        add(menuFrame.id, menuFragment, "PropertyMenuVC").
        add(listFrame.id, listFragment, "PropertyListTableVC").commit()

        // A frame still attached to a previous view must be detached first, because addView throws
        // for a child that already has a parent.
        if (menuFrame.parent != null) {
            (menuFrame.parent as ViewGroup).removeView(menuFrame)
        }
        if (listFrame.parent != null) {
            (listFrame.parent as ViewGroup).removeView(listFrame)
        }

        val frameLayoutMenu = view.findViewById<FrameLayout>(R.id.PropertyMenuFragment)
        val frameLayoutList = view.findViewById<FrameLayout>(R.id.PropertyListFragment)

        frameLayoutMenu.addView(menuFrame)
        frameLayoutList.addView(listFrame)



        // Plan mode hides the toolbar and the menu and shows only the plan's listings, with
        // "planId" as the sole criterion.
        if (planId != null) {
            view.findViewById<View>(R.id.Property_toolbar).visibility = View.GONE

            AppUtils.hideFragment(parentFragmentManager, menuFragment)
            listFragment.setCriteria(mutableListOf(Pair(first = "planId", second = this.planId!!)))
            listFragment.setDelegate(this)
            this.setMenuCriteria(mutableListOf(Pair(first = "planId", second = this.planId!!)))
        }
        else {
            showFavShowcase()


            // The showcase sequence is built only for non-owner pages whose menu tutorial has not
            // been shown.
            if (!AppPreferences.getBoolean("menuTutorial", false) && isOwner == false) {
                var showcase = MaterialShowcase.getInstance()

                showcase.buildShowcases(requireActivity())
            }

            val btnToolbar = requireView().findViewById<LinearLayout>(R.id.linear_fav_his_reset)
            if (btnToolbar != null) {
                this.toolbarLayout = btnToolbar
                this.resetIcon = btnToolbar.findViewById(R.id.iv_tool_bar_reset)
                this.visitedIcon = btnToolbar.findViewById(R.id.iv_tool_bar_visited)
                this.favIcon = btnToolbar.findViewById(R.id.iv_tool_bar_fav)
                this.backLayout = btnToolbar.findViewById(R.id.tool_bar_back)
                toolbarLayout?.visibility = View.VISIBLE
                resetIcon?.isEnabled = false
                // The reset icon starts disabled but already wired to the confirm dialog.
                // refreshUi and updateFavVisitedUi later enable it or replace its listener.
                resetIcon?.setOnClickListener (object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View)
                            {
                        showResetConfirmDialog()
                    }})
                searchBar = btnToolbar.findViewById(R.id.tool_bar_search)
                searchBar?.hint = getString(R.string.searchHistory_searchbar_placeholder)


                // "AMapMode" is read here with a default of true, while aMapEnabled reads it with
                // a default of false.
                this.mapMarkerMode = this.isOwner == false && !AppPreferences.getBoolean("AMapMode", true)

                if (mapMarkerMode) {
                    resetIcon?.isEnabled = true
                    resetIcon?.setImageResource(R.drawable.map_marker_black)


                    resetIcon?.setOnClickListener (object : ThrottledClickListener() {
                        override fun onThrottledClick(v: View)
                                {

                            if (isAdded) {
                                val buyRentValue: String = buyRent?.tag ?: Property_Key.BuyRent.BUY.tag
                                val mobilePageChannelValue = mobilePageChannel

                                val mobilePageChannelTag: String = mobilePageChannelValue?.tag ?: Property_Key.MobilePageChannel.ALL.tag
                                val criteria = gson.toJson(menuCriteria)

                                val mapSearchFragment = PropertyMapSearchViewController.newInstance(buyRentValue, mobilePageChannelTag, criteria)

                                AppPreferences.putString("appEntry", "property")
                                AppPreferences.putString("appSubEntry", "search")
                                // This handler opens the map search with the stack-clearing
                                // variant, while the one set by refreshUi uses a plain replace.
                                AppUtils.replaceFragmentClearingStack(R.id.PropertyDetail, mapSearchFragment, childFragmentManager, "PropertyMapSearchVC")


                            }
                        }})

                }
                else {
                    resetIcon?.isEnabled = false
                    resetIcon?.setImageResource(R.drawable.disable_reset)

                }

                // Both toggles scroll the list back to the top before switching mode, so the new
                // list starts at its first row.
                visitedIcon?.setOnClickListener (object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View)
                            {
                        listFragment.recyclerView?.scrollToPosition(0)
                        toggleVisited()
                    }})
                favIcon?.setOnClickListener (object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View)
                            {
                        listFragment.recyclerView?.scrollToPosition(0)
                        toggleFavourite()
                    }})
                backLayout?.setOnClickListener (object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View)
                            {
                        // A visible showcase is dismissed first. Otherwise the page leaves through
                        // the host manager when set, or through onBackPressed.
                        if (showcaseView != null && showcaseView!!.isShown) {
                            showcaseView?.hide()
                        } else {
                            if (hostFragmentManager != null) {
                                hostFragmentManager?.popBackStack()
                            } else {
                                backActionUnit.invoke()
                            }

                        }
                    }})
            }

            searchBar?.setOnClickListener (object : ThrottledClickListener() {
                override fun onThrottledClick(v: View)
                {
                    val searchHistoryVC = searchHistoryFragment

                    // The history screen receives the current bar text, the bar itself, and the
                    // list's count text before it is shown.
                    searchHistoryVC.setKeywords(searchBar?.text.toString().trim())
                    searchHistoryVC.setNoDataTextView(searchBar)
                    searchHistoryVC.setSearchCriteria(listCountText)
                    val searchHistory = loadHistoryItems(HISTORY_TYPE.Search)
                    if (searchHistory.isNotEmpty()) {
                                val filteredArray: MutableList<HistoryItem> = ArrayList()

                                // Only entries whose stored "mobilePageChannel" equals this page's
                                // channel tag are offered. With no stored history, setHistoryItems
                                // is not called here.
                                for (item in searchHistory) {
                                    val criteria = AppUtils.parseQueryParams(item.value).firstOrNull {
                                        it.first == "mobilePageChannel"
                                    }
                                    if (criteria?.second == mobilePageChannel?.tag) {
                                        filteredArray.add(item)
                                    }
                                }

                        searchHistoryVC.setHistoryItems(filteredArray)
                    }

                    searchHistoryVC.setDelegate3(this@PropertyViewController)
                    if (isAdded) {
                        AppUtils.addFragment(R.id.searchHistory, searchHistoryFragment, parentFragmentManager)
                    }

                }})

            ActionRunner().run(backActionUnit)


            // The listener is registered on the parent manager only while attached and is removed
            // in onDestroyView and onBackPressed.
            backStackListener = FragmentManager.OnBackStackChangedListener { this.onBackStackChanged() }
            if (isAdded) {
                parentFragmentManager.addOnBackStackChangedListener(backStackListener!!)
            }
        }

        // A "propertyClickFav" fragment result triggers the one-time favourite showcase.
        AppUtils.listenFragmentResult(this, "propertyClickFav") { key, bundle ->
            onClickFavResult(
                key, bundle
            )
        }
    }

    // Strips keyword and sort entries from the criteria before applying them to the menu
    private fun updateFromCriteria(criteria: List<Pair<String, String>>) {
        // Keyword, sort and "myitem" pairs are removed from the menu's share. If nothing is left,
        // the current menu criteria are kept. For example, [("sortBy","2")] leaves the menu slot
        // unchanged and sets only the sort.
        val menuItems = criteria.filter {
            it.first != "search_words_value" && it.first != "sortBy" && it.first != "myitem" &&
                it.first != "search_words" && it.first != "keywords" && it.first != "search_words_thing"
        }.toMutableList()
        if (menuItems.size == 0 && menuCriteria.size > 0) {
            menuItems.addAll(menuCriteria)
        }
        setMenuCriteria(menuItems, false)
        setSortCriteria(criteria.filter { it.first == "sortBy" }.firstOrNull())

        val keywordItems = criteria.filter {
            it.first == "search_words_value" || it.first == "search_words" || it.first == "search_words_thing"
        }.toMutableList()
        // The search bar prefers a non-empty "search_words" value and falls back to "keywords".
        // The keyword slot itself keeps the "search_words_value", "search_words" and
        // "search_words_thing" pairs.
        val searchWords = criteria.firstOrNull { it.first == "search_words" }?.second
        val keywords = if (!searchWords.isNullOrEmpty()) {
            criteria.firstOrNull { it.first == "search_words" }
        } else {
            criteria.firstOrNull { it.first == "keywords" }
        }
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.Main) {
                searchBar?.text = keywords?.second ?: ""
            }
        }
        setKeywordsCriteria(keywordItems)
    }

    private fun createRefreshAction(): () -> Unit {
        // Re-reads the menu's refresh action each time it is invoked, and does nothing when the
        // menu has none.
        return { menuFragment.getRefreshAction()?.invoke() }
    }

    private fun createResetAction(): () -> Unit {
        return { performReset() }
    }

    /**
     * Only copies the "search_words" value, or an empty string, into the search bar on the main
     * thread.
     */
    private fun loadCriteriaAsync(criteria: List<Pair<String, String>>) {


        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.Main) {
                searchBar?.text = criteria.firstOrNull { it.first == "search_words" }?.second ?: ""
            }
        }
    }

    fun onBackStackChanged() {
        if (this.isAdded) {
            // The fragment with the Glide manager tag is ignored when finding the topmost
            // fragment. When the list is on top again, the menu is notified and the back action
            // runner is run.
            val fragmentIndex = parentFragmentManager.fragments.filter {
                it.tag != "com.bumptech.glide.manager"
            }.last()
            if (fragmentIndex.tag == "PropertyListTableVC") {
                Log.i("PropertyVC","PropertyVC addOnBackStackChangedListener - fragmentIndex isLast:" + fragmentIndex.tag)

                this.menuFragment.notifyMenuChanged()

                ActionRunner().run(backActionUnit)
            }

        }

    }

    /**
     * Shows the favourite showcase on the first result received by this instance. The "status"
     * value is read but does not affect what happens.
     */
    fun onClickFavResult (requestKey: String, bundle: Bundle) {
        bundle.getBoolean("status")
        if (!this.showcaseShown) {
            this.showcaseShown = true

            if (this.isAdded) {
                this.showcaseView?.show()

            }
        }

    }

    private fun showFavShowcase() {
        // Builds the favourite-icon showcase without showing it; onClickFavResult or the back
        // handlers show or hide it later. singleUse is given the key "firstCickFav".
        val builder = MaterialShowcaseView.Builder(requireActivity())
            .setTarget(requireView().findViewById<View>(R.id.iv_tool_bar_fav))
            .setContentText(resources.getString(R.string.showcase_fav))
            .setBackgroundColor(requireContext().getColor(R.color.color_hse28green))
            .setDismissOnTouch(true)
            .singleUse("firstCickFav")
            .setDelay(0)
        this.showcaseView = builder.build()
        showcaseView!!.alpha = 0.9f
    }

}
