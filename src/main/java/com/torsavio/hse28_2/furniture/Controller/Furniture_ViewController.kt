/*
 * Runs the furniture search screen. It places a menu fragment and a list fragment into its own
 * layout, wires the toolbar's reset, visited, favourite, back and search controls, and collects
 * criteria from the menu, the sort popup and the keyword search. The criteria live in three fields
 * plus a favourite/visited mode; the setters store and normalise them, and refreshWithCriteria
 * merges them into one list for the list fragment. The criteria, owner id and showMyItem flag
 * survive recreation as JSON and flags in the saved state. onCreate rebuilds initialCriteria from
 * them, and onViewCreated hands it to the list.
 */
package com.torsavio.hse28_2.furniture.Controller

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
import com.torsavio.hse28_2.UserDefaults.SearchHistory
import com.torsavio.hse28_2.UserDefaults.Visited
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.FilterMenuController
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.controller.Filter.FilterPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.SearchHistory.SearchHistory_TableViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.SearchHistory.SearchHistoryFragment
import com.torsavio.hse28_2.basic.model.applyTextViewStyleDefaults
import com.torsavio.hse28_2.basic.model.createRoundedButtonDrawable
import com.torsavio.hse28_2.basic.model.dismissDialogs
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.listenFragmentResult
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.removeFragmentByTag
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.furniture.Model.FurnitureBundle
import com.torsavio.hse28_2.furniture.Model.FurnitureForm_DataModel
import app.menu2.BaseItemAdapter
import prefs.AppPreferences
import app.swipe.ActionRunner
import hk.com.squarefoot.app.R

import io.blushine.android.ui.showcase.MaterialShowcaseView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as the delegate for the menu, filter popup, search history, favourites, detail and form
 * controllers, so their callbacks all come back here and end in refreshWithCriteria or a list
 * refresh.
 */
class Furniture_ViewController : ErrorHandlingFragment(),FurnitureMenu_ViewControllerDelegate,FilterPopup_ViewControllerDelegate, SearchHistory_TableViewControllerDelegate,FavouriteDelegate, FurnitureDetailHtml_ViewControllerDelegate, FurnitureDetail_ViewControllerDelegate, FurnitureForm_ViewControllerDelegate{

    /**
     * Saved and restored with the instance state. When true, refreshWithCriteria adds
     * defaultCriteria, and onViewCreated shows the owner bar and pre-stores the criteria without
     * loading.
     */
    private var showMyItem = false
    /**
     * Kept so onDestroyView can unregister the same listener that onViewCreated added to the
     * parent fragment manager.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    var furnitureDelegate: FurnitureViewControllerDelegate? = null
    private var favourite: Favourite?=null
    private var  favImageView: ImageView?=null
    private var  visitedImageView: ImageView?=null
    private var  resetImageView: ImageView?=null
    private var linearFavHisReset: LinearLayout? = null
    private var toolBarBack: RelativeLayout? = null
    private var searchHistoryLayout: RelativeLayout? = null
    /**
     * Null whenever there is no keyword, because setKeywordsCriteria turns an empty second value
     * into null.
     */
    private var keywordsCriteria: Pair<String, String>? = null
    /**
     * Null when the sort key is empty or the chosen value is "0"; see setSortCriteria.
     */
    private var sortCriteria: Pair<String, String>? = null
    var searchTextView: TextView? = null
        private set
    private var sortItem: FilterItem? = null
    private var ownerID: String? = null
    private var ownerLayout: LinearLayout? = null
    private var ownerAddView: TextView? =null
    /**
     * Built in setupFavShowcase. The back action hides it first if it is on screen.
     */
    private var showcaseView: MaterialShowcaseView? = null
    /**
     * Makes onFavClickResult show the showcase at most once for this fragment instance.
     */
    private var showcaseShown: Boolean = false
    //block
    private var menuPopUpLayout: FrameLayout? = null
    private var toolbarBlockLayout: FrameLayout? = null
    private var listBlockLayout: FrameLayout? = null


    //filter Popup
    private var popupShowing = false
    private val tag = "FurnitureVC"


    /**
     * At most one of the favourite and visited views is active. Default means the normal search,
     * whose criteria come from the menu, sort and keywords.
     */
    enum class FAV_VISITED_STATUS {
        Default, Favourite, Visited
    }


    /**
     * Rebuilt in refreshWithCriteria and in the visited reset action, so its count and id string
     * reflect the stored data at that moment.
     */
    private var visited = Visited(DefaultsKeys().furniture_visited, History.APPLICATION.furniture)
    private var favVisitedStatus = FAV_VISITED_STATUS.Default

    private var menuCriteria: List<Pair<String, String>> = mutableListOf()
    private var pendingCriteria: List<Pair<String, String>> = mutableListOf()

