/*
 * Runs a property-listing screen that filters results by user criteria. It creates two frames and
 * adds a horizontal menu fragment and a list fragment into them, plus a sort popup controller and
 * a search-history panel. The active filter is kept in three parts: menu criteria, keyword
 * criteria and one selected sort. applyCriteria merges these parts, adjusts them for the current
 * favourite, visited or leaflet mode, and hands the result to the list fragment. Callbacks from
 * the menu, the favourites store, the search history and the filter popup all go through the
 * setters and then applyCriteria. Criteria are saved to the bundle as JSON and restored in
 * onCreate, and didLoadMenuData merges them back once the menu has loaded its data.
 */
package com.torsavio.hse28_2.epi.controller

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
import com.baidu.mobstat.StatService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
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
import com.torsavio.hse28_2.basic.model.MaterialShowcase
import com.torsavio.hse28_2.basic.model.checkDevice
import com.torsavio.hse28_2.basic.model.criteriaToString
import com.torsavio.hse28_2.basic.model.logException
import com.torsavio.hse28_2.basic.model.logScreen
import com.torsavio.hse28_2.basic.model.prepareForExit
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.removeFragmentByTag
import com.torsavio.hse28_2.basic.model.safeContext
import com.torsavio.hse28_2.basic.model.setAppLanguage
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.model.showErrorMessage
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.basic.model.toBuyRent
import com.torsavio.hse28_2.basic.model.toMobilePageChannel
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import app.menu2.BaseItemAdapter
import hk.com.squarefoot.app.R
import prefs.AppPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.swipe.ActionRunner

/**
 * Implements four callback interfaces, so the menu, the favourites store, the search-history panel
 * and the sort popup all report back to this one object, which owns the shared criteria state.
 */
