/*
 * Runs the school-net screen, which hosts a horizontal menu controller and a result list
 * controller as child fragments added through the parent fragment manager into containers built in
 * code. Menu callbacks (didLoadMenuData, didSelectMenuCriteria, didSelectFilter) update
 * menuCriteria, and refreshList merges menu, sort and keyword criteria before handing them to the
 * list controller. Back presses and the toolbar back button share popAction, which closes an open
 * popup first, then a visible showcase, and otherwise leaves the screen. Criteria are saved as
 * JSON in onSaveInstanceState, restored in onCreate into the saved* fields, and merged back in the
 * next didLoadMenuData.
 */
package com.torsavio.hse28_2.schoolnet.controller

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentManager
import app.swipe.ActionRunner
import app.menu2.BaseItemAdapter
import app.binding.SchoolnetViewBinding
import app.menu.Btn2
import com.baidu.mobstat.StatService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.UserDefaults.History
import com.torsavio.hse28_2.UserDefaults.SearchHistory
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.controller.Filter.FilterPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.applyAppLanguage
import com.torsavio.hse28_2.basic.model.clearFocusAndHideKeyboard
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.removeFragmentByTag
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.estate.model.stored.StoredKeys
import hk.com.squarefoot.app.R
import io.blushine.android.ui.showcase.MaterialShowcaseView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import prefs.AppPreferences

class SchoolnetFragment : ErrorHandlingFragment(), SchoolnetHorizMenuViewControllerDelegate, FilterPopup_ViewControllerDelegate {

    /**
     * Used as the log tag and the Baidu page name, and onBackStackChanged compares the top
     * fragment's tag against this value.
     */
    val logTag60 = "SchoolnetVC"

    private var param1: String? = null
    private var param2: String? = null
    /**
     * Non-null only between onCreateView and onDestroyView, so reading binding outside that window
     * throws.
     */
    private var _binding: SchoolnetViewBinding? = null

    val binding: SchoolnetViewBinding get() = _binding!!

    /**
     * When set, refreshList appends it after the menu criteria, and onSaveInstanceState writes it
     * under "sortCriteriaJson".
     */
    private var sortCriteria: Pair<String, String>? = null

    /**
     * Set only through setCurrentCriteria; didLoadMenuData adds the menu's defaults to it by key
     * and then uses it in place of the menu's own list.
     */
    var currentCriteria: MutableList<Pair<String, String>>? = null
        private set

    private var savedSortCriteria: Pair<String, String>? = null

    /**
     * didLoadMenuData adds criteria only when this is exactly false, so the default null blocks
     * those additions.
     */
    private var loadedFlag: Boolean? = null
    private var pendingRefresh: Boolean = false

    /**
     * Registered in setupToolbar; removed in onDestroyView and again just before popBackStack, so
     * a pop cannot call back into this screen.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null
    private var showcaseView: MaterialShowcaseView? = null

    /**
     * Checks run in a fixed order, so one back press does only one thing: close the filter popup,
     * else hide the showcase, else leave the screen. When the fragment is detached, the press is
     * ignored.
     */
    private fun createPopAction(): () -> Unit = {
        if (!isAdded) { /* skip */ } else if (popupShowing) {
            menuViewModel.releaseFilterController()
            popupShowing = false
        } else {
            hideKeyboardForFragment(this)
            if (showcaseView?.isShown == true) {
                showcaseView?.hide()
            } else {
                backStackListener?.let {
                    if (isAdded) parentFragmentManager.removeOnBackStackChangedListener(it)
                }
                // The entry markers are cleared before the pop so that whatever is shown next does
                // not see this screen's entry.
                AppPreferences.putString("appEntry", "")
                AppPreferences.putString("appSubEntry", "")
                parentFragmentManager.popBackStack()
            }
        }
    }

    /**
     * Each read builds a fresh lambda, but each one reads popupShowing and showcaseView when it
     * runs, so the behaviour is the same.
     */
    private val popAction: () -> Unit get() = createPopAction()

    /**
     * True only when onCreate received a saved bundle; it makes didLoadMenuData merge the saved*
     * lists.
     */
    private var restoringState: Boolean = false

    private var wasInBackground = false

    private var filterContainer: FrameLayout? = null
    private var menuContainer: FrameLayout? = null
    /**
     * Kept in step with the menu through isShowPopupWindow, and read by popAction to decide
     * whether back closes the popup.
     */
    private var popupShowing = false