    /**
     * Added to the request only when showMyItem is true.
     */
    private val defaultCriteria = Pair("myitem", "all")
    /**
     * Passed to the menu fragment, and also used by searchButtonState. There, a pair enables reset
     * only if its value is not one of these strings. For example ("furn_cat","all") does not
     * count, but ("furn_cat","3") does.
     */
    private val criteriaKeys = listOf<String>(
        "furn_cat",
        "furn_price",
        "furn_newold",
        "furn_district",
        "keywords",
        "all"
    )

    /**
     * Lazy because requireContext needs an attached fragment. The same container object is kept
     * across view recreation, so onViewCreated detaches it from any old parent before adding it
     * again.
     */
    val listContainer by lazy { FrameLayout(requireContext()) }
    private val menuContainer by lazy { FrameLayout(requireContext()) }
    /**
     * One menu and one list instance per fragment. They are re-added under fixed tags each time
     * the view is created.
     */
    val menuFragment by lazy { FurnitureMenuViewController() }
    val listFragment by lazy { FurnitureListViewController() }
    private val searchHistoryController by lazy {
        SearchHistoryFragment.newInstance("furniture")
    }
    /**
     * Receives this fragment, which also implements the popup delegate set in onViewCreated.
     */
    val filterPopup by lazy { FilterMenuController(this) }
    private val resetButton by lazy { Button(context) }
    private var pageIndex = 1
    private val gson by lazy { Gson() }
    /**
     * Filled in onCreate in this order: restored menu criteria, keywords, sort, then the owner
     * keyword. It is handed to the list only when non-empty.
     */
    private val initialCriteria = mutableListOf<Pair<String, String>>()

    /**
     * Works in two passes. First it tints the visited and favourite icons (red for the active one,
     * black otherwise) and picks the reset icon. Then, for the active mode, it enables reset with
     * the filled delete icon only if that store has entries. Finally it sets the list's dataName
     * to match the mode.
     */
    fun updateToolbarIcons() {
        val (visitedActive, favActive) = when (favVisitedStatus) {
            FAV_VISITED_STATUS.Visited -> Pair(true, false)
            FAV_VISITED_STATUS.Favourite -> Pair(false, true)
            FAV_VISITED_STATUS.Default -> Pair(false, false)
        }

        // Colours are skipped when the fragment has no context, which avoids resolving resources
        // while detached.
        context?.let { ctx ->
            // 更新 visited icon 顏色
            visitedImageView?.setColorFilter(
                ContextCompat.getColor(
                    ctx,
                    if (visitedActive) R.color.color_red else R.color.color_black
                )
            )

            // 更新 fav icon 顏色
            favImageView?.setColorFilter(
                ContextCompat.getColor(
                    ctx,
                    if (favActive) R.color.color_red else R.color.color_black
                )
            )

            // 更新 reset icon
            if (visitedActive || favActive) {
                resetImageView?.setImageResource(R.drawable.icon_delete)
            } else {
                resetImageView?.setImageResource(R.drawable.icons8_recurring_appointment)
            }
        }

        // 更新按鈕啟用狀態和資料名稱
        when (favVisitedStatus) {
            FAV_VISITED_STATUS.Visited -> {
                // A fresh Visited is built here so the count reads the current stored entries
                // rather than the cached field.
                if (Visited(DefaultsKeys().furniture_visited, History.APPLICATION.furniture).count() >0  && isAdded) {
                    resetImageView?.isEnabled = true
                    resetImageView?.setImageResource(R.drawable.icons_filled_delete)
                }
                listFragment.dataName = R.string.furniture_visited_dataName
            }

            FAV_VISITED_STATUS.Favourite -> {
                if (Favourite(requireContext(), DefaultsKeys().furniture_fav, History.APPLICATION.furniture).count() >0  && isAdded) {
                    resetImageView?.isEnabled = true
                    resetImageView?.setImageResource(R.drawable.icons_filled_delete)
                }

                listFragment.dataName = R.string.furniture_fav_dataName
            }

            else -> {
                // Default mode: reset is enabled as soon as any menu, sort or keyword criterion
                // exists. For example, a sort alone with an empty menu still enables it.
                resetImageView?.isEnabled = menuCriteria.isNotEmpty() || sortCriteria != null || keywordsCriteria != null
                context?.let { resetImageView?.setImageResource(R.drawable.icons8_recurring_appointment) }
                listFragment.dataName = R.string.furniture_dataName
            }
        }
    }