class LatestTransViewController : ErrorHandlingFragment(), LatestTransHorizMenuViewControllerDelegate,
    FavouriteDelegate, SearchHistory_TableViewControllerDelegate,
    FilterPopup_ViewControllerDelegate {

    /**
     * Also used as the analytics page name in onResume and onPause, and as the screen name passed
     * to logScreen.
     */
    val logTag = "LatestTransVC"
    /**
     * Stays null until onCreate reads it from the arguments or from saved state. The menu and list
     * lazies force-unwrap it, so they must not be touched before onCreate.
     */
    private var buyRent: Property_Key.BuyRent? = null
    /**
     * Same lifecycle as buyRent. It is force-unwrapped when the two child fragments are first
     * built.
     */
    private var mobilePageChannel: Property_Key.MobilePageChannel? = null
    /**
     * When true, getHistoryItems and getHistoryApplication use the owner stores, and
     * didLoadMenuData routes criteria through updateKeywordsCriteria instead of setMenuCriteria.
     */
    var isOwner = false
        private set
    /**
     * Copied to the list fragment's displayCount in onViewCreated, but only when it is non-null.
     */
    private var isDisplayCount: Boolean? = null
    private var needsCriteriaSync = false
    /**
     * When true, applyCriteria appends myItemCriteria to the criteria it sends to the list.
     */
    private var includeDefaultCriteria = false

    /**
     * Selects which stored history list getHistoryItems returns.
     */
    enum class HISTORY_TYPE {
        Search,
        Favourite,
        Visited
    }

    /**
     * The listing mode. applyCriteria, onResetClicked and updateToolbarButtons each branch on it.
     * Only Default keeps the list paginated.
     */
    enum class FAV_VISITED_STATUS { Default, Favourite, Visited, Leaflet }

    /**
     * Built in onViewCreated from the stored favourites of the current application, with this
     * screen as its delegate so that the didFav callbacks arrive here.
     */
    private var favourite: Favourite? = null
    /**
     * Rebuilt from storage whenever visited mode is applied or the visited history is cleared, so
     * its count follows the stored list.
     */
    private var visited: Visited? = null

    private val gson: Gson by lazy { Gson() }
    /**
     * Created in code rather than inflated. onViewCreated gives it a generated id so that a
     * fragment transaction can target it.
     */
    val propertyListFrame: FrameLayout by lazy { FrameLayout(requireContext()) }
    val menuFrame: FrameLayout by lazy { FrameLayout(requireContext()) }
    /**
     * Starts in Default. toggleFavourite and toggleVisited flip it, and no code shown sets
     * Leaflet.
     */
    private var favVisitedStatus: FAV_VISITED_STATUS = FAV_VISITED_STATUS.Default

    private var favIcon: ImageView? = null
    private var visitedIcon: ImageView? = null
    var resetIcon: ImageView? = null
    private var sortIcon: ImageView? = null
    private var toolbarBack: RelativeLayout? = null
    private var toolBarLayout: LinearLayout? = null
    private var searchHistoryView: View? = null
    /**
     * Passed to the list fragment, and treated as true when it is null.
     */
    private var isShowSubscribeBar: Boolean? = null
    /**
     * True only when onCreate received a saved bundle. It decides whether onViewCreated and
     * didLoadMenuData re-apply the restored keywords and sort.
     */
    private var restoredFromState: Boolean = false
    /**
     * Holds only a sort whose key is non-empty and whose value is neither "0" nor "default".
     * setSortCriteria sets it to null in every other case.
     */
    private var selectedSort: Pair<String, String>? = null

    /**
     * When non-null, didLoadMenuData fills it with the preset, menu and restored pairs whose keys
     * it lacks, and then uses it as the starting criteria.
     */
    private var deepLinkCriteria: MutableList<Pair<String, String>>? = null
    /**
     * A copy of deepLinkCriteria taken before any restored pairs are merged in. It is saved to and
     * restored from the bundle under the key "originalCriteria".
     */
    private var originalCriteria: List<Pair<String, String>>? = null
    /**
     * When isDeepLink is false, didLoadMenuData prefers these pairs over the menu's defaults.
     * Being non-null also triggers syncCriteria.
     */
    private var presetCriteria: List<Pair<String, String>>? = null
    /**
     * The sort restored from the bundle. It is null when no sort had been saved, because Gson
     * returns null for null JSON input.
     */
    private var initialSortCriteria: Pair<String, String>? = null

    /**
     * Restored from the bundle. It is handed to the list fragment only when a fragment tagged
     * "LatestTransVC" exists in the parent manager.
     */
    private var justInBackground = false
    private var isDeepLink: Boolean? = null
    private var deviceChecked = true

    /**
     * Built on first access from buyRent, mobilePageChannel and isOwner, so it must first be
     * touched after onCreate has set them. The same instance is then reused by every later call.
     */
    val horizMenuController: LatestTransHorizMenuViewController by lazy {
        LatestTransHorizMenuViewController.newInstance(
            buyRent!!,
            mobilePageChannel!!,
            isOwner
        )
    }
    /**
     * Same first-access rule as the menu. A null isDeepLink is passed as false, and a null
     * subscribe-bar flag is passed as true.
     */
    val listController: PropertyListFragment by lazy {
        PropertyListFragment.newInstance(
            buyRent!!,
            mobilePageChannel!!,
            isOwner,
            (isDeepLink ?: false),
            isShowSubscribeBar ?: true
        )
    }
    /**
     * Drives the sort popup. onViewCreated limits it to the "sortings" key and gives it the popup
     * and overlay containers.
     */
    private val criteriaController: FilterMenuController by lazy { FilterMenuController(this) }
    val searchHistoryController: SearchHistoryFragment by lazy { SearchHistoryFragment.newInstance("latestTrans") }
    /**
     * The filter pairs coming from the horizontal menu. applyCriteria removes any "buyRent" and
     * "mobilePageChannel" pairs from this list before it uses it.
     */
    private var menuCriteria: MutableList<Pair<String, String>> = mutableListOf()
    /**
     * Free-text search pairs such as ("searchText", "abc"). It is never null: setKeywordsCriteria
     * replaces null or empty input with an empty list.
     */
    private var keywordsCriteria: MutableList<Pair<String, String>> = mutableListOf()
    /**
     * Added to the outgoing criteria only when includeDefaultCriteria is true.
     */
    private var myItemCriteria: Pair<String, String> = Pair("myitem", "all")
    var searchTextView: TextView? = null
        private set
    /**
     * Added to the parent fragment manager in onViewCreated. It is removed in onDestroyView and in
     * exitToPrevious.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    /**
     * Filled from the "menuCriteriaJson" entry of a saved bundle. didLoadMenuData merges it back
     * once the menu data exists.
     */
    private var restoredMenuCriteria: MutableList<Pair<String, String>> = mutableListOf()
    private var restoredKeywordsCriteria: MutableList<Pair<String, String>> = mutableListOf()
    private var menuCriteriaBackup: MutableList<Pair<String, String>> = mutableListOf()
    private var keywordsCriteriaBackup: MutableList<Pair<String, String>> = mutableListOf()
    /**
     * The sort option tree. setSortCriteria searches its children for the option whose key equals
     * the chosen sort value.
     */
    private var sortItem: FilterItem? = null
    private var menuPopUpLayout: FrameLayout? = null
    private var blockAreaToolbar: FrameLayout? = null
    private var blockAreaList: FrameLayout? = null
    /**
     * Set through isShowPopupWindow. exitToPrevious checks it so that a back press closes an open
     * popup instead of leaving the screen.
     */
    private var isPopupShowing = false

    companion object {
        /**
         * The bundle keys written here must match the ones onCreate reads. Null optional flags are
         * stored as false (deep link) and true (subscribe bar), and planID is stored only when it
         * is given.
         */
        fun newInstance(
            buyRent: Property_Key.BuyRent,
            mobilePageChannel: Property_Key.MobilePageChannel,
            isOwner: Boolean,
            isDisplayCount: Boolean,
            isDeepLink: Boolean? = null,
            isShowSubscribeBar: Boolean? = null,
            planID: String? = null
        ): LatestTransViewController {
            val fragment = LatestTransViewController()
            val args = Bundle()
            args.putString("buyRent", buyRent.tag)
            args.putString("mobilePageChannel", mobilePageChannel.tag)
            args.putBoolean("isOwner", isOwner)
            args.putBoolean("isDisplayCount", isDisplayCount)
            args.putBoolean("isDeepLink", isDeepLink ?: false)
            args.putBoolean("isShowSubscribeBar", isShowSubscribeBar ?: true)
            planID?.let { args.putString("planID", it) }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Replaced by the key list that didLoadMenuData receives, when that list is non-null. Leaflet
     * mode uses it to decide whether reset applies.
     */
    var menuKeys: MutableList<String> = mutableListOf()
    /**
     * The menu keys handed to the horizontal menu in onViewCreated. Each call copies the list into
     * a new mutable list.
     */
    private val menuKeyList = listOf(
        "locations", "priceRanges", "rentPriceRanges", "mainType", "more", "search_words_value",
        "myitemMode", "buyRent", "grade", "landlordAgency", "searchTags", "areaBuildSales",
        "yearRanges", "floors", "roomRanges", "areaRanges", "plans", "planusers", "contactusers", "greenWhiteForm",
        "cat_ids", "district_ids", "house_other_sub_main_type_ids"
    )
    /**
     * Each read of this property returns a new lambda. The lambda looks up the menu's reloadAction
     * only when it runs, so a reloadAction assigned after the list stored this lambda is still
     * used.
     */
    val reloadMenuAction: () -> Unit
        get() = {
            horizMenuController.reloadAction?.invoke()
        }
    private val resetAction: () -> Unit
        get() = {
            resetAllCriteria()
        }
    private val backAction: () -> Unit
        get() = {
            exitToPrevious()
        }

    /**
     * Keeps the menu's main criteria when it has any, and otherwise empties the menu criteria. It
     * then drops the sort and keywords, reloads the list, and clears the saved estate-search
     * values.
     */
    private fun resetAllCriteria() {
        if (horizMenuController.getMainCriteria().size > 0) {
            setMenuCriteria(horizMenuController.getMainCriteria(), false)
        } else {
            setMenuCriteria(mutableListOf(), false)
        }
        setSortCriteria(null)
        setKeywordsCriteria(null)
        // Runs before the search text is cleared. Any keyword text set by
        // setKeywordsCriteria(null) is left unchanged, because that call has no pair to show.
        applyCriteria()
        searchTextView?.text = ""
        AppPreferences.setString("searchEstateIntro", "")
        AppPreferences.setString("searchEstateName", "")
        AppPreferences.setString("searchEstateUrl", "")
        AppPreferences.setString("searchEstateWord", "")
    }

    val removeFavAction: () -> Unit
        get() = {
            removeAllFavourites()
        }
    val clearVisitedAction: () -> Unit
        get() = {
            clearVisitedHistory()
        }
    val resetActiveAction: () -> Unit
        get() = {
            resetToActiveItems()
        }

    /**
     * Trims the list's keyword and removes every "null" substring. For example, " abc " becomes
     * "abc", and "null" becomes an empty string.
     */
    val searchText: String
        get() = listController.keyword.trim().replace("null", "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Applies the stored app language before any views or strings are created. onResume
        // applies it again.
        setAppLanguage(context, DefaultsKeys().appLang)

        // The callback is tied to this fragment's lifecycle, so it is dropped when the fragment is
        // destroyed. While it is active, a system back press goes through exitToPrevious.
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    backAction()
                }
            })

        // Each creation starts with empty estate-search values. resetAllCriteria and
        // resetToActiveItems clear the same four keys.
        AppPreferences.setString("searchEstateIntro", "")
        AppPreferences.setString("searchEstateName", "")
        AppPreferences.setString("searchEstateUrl", "")
        AppPreferences.setString("searchEstateWord", "")

        deviceChecked = checkDevice(requireContext())

        // A saved bundle takes priority over the fragment arguments. The keys read here are the
        // ones written by onSaveInstanceState.
        if (savedInstanceState != null) {
            restoredFromState = true
            buyRent = savedInstanceState.getString("buyRent")?.let { toBuyRent(it) }
            mobilePageChannel = savedInstanceState.getString("mobilePageChannel")?.let { toMobilePageChannel(it) }
            isOwner = savedInstanceState.getBoolean("isOwner")
            isDisplayCount = savedInstanceState.getBoolean("isDisplayCount")
            isDeepLink = savedInstanceState.getBoolean("isDeepLink")
            isShowSubscribeBar = savedInstanceState.getBoolean("isShowSubscribeBar")
            val menuCriteriaJson = savedInstanceState.getString("menuCriteriaJson")
            val keywordsCriteriaJson = savedInstanceState.getString("keywordsCriteriaJson")
            val sortCriteriaJson = savedInstanceState.getString("sortCriteriaJson")
            val originalCriteriaJson = savedInstanceState.getString("originalCriteria")

            // Each TypeToken keeps the full generic type, so that Gson can rebuild Pair elements
            // from JSON instead of generic maps.
            val menuCriteriaType = object : TypeToken<MutableList<Pair<String, String>>>() {}.type
            val keywordsCriteriaType = object : TypeToken<MutableList<Pair<String, String>>>() {}.type
            val sortCriteriaType = object : TypeToken<Pair<String, String>>() {}.type
            restoredMenuCriteria = gson.fromJson(menuCriteriaJson, menuCriteriaType)
            restoredKeywordsCriteria = gson.fromJson(keywordsCriteriaJson, keywordsCriteriaType)
            // A missing "sortCriteriaJson" entry reads as null, and Gson returns null for it, so
            // no sort is restored.
            initialSortCriteria = gson.fromJson(sortCriteriaJson, sortCriteriaType)

            val type = object : TypeToken<List<Pair<String, String>>>() {}.type
            originalCriteria = gson.fromJson(originalCriteriaJson, type)

            // onSaveInstanceState always writes true here, so any restored instance sees true.
            justInBackground = savedInstanceState.getBoolean("justInBackground")
            Log.i(logTag, "this.menuCriteriaRestored:${criteriaToString(restoredMenuCriteria)}")
        } else {
            restoredFromState = false
            // First-time path. The string tags are converted back to enum values with toBuyRent
            // and toMobilePageChannel.
            buyRent = arguments?.getString("buyRent")?.let { toBuyRent(it) }
            mobilePageChannel = arguments?.getString("mobilePageChannel")?.let { toMobilePageChannel(it) }
            isOwner = arguments?.getBoolean("isOwner") ?: false
            isDisplayCount = arguments?.getBoolean("isDisplayCount")
            isDeepLink = arguments?.getBoolean("isDeepLink")
            isShowSubscribeBar = arguments?.getBoolean("isShowSubscribeBar")
        }

        // The activity's bottom navigation is looked up by id and hidden while this screen is
        // created. If it is absent, nothing happens.
        val bottomNavigation: BottomNavigationView? =
            activity?.findViewById(R.id.bottom_navigation)

        bottomNavigation?.visibility = View.GONE

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_latest_trans_view_controller, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        logScreen(this, logTag)
        // Records the current back-stack depths of the child and parent managers into inherited
        // fields.
        stateCode = childFragmentManager.backStackEntryCount
        statusCode = parentFragmentManager.backStackEntryCount

        // The list receives justInBackground only when a fragment tagged "LatestTransVC" is
        // present in the parent manager.
        isDisplayCount?.let { displayCount ->
            listController.displayCount = displayCount
            if (parentFragmentManager.fragments.firstOrNull { it.tag == "LatestTransVC" } != null) {
                listController.justInBackground = justInBackground
            }
        }

        menuPopUpLayout = requireView().findViewById(R.id.fl_menu_pop_up)
        blockAreaList = requireView().findViewById(R.id.fl_block_area_list)
        blockAreaToolbar = requireView().findViewById(R.id.fl_block_area_toolbar)
        // Gives the list the menu-reload and reset lambdas so that controls inside the list can
        // trigger them.
        listController.setReloadAction(reloadMenuAction)
        listController.setMenuEnabled(true)
        listController.setResetAction(resetAction)
        // The menu gets its keys, the popup container, the overlay over the toolbar and the list
        // area it anchors to. This screen is set as its delegate, so didLoadMenuData and the
        // selection callbacks land here.
        horizMenuController.setMenuKeys(menuKeyList.toMutableList())
        horizMenuController.setPopupContainer(menuPopUpLayout)
        horizMenuController.setOverlayContainer(blockAreaToolbar)
        horizMenuController.setAnchorContainer(blockAreaList)
        horizMenuController.setMenuDelegate(this)

        // The favourites and visited stores are created only while attached, because Favourite
        // needs requireContext.
        if (isAdded) {
            visited = Visited(
                getHistoryItems(HISTORY_TYPE.Visited),
                getHistoryApplication()
            )
            favourite = Favourite(
                requireContext(),
                getHistoryItems(HISTORY_TYPE.Favourite),
                getHistoryApplication()
            )

            favourite!!.delegate = this
        }

        searchHistoryView = requireView().findViewById(R.id.searchHistory)
        // Ties the search-history panel to this screen and gives it the container view that sits
        // below the toolbar.
        searchHistoryController.setDelegate3(this)
        searchHistoryController.setFooterView2(searchHistoryView)

        // The popup controller handles only the "sortings" key. It shares the same popup and
        // blocking containers as the menu.
        criteriaController.setDelegate(this)
        criteriaController.setFilterKeys(listOf("sortings"))
        criteriaController.setMenuPopUpLayout(menuPopUpLayout)
        criteriaController.setBlockAreaToolbar(blockAreaToolbar)
        criteriaController.setBlockAreaList(blockAreaList)

        // Both frames fill the containers they are added to below.
        propertyListFrame.layoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        // generateViewId returns an id that does not clash with the resource ids, so the
        // transaction below can target each frame.
        propertyListFrame.id = View.generateViewId()
        menuFrame.layoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        menuFrame.id = View.generateViewId()
        Log.i(logTag, " this.propertyList.id:${this.propertyListFrame.id}")
        Log.i(logTag, " this.menu.id:${this.menuFrame.id}")

        val transaction = parentFragmentManager.beginTransaction()

        // drop fragments left over under the same tags before adding new ones
        removeFragmentByTag(this, "LatestTransHorizMenuVC")
        removeFragmentByTag(this, "LatestTransListVC")

        // commit schedules the transaction rather than running it at once. The frames are
        // therefore attached to the layout further down, before the fragments are placed into
        // them.
        transaction.add(menuFrame.id, horizMenuController, "LatestTransHorizMenuVC")
            .add(propertyListFrame.id, listController, "LatestTransListVC")
            .commit()

        // The lazy frames outlive a recreated view, so on a second onViewCreated they may still
        // sit in the old layout. addView throws if the view already has a parent, so each frame is
        // detached first.
        if (menuFrame.parent != null) {
            (menuFrame.parent as ViewGroup).removeView(menuFrame)
        }
        if (propertyListFrame.parent != null) {
            (propertyListFrame.parent as ViewGroup).removeView(propertyListFrame)
        }
        Log.i(logTag, " addView:${this.menuFrame.id}")
        requireView().findViewById<FrameLayout>(R.id.fl_latest_trans_menu).addView(menuFrame)
        requireView().findViewById<FrameLayout>(R.id.fl_latest_trans_list)
            .addView(propertyListFrame)

        // The reset icon starts disabled and the favourite and visited icons start hidden.
        // applyCriteria enables or changes the reset icon later.
        val toolBar: LinearLayout? = requireView().findViewById(R.id.linear_fav_his_reset)
        toolBar?.let { layout ->
            toolBarLayout = layout
            resetIcon = layout.findViewById(R.id.iv_tool_bar_reset)
            visitedIcon = layout.findViewById(R.id.iv_tool_bar_visited)
            favIcon = layout.findViewById(R.id.iv_tool_bar_fav)
            toolbarBack = layout.findViewById(R.id.tool_bar_back)
            toolBarLayout?.visibility = View.VISIBLE
            resetIcon?.isEnabled = false
            resetIcon?.setImageResource(R.drawable.disable_reset)
            searchTextView = layout.findViewById(R.id.tool_bar_search)
            searchTextView?.hint = getString(R.string.searchHistory_searchbar_placeholder_short)
            // After recreation, the search text shows the value of the first restored keyword
            // pair. Any exception here is logged and skipped.
            if (restoredFromState && restoredKeywordsCriteria.size > 0) {
                try {
                    searchTextView?.text = restoredKeywordsCriteria[0].second
                } catch (e: Exception) {
                    safeContext(this)?.let { logException(it, e) }
                }
            }
            visitedIcon?.visibility = View.GONE
            favIcon?.visibility = View.GONE
            sortIcon?.visibility = View.GONE
            toolbarBack?.setOnClickListener(
                object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        backAction()
                    }
                }
            )
        }

        // Each tap refreshes the history panel's state first: the delegate, the current text, the
        // stored search history for this application and the list keyword. The panel is shown only
        // while this screen is still attached.
        searchTextView?.setOnClickListener(
            object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    val controller = this@LatestTransViewController
                    with(searchHistoryController) {
                        this.setDelegate3(controller)
                        this.setKeywords(controller.searchTextView?.text.toString().trim())
                        this.setNoDataTextView(controller.searchTextView)
                        this.setHistoryItems(controller.getHistoryItems(HISTORY_TYPE.Search))
                        this.setSearchCriteria(controller.searchText)
                    }
                    if (controller.isAdded) {
                        showFragment(
                            R.id.searchHistory,
                            searchHistoryController,
                            controller.parentFragmentManager,
                            searchHistoryController.logTag
                        )
                    }
                }
            }
        )

        ActionRunner().register(backAction)

        // Runs on every back-stack change. When the list fragment is again the topmost fragment,
        // other than the image-loading manager fragment, the menu is refreshed and the back action
        // is registered again.
        backStackListener = FragmentManager.OnBackStackChangedListener {
            if (isAdded) {
                parentFragmentManager.fragments.forEachIndexed { _, fragment ->
                    Log.i(logTag, "$logTag addOnBackStackChangedListener fragment:${fragment.tag}")
                }
                Log.i(logTag, "$logTag addOnBackStackChangedListener - still here")
                val fragments = parentFragmentManager.fragments.filter { fragment ->
                    fragment.tag != "com.bumptech.glide.manager"
                } // skip Glide's manager fragment

                val topTag = fragments.last().tag

                if (topTag == "LatestTransListVC") {
                    Log.i(
                        logTag,
                        "$logTag addOnBackStackChangedListener - fragmentIndex isLast:$topTag"
                    )
                    horizMenuController.refreshMenu()
                    ActionRunner().register(backAction)
                }
            }
        }

        // The listener is registered only while attached, because parentFragmentManager throws
        // otherwise.
        if (isAdded) {
            parentFragmentManager.addOnBackStackChangedListener(backStackListener!!)
        }
    }

    override fun onResume() {
        super.onResume()
        logScreen(this, "${logTag}_onResume")
        if (isAdded) {
            // Analytics page timing runs only when the "baiduAnalytics" preference is true.
            // onPause ends the same page under the same name.
            if (AppPreferences.getBoolean("baiduAnalytics", false)) {
                StatService.onPageStart(requireContext(), logTag)
            }
        }

        setAppLanguage(context, DefaultsKeys().appLang)
    }

    override fun onPause() {
        super.onPause()
        if (isAdded) {
            if (AppPreferences.getBoolean("baiduAnalytics", false)) {
                StatService.onPageEnd(requireContext(), logTag)
            }
        }
    }

    override fun onDestroyView() {
        // Removing the listener here stops callbacks after the view is gone. Setting it to null
        // lets exitToPrevious skip a second removal.
        backStackListener?.let { listener ->
            parentFragmentManager.removeOnBackStackChangedListener(listener)
        }
        backStackListener = null
        super.onDestroyView()
    }

    override fun onDestroy() {

        // Resets the showcase tutorial when the "menuTutorial" preference has not been set and the
        // user is not the owner.
        if (!AppPreferences.getBoolean("menuTutorial", false) && !isOwner) {
            MaterialShowcase.getInstance().reset()
        }

        menuPopUpLayout = null
        blockAreaToolbar = null
        blockAreaList = null

        // Child cleanup runs only while the activity is alive. It closes both popups, removes the
        // fragments in both frames and this fragment, and resets the list.
        if (!requireActivity().isDestroyed) {
            criteriaController.dismissPopup()
            horizMenuController.filterController.closeMenu()
            removeFragmentById(this, menuFrame.id)
            removeFragmentById(this, propertyListFrame.id)
            removeFragmentById(this, this.id)
            listController.reset2()
        }

        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {

        super.onSaveInstanceState(outState)

        Log.i(logTag, "onSaveInstanceState $logTag")

        // Boolean flags are written only when they are non-null. On restore, a missing flag reads
        // as false, so a null isShowSubscribeBar comes back as false.
        buyRent?.let { outState.putString("buyRent", it.tag) }
        mobilePageChannel?.let { outState.putString("mobilePageChannel", it.tag) }
        outState.putBoolean("isOwner", isOwner)
        isDisplayCount?.let { outState.putBoolean("isDisplayCount", it) }
        isDeepLink?.let { outState.putBoolean("isDeepLink", it) }
        isShowSubscribeBar?.let { outState.putBoolean("isShowSubscribeBar", it) }
        // Only the menu criteria, keywords, sort and original criteria are saved as JSON. The
        // favourite, visited or leaflet mode is not part of the saved state.
        outState.putString("menuCriteriaJson", gson.toJson(menuCriteria))
        outState.putString("keywordsCriteriaJson", gson.toJson(keywordsCriteria))
        selectedSort?.let { outState.putString("sortCriteriaJson", gson.toJson(it)) }
        originalCriteria?.let { outState.putString("originalCriteria", gson.toJson(it)) }

        // Both the field and the bundle are set to true, so any later restore treats the screen as
        // having been in the background.
        justInBackground = true
        outState.putBoolean("justInBackground", true)
    }

    /**
     * Clears focus first, then asks the input method manager to hide the keyboard for the view's
     * window.
     */
    fun hideKeyboard(context: Context, view: View) {
        view.clearFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun didSelectPosition(position: Int) {

    }

    override fun didClearHistory() {

    }

    /**
     * A keyword picked from the search history replaces all keyword criteria with a single
     * ("searchText", keywords) pair. Any "estateID" menu pair is dropped before the list reloads.
     */
    override fun didEnterKeywordsCriteria(keywords: String) {
        val criteria = listOf(
            Pair("searchText", keywords)
        )
        menuCriteria.removeIf { it.first == "estateID" }
        setKeywordsCriteria(criteria)

        // Launching on the Main dispatcher queues the text update rather than running it at once.
        // The search text is therefore set after applyCriteria below has already run.
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.Main) {
                searchTextView?.text = keywords
            }
        }

        applyCriteria()
    }

    override fun didFavAdded(id: String) {
        Log.i(logTag, "didFavAdded - $id")
    }

    override fun didFavRemoved(id: String) {
        Log.i(logTag, "didFavRemoved ")
    }

    override fun didFavClearOldFmSvr() {

    }

    override fun didFavRemovedOld(id: String) {

    }

    /**
     * After all favourites are removed, the criteria are applied again so that favourite mode
     * reloads with the now-empty id list.
     */
    override fun didFavRemovedAll() {
        Log.i(logTag, "didFavRemovedAll ")
        applyCriteria()

    }

    /**
     * The list is reloaded with the synced favourites before the favourites store is told to clear
     * its old entries.
     */
    override fun didFavSyncFromServer() {
        Log.i(logTag, "didFavSyncFromServer ")
        applyCriteria()
        favourite?.clearOldFmSvr()

    }

    override fun didFavFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {

        // Every favourite error shows the same generic message. The error code, text and flags are
        // not used.
        showErrorMessage(requireContext())
    }

    override fun didFavFailWithExceedLimit(id: String) {

    }

    /**
     * Anchors the sort popup on this view's btnSort under the key "sortings". This matches the
     * filter key set in onViewCreated.
     */
    override fun didGetSortItem(sortItem: FilterItem) {
        Log.i(logTag, "didGetSortItem - ${sortItem.value}")
        this.sortItem = sortItem

        view?.findViewById<View?>(R.id.btnSort)?.let {
            criteriaController.setupAnchorButton(it, "sortings", it, showArrow = false)
        }
        val sortingsData: MutableMap<String, FilterItem> = LinkedHashMap()
        sortingsData["sortings"] = sortItem

        println("${logTag} - activity before -----------------------------")
        criteriaController.setFilterItems(sortingsData, false)
    }

    /**
     * Sets the starting criteria once the menu has its data. The first match wins: deep-link
     * criteria merged with the preset or menu pairs, then restored state, then the menu's own
     * criteria. It then enters favourite or visited mode, or otherwise loads the list, and finally
     * sets up the sort button.
     */
    override fun didLoadMenuData(
        menuCriteria: List<Pair<String, String>>?,
        sortItem: FilterItem?,
        menuKeyList: List<String>?
    ) {
        if (menuKeyList != null) {
            menuKeys = menuKeyList.toMutableList()
        }
        this.sortItem = sortItem

        val preset = presetCriteria
        if (isDeepLink == false && preset != null) {
            for (pair in preset) {
                // Adds only the keys that are still missing. For example, with deep-link pairs
                // [("locations","A")] and presets [("locations","B"),("grade","1")], only
                // ("grade","1") is added.
                if (deepLinkCriteria?.firstOrNull { it.first == pair.first } == null && isDeepLink == false) {
                    deepLinkCriteria?.add(pair)
                }
            }
        } else if (menuCriteria != null) {
            for (pair in menuCriteria) {
                if (deepLinkCriteria?.firstOrNull { it.first == pair.first } == null && isDeepLink == false) {
                    deepLinkCriteria?.add(pair)
                }
            }
        }

        if (deepLinkCriteria != null) {
            originalCriteria = deepLinkCriteria?.toMutableList()
            // The restored menu pairs go through the same missing-key merge. The restored keywords
            // and sort are then appended without that check.
            if (restoredFromState) {
                for (pair in restoredMenuCriteria) {
                    if (deepLinkCriteria?.firstOrNull { it.first == pair.first } == null && isDeepLink == false) {
                        deepLinkCriteria?.add(pair)
                    }
                }
                deepLinkCriteria?.addAll(restoredKeywordsCriteria)
                initialSortCriteria?.let { deepLinkCriteria?.addAll(listOf(it)) }
            }
            deepLinkCriteria?.let { criteria ->
                listController.criteria = criteria.toMutableList()
                if (isAdded) {
                    // Owner criteria are split into menu, sort and keyword parts by
                    // updateKeywordsCriteria. Other users store the whole list as menu criteria.
                    if (needsCriteriaSync || presetCriteria != null) {
                        syncCriteria(criteria)
                    }
                    if (isOwner) {
                        updateKeywordsCriteria(criteria.toMutableList())
                    } else {
                        setMenuCriteria(criteria.toMutableList(), false)
                    }
                }
            }
        } else if (restoredFromState) {
            // Keywords and the sort are appended to the restored menu list, and the combined list
            // seeds both the list fragment and the menu.
            restoredMenuCriteria.addAll(restoredKeywordsCriteria)
            initialSortCriteria?.let { restoredMenuCriteria.addAll(listOf(it)) }
            listController.criteria = restoredMenuCriteria.toMutableList()
            setMenuCriteria(restoredMenuCriteria.toMutableList(), false)
        } else if (menuCriteria != null) {
            listController.criteria = menuCriteria.toMutableList()
            setMenuCriteria(menuCriteria.toMutableList(), false)
        }

        // The toggles call applyCriteria, which reloads the list, so loadData is called only when
        // neither the "myfav" nor the "myvisited" pair is "1".
        if (deepLinkCriteria?.firstOrNull { it.first == "myfav" }?.second == "1") {
            toggleFavourite()
        } else if (deepLinkCriteria?.firstOrNull { it.first == "myvisited" }?.second == "1") {
            toggleVisited()
        } else {
            listController.loadData()
        }

        // The sort button lives in the list fragment's view, so this setup waits until the list is
        // attached. With no sort item, the button is hidden and the method returns early.
        if (listController.isAdded) {
            Log.i(logTag, "didGetSortItem - ${sortItem?.value}")
            val sortButton: Button = listController.requireView().findViewById(R.id.btnSort)
            if (sortItem == null) {
                sortButton.visibility = View.GONE
                return
            }
            sortButton.visibility = View.VISIBLE
            criteriaController.setupAnchorButton(sortButton, "sortBy", sortButton, showArrow = false)
            val sortByData: MutableMap<String, FilterItem> = LinkedHashMap()
            sortByData["sortBy"] = sortItem
            criteriaController.setFilterItems(sortByData, false)
            // Re-applying the restored keywords and sort updates the search text and the sort
            // button colour.
            if (restoredFromState) {
                setKeywordsCriteria(restoredKeywordsCriteria)
                setSortCriteria(initialSortCriteria)
            }
        }
    }

    override fun didResetCriteria() {
        resetAction()
    }

    override fun didSelectMoreFilter(filterList: List<Pair<String, String>>) {
    }

    /**
     * Stores the menu selection, and pushes it back to the menu unless skipRefreshUI is true,
     * before reloading the list.
     */
    override fun didSelectMenuCriteria(
        menuCriteria: List<Pair<String, String>>,
        skipRefreshUI: Boolean
    ) {
        setMenuCriteria(menuCriteria, skipRefreshUI)
        applyCriteria()
    }

    override fun didSelectFilter(
        filter: Pair<String, String>,
        popularEstatefilter: Pair<String, String>?,
        districtIdsFilter: Pair<String, String>?,
        isByText: Boolean,
    ) {
        // Only the sort pair is used. The other filter arguments are ignored here.
        setSortCriteria(filter)
        applyCriteria()
    }

    /**
     * A picked keyword is turned into an id filter. For example,
     * [("search_words_value","123"),("search_words_thing","x"),("grade","A")] becomes
     * [("grade","A"),("item_ids","123")]. updateKeywordsCriteria then keeps both pairs as menu
     * criteria.
     */
    override fun didSelectCriteria(selected: List<Pair<String, String>>) {
        val criteria = selected.toMutableList()
        val selectedKeyword = criteria.firstOrNull { it.first == "search_words_value" }
        if (selectedKeyword?.second?.isNotEmpty() == true) {
            var selectedKeywordValue =
                criteria.firstOrNull { it.first == "search_words_value" }?.second ?: ""
            criteria.removeIf { it.first == "search_words_value" || it.first == "search_words_thing" }
            criteria.add(Pair("item_ids", selectedKeywordValue))
        }
        updateKeywordsCriteria(criteria)
        applyCriteria()
    }

    override fun didShowPopupMenu(isShow: Boolean) {
        isShowPopupWindow(isShow)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun isShowPopupWindow(isShow: Boolean) {
        println("${logTag} - isShowPopupWindow com ----------------------------- ${isShow}")

        // Recorded so that exitToPrevious can close the popup first. When the popup hides, the
        // popup title is cleared.
        isPopupShowing = isShow

        if (!isShow) {
            criteriaController.setSelectedTitle("")
        }
    }

    fun setMenuCriteria(
        menuCriteria: List<Pair<String, String>>,
        skipRefreshUI: Boolean,
    ) {
        // Stores a copy, so later changes to the caller's list do not affect this state. When
        // skipRefreshUI is true, the menu is not told to redraw.
        this.menuCriteria = menuCriteria.toMutableList()
        if (!skipRefreshUI) {
            horizMenuController.applyMenuCriteria(menuCriteria)
        }
    }

    fun setSortCriteria(sortCriteria: Pair<String, String>?) {
        // the sort is cleared unless a matching sort option was selected
        sortCriteria?.let { criterion ->
            if (criterion.first != "" && criterion.second != "0" && criterion.second != "default") {
                this.selectedSort = criterion

                // For example, ("sortBy","price_asc") is stored, and the option whose key is
                // "price_asc" is selected in the popup. A null sort, or one with an empty key or
                // the value "0" or "default", clears the selection.
                this.sortItem?.children?.firstOrNull { it.key.equals(criterion.second) }?.let { option ->
                    criteriaController.selectFilterItem(
                        FilterItem(option.key, option.value),
                        criterion.first
                    )
                }
            } else {
                criteriaController.setSelectedFilters(LinkedHashMap())
                this.selectedSort = null
            }
        } ?: run {
            criteriaController.setSelectedFilters(LinkedHashMap())
            this.selectedSort = null
        }

        // Colours this view's btnSort to show a sort is active. This runs only when both this
        // screen and the list are attached.
        if (listController.isAdded && isAdded) {
            requireView().findViewById<TextView>(R.id.btnSort).setTextColor(
                requireContext().getColor(
                    if (!selectedSort?.second.equals("default") && selectedSort != null) {
                        R.color.color_selected
                    } else {
                        R.color.color_white
                    }
                )
            )
        }
    }

    fun toggleVisited() {
        // Calling it a second time returns to Default. Calling it while in favourite mode switches
        // straight to Visited.
        favVisitedStatus = if (favVisitedStatus == FAV_VISITED_STATUS.Visited) {
            FAV_VISITED_STATUS.Default
        } else {
            FAV_VISITED_STATUS.Visited
        }
        updateToolbarButtons()
        applyCriteria()

    }

    private fun removeAllFavourites() {
        favourite?.removeAll()
    }

    fun toggleFavourite() {

        // Mirrors toggleVisited. The toolbar is updated before applyCriteria reloads the list.
        favVisitedStatus = if (favVisitedStatus == FAV_VISITED_STATUS.Favourite) {
            FAV_VISITED_STATUS.Default
        } else {
            FAV_VISITED_STATUS.Favourite
        }

        updateToolbarButtons()

        applyCriteria()
    }

    private fun getHistoryApplication(): History.APPLICATION {
        // Owner mode always uses the owner application. Otherwise, a null buyRent counts as buy.
        return if (isOwner) {
            History.APPLICATION.owner
        } else {
            when (buyRent) {
                null -> History.APPLICATION.propertyBuy
                Property_Key.BuyRent.BUY -> History.APPLICATION.propertyBuy
                Property_Key.BuyRent.RENT -> History.APPLICATION.propertyRent
            }
        }
    }

    fun setKeywordsCriteria(keywordsCriteria: List<Pair<String, String>>?) {
        val list = keywordsCriteria?.toMutableList()
        // Null or empty input leaves an empty list, never null.
        if ((list?.count() ?: 0) > 0 && list != null) {
            this.keywordsCriteria = list
        } else {
            this.keywordsCriteria = mutableListOf()
        }
        // The search text changes only when a "searchText" or "search_words" pair is present.
        // Callers that clear keywords also clear the text themselves.
        val searchWords = keywordsCriteria?.firstOrNull { it.first == "searchText" || it.first == "search_words" }

        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.Main) {
                searchWords?.let { searchTextView?.text = it.second }
            }
        }
    }

    fun syncCriteria(criteria: List<Pair<String, String>>) {
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.Main) {
                // Only a "search_words" pair changes the text, and it is shown on the next
                // main-thread turn.
                criteria.firstOrNull { it.first == "search_words" }?.let { searchTextView?.text = it.second }
            }
        }
    }

    /**
     * Reads the stored list from a fresh DefaultsKeys on each call. A null store gives an empty
     * list, and so does a non-owner with a null buyRent.
     */
    fun getHistoryItems(type: HISTORY_TYPE): List<HistoryItem> {

        when (isOwner) {
            true -> {
                return when (type) {
                    HISTORY_TYPE.Search -> DefaultsKeys().propertyOwnerHistory ?: mutableListOf()
                    // Owner favourites come from the propertyBuyRentFav store, not from separate
                    // buy and rent stores.
                    HISTORY_TYPE.Favourite -> DefaultsKeys().propertyBuyRentFav ?: mutableListOf()
                    HISTORY_TYPE.Visited -> DefaultsKeys().propertyOwnerVisited ?: mutableListOf()
                }
            }

            false -> {
                when (buyRent) {
                    Property_Key.BuyRent.BUY -> {
                        when (type) {
                            HISTORY_TYPE.Search -> return DefaultsKeys().propertyBuySearchHistory ?: mutableListOf()
                            HISTORY_TYPE.Favourite -> return DefaultsKeys().propertyBuyFav ?: mutableListOf()
                            HISTORY_TYPE.Visited -> return DefaultsKeys().propertyBuyVisited ?: mutableListOf()
                        }
                    }

                    Property_Key.BuyRent.RENT -> {
                        when (type) {
                            HISTORY_TYPE.Search -> return DefaultsKeys().propertyRentSearchHistory ?: mutableListOf()
                            HISTORY_TYPE.Favourite -> return DefaultsKeys().propertyRentFav ?: mutableListOf()
                            HISTORY_TYPE.Visited -> return DefaultsKeys().propertyRentVisited ?: mutableListOf()
                        }
                    }

                    null -> {}
                }
            }
        }

        return mutableListOf()
    }

    /**
     * Builds the outgoing list in this order: menu pairs, the optional myitem pair, the sort, then
     * keywords. For example, menu [("locations","HK")], sort ("sortBy","price") and keyword
     * ("searchText","abc") give [locations, sortBy, searchText] in Default mode. It then adjusts
     * the list for the current mode and sends it to the list fragment.
     */
    fun applyCriteria(vcLoaded: Boolean = true) {
        if (isAdded) {
            // The visited and favourite icons are disabled on every apply.
            visitedIcon?.isEnabled = false
            favIcon?.isEnabled = false
            val criteria = mutableListOf<Pair<String, String>>()
            // The pairs are removed from the stored menu criteria itself, not only from the
            // outgoing copy.
            menuCriteria.removeIf {
                (it.first == "buyRent" || it.first == "mobilePageChannel")
            }
            criteria.addAll(menuCriteria)
            // The list gets a history bound to this screen's stored searches for the current
            // application.
            listController.history = SearchHistory(
                this.getHistoryItems(HISTORY_TYPE.Search),
                this.getHistoryApplication()
            ).sharedInstance()

            if (this.includeDefaultCriteria) {
                criteria.add(this.myItemCriteria)
            }

            selectedSort?.let { criteria.add(it) }
            if (keywordsCriteria.size > 0) {
                criteria.addAll(keywordsCriteria)
            }

            when (favVisitedStatus) {

                FAV_VISITED_STATUS.Default -> {

                    if (isAdded) {
                        resetIcon?.isEnabled = false
                        resetIcon?.setImageResource(R.drawable.disable_reset)

                        // Reset is enabled when any criterion, including the sort and keywords,
                        // has a non-empty value.
                        var isQualify = false

                        for (it in criteria) {
                            if (it.second.isNotEmpty()) {
                                isQualify = true
                                break
                            }
                        }

                        if (isQualify) {
                            resetIcon?.isEnabled = true
                            resetIcon?.setImageResource(R.drawable.icons8_recurring_appointment)
                            resetIcon?.setOnClickListener(
                                object : ThrottledClickListener() {
                                    override fun onThrottledClick(v: View) {
                                        onResetClicked()
                                    }
                                }
                            )
                        }
                    }

                }

                FAV_VISITED_STATUS.Favourite -> {
                    if (isAdded) {
                        // A new Favourite is built from storage so that its count and ids match
                        // what is stored now.
                        val fav = Favourite(
                            requireContext(),
                            this.getHistoryItems(HISTORY_TYPE.Favourite),
                            this.getHistoryApplication()
                        )
                        if (fav.count() > 0) {
                            resetIcon?.isEnabled = true
                            resetIcon?.setImageResource(R.drawable.icons_filled_delete)
                            resetIcon?.setOnClickListener(
                                object : ThrottledClickListener() {
                                    override fun onThrottledClick(v: View) {
                                        onResetClicked()
                                    }
                                }
                            )
                        } else {
                            resetIcon?.isEnabled = false
                            resetIcon?.setImageResource(R.drawable.icon_delete)
                        }
                        // The category is turned into a mobilePageChannel tag. For example, a
                        // mainType whose value converts to a channel adds that channel's tag; with
                        // no mainType, "ALL" is used. If the value does not convert, no channel
                        // pair is added.
                        val mainTypeItem = criteria.firstOrNull { it.first == "mainType" }
                        criteria.removeIf { it.first == "mobilePageChannel" }

                        if (mainTypeItem != null) {
                            toMobilePageChannel(mainTypeItem.second)?.tag?.let { tag ->
                                criteria.add(Pair("mobilePageChannel", tag))
                            }
                        } else {
                            criteria.add(Pair("mobilePageChannel", "ALL"))
                        }

                        // The combined list, including any sort and keyword pairs it holds at this
                        // point, becomes the new menu criteria. The sort and keywords are then
                        // cleared, so the next apply does not add them twice.
                        setMenuCriteria(criteria.toMutableList(), false)
                        setSortCriteria(null)
                        this.setKeywordsCriteria(null)
                        searchTextView?.text = ""

                        // The list is limited to the favourite ids, which come from toRevString.
                        criteria.add(Pair("myfav", "1"))
                        val revString = fav.toRevString()
                        criteria.add(Pair("item_ids", revString))

                    }

                }

                FAV_VISITED_STATUS.Visited -> {
                    if (isAdded) {
                        // Visited mode drops every earlier criterion. Only the menu's main
                        // criteria, the "myvisited" flag and the visited ids are kept.
                        criteria.clear()
                        visited = Visited(
                            this.getHistoryItems(HISTORY_TYPE.Visited),
                            this.getHistoryApplication()
                        )
                        if (visited!!.count() > 0) {
                            resetIcon?.isEnabled = true
                            resetIcon?.setImageResource(R.drawable.icons_filled_delete)
                            resetIcon?.setOnClickListener(
                                object : ThrottledClickListener() {
                                    override fun onThrottledClick(v: View) {
                                        onResetClicked()
                                    }
                                }
                            )
                        } else {
                            resetIcon?.isEnabled = false
                            resetIcon?.setImageResource(R.drawable.icon_delete)
                        }

                        if (horizMenuController.getMainCriteria().size > 0) {
                            criteria.addAll(horizMenuController.getMainCriteria())
                            setMenuCriteria(
                                criteria.toMutableList(),
                                false
                            )
                        } else {
                            setMenuCriteria(mutableListOf(), false)
                        }
                        setSortCriteria(null)
                        this.setKeywordsCriteria(null)
                        searchTextView?.text = ""

                        criteria.add(Pair("myvisited", "1"))
                        val revString = visited?.toRevString() ?: ""

                        criteria.add(Pair("item_ids", revString))
                    }
                }
                FAV_VISITED_STATUS.Leaflet -> {
                    if (isAdded) {
                        resetIcon?.isEnabled = false
                        resetIcon?.setImageResource(R.drawable.disable_reset)

                        // Reset is enabled when a criterion's key is a menu key, its value is
                        // non-empty and not itself a menu key, and its key is neither "myitemMode"
                        // nor "sortBy".
                        for (v in criteria) {
                            if (menuKeys.contains(
                                    v.first
                                ) && !menuKeys.contains(v.second) && v.second.isNotEmpty() && v.first != "myitemMode" && v.first != "sortBy"
                            ) {
                                resetIcon?.isEnabled = true
                                resetIcon?.setImageResource(R.drawable.icons8_recurring_appointment)
                                resetIcon?.setOnClickListener(
                                    object : ThrottledClickListener() {
                                        override fun onThrottledClick(v: View) {
                                            onResetClicked()
                                        }
                                    }
                                )
                                break
                            }
                        }
                        if (horizMenuController.getMainCriteria().size > 0) {
                            criteria.addAll(horizMenuController.getMainCriteria())
                            setMenuCriteria(
                                criteria.toMutableList(),
                                false
                            )
                        } else {
                            setMenuCriteria(mutableListOf(), false)
                        }
                        setSortCriteria(null)
                        this.setKeywordsCriteria(null)
                        searchTextView?.text = ""
                        // Forces active items, then splits the list back into menu, sort and
                        // keyword parts.
                        criteria.add(Pair("myitemMode", "active"))
                        updateKeywordsCriteria(criteria)
                    }

                }
            }

            if (isAdded) {
                searchHistoryView?.let {
                    hideKeyboard(requireContext(), it)
                }
            }

            Log.i(logTag, "Criteria: $criteria")
            // Only Default mode pages through results. The favourite, visited and leaflet lists
            // come from fixed filters.
            listController.paginated = this.favVisitedStatus == FAV_VISITED_STATUS.Default

            // When vcLoaded is true, the current items are emptied before the list reloads with
            // the new criteria. When false, the criteria are only stored on the list for a later
            // load.
            if (vcLoaded) {
                val adapter = listController.recyclerView?.adapter as? BaseItemAdapter
                adapter?.setItems(mutableListOf())
                listController.applyCriteria(criteria)
                return
            }
            listController.criteria = criteria
        }
    }

    /**
     * Each mode asks for confirmation first. On confirm, Default resets the criteria, Favourite
     * removes all favourites, Visited clears the visited history and Leaflet resets to active
     * items.
     */
    fun onResetClicked() {
        when (this.favVisitedStatus) {
            FAV_VISITED_STATUS.Default -> {

                if (isAdded) {
                    showAlertDialog(
                        context = this.getContext(),
                        message = resources.getString(R.string.menu_reset_criteria_msg),
                        buttonOk = resources.getString(R.string.common_confirm),
                        buttonCancel = resources.getString(R.string.common_cancel),
                        functionOK = resetAction
                    )
                }
            }

            FAV_VISITED_STATUS.Favourite -> {

                if (isAdded) {
                    showAlertDialog(
                        context = this.getContext(),
                        message = resources.getString(
                            R.string.fav_remove_all_msg,
                            resources.getString(R.string.property_dataName),
                            resources.getString(R.string.fav_remove_all_Type)
                        ),
                        buttonOk = resources.getString(R.string.common_confirm),
                        buttonCancel = resources.getString(R.string.common_cancel),
                        functionOK = removeFavAction
                    )
                }
            }

            FAV_VISITED_STATUS.Visited -> {
                if (isAdded) {
                    showAlertDialog(
                        context = this.getContext(),
                        message = resources.getString(R.string.furniture_visited_remove_all_msg),
                        buttonOk = resources.getString(R.string.common_confirm),
                        buttonCancel = resources.getString(R.string.common_cancel),
                        functionOK = clearVisitedAction
                    )
                }
            }

            FAV_VISITED_STATUS.Leaflet -> {
                if (isAdded) {
                    showAlertDialog(
                        context = this.getContext(),
                        message = resources.getString(R.string.furniture_visited_remove_all_msg),
                        buttonOk = resources.getString(R.string.common_confirm),
                        buttonCancel = resources.getString(R.string.common_cancel),
                        functionOK = resetActiveAction
                    )
                }
            }
        }
    }

    /**
     * Sets the menu's pdf mode, the icon tints, the reset icon and the list's data name from the
     * current mode.
     */
    fun updateToolbarButtons() {

        var visitedStatus = false
        var favoriteStatus = false
        var isSort = false
        when (this.favVisitedStatus) {
            FAV_VISITED_STATUS.Default -> {
                horizMenuController.setPdfMode(false)
            }

            FAV_VISITED_STATUS.Favourite -> {
                horizMenuController.setPdfMode(false)
                // The preference key joins a fixed prefix with the buyRent and channel tags. A
                // null tag adds the text "null" to the key.
                AppPreferences.setBoolean("property_previous_search_history_skip_fav_visit" + buyRent?.tag + mobilePageChannel?.tag, true)

                favoriteStatus = true
            }

            FAV_VISITED_STATUS.Visited -> {
                horizMenuController.setPdfMode(false)
                AppPreferences.setBoolean("property_previous_search_history_skip_fav_visit" + buyRent?.tag + mobilePageChannel?.tag, true)
                visitedStatus = true
            }

            FAV_VISITED_STATUS.Leaflet -> {
                horizMenuController.setPdfMode(true)
                isSort = true
            }
        }

        visitedIcon?.setColorFilter(
            ContextCompat.getColor(
                visitedIcon!!.context,
                if (visitedStatus) R.color.color_red else R.color.color_black
            )
        )
        favIcon?.setColorFilter(
            ContextCompat.getColor(
                favIcon!!.context,
                if (favoriteStatus) R.color.color_red else R.color.color_black
            )
        )

        sortIcon?.setColorFilter(
            ContextCompat.getColor(
                sortIcon!!.context,
                if (isSort) R.color.color_green_dark else R.color.color_black
            )
        )

        // Favourite and visited modes start with the plain delete icon. The checks below switch it
        // to the filled icon and enable it only when stored items exist.
        resetIcon?.setImageResource(if (visitedStatus || favoriteStatus) { R.drawable.icon_delete } else { R.drawable.icons8_recurring_appointment })

        if (visitedStatus) {
            if (Visited(
                    this.getHistoryItems(HISTORY_TYPE.Visited),
                    this.getHistoryApplication()
                ).count() > 0) {
                resetIcon?.isEnabled = true
                resetIcon?.setImageResource(R.drawable.icons_filled_delete)
                resetIcon?.setOnClickListener(
                    object : ThrottledClickListener() {
                        override fun onThrottledClick(v: View) {
                            onResetClicked()
                        }
                    }
                )
            }

            // Visited mode returns here, so the default reset wiring below does not run.
            listController.dataName = R.string.furniture_visited_dataName
            return
        }

        if (favoriteStatus) {
            if (Favourite(
                    requireContext(),
                    this.getHistoryItems(HISTORY_TYPE.Favourite),
                    this.getHistoryApplication()).count() > 0) {
                resetIcon?.isEnabled = true
                resetIcon?.setImageResource(R.drawable.icons_filled_delete)
                resetIcon?.setOnClickListener(
                    object : ThrottledClickListener() {
                        override fun onThrottledClick(v: View) {
                            onResetClicked()
                        }
                    }
                )
            }

            if (isAdded) {
                listController.dataName = R.string.furniture_fav_dataName
            }

            return
        }

        // Leaflet mode keeps reset disabled. applyCriteria may enable it later.
        if (isSort) {
            resetIcon?.isEnabled = false
            resetIcon?.setImageResource(R.drawable.disable_reset)

            if (isAdded) {
                listController.dataName = R.string.furniture_dataName
            }
            return
        }
        // Default status.
        resetIcon?.isEnabled = this.menuCriteria.size != 0 || this.selectedSort != null || this.keywordsCriteria != null
        resetIcon?.setImageResource(R.drawable.icons8_recurring_appointment)
        resetIcon?.setOnClickListener(
            object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    onResetClicked()
                }
            }
        )

        // Default mode uses the general data name, and the reset icon's click always goes through
        // the confirmation in onResetClicked.
        listController.dataName = R.string.furniture_dataName
    }

    fun updateKeywordsCriteria(criteria: List<Pair<String, String>>) {
        // Menu criteria are every pair except the keyword, sort and myitem keys. If none are left,
        // the current menu criteria are kept instead of being cleared.
        val mainCriteria = criteria.filter {

            !(it.first == "search_words_value" || it.first == "sortBy" || it.first == "myitem" || it.first == "search_words" || it.first == "keywords" || it.first == "search_words_thing")
        }.toMutableList()
        if (mainCriteria.count() == 0) {
            if (menuCriteria.size > 0) {
                mainCriteria.addAll(menuCriteria)
            }
        }

        setMenuCriteria(
            mainCriteria,
            false
        )

        // Only the first "sortBy" pair is used. With no such pair, setSortCriteria clears the
        // sort.
        val sortCriteria = criteria.filter { it.first == "sortBy" }.firstOrNull()
        setSortCriteria(sortCriteria)

        val keywordsCriteriaList = criteria.filter {
            it.first == "search_words_value" || it.first == "search_words" || it.first == "search_words_thing"
        }.toMutableList()

        // The text comes from a non-empty "search_words" pair first, then a non-empty
        // "search_words_value" pair, then a "keywords" pair. For example,
        // [("search_words",""),("search_words_value","X")] shows "X".
        val expectKeywordsCriteria =
            if (criteria.firstOrNull { it.first == "search_words" }?.second?.isNotEmpty() ==
                true) {
                criteria.firstOrNull { it.first == "search_words" }
            } else {
                if (criteria.firstOrNull { it.first == "search_words_value" }?.second?.isNotEmpty() == true) {
                    criteria.firstOrNull { it.first == "search_words_value" }
                } else {
                    criteria.firstOrNull { it.first == "keywords" }
                }
            }

        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.Main) {
                expectKeywordsCriteria?.let { searchTextView?.text = it.second }
            }
        }
        setKeywordsCriteria(keywordsCriteriaList)
    }

    private fun resetToActiveItems() {
        // Sets ("myitemMode","active") plus the menu's main criteria, and clears the sort,
        // keywords, search text, the history panel's text and the saved estate values.
        var list: MutableList<Pair<String, String>> = mutableListOf()
        list.add(Pair("myitemMode", "active"))
        if (horizMenuController.getMainCriteria().size > 0) {
            list.addAll(horizMenuController.getMainCriteria())
        }
        setMenuCriteria(
            list,
            false
        )
        setSortCriteria(null)

        this.setKeywordsCriteria(null)

        searchTextView?.text = ""
        searchHistoryController.searchEditText?.text?.clear()
        AppPreferences.setString("searchEstateIntro", "")
        AppPreferences.setString("searchEstateName", "")
        AppPreferences.setString("searchEstateUrl", "")
        AppPreferences.setString("searchEstateWord", "")

    }

    /**
     * A back press first closes an open popup and stays on this screen. Only a second back press
     * pops the back stack.
     */
    private fun exitToPrevious() {
        if (isAdded) {
            AppPreferences.setString("appEntry", "")
            AppPreferences.setString("appSubEntry", "")

            if (isPopupShowing) { // Check if popup is showing
                criteriaController.dismissPopup()
                horizMenuController.filterController.closeMenu()
                isPopupShowing = false // Hide popup
            } else {
                // The back-stack listener is removed before popping, so it does not run for this
                // screen's own removal.
                prepareForExit(this)
                backStackListener?.let { listener ->
                    if (isAdded) {
                        parentFragmentManager.removeOnBackStackChangedListener(listener)
                    }
                }
                parentFragmentManager.popBackStack()
            }
        }
    }

    private fun clearVisitedHistory() {
        // The key is the application enum's name plus "_visited". For example,
        // History.APPLICATION.propertyBuy gives "propertyBuy_visited".
        AppPreferences.setString(getHistoryApplication().name + "_visited", "")
        // The store is rebuilt from history read after the clear, so the count and ids used by
        // applyCriteria come from the current stored state.
        visited = Visited(
            this.getHistoryItems(HISTORY_TYPE.Visited),
            this.getHistoryApplication()
        )
        applyCriteria()
    }

}