    private val gsonLazy: Lazy<Gson> = lazy { createGson() }

    private val gson: Gson get() = gsonLazy.value

    /**
     * keywords / search bar 產生的 criteria，例如：("searchText", jsonString)
     */
    var menuCriteria: List<Pair<String, String>> = emptyList()

    /**
     * When non-empty, refreshList drops every "searchText" entry from the merged list and appends
     * these entries instead.
     */
    var keywordCriteria: List<Pair<String, String>> = emptyList()

    /**
     * Filled from the saved bundle in onCreate and read only while restoringState is true.
     */
    private var savedMenuCriteria: List<Pair<String, String>> = emptyList()
    private var savedKeywordCriteria: List<Pair<String, String>> = emptyList()

    private var extraCriteria: List<Pair<String, String>> = emptyList()

    /**
     * Created with requireContext on first use, so it must first be touched while the fragment is
     * attached; it hosts the list controller. The field outlives the view.
     */
    private val leftContainer: FrameLayout by
    lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        createLeftContainer()
    }

    /**
     * Hosts the menu controller, built and kept the same way as leftContainer.
     */
    private val rightContainer: FrameLayout by
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) { createRightContainer() }

    /**
     * One instance per fragment; onViewCreated adds this same object again each time the view is
     * rebuilt.
     */
    val menuViewModel: SchoolnetHorizMenuViewController by
    lazy(LazyThreadSafetyMode.SYNCHRONIZED) { createMenuViewModel() }

    private fun createGson(): Gson {
        return Gson()
    }

    private fun createListViewModel(): SchoolnetListController {
        return SchoolnetListController()
    }

    private fun createMenuViewModel(): SchoolnetHorizMenuViewController {
        return SchoolnetHorizMenuViewController()
    }

    private fun createLeftContainer(): FrameLayout {
        return FrameLayout(requireContext())
    }

    private fun createRightContainer(): FrameLayout {
        return FrameLayout(requireContext())
    }

    val listViewModel: SchoolnetListController by
    lazy(LazyThreadSafetyMode.SYNCHRONIZED) { createListViewModel() }

    private var menuKeys: MutableList<String> = mutableListOf<String>()

    /**
     * Lets the list controller trigger the menu's refresh; it does nothing when getRefreshAction
     * returns null.
     */
    private fun createMenuInvokeAction(): () -> Unit = {
        menuViewModel.getRefreshAction()?.invoke()
    }

    /**
     * Registers the back-stack listener only while added, wires the back button to popAction, and
     * turns the right icon into a reset button that asks for confirmation first.
     */
    private fun setupToolbar() {
        ActionRunner().run(popAction)
        backStackListener = FragmentManager.OnBackStackChangedListener {
            onBackStackChanged()
        }
        if (isAdded) {
            parentFragmentManager.addOnBackStackChangedListener(backStackListener!!)
        }
        val toolbar = binding.toolbar
        toolbar.rlToolBarBack.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                popAction()
            }
        })
        // Title
        toolbar.tvToolBarTitle.text = resources.getString(R.string.schoolnet)

        // Right icon → Reset
        val resetIcon = toolbar.ivToolBarRightIcon
        resetIcon.visibility = View.VISIBLE
        resetIcon.setImageResource(R.drawable.reset)
        resetIcon.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                showResetDialog()
            }
        })
    }

    /**
     * Ignores Glide's helper fragment so that the top real fragment is compared. last() needs at
     * least one fragment left after the filter.
     */
    private fun onBackStackChanged() {
        if (!isAdded) return
        val fragmentIndex = parentFragmentManager.fragments
            .filter { f -> f.tag != "com.bumptech.glide.manager" }

        val lastTag = fragmentIndex.last().tag

        // Reacts only when this screen or its list child is on top of the stack.
        if (lastTag == logTag60 || lastTag == "SchoolnetListVC") {
            Log.i(logTag60, "$logTag60 addOnBackStackChangedListener - fragmentIndex isLast:$lastTag")
            ActionRunner().run(popAction)
        }
    }

    /**
     * Merge order is menu, then sort, then keywords. For example, menu
     * [("district","3"),("searchText","a")] with keywords [("searchText","b")] gives
     * [("district","3"),("searchText","b")]. With no keywords, the menu's searchText stays. With
     * vcLoaded true, the adapter is emptied and the list reloads; with false, the criteria are
     * only stored for a later load.
     */
    private fun refreshList(vcLoaded: Boolean = true) {
        if (!isAdded) return
        val merged = mutableListOf<Pair<String, String>>()

        // 1) menuCriteria
        merged += menuCriteria

        // A search history object is attached on every refresh, built from the estate history key.
        listViewModel.history = SearchHistory(StoredKeys.newInstance().estateSearchHistory, History.APPLICATION.estate).sharedInstance()

        // 2) sortBy
        sortCriteria?.let { merged += it }

        // 3) 把既有的 keyword 清掉，避免 searchText 被堆疊
        if (keywordCriteria.size > 0) {
            merged.removeAll { it.first == "searchText" }
            merged += keywordCriteria
        }

        if (isAdded) {
            listViewModel.hasDistricts.setValue(true)
        }

        // 4) 清除 search keyboard / focus
        if (isAdded) {
            clearFocusAndHideKeyboard(this, binding.searchHistory)
        }

        // 5) 交給 list controller 載入
        if(vcLoaded) {
            (listViewModel.getRecyclerView()?.adapter as? BaseItemAdapter)?.setItems(mutableListOf())
            listViewModel.applyCriteria(merged)
        }else{
            listViewModel.criteria = merged
        }

    }

    /**
     * Keeps only menu-type keys by dropping keyword, sort and item keys, then pushes the result to
     * the menu UI. For example, [("sortBy","price"),("keywords","x")] filters down to empty, so
     * the existing menuCriteria are pushed back instead, if there are any.
     */
    private fun applyFilteredCriteria(criteria: List<Pair<String, String>>) {
        val filterList = criteria.filter {
            it.first != "search_words_value" &&
                    it.first != "sortBy" &&
                    it.first != "myitem" &&
                    it.first != "search_words" &&
                    it.first != "keywords" &&
                    it.first != "search_words_thing"
        }.toMutableList()
        if (filterList.size == 0 && menuCriteria.size > 0) {
            filterList.addAll(menuCriteria)
        }
        setMenuCriteria(filterList, false)
    }

    private fun applyCriteria(criteria: List<Pair<String, String>>) {}

    /**
     * Stores a mutable copy; the cast below holds because toMutableList produced it. Only when
     * skipRefreshUI is false does the menu controller redraw its selection, and the default skips
     * that.
     */
    fun setMenuCriteria(menuCriteria: List<Pair<String, String>>, skipRefreshUI: Boolean = true) {
        this.menuCriteria = menuCriteria.toMutableList()
        if (!skipRefreshUI) menuViewModel.applySelectedCriteria(this.menuCriteria as MutableList<Pair<String, String>>)
    }

    /**
     * Closes the filter controller and shows the count again, but keeps every criterion, unlike
     * resetCriteria.
     */
    fun resetAll() {
        menuViewModel.releaseFilterController()
        listViewModel.showResultCount()
    }

    /** A tab host (MortgageTabFragment) shows this page: the list's result count is shown again. */
    fun onTabShown() {
        if (isAdded) listViewModel.showResultCount()
    }

    /** The tab host's reset icon asks the same question as this screen's own one. */
    fun reset() = showResetDialog()

    /**
     * Does nothing when detached; otherwise resetCriteria is passed to the dialog as its
     * completion.
     */
    fun showResetDialog() {
        if (!isAdded) return
        showAlertDialog(
            ctx = context,
            message = resources.getString(R.string.menu_reset_criteria_msg),
            confirmTitle = resources.getString(R.string.common_confirm),
            dismissTitle = resources.getString(R.string.common_cancel),
            completion = createResetAction()
        )
    }

    private fun createResetAction(): () -> Unit {
        return { resetCriteria() }
    }

    /**
     * Closes the popup, clears the menu selection both here and in the menu UI, then reloads. Sort
     * and keyword criteria are left in place, so refreshList still merges them.
     */
    private fun resetCriteria() {
        menuViewModel.releaseFilterController()
        setMenuCriteria(mutableListOf(), false)
        refreshList()
    }

    fun setCurrentCriteria(criteria: MutableList<Pair<String, String>>?) {
        currentCriteria = criteria
    }

    /**
     * Needs the view and its activity, so it runs from onViewCreated. singleUse ties it to a
     * one-time key, and popAction hides it first if it is showing.
     */
    private fun showFavoriteShowcase() {
        showcaseView = MaterialShowcaseView.Builder(requireActivity())
            .setTarget(requireView().findViewById<View>(R.id.iv_tool_bar_fav))
            .setContentText(resources.getString(R.string.showcase_fav))
            .setBackgroundColor(requireContext().getColor(R.color.color_hse28green))
            .setDismissOnTouch(true)
            .singleUse("firstCickFav")
            .setDelay(0)
            .build()
        showcaseView!!.setAlpha(0.9f)
    }

    /**
     * Rebuilds menuKeys as the menu's keys plus "searchText", then picks a source for the list.
     * currentCriteria is used when it is set, and in that case the saved lists are added while
     * restoring. Failing that, the saved menu list is used while restoring; otherwise the menu's
     * list is used. loadData runs in every case. For example, currentCriteria [("district","1")]
     * and menu [("district","2"),("type","a")] with loadedFlag false add only ("type","a").
     */
    override fun didLoadMenuData(
        menuCriteria: List<Pair<String, String>>?,
        sortItem: FilterItem?,
        menuKeyList: List<String>?,
        customBtns: List<Btn2>?
    ) {
        menuKeys.clear()
        if (menuKeyList != null) {
            menuKeys = menuKeyList.toMutableList()
        }
        menuKeys.add("searchText")
        menuCriteria?.forEach { criterion ->
            val existing = currentCriteria?.firstOrNull { it.first == criterion.first }
            if (existing == null && loadedFlag == false) {
                currentCriteria?.add(criterion)
            }
        }
        if (currentCriteria != null) {
            if (restoringState) {
                savedMenuCriteria.forEach { criterion ->
                    val existing = currentCriteria?.firstOrNull { it.first == criterion.first }
                    if (existing == null && loadedFlag == false) {
                        currentCriteria?.add(criterion)
                    }
                }
                // Saved keyword and sort entries are appended with no duplicate check, unlike the
                // menu entries above.
                currentCriteria?.addAll(savedKeywordCriteria)
                savedSortCriteria?.let { currentCriteria?.addAll(listOf(it)) }
            }
            // The list gets its own copy, so later changes to currentCriteria do not reach it.
            currentCriteria?.let { criteria ->
                listViewModel.criteria = criteria.toMutableList()
                if (pendingRefresh) {
                    applyCriteria(criteria)
                }
                applyFilteredCriteria(criteria.toMutableList())
            }
        } else if (restoringState) {
            listViewModel.criteria = savedMenuCriteria.toMutableList()
            setMenuCriteria(savedMenuCriteria.toMutableList(), false)
        } else if (menuCriteria != null) {
            // Here setMenuCriteria uses its default, so the menu UI is not redrawn with its own
            // data.
            listViewModel.criteria = menuCriteria.toMutableList()
            setMenuCriteria(menuCriteria.toMutableList())
        }
        listViewModel.loadData()
    }

    /**
     * The arguments are not used; the list reloads from the state already held here.
     */
    override fun didSelectFilter(
        filter: Pair<String, String>,
        popularEstatefilter: Pair<String, String>?,
        districtIdsFilter: Pair<String, String>?,
        isByText: Boolean
    ) {
        refreshList()
    }

    override fun didSelectMenuCriteria(menuCriteria: List<Pair<String, String>>, skipRefreshUI: Boolean) {
        setMenuCriteria(menuCriteria, skipRefreshUI)
        refreshList()
    }

    override fun didSelectMoreFilter(filterList: List<Pair<String, String>>) {}

    override fun didSelectPosition(position: Int) {}

    override fun didShowPopupMenu(isShow: Boolean) {
        isShowPopupWindow(isShow)
    }

    /**
     * Only records the flag that popAction reads; it changes no views.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun isShowPopupWindow(isShow: Boolean) {
        System.out.println("$logTag60 - isShowPopupWindow com ----------------------------- $isShow")
        popupShowing = isShow
    }

    /**
     * The back callback is tied to this fragment's lifecycle, so it is active only while the
     * fragment is started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        applyAppLanguage(this, DefaultsKeys().appLang)

        // 1️⃣ OnBackPressedCallback（BackPress）
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                popAction.invoke()
            }
        })

        // The return leaves onCreate, so arguments are not read when restoring. Gson gives null
        // for a missing string, so savedSortCriteria is null when no sort was saved.
        savedInstanceState?.let { state ->
            restoringState = true
            val menuJson = state.getString("menuCriteriaJson")
            val keywordJson = state.getString("keywordsCriteriaJson")
            val sortJson = state.getString("sortCriteriaJson")

            val menuType = object : TypeToken<List<Pair<String, String>>>() {}.type
            val sortType = object : TypeToken<Pair<String, String>>() {}.type
            savedMenuCriteria = gson.fromJson(menuJson, menuType)
            savedKeywordCriteria = gson.fromJson(keywordJson, menuType)
            savedSortCriteria = gson.fromJson(sortJson, sortType)
            wasInBackground = state.getBoolean("justInBackground")
            return
        } ?: run {
            restoringState = false
        }

        // 2️⃣ arguments 初始化
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = SchoolnetViewBinding.inflate(inflater, container, false)

        return binding.root
    }

    /**
     * Child fragments and this fragment are removed by container id only while the activity itself
     * is not being destroyed.
     */
    override fun onDestroy() {

        if(!requireActivity().isDestroyed) {
            menuViewModel.releaseFilterController()

            removeFragmentById(this, listViewModel.id)
            removeFragmentById(this, menuViewModel.id)
            removeFragmentById(this, id)
        }

        super.onDestroy()
    }

    override fun onDestroyView() {
        // The listener is removed while parentFragmentManager is still reachable, and before the
        // binding is cleared.
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        super.onDestroyView()
        _binding = null
    }

    override fun onPause() {

        super.onPause()

        // Paired with onPageStart in onResume under the same page name, and only when the
        // analytics preference is on.
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), logTag60)
        }
    }

    override fun onResume() {
        super.onResume()

        logFragmentScreenView(this, "${logTag60}_onResume")

        applyAppLanguage(this, DefaultsKeys().appLang)

        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageStart(requireContext(), logTag60)
        }
    }

    /**
     * Writes the criteria as JSON under the keys that onCreate reads back. The sort key is written
     * only when a sort exists.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        Log.i(logTag60,"onSaveInstanceState "+logTag60)

        outState.putString("menuCriteriaJson", gson.toJson(menuCriteria))
        outState.putString("keywordsCriteriaJson", gson.toJson(keywordCriteria))
        sortCriteria?.let { outState.putString("sortCriteriaJson", gson.toJson(it)) }
        wasInBackground = true
        outState.putBoolean("justInBackground", true)

    }

    override fun onStop() {
        super.onStop()

        CoroutineScope(Dispatchers.Main).launch {
            isAdded
        }
    }

    /**
     * Order matters here. The containers get fresh ids, old children under the same tags are
     * removed, and both controllers are added. The containers are then attached to the layout
     * before the commit runs, because commit only schedules the transaction. The toolbar is wired
     * last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        logFragmentScreenView(this, logTag60)

        showFavoriteShowcase()

        filterContainer = binding.menuPopUp
        menuContainer = binding.blockAreaList
        menuViewModel.setTopContainer(filterContainer)
        menuViewModel.setOverlayContainer(menuContainer)

        menuViewModel.setHorizMenuDelegate(this)

        listViewModel.pendingAction = createMenuInvokeAction()

        listViewModel.initialized = true

        // list container
        leftContainer.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        leftContainer.id = View.generateViewId()

        // menu container
        rightContainer.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightContainer.id = View.generateViewId()

        val tx = parentFragmentManager.beginTransaction()
        removeFragmentByTag(this, "SyroLioHorizMenuVC")
        removeFragmentByTag(this, "SchoolnetListVC")
        tx.add(rightContainer.id, menuViewModel,"SyroLioHorizMenuVC")
        tx.add(leftContainer.id, listViewModel, "SchoolnetListVC")
            .commit()

        // The containers are fragment fields that survive view rebuilds and may still sit in the
        // old layout, and addView throws if a view already has a parent.
        if(rightContainer.parent != null) (rightContainer.parent as ViewGroup).removeView(rightContainer)
        if(leftContainer.parent != null) (leftContainer.parent as ViewGroup).removeView(leftContainer)
        Log.i(logTag60, " addView:${rightContainer.id}")
        binding.schoolnetMenu.addView(rightContainer)
        binding.schoolnetList.addView(leftContainer)

        setupToolbar()
    }

    companion object

}