    /**
     * A pair whose value is "" is stored as null. So ("keywords","") clears the keyword and blanks
     * the search field. The text update is launched on the main dispatcher, so it runs after this
     * call returns rather than inline.
     */
    fun setKeywordsCriteria(keywordsCriteria: Pair<String, String>?) {
        this.keywordsCriteria = keywordsCriteria?.let {
            if (it.second != "") keywordsCriteria else null
        }
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.Main) { // Running on the main threa
                searchTextView?.text = this@Furniture_ViewController.keywordsCriteria?.second
            }
        }
    }

    /**
     * With skipRefreshUI true, only the field changes and the menu is not redrawn. With false, the
     * menu gets a mutable copy of the list.
     */
    fun setMenuCriteria(menuCriteria: List<Pair<String, String>>, skipRefreshUI: Boolean) {
        this.menuCriteria = menuCriteria
        if (!skipRefreshUI) {
            menuFragment.applyMenuCriteria(menuCriteria.toMutableList())
        }
    }

    /**
     * A null pair, an empty key or the value "0" all clear the sort and also empty
     * filterPopup.filterItems. For example ("sortings","0") becomes null. The sort button colour
     * (white for no sort, the selected colour otherwise) is only touched while both this fragment
     * and the list fragment are attached, since the button lives in the list's view.
     */
    fun setSortCriteria(sortCriteria: Pair<String, String>?) {
        this.sortCriteria = if (sortCriteria != null && sortCriteria.first != "" && sortCriteria.second != "0") {
            sortCriteria
        } else {
            filterPopup.filterItems = mutableMapOf()
            null
        }

        if (listFragment.isAdded && isAdded) {
            val btn = listFragment.view?.findViewById<Button>(R.id.btnSort)
            val color =
                requireContext().getColor(if (this.sortCriteria == null) R.color.color_white else  R.color.color_selected)
            Log.i(tag, "color:${color} btnSort:${btn}")

            btn?.setTextColor(color)
        }
    }

    /**
     * Pressing visited while favourites are shown switches straight to Visited, because any status
     * other than Visited becomes Visited. A second press returns to Default.
     */
    fun toggleVisitedFilter() {
        favVisitedStatus = if (favVisitedStatus == FAV_VISITED_STATUS.Visited) {
            FAV_VISITED_STATUS.Default
        } else {
            FAV_VISITED_STATUS.Visited
        }
        updateToolbarIcons() // ✅ 只調用一次
        refreshWithCriteria()
    }

    /**
     * Clears focus first so the view does not keep input, then hides the soft keyboard for the
     * view's window.
     */
    fun hideKeyboard(context: Context, view: View) {
        view.clearFocus() // 清除焦點
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0) // 隱藏鍵盤
    }

    /**
     * Mirrors toggleVisitedFilter: any status other than Favourite becomes Favourite, and a second
     * press returns to Default.
     */
    fun toggleFavFilter() {
        favVisitedStatus = if (favVisitedStatus == FAV_VISITED_STATUS.Favourite) {
            FAV_VISITED_STATUS.Default
        } else {
            FAV_VISITED_STATUS.Favourite
        }
        updateToolbarIcons() // ✅ 只調用一次
        refreshWithCriteria()
    }


    override fun refreshList() {}

    /**
     * Only records the popup state. When it closes, the popup's current title is reset to empty.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun isShowPopupWindow(isShow: Boolean) {
        println("$tag - isShowPopupWindow com ----------------------------- "+isShow)

        popupShowing = isShow
        if (isShow==false)
            filterPopup.currentTitle = ""

    }

    /**
     * Only the sort pair is used here. The estate and district arguments and isByText are ignored,
     * and the list is reloaded straight away.
     */
    override fun didSelectFilter(filter: Pair<String, String>, popularEstatefilter: Pair<String, String>?, districtIdsFilter: Pair<String, String>?, isByText: Boolean) {

        setSortCriteria(filter)
        refreshWithCriteria()
    }
    /**
     * Finds the sort button through the activity, because it belongs to the list fragment's
     * layout. It binds the popup to that button and reapplies the current sort so the button gets
     * the right colour. Then it feeds the popup a one-entry data map under "sortings".
     */
    override fun didGetSortItem(sortItem: FilterItem) {
        println("$tag - didGetSortItem com ----------------------------- "+sortItem)

        this.sortItem = sortItem
        val btnSort = activity?.findViewById<Button>(R.id.btnSort)
        if (btnSort != null) {
            filterPopup.bindMenuButton(btnSort,
                filterKey = "sortings",
                onHideAllMenuView = btnSort,
                isEstateFilters = false)
            setSortCriteria(sortCriteria)
        }

        val dataSource = mutableMapOf<String, FilterItem>()
        dataSource["sortings"] = sortItem

        println("$tag - activity before -----------------------------")

        filterPopup.setFilterData(dataSource, false)


    }


    override fun didShowPopupMenu(isShow: Boolean) {
        isShowPopupWindow(isShow)
    }

    override fun didSelectMoreFilter(filterList: List<Pair<String, String>>) {

    }

    override fun didSelectPosition(position: Int) {

    }

    override fun didClearHistory() {
    }

    override fun didClickFav(adapterPosition: Int) {
    }

    override fun didDataUpdate(furniture: FurnitureBundle?, adapterPosition: Int) {

    }

    /**
     * Called when a keyword is chosen from search history. The keyboard is hidden using the
     * history area's window token before the list reloads.
     */
    override fun didEnterKeywordsCriteria(keywords: String) {
        setKeywordsCriteria(Pair("keywords", keywords))
        searchHistoryLayout?.let { hideKeyboard(requireContext(), it) }
        refreshWithCriteria()
    }
    /**
     * Stores the menu's criteria, redraws the menu from them and reloads the list.
     */
    override fun didSelectMenuCriteria(menuCriteria: List<Pair<String, String>>) {
        // 在 Furniture_ViewController 中保存傢俱條件
        println("$tag - didSelectMenuCriteria - ${menuCriteria[0].first}")

        setMenuCriteria(menuCriteria, false)
        refreshWithCriteria()
    }


    /**
     * Splits one combined list. Pairs keyed "keywords", "sortings" or "myitem" are kept out of the
     * menu criteria. The first "sortings" pair and the first "keywords" pair become the sort and
     * keyword criteria, and a missing one clears that criterion. Example:
     * [("furn_cat","2"),("sortings","1"),("keywords","sofa")] gives menu [("furn_cat","2")], sort
     * ("sortings","1") and keywords ("keywords","sofa").
     */
    override fun didSelectCriteria(criteria: List<Pair<String, String>>) {
        // ✅ 分別處理 Menu、Sort、Keywords
        setMenuCriteria(criteria.filter { it.first !="keywords" && it.first !="sortings"&& it.first !="myitem" }.toList(), false)
        setSortCriteria(criteria.filter { it.first =="sortings"}.firstOrNull())
        setKeywordsCriteria(criteria.filter { it.first =="keywords"}.firstOrNull())

        // ✅ 合併所有 Criteria 發送給 List
        refreshWithCriteria()
        if (isAdded) {
            hideKeyboardForFragment(this)
        }
    }

    override fun didFavRemoved(id: String) {
        println("$tag - didFavRemoved ")
    }
    override fun didFavFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // Any favourite error only closes open dialogs. The error details are not shown here.
        dismissDialogs(requireContext())
    }

    override fun didFavRemovedAll() {
        println("$tag - didFavRemovedAll ")
        // After all favourites are removed, the list is rebuilt so a favourites view shows the
        // empty store.
        refreshWithCriteria()

    }
    override fun didFavSyncFromServer() {
        println("$tag - didFavSyncFromServer ")
        // The list is refreshed first, then old server entries are cleared from the favourite
        // store.
        refreshWithCriteria()
        favourite?.clearOldFmSvr()
    }

    override fun didFavFailWithExceedLimit(id: String) = TODO("not implemented")
    override fun didFavRemovedOld(id: String) = TODO("not implemented")
    override fun didFavAdded(id: String) {
        println("$tag - didFavAdded - $id")
    }
    override fun didFavClearOldFmSvr() {}

    override fun didResetCriteria() {
    }

    override fun didUpdateFurniture(result: String?, action: FurnitureForm_DataModel.ACTION?) {
        // Any form result, whatever the action, makes the list reload its data.
        listFragment.refreshData()
    }




    /**
     * Restores the criteria, then builds initialCriteria. A Bundle cannot hold a generic list of
     * Pairs, so the values are stored as JSON and read back with a TypeToken that keeps the
     * generic type for Gson.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            val savedMenuJson = savedInstanceState.getString("menuCriteriaJson")
            val savedKeywordsJson = savedInstanceState.getString("keywordsCriteriaJson")
            val savedSortJson = savedInstanceState.getString("sortCriteriaJson")
            ownerID = savedInstanceState.getString("ownerID")
            showMyItem = savedInstanceState.getBoolean("showMyItem")
            // 只在json變數存在且非空時做轉換
            if (!savedMenuJson.isNullOrEmpty()) {
                menuCriteria = gson.fromJson(savedMenuJson, object : TypeToken<List<Pair<String, String>>>() {}.type)
            }
            if (!savedKeywordsJson.isNullOrEmpty()) {
                keywordsCriteria = gson.fromJson(savedKeywordsJson, object : TypeToken<Pair<String, String>>() {}.type)
            }
            if (!savedSortJson.isNullOrEmpty()) {
                sortCriteria = gson.fromJson(savedSortJson, object : TypeToken<Pair<String, String>>() {}.type)
            }
            if (menuCriteria.isNotEmpty()) initialCriteria.addAll(menuCriteria)
            keywordsCriteria?.let { initialCriteria.add(it) }
            sortCriteria?.let { initialCriteria.add(it) }
        }
        // An owner id becomes a keyword criterion of "u" followed by the id, and is also sent to
        // the history controller's delegate if one is set.
        ownerID?.let {
            initialCriteria.add(Pair("keywords", "u" + it))
            searchHistoryController.delegate?.didEnterKeywordsCriteria("u" + it)
        }
        // Registered with this fragment as the lifecycle owner, so the callback follows the
        // fragment's lifecycle and every back press goes through getBackAction.
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    getBackAction().invoke()
                }
            })

        // The bottom navigation is hidden while this screen is open. The lookup is through the
        // activity, so it needs the activity to be attached.
        val bottomNav = requireActivity().findViewById<BottomNavigationView>(R.id.bottom_navigation)
        bottomNav?.visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_furniture__view_controller, container, false)
    }

    /**
     * Notifies the delegate first, then removes the detail, menu and list fragments by tag and the
     * related fragments by container id, before the framework destroys this fragment.
     */
    override fun onDestroy() {
        furnitureDelegate?.didFurnitureView()
        removeFragmentByTag(FurnitureDetailHtmlViewController.getTag())
        removeFragmentByTag("FurnitureMenuVC")
        removeFragmentByTag("FurnitureListVC")
        removeFragmentById(id)
        removeFragmentById(R.id.MenuFragment)
        removeFragmentById(R.id.searchHistory)
        removeFragmentById(R.id.FurnitureListFragment)
        removeFragmentById(R.id.furnitureDetail)
        removeFragmentById(R.id.furnitureHTML)

        super.onDestroy()
    }

    override fun onDestroyView() {
        // Unregistered here, so it cannot fire against a destroyed view when the back stack
        // changes later.
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        super.onDestroyView()
    }


    override fun onPause() {
        super.onPause()
        if (isAdded) {
            // Page end and page start in onResume are both gated on the same preference, so
            // analytics pages are only opened and closed when it is on.
            if (AppPreferences.getBoolean("baiduAnalytics", false)) {
                StatService.onPageEnd(requireContext(), tag);
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Logs the screen view with an "_onResume" suffix, separate from the plain tag logged in
        // onViewCreated.
        tag.let { logFragmentScreenView(tag = it + "_onResume") }
        if (isAdded) {
            if (AppPreferences.getBoolean("baiduAnalytics", false)) {
                StatService.onPageStart(requireContext(), tag)
            }
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // 先將 List 和 Pair<> 這類需要泛型的型別存成 JSON
        val jsonMenu = gson.toJson(menuCriteria)
        outState.putString("menuCriteriaJson", jsonMenu)

        keywordsCriteria?.let { kc ->
            val jsonKeywords = gson.toJson(kc)
            outState.putString("keywordsCriteriaJson", jsonKeywords)
        }

        sortCriteria?.let { sc ->
            val jsonSort = gson.toJson(sc)
            outState.putString("sortCriteriaJson", jsonSort)
        }
        ownerID?.let { outState.putString("ownerID", it) }
        outState.putBoolean("showMyItem", showMyItem)
    }


    /**
     * The order matters. The showcase needs the inflated view, the back stack depth is recorded
     * after the listener is added, and the child fragments are added before their delegates and
     * frames are wired.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tag.let { logFragmentScreenView(it) }
        setupFavShowcase()
        ActionRunner().run(getBackAction())

        backStackListener = FragmentManager.OnBackStackChangedListener {
            // Runs the back action whenever the back stack returns to the depth recorded below
            // when this view was created.
            if (isAdded && parentFragmentManager.backStackEntryCount == stateCode) {
                ActionRunner().run(getBackAction())
            }
        }.also { parentFragmentManager.addOnBackStackChangedListener(it) }

        stateCode = parentFragmentManager.backStackEntryCount

        listContainer.layoutParams =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        // Generated ids let the fragment transaction target these code-made containers.
        listContainer.id = View.generateViewId()

        menuContainer.layoutParams =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        menuContainer.id = View.generateViewId()

        val fragmentManager = parentFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()

        // Any fragments left under the same tags are removed first, so re-adding the menu and list
        // does not create duplicates.
        removeFragmentByTag("FurnitureMenuVC")
        removeFragmentByTag("FurnitureListVC")
        // commit is asynchronous. The containers are attached to the layout below before the
        // transaction executes, so the target ids exist by then.
        fragmentTransaction
            .add(menuContainer.id, menuFragment, "FurnitureMenuVC")
            .add(listContainer.id, listFragment, "FurnitureListVC")
            .commit()

        // The lazily created containers may still belong to the previous view's layout after
        // recreation. addView throws for a child that already has a parent, so it is detached
        // first.
        if (menuContainer.parent != null) {
            (menuContainer.parent as ViewGroup).removeView(menuContainer)
        }
        if (listContainer.parent != null) {
            (listContainer.parent as ViewGroup).removeView(listContainer)
        }

        (requireView().findViewById<FrameLayout>(R.id.MenuFragment)).addView(menuContainer)
        (requireView().findViewById<FrameLayout>(R.id.FurnitureListFragment)).addView(listContainer)

        // The list reports detail events and criteria changes back here. Its pending action
        // reloads the menu through createMenuCallback.
        listFragment.detailViews.delegate = this
        listFragment.showMyItem = showMyItem
        listFragment.pendingAction = createMenuCallback()

        menuPopUpLayout = requireView().findViewById(R.id.fl_menu_pop_up)
        listBlockLayout = requireView().findViewById(R.id.fl_block_area_list)
        toolbarBlockLayout = requireView().findViewById(R.id.fl_block_area_toolbar)
        // Only the restored or owner criteria are pre-set, so the list keeps its own defaults on a
        // fresh start.
        if (initialCriteria.size > 0) {
            listFragment.criteria = initialCriteria.toList()
        }
        if (menuCriteria.size > 0) {
            menuFragment.applyMenuCriteria(menuCriteria.toMutableList())
        }

        val toolbar = requireView().findViewById<LinearLayout>(R.id.linear_fav_his_reset)
        toolbar?.let {
            // findViewById also matches the view itself, so this returns the toolbar container
            // that was just found.
            linearFavHisReset = it.findViewById(R.id.linear_fav_his_reset)
            resetImageView = it.findViewById(R.id.iv_tool_bar_reset)
            visitedImageView = it.findViewById(R.id.iv_tool_bar_visited)
            favImageView = it.findViewById(R.id.iv_tool_bar_fav)
            toolBarBack = it.findViewById(R.id.tool_bar_back)
            linearFavHisReset?.visibility = View.VISIBLE
            // Reset starts disabled until a criteria check or mode change enables it.
            resetImageView?.isEnabled = false
            // 設定 reset 按鈕事件

            resetImageView?.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    resetAllCriteriaFromToolbar()
                }
            })
            searchTextView = it.findViewById(R.id.tool_bar_search)
            searchTextView?.hint =
                getString(R.string.searchHistory_searchbar_placeholder_furniture)

            visitedImageView?.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    // Scrolls to the top before switching mode, so the newly filtered list starts
                    // at its first item.
                    listFragment.recyclerView?.scrollToPosition(0)

                    toggleVisitedFilter()
                }
            })

            favImageView?.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    // Same as visited: scrolls to the top, then toggles favourite mode.
                    listFragment.recyclerView?.scrollToPosition(0)

                    toggleFavFilter()
                }
            })

            toolBarBack?.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    getBackAction().invoke()
                }
            })
        }

        searchHistoryLayout = requireView().findViewById(R.id.searchHistory)

        menuFragment.criteriaKeys = criteriaKeys
        menuFragment.menuDelegate = this
        menuFragment.dropdownFrame = menuPopUpLayout
        menuFragment.centerFrame = toolbarBlockLayout
        menuFragment.bottomFrame = listBlockLayout

        listFragment.viewControllerDelegate = this
        filterPopup.setFilterPopupDelegate(this)
        filterPopup.setFilterContainerLayout(menuPopUpLayout)
        filterPopup.setMoreContainerLayout(toolbarBlockLayout)
        filterPopup.setSortContainerLayout(listBlockLayout)

        searchHistoryController.setDelegate3(this)
        searchHistoryController.setFooterView2(searchHistoryLayout)
        ownerID?.let {
            searchHistoryController.keywords = it
        }

        // Each tap seeds the history screen with the current search text and the furniture history
        // key, sets the delegate again, and shows it in the search history container through the
        // child fragment manager.
        searchTextView?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                searchHistoryController.keywords = searchTextView?.text.toString()
                searchHistoryController.setHistoryItems(DefaultsKeys().furniture_search_history)
                searchHistoryController.setDelegate3(this@Furniture_ViewController)
                showFragment(
                    R.id.searchHistory,
                    searchHistoryController,
                    childFragmentManager,
                    searchHistoryController.logTag
                )
            }
        })
        favourite = Favourite(requireContext(), DefaultsKeys().furniture_fav, History.APPLICATION.furniture)
        favourite?.delegate = this
        // Owner mode shows an add button that starts the list's search action.
        // refreshWithCriteria(false) only stores the merged criteria on the list, without clearing
        // or loading it.
        if (showMyItem) {
            ownerLayout = requireView().findViewById<LinearLayout>(R.id.ll_furniture_owner)
            ownerLayout?.visibility = View.VISIBLE
            ownerAddView = requireView().findViewById<TextView>(R.id.furnitureOwnerAdd)
            ownerAddView?.let { view ->
                view.applyTextViewStyleDefaults(
                    context = requireContext(),
                    textColor = R.color.color_white,
                    backgroundColor = R.color.color_white,
                    rightIcon = R.drawable.add,
                    textSizeSp = 12,
                    paddingHorizontalDp = 1
                )
            }
            ownerAddView?.apply {
                this.background = createRoundedButtonDrawable(
                    requireContext(),
                    backGroundColor = R.color.color_Lighthse28green,
                    borderColor = R.color.color_hse28green
                )
            }

            ownerAddView?.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    listFragment.setSearchAction()
                }
            })

            refreshWithCriteria(false)
        }
        // A favourite click reported by another fragment under this key is what triggers the
        // one-time favourite showcase.
        listenFragmentResult("furnitureClickFav") { requestKey, result ->
            onFavClickResult(requestKey, result)
        }
    }

    /**
     * Back has a fixed priority. An open filter popup is closed and the menu filters reset;
     * otherwise a visible showcase is hidden; otherwise the entry preferences are cleared and the
     * back stack is popped. Nothing happens while detached.
     */
    private fun getBackAction(): () -> Unit = {
        if (isAdded) {
            if (popupShowing) {
                filterPopup.dismissPopup()
                menuFragment.resetFilters()
                popupShowing = false
            } else if (showcaseView?.isShown == true) {
                showcaseView?.hide()
            } else {
                AppPreferences.putString("appEntry", "")
                AppPreferences.putString("appSubEntry", "")
                parentFragmentManager.popBackStack()
            }
        }
    }

    /**
     * Builds the request in this order: menu pairs, the myitem default, sort, keywords, then the
     * mode pairs. Example: menu [("furn_cat","2")], sort ("sortings","1") in Favourite mode gives
     * [("furn_cat","2"),("sortings","1"),("myfav","1"),("chair_ids", the favourite id string)].
     * The mode pairs are only added while attached.
     */
    private fun refreshWithCriteria(vcLoaded: Boolean = true) {
        var criteria = mutableListOf<Pair<String, String>>().apply {
            addAll(menuCriteria)
        }
        // The list receives the shared furniture search history instance on every refresh.
        listFragment.history = SearchHistory(DefaultsKeys().furniture_search_history, History.APPLICATION.furniture).sharedInstance()
        if (showMyItem) {
            criteria.add(defaultCriteria)
        }
        sortCriteria?.let {
            criteria.add(it)
        }

        keywordsCriteria?.let {
            criteria.add(it)
        }
        when (favVisitedStatus) {
            FAV_VISITED_STATUS.Default -> {
                if (isAdded) {
                    // In Default mode the reset button state is worked out from the merged
                    // criteria, on the main dispatcher, after this call returns.
                    CoroutineScope(Dispatchers.Main).launch {
                        withContext(Dispatchers.Main) { // Running on the main thread
                            searchButtonState(criteria)
                        }
                    }
                }
            }

            FAV_VISITED_STATUS.Favourite -> {
                if (isAdded) {
                    // A fresh store is read, so both the reset state and the id string reflect the
                    // current favourites. An empty store disables reset and shows the outlined
                    // delete icon.
                    val fav: History = Favourite(requireContext(), DefaultsKeys().furniture_fav, History.APPLICATION.furniture)
                    context?.let {
                        // 設定按鈕啟用狀態
                        if (fav.count() > 0) {
                            resetImageView?.isEnabled = true
                            resetImageView?.setImageResource(R.drawable.icons_filled_delete)
                        } else {
                            resetImageView?.isEnabled = false
                            resetImageView?.setImageResource(R.drawable.icon_delete)
                        }
                    }
                    criteria.add(Pair("myfav", "1"))
                    criteria.add(Pair("chair_ids", fav.toRevString()))
                }
            }

            FAV_VISITED_STATUS.Visited -> {
                if (isAdded) {
                    visited = Visited(DefaultsKeys().furniture_visited, History.APPLICATION.furniture)
                    context?.let {
                        // 設定按鈕啟用狀態
                        if (visited.count() > 0) {
                            resetImageView?.isEnabled = true
                            resetImageView?.setImageResource(R.drawable.icons_filled_delete)
                        } else {
                            resetImageView?.isEnabled = false
                            resetImageView?.setImageResource(R.drawable.icon_delete)
                        }
                    }
                    criteria.add(Pair("myvisited", "1"))
                    criteria.add(Pair("chair_ids", visited.toRevString()))
                }
            }
        }
        print("[${tag}] Criteria: ${criteria}")
        // Only the Default search is marked as needing refresh. Favourite and visited lists are
        // driven by the id strings added above.
        listFragment.needsRefresh = favVisitedStatus == FAV_VISITED_STATUS.Default
        // When the view is live, existing items are cleared before applying, so stale rows are not
        // shown while the new result loads. Otherwise the criteria are only stored for later.
        if (vcLoaded) {
            (listFragment.recyclerView?.adapter as? BaseItemAdapter)?.setItems(ArrayList())
            listFragment.applyCriteria(criteria)
        } else {
            listFragment.criteria = criteria
        }
    }

    /**
     * Disables reset with the disabled icon first, then re-enables it only if at least one pair
     * has a value outside criteriaKeys. Example: [("furn_cat","all")] stays disabled, while
     * [("keywords","sofa")] enables it. An empty list returns straight after disabling.
     */
    private fun searchButtonState(criteria: List<Pair<String, String>>) {
        // ✅ 先統一關掉，等待判斷後打開
        resetImageView?.isEnabled = false
        if (isAdded) {
            resetImageView?.setImageResource(R.drawable.disable_reset)
        }

        // ✅ 使用 IF Guard 提前退出
        if (criteria.isEmpty()) return

        // 判斷是否有有效條件
        val hasValidCriteria = criteria.any { pair -> pair.second !in criteriaKeys && context != null }
        if (!hasValidCriteria) return

        // ✅ 有效時打開
        resetImageView?.isEnabled = true
        resetImageView?.setImageResource(R.drawable.icons8_recurring_appointment)
    }

    /**
     * Writes an empty string to the "furniture_visited" preference, rebuilds the visited store,
     * and reloads so the list reflects the result.
     */
    private fun createResetVisitedAction(): () -> Unit = {
        AppPreferences.putString("furniture_visited", "")
        visited = Visited(DefaultsKeys().furniture_visited, History.APPLICATION.furniture)
        refreshWithCriteria()
    }

    /**
     * Each mode asks for confirmation with its own message and runs a different action on confirm:
     * clear criteria, remove all favourites, or clear visited entries.
     */
    fun resetAllCriteriaFromToolbar() {
        when (favVisitedStatus) {
            FAV_VISITED_STATUS.Default -> {
                if (isAdded) {
                    showAlertDialog(
                        context = context,
                        message = resources.getString(R.string.menu_reset_criteria_msg),
                        submitButtonTitle = resources.getString(R.string.common_confirm),
                        cancelButtonTitle = resources.getString(R.string.common_cancel),
                        submitAction = createResetAction()
                    )
                }
            }
            FAV_VISITED_STATUS.Favourite -> {
                if (isAdded) {
                    showAlertDialog(
                        context = context,
                        message = resources.getString(R.string.furniture_fav_remove_all_msg),
                        submitButtonTitle = resources.getString(R.string.common_confirm),
                        cancelButtonTitle = resources.getString(R.string.common_cancel),
                        submitAction = createRemoveAction()
                    )
                }
            }
            FAV_VISITED_STATUS.Visited -> {
                if (isAdded) {
                    showAlertDialog(
                        context = context,
                        message = resources.getString(R.string.furniture_visited_remove_all_msg),
                        submitButtonTitle = resources.getString(R.string.common_confirm),
                        cancelButtonTitle = resources.getString(R.string.common_cancel),
                        submitAction = createResetVisitedAction()
                    )
                }
            }
        }
    }

    /**
     * Clears the menu (redrawing it), the sort (which also empties the popup's filter items) and
     * the keyword, then reloads once.
     */
    private fun createResetAction(): () -> Unit = ({
        setMenuCriteria(mutableListOf(), false)
        setSortCriteria(null)
        setKeywordsCriteria(null)
        refreshWithCriteria()
    })

    /**
     * Only removes all favourites from the store. This action does not reload the list itself.
     */
    private fun createRemoveAction(): () -> Unit = ({
        favourite?.removeAll()
    })

    private fun createMenuCallback(): () -> Unit = ({
        // Does nothing if the menu has no reload action set.
        menuFragment.reloadAction?.invoke()
    })

    /**
     * onCreate reads ownerID to build the initial keyword criterion, so this has to be set before
     * the fragment is created for that to apply.
     */
    fun setOwnerId(id: String?) {
        ownerID = id
    }

    private fun onFavClickResult(key: String, result: Bundle) {
        result.getBoolean("status")
        // The flag is set before showing, so later favourite clicks never show the showcase again
        // in this instance, even if it was not shown because the fragment was detached.
        if (showcaseShown == false) {
            showcaseShown = true
            if (isAdded) {
                showcaseView?.show()
            }
        }
    }

    /**
     * Needs both the activity and the inflated view, because it targets the favourite toolbar
     * icon, which is why onViewCreated calls it. singleUse with a fixed key lets the library limit
     * it to one showing, and zero delay shows it as soon as show is called.
     */
    private fun setupFavShowcase() {
        showcaseView = MaterialShowcaseView.Builder(requireActivity())
            .setTarget(requireView().findViewById<View>(R.id.iv_tool_bar_fav))
            .setContentText(resources.getString(R.string.showcase_fav))
            .setBackgroundColor(this.requireContext().getColor(R.color.color_hse28green))
            .setDismissOnTouch(true).singleUse("firstCickFav")
            .setDelay(0)
            .build().apply {
                alpha = 0.9f
            }
    }

}
