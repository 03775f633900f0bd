/*
 * Runs the agency-company search screen, which hosts a horizontal filter menu and a result list as
 * child fragments and keeps the filter criteria that connect them. The menu calls back through the
 * delegate methods. The fragment merges its menu, keyword and sort criteria in refreshCriteria and
 * pushes the result into the list. Criteria are written to the instance-state bundle as JSON, read
 * back in onCreate, and merged in when the menu next reports its data in didLoadMenuData.
 * onViewCreated must run before those callbacks, because it sets the delegate, adds both children
 * and installs the toolbar and back handling.
 */
package com.torsavio.hse28_2.agencycompany.controller

import app.swipe.ActionRunner
import app.menu2.BaseItemAdapter
import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentManager
import app.binding.AgencyCompanyViewBinding
import app.binding.ToolbarBinding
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
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.estate.model.stored.StoredKeys
import hk.com.squarefoot.app.R
import io.blushine.android.ui.showcase.MaterialShowcaseView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import prefs.AppPreferences

/**
 * Both delegate interfaces point back here. horizMenu and listFragment are created lazily once per
 * fragment instance, so the same child objects are added again whenever the view is recreated.
 */
class AgencyCompanyFragment : ErrorHandlingFragment(),
    AgencyCompanyHorizMenuViewControllerDelegate, FilterPopup_ViewControllerDelegate {

    private var param1: String? = null
    private var param2: String? = null


    private var _binding: AgencyCompanyViewBinding? = null
    /**
     * Valid only after onCreateView has inflated the layout. Reading it earlier throws
     * NullPointerException.
     */
    val binding: AgencyCompanyViewBinding get() = _binding!!

    /**
     * The menu criteria in force now. This is the list saved as menuCriteriaJson and the base that
     * refreshCriteria builds on.
     */
    private var currentCriteria: MutableList<Pair<String, String>> = mutableListOf()
    /**
     * When non-empty, these entries replace any searchText entry in the criteria sent to the list.
     */
    private var keywordsCriteria: MutableList<Pair<String, String>> = mutableListOf()
    /**
     * Appended after the menu criteria in refreshCriteria, and saved only when non-null.
     */
    private var sortCriteria: Pair<String, String>? = null

    /**
     * When set, this list wins over both restored and menu-supplied criteria in didLoadMenuData.
     * It is the caller's own list, so entries appended there change the caller's object.
     */
    private var menuCriteriaList: MutableList<Pair<String, String>>? = null
    /**
     * Filled from the bundle in onCreate and consumed only in didLoadMenuData when
     * restoredFromState is true.
     */
    private var savedMenuCriteria: MutableList<Pair<String, String>> = mutableListOf()
    private var savedKeywordsCriteria: MutableList<Pair<String, String>> = mutableListOf()
    private var restoredSortCriteria: Pair<String, String>? = null

    private var pendingCriteria: MutableList<Pair<String, String>> = mutableListOf()

    private var includeUnmatched: Boolean? = null

    private var pendingMenuRefresh: Boolean = false
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null
    private var restoredFromState: Boolean = false
    private var justInBackground: Boolean = false
    private var menuContainer: FrameLayout? = null
    private var listContainer: FrameLayout? = null
    private var isPopupShowing: Boolean = false
    /**
     * Rebuilt on each didLoadMenuData from the menu's key list, always ending with searchText.
     */
    private var menuKeys: MutableList<String> = ArrayList()

    private val gson: Gson by lazy { Gson() }

    /**
     * Used as the log tag and analytics page name. It is also compared with the top fragment's tag
     * to tell whether this screen is showing.
     */
    val screenTag: String = "AgencyCompanyVC"
    /**
     * Both frames need an attached context on first access. They outlive view recreation, which is
     * why onViewCreated detaches them from any old parent.
     */
    private val listFrame: FrameLayout by lazy { FrameLayout(requireContext()) }
    private val menuFrame: FrameLayout by lazy { FrameLayout(requireContext()) }

    val horizMenu: AgencyCompanyHorizMenuViewController by lazy {
        AgencyCompanyHorizMenuViewController()
    }
    val listFragment: AgencyCompanyListViewController by lazy {
        AgencyCompanyListViewController()
    }


    override fun didShowPopupMenu(isShow: Boolean) {

        isShowPopupWindow(isShow)
    }

    /**
     * Records the popup state that the back action checks before anything else.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun isShowPopupWindow(isShow: Boolean) {

        println("$screenTag - isShowPopupWindow com ----------------------------- $isShow")

        this.isPopupShowing = isShow
    }

    companion object

    /**
     * Stores a copy of the list. Only when skipRefreshUI is false is the menu also told to redraw
     * with it.
     */
    fun setCurrentCriteria(menuCriteria: List<Pair<String, String>>, skipRefreshUI: Boolean = true) {
        currentCriteria = menuCriteria.toMutableList()
        if (!skipRefreshUI) {
            horizMenu.applyMenuCriteria(menuCriteria.toMutableList())
        }
    }

    /** Keeps only the menu criteria, dropping keyword, sort and my-item entries. */
    private fun applyFilteredCriteria(criteria: List<Pair<String, String>>) {
        // Example: [("district","3"),("sortBy","price"),("keywords","x")] becomes
        // [("district","3")].
        val replace: MutableList<Pair<String, String>> = criteria.filter { criteria: Pair<String, String> ->
            arrayOf(
                "search_words_value",
                "sortBy",
                "myitem",
                "search_words",
                "keywords",
                "search_words_thing",
            ).none { filter: String -> criteria.first == filter }
        }.toMutableList()
        // If filtering leaves nothing while criteria already exist, the existing criteria are kept
        // rather than cleared.
        if (replace.size == 0 && currentCriteria.size > 0) {
            replace.addAll(currentCriteria)
        }
        setCurrentCriteria(replace, false)
    }

    private fun applyCriteria(criteria: List<Pair<String, String>>) {
    }

    // View Life Cycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.applyAppLanguage(this, DefaultsKeys().appLang)
        // Registered with this fragment as lifecycle owner, so the dispatcher only routes back
        // presses here while the fragment is started.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                createPopAction().invoke()
            }
        })

        savedInstanceState?.let { bundle ->
            restoredFromState = true
            val menuJson = bundle.getString("menuCriteriaJson")
            val keywordsJson = bundle.getString("keywordsCriteriaJson")
            val sortJson = bundle.getString("sortCriteriaJson")
            savedMenuCriteria = gson.fromJson(menuJson, MenuCriteriaListType().type)
            savedKeywordsCriteria = gson.fromJson(keywordsJson, KeywordsCriteriaListType().type)
            // sortCriteriaJson is absent when no sort was saved. Gson then returns null for the
            // null string, so restoredSortCriteria stays null.
            restoredSortCriteria = gson.fromJson(sortJson, SortCriteriaPairType().type)
            justInBackground = bundle.getBoolean("justInBackground")
        } ?: run {
            restoredFromState = false
            arguments?.let {
                param1 = it.getString("param1")
                param2 = it.getString("param2")
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = AgencyCompanyViewBinding.inflate(inflater, container, false)
        return binding.root
    }

    /** Closes the popup menu or the showcase first; otherwise leaves this screen. */
    private fun createPopAction(): () -> Unit = {
        if (isAdded) {
            // An open popup is closed first, and that consumes the whole back press.
            if (isPopupShowing) {
                horizMenu.closeFilterPopupIfAdded()
                isPopupShowing = false
            } else {
                AppUtils.hideKeyboardForFragment(this)
                if (mShowcaseView?.isShown == true) {
                    mShowcaseView?.hide()
                } else {
                    // The back-stack listener is removed before popping, so the pop does not fire
                    // it and run this action again.
                    backStackListener?.let { listener ->
                        if (isAdded) {
                            parentFragmentManager.removeOnBackStackChangedListener(listener)
                        }
                    }
                    AppPreferences.putString("appEntry", "")
                    AppPreferences.putString("appSubEntry", "")
                    parentFragmentManager.popBackStack()
                }
            }
        }
    }

    private fun setupToolbar() {
        ActionRunner().run(createPopAction())
        val listener = FragmentManager.OnBackStackChangedListener {
            if (isAdded) {
                // Finds the topmost fragment, ignoring the one tagged com.bumptech.glide.manager.
                // The action runs only when that fragment is this screen or its list child.
                val tag = parentFragmentManager.fragments
                    .filter { it.tag != "com.bumptech.glide.manager" }
                    .last().tag
                if (tag == screenTag || tag == "AgencyCompanyListVC") {
                    Log.i(screenTag, screenTag + " addOnBackStackChangedListener - fragmentIndex isLast:" + tag)
                    ActionRunner().run(createPopAction())
                }
            }
        }
        // Kept so that both the back action and onDestroyView can unregister it.
        backStackListener = listener
        if (isAdded) {
            parentFragmentManager.addOnBackStackChangedListener(listener)
        }
        val toolBar: ToolbarBinding = binding.toolbar
        toolBar.rlToolBarBack.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                createPopAction().invoke()
            }
        })
        toolBar.tvToolBarTitle.text = resources.getString(R.string.agency_company)
        val rightIcon: ImageView = toolBar.ivToolBarRightIcon
        rightIcon.setVisibility(View.VISIBLE)
        rightIcon.setImageResource(R.drawable.reset)
        // The reset icon only opens the confirmation dialog; the criteria change only after
        // confirmation.
        rightIcon.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                showResetConfirm()
            }
        })
    }

    /**
     * Points the showcase at the toolbar's favourite icon. The instance is kept so that a back
     * press can hide it while it is shown.
     */
    private fun showShowcase() {
        MaterialShowcaseView.Builder(requireActivity())
            .setTarget(requireView().findViewById(R.id.iv_tool_bar_fav))
            .setContentText(resources.getString(R.string.showcase_fav))
            .setBackgroundColor(requireContext().getColor(R.color.color_hse28green))
            .setDismissOnTouch(true)
            .singleUse("firstCickFav")
            .setDelay(0)
            .build()
            .apply { alpha = 0.9f }
            .also { mShowcaseView = it }
    }

    private var mShowcaseView: MaterialShowcaseView? = null


    /**
     * Builds the list's criteria from a copy of currentCriteria, so removeIf never alters the
     * stored menu criteria. Example: current [("district","3"),("searchText","abc")], sort
     * ("sortBy","price") and keywords [("keywords","x")] give
     * [("district","3"),("sortBy","price"),("keywords","x")]. With vcLoaded true, the adapter is
     * emptied and the criteria are applied at once. With false, they are only stored on the list.
     */
    private fun refreshCriteria(vcLoaded: Boolean = true) {
        if (isAdded) {
            val current: MutableList<Pair<String, String>> = mutableListOf()
            current.addAll(currentCriteria)

            // The list's search history is reassigned on every refresh.
            listFragment.history =
                SearchHistory(
                    StoredKeys.newInstance().estateSearchHistory,
                    History.APPLICATION.estate,
                ).sharedInstance()
            
            sortCriteria?.let { current.add(it) }
            // Keyword criteria replace any free-text search criterion
            if (keywordsCriteria.size > 0) {
                current.removeIf { it.first == "searchText" }
                current.addAll(keywordsCriteria)
            }
            if (isAdded) listFragment.hasDistricts.value = true
            listFragment.clearAdapterFilter()

            if (vcLoaded) {
                listFragment.recyclerView?.adapter
                    ?.let { it as? BaseItemAdapter }
                    ?.setItems(mutableListOf())
            }

            if (vcLoaded) {
                listFragment.applyCriteria(current)
            } else {
                listFragment.criteria = current
            }
        }
    }

    /**
     * Keeps the reference itself, not a copy.
     */
    fun setMenuCriteriaList(list: MutableList<Pair<String, String>>?) {
        menuCriteriaList = list
    }

    /**
     * Chooses the source of criteria in this order: menuCriteriaList, then the restored bundle
     * values, then what the menu supplied. In every case it ends by calling loadData on the list,
     * even when no branch ran.
     */
    override fun didLoadMenuData(
        menuCriteria: List<Pair<String, String>>?,
        sortItem: FilterItem?,
        menuKeyList: List<String>?,
        customBtns: List<Btn2>?,
    ) {

        // Example: menuKeyList ["district","price"] gives ["district","price","searchText"], and a
        // null list gives ["searchText"].
        menuKeys.clear()
        if (menuKeyList != null) {
            menuKeys = menuKeyList.toMutableList()
        }
        menuKeys.add("searchText")


        menuCriteria?.forEach { tuples ->
            var idx = menuCriteriaList?.firstOrNull { it.first == tuples.first }
            if (idx == null && includeUnmatched == false) {
                menuCriteriaList?.add(tuples)
            }
        }

        if (menuCriteriaList != null) {
            if (restoredFromState) {
                savedMenuCriteria.forEach { tuples ->
                    var idx = menuCriteriaList?.firstOrNull { it.first == tuples.first }
                    if (idx == null && includeUnmatched == false) {
                        menuCriteriaList?.add(tuples)
                    }
                }
                // Restored keywords and sort go into the list's criteria. applyFilteredCriteria
                // below strips them out again before they reach currentCriteria.
                menuCriteriaList?.addAll(savedKeywordsCriteria)
                restoredSortCriteria?.let { menuCriteriaList?.addAll(listOf(it)) }
            }
        }

        if (menuCriteriaList != null) {
            // The list gets its own copy, so later appends to menuCriteriaList do not reach it.
            listFragment.criteria = menuCriteriaList!!.toMutableList()
            if (pendingMenuRefresh) {
                applyCriteria(menuCriteriaList!!)
            }
            applyFilteredCriteria(menuCriteriaList!!.toMutableList())
        } else if(restoredFromState){
            val restored = savedMenuCriteria
            listFragment.criteria = restored.toMutableList()
            // Passes false so the menu redraws with the restored selection.
            setCurrentCriteria(restored.toMutableList(), false)
        } else if (menuCriteria != null) {
            listFragment.criteria = menuCriteria.toMutableList()
            // Uses the default skip, since these criteria came from the menu and it already shows
            // them.
            setCurrentCriteria(menuCriteria.toMutableList())
        }

        listFragment.loadData()
    }


    /**
     * TypeToken subclasses keep the generic Pair types at runtime, so Gson can rebuild the lists
     * that onSaveInstanceState wrote.
     */
    private class MenuCriteriaListType : TypeToken<List<Pair<String, String>>>()

    private class KeywordsCriteriaListType : TypeToken<List<Pair<String, String>>>()

    private class SortCriteriaPairType : TypeToken<Pair<String, String>>()

    /**
     * The arguments are ignored. The list is rebuilt from the criteria this fragment already
     * holds.
     */
    override fun didSelectFilter(
        filter: Pair<String, String>,
        popularEstatefilter: Pair<String, String>?,
        districtIdsFilter: Pair<String, String>?,
        isByText: Boolean,
    ) {
        refreshCriteria()
    }

    /**
     * The criteria are stored first, so refreshCriteria builds from the new selection.
     */
    override fun didSelectMenuCriteria(menuCriteria: List<Pair<String, String>>, skipRefreshUI: Boolean) {
        setCurrentCriteria(menuCriteria, skipRefreshUI)
        refreshCriteria()
    }

    override fun didSelectMoreFilter(filterList: List<Pair<String, String>>) {
    }

    override fun didSelectPosition(position: Int) {
    }

    override fun onStop() {
        super.onStop()
        CoroutineScope(Dispatchers.Main).launch {
            if (isAdded) {
            }
        }
    }

    /**
     * Ends the analytics page only when the preference is enabled, pairing with the start in
     * onResume.
     */
    override fun onPause() {
        super.onPause()
        if (isAdded){
            if (AppPreferences.getBoolean("baiduAnalytics", false)) {
                StatService.onPageEnd(requireContext(), screenTag)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        AppUtils.logFragmentScreenView(this, screenTag + "_onResume")
        // The app language is reapplied on every resume, as well as in onCreate.
        AppUtils.applyAppLanguage(this, DefaultsKeys().appLang)
        if (isAdded){
            if (AppPreferences.getBoolean("baiduAnalytics", false)) {
                StatService.onPageStart(requireContext(), screenTag)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.logFragmentScreenView(this, screenTag)

        showShowcase()

        menuContainer = binding.menuPopUp

        listContainer = binding.blockAreaList

        this.horizMenu.setLeftPopupView(menuContainer)
        this.horizMenu.setCenterPopupView(listContainer)
        this.horizMenu.setMenuDelegate(this)
        // Gives the list a way to trigger the menu's reload function.
        this.listFragment.pendingAction = menuCallbackAction()
        this.listFragment.initialized = true

        listFrame.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        listFrame.id = View.generateViewId()
        menuFrame.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        menuFrame.id = View.generateViewId()

        val transaction = parentFragmentManager.beginTransaction()
        // Children left from a previous view are removed by tag before being added again, so they
        // are not duplicated.
        AppUtils.removeFragmentByTag(this, "SyroLioHorizMenuVC")
        AppUtils.removeFragmentByTag(this, "AgencyCompanyListVC")
        // commit is asynchronous. The frames are attached to the layout below before the
        // transaction executes and looks up their ids.
        transaction
            .add(menuFrame.id, this.horizMenu, "SyroLioHorizMenuVC")
            .add(listFrame.id, this.listFragment, "AgencyCompanyListVC")
            .commit()

        if (menuFrame.parent != null) {
            (menuFrame.parent as ViewGroup).removeView(menuFrame)
        }
        if (listFrame.parent != null) {
            (listFrame.parent as ViewGroup).removeView(listFrame)
        }
        Log.i(this.screenTag, " addView:" + menuFrame.id)
        binding.menu.addView(menuFrame)
        binding.list.addView(listFrame)
        setupToolbar()
    }

    /**
     * These keys must match the ones onCreate reads. justInBackground is forced to true before it
     * is saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Log.i(screenTag, "onSaveInstanceState $screenTag")
        outState.putString("menuCriteriaJson", gson.toJson(currentCriteria))
        outState.putString("keywordsCriteriaJson", gson.toJson(keywordsCriteria))
        sortCriteria?.let { outState.putString("sortCriteriaJson", gson.toJson(it)) }
        justInBackground = true
        outState.putBoolean("justInBackground", justInBackground)
    }


    override fun onDestroyView() {
        // Unregistered here because the listener reads parentFragmentManager and only makes sense
        // while the view exists.
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Cleanup is skipped when the whole activity is being destroyed. Otherwise both children
        // and this fragment are removed by their container ids.
        if (!requireActivity().isDestroyed) {
            horizMenu.closeFilterPopupIfAdded()
            AppUtils.removeFragmentById(this, listFragment.id)
            AppUtils.removeFragmentById(this, horizMenu.id)
            AppUtils.removeFragmentById(this, this.id)
        }
        super.onDestroy()
    }

    fun showResetConfirm() {
        if (isAdded) {
            // The stored agency parameters are cleared only after the user confirms.
            AppUtils.showConfirmDialog(
                this,
                context,
                message = resources.getString(R.string.menu_reset_criteria_msg),
                positiveText = resources.getString(R.string.common_confirm),
                negativeText = resources.getString(R.string.common_cancel),
                onPositive = {
                    AppPreferences.putString("agencyParamsShow", "")
                    AppPreferences.putString("agencyParamsSearchStr", "")
                    createResetAction().invoke()
                },
            )
        }
    }

    /**
     * Only currentCriteria is cleared, with a menu redraw. keywordsCriteria and sortCriteria stay
     * set, so refreshCriteria still appends them.
     */
    private fun createResetAction(): () -> Unit = {
        horizMenu.closeFilterPopupIfAdded()
        setCurrentCriteria(mutableListOf(), false)
        refreshCriteria()
    }

    /**
     * Does nothing when the menu has no reload function set.
     */
    private fun menuCallbackAction(): () -> Unit = {
        horizMenu.onPageReloadFunction?.invoke()
    }
}
