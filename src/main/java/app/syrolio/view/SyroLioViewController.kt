/*
 * Hosts a service-apartment search screen that places a list fragment and a horizontal menu
 * fragment into the parent fragment manager, then merges criteria from three sources (menu
 * selections, a sort popup and the keyword box) into one list that it hands to the list fragment.
 * Callbacks from the menu, the filter popup, the action data model and the list all feed
 * setMenuCriteria, setSortCriteria or setKeywordsCriteria, and then updateCriteria rebuilds the
 * merged list and re-queries. Menu, keyword and sort criteria are saved as Gson JSON in
 * onSaveInstanceState and read back in onCreate. They are applied only once didLoadMenuData
 * arrives, so the restore depends on that callback coming after onCreate. The back action first
 * closes an open popup and only pops the screen when no popup is showing.
 */
package app.syrolio.view

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import app.menu.Btn2
import app.menu2.BaseItemAdapter
import com.baidu.mobstat.StatService
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.controller.Filter.FilterMenuController
import com.torsavio.hse28_2.basic.controller.Filter.FilterPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.clearFocusAndHideKeyboard
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.emptyToGoneVisibility
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentByTag
import com.torsavio.hse28_2.basic.model.showConfirmDialog
import com.torsavio.hse28_2.serviceaptment.controller.SyroLioHorizMenuViewControllerDelegate
import com.torsavio.hse28_2.serviceaptment.controller.SyroLioListViewControllerDelegate
import com.torsavio.hse28_2.serviceaptment.model.SyroLioActionDataModel
import com.torsavio.hse28_2.serviceaptment.model.SyroLioActionDataModelDelegate
import hk.com.squarefoot.app.R
import reporting.ErrorReporter
import prefs.AppPreferences
import app.swipe.ActionRunner

class SyroLioViewController : ErrorHandlingFragment()
    , SyroLioHorizMenuViewControllerDelegate, SyroLioActionDataModelDelegate, FilterPopup_ViewControllerDelegate, SyroLioListViewControllerDelegate {
    /**
     * Used as the log tag, as the analytics page name, as the screen-view name and as the tag
     * removed in onDestroy.
     */
    private val TAG = "ServiceApartmentVC"

    /**
     * Current menu selections, replaced as a whole by setMenuCriteria and always written to the
     * saved state.
     */
    private var menuCriteria: List<Pair<String, String>> = ArrayList()
    /**
     * True when onCreate received saved state; didLoadMenuData then rebuilds criteria from the
     * saved values instead of the menu's own.
     */
    private var restored = false

    /**
     * Assigned only in onCreate's restore branch, so it stays empty on a fresh start;
     * didLoadMenuData appends the saved keywords and sort to it.
     */
    private var menuCriteriaList = mutableListOf<Pair<String, String>>()
    private fun createMenuVc() = SyroLioHorizMenuViewController()
    /**
     * One instance is created on first access and reused; onViewCreated adds this same instance to
     * the transaction, so it must not be replaced afterwards.
     */
    val horizMenuVcLazy by lazy { createMenuVc() }

    /**
     * Keys that never enable the reset button on their own; the same list is passed to the
     * horizontal menu through setMenuIndexes.
     */
    private val resetExcludedKeys = listOf("apt_district", "apt_size", "apt_price")
    /**
     * Returns null when the fragment has no context yet, and the lazy delegate keeps that null, so
     * first access must happen after attach.
     */
    private fun createActionDataModel(): SyroLioActionDataModel? = context?.let { SyroLioActionDataModel(it) }
    private val actionDataModelLazy by lazy { createActionDataModel() }

    private fun createGson() = Gson()
    private val gsonLazy by lazy { createGson() }

    private fun createListVc() = SyroLioListFragment()
    val listVcLazy by lazy { createListVc() }

    /**
     * The popup receives this fragment, and setFilterPopupDelegate in onViewCreated also points it
     * back here.
     */
    private fun createFilterPopup(): FilterMenuController = FilterMenuController(this)
    private val filterPopupLazy by lazy { createFilterPopup() }

    /**
     * Active keyword criterion; null when the search text is absent or empty.
     */
    private var keywordsCriteria: Pair<String, String>? = null
    /**
     * Active sort criterion; null when no sort is chosen or the chosen value is "0".
     */
    private var sortCriteria: Pair<String, String>? = null
    /**
     * Read from saved state in onCreate and used only on the restore path in didLoadMenuData.
     */
    private var savedKeywords: Pair<String, String>? = null
    private var savedSort: Pair<String, String>? = null

    private var exchangeButton: ImageView? = null
    private var resetButton: ImageView? = null
    private var backButton: RelativeLayout? = null
    private var clearSearchButton: FrameLayout? = null
    private var searchEditText: EditText? = null
    private var menuPopUpContainer: FrameLayout? = null
    private var blockAreaList: FrameLayout? = null
    private var blockAreaToolbar: FrameLayout? = null

    private var sortItem: FilterItem? = null

    /**
     * Set through isShowPopupWindow; invokeBackAction reads it to decide between closing the popup
     * and leaving the screen.
     */
    private var popupShowing = false
    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so a later back-stack change
     * does not reach a fragment whose view is gone.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    /**
     * The getter builds a new lambda on each read, which is why it can be passed around freely.
     * With a popup open, back only closes it, reloads the menu's filter controller and clears the
     * flag. Otherwise it removes both child fragments by tag, hides the keyboard and pops the
     * parent back stack. The isAdded check stops a late call after detach from touching
     * parentFragmentManager.
     */
    private val invokeBackAction: () -> Unit
        get() = {
            if (isAdded) {
                if (popupShowing) {
                    filterPopupLazy.closeMenu()
                    horizMenuVcLazy.reloadFilterController()
                    popupShowing = false
                } else {
                    removeFragmentByTag("SyroLioListVC")
                    removeFragmentByTag("SyroLioHorizMenuVC")
                    hideKeyboardForFragment(this@SyroLioViewController)
                    parentFragmentManager.popBackStack()
                }
            }
        }

    companion object {
    }

    /**
     * Merges menu, sort and keyword criteria in that order and pushes them to the list. The reset
     * button is disabled first and re-enabled only when the list is non-empty, differs from the
     * menu's criteriaSummary, and holds a non-excluded key with a non-empty value. For example,
     * [("apt_price","100-200")] keeps it disabled, while [("searchText","abc")] absent from the
     * summary enables it. With vcLoaded false the criteria are only stored for the list's later
     * load.
     */
    fun updateCriteria(vcLoaded: Boolean = true, isReset: Boolean = false) {
        val criteria = mutableListOf<Pair<String, String>>()
        criteria.addAll(menuCriteria)
        sortCriteria?.let {
            criteria.add(it)
        }
        keywordsCriteria?.let {
            criteria.add(it)
        }

        resetButton?.isEnabled = false
        resetButton?.setImageResource(R.drawable.disable_reset)

        // isSame stays true only while every criterion is found in criteriaSummary; after the
        // first miss, later items are not checked. An empty criteria list leaves it true.
        var isSame = true
        criteria.forEach {
            if(isSame) {
                isSame = horizMenuVcLazy.criteriaSummary.contains(it)
            }
            Log.i(TAG, "isSame com ----------------------------- $isSame")
        }

        // Reset is enabled only when some criterion value is non-empty and not one of the excluded keys
        if(criteria.size > 0 && !isSame) {
            if (criteria.any { it -> !(resetExcludedKeys.contains(it.first) || it.second == "") }) {
                resetButton?.isEnabled = true
                resetButton?.setImageResource(R.drawable.icons8_recurring_appointment)
            }
        }

        print("[$TAG] Criteria: $criteria")

        // Scrolls back to the top so a new result set does not open at the old scroll offset.
        listVcLazy.recyclerView?.scrollToPosition(0)

        if (vcLoaded) {
            // Clears the adapter's items before applyCriteria, so rows from the previous criteria
            // do not stay visible while new data loads.
            val adapter = listVcLazy.recyclerView?.adapter
            (adapter as? BaseItemAdapter)?.setItems(ArrayList())
            listVcLazy.applyCriteria(criteria)
        } else {
            listVcLazy.criteria = criteria
        }
    }

    /**
     * Clears every source of criteria before calling updateCriteria, so the merged list is empty
     * and the reset button ends up disabled. Menu criteria are stored with skipRefreshUI true, and
     * the menu is redrawn once at the end through refreshMenu. Clearing the text also fires the
     * TextWatcher, which updates the clear button's visibility.
     */
    private val createResetAction: () -> Unit
        get() = {
            setMenuCriteria(mutableListOf(), true)
            searchEditText?.text?.clear()
            setSortCriteria(null)
            setKeywordsCriteria(null)
            updateCriteria()
            horizMenuVcLazy.refreshMenu()
        }

    /**
     * A null pair and a pair with an empty value both clear the keyword. This only stores the
     * value; callers run updateCriteria themselves when they want a reload.
     */
    fun setKeywordsCriteria(criteria: Pair<String, String>?) {
        if (criteria == null) {
            keywordsCriteria = null
        } else if (criteria.second == "") {
            keywordsCriteria = null
        } else {
            keywordsCriteria = criteria
        }
    }

    /**
     * A null pair, an empty key or the value "0" means no sort: the popup's items are reset with
     * an empty map and sortCriteria is cleared. Any other pair is stored. For example,
     * ("order","0") clears the sort, while ("order","2") is kept.
     */
    fun setSortCriteria(criteria: Pair<String, String>?) {
        if (criteria == null) {
            filterPopupLazy.setFilterItemsByMenu(LinkedHashMap())
            sortCriteria = null
        } else if (criteria.first == "" || criteria.second == "0") {
            filterPopupLazy.setFilterItemsByMenu(LinkedHashMap())
            sortCriteria = null
        } else {
            this.sortCriteria = criteria
        }
        // btnSort is recolored only once the list fragment is added. It is white when there is no
        // sort or the value is "default", and uses the selected color otherwise. The null-safe
        // equals returns false for a null value, so the second condition covers the null case.
        if (listVcLazy.isAdded) {
            val btnSort = requireView().findViewById<TextView>(R.id.btnSort)
            btnSort.setTextColor(requireContext().getColor(if(sortCriteria?.second.equals("default") || (sortCriteria == null) ) hk.com.squarefoot.app.R.color.color_white else hk.com.squarefoot.app.R.color.color_selected))
        }
    }

    /**
     * The chosen currency is stored under "syroLioCurrencyKey", the same key the currency sheet
     * reads to highlight the current choice. The menu is rebuilt from the list's current criteria
     * so the selections survive the price change.
     */
    override fun didChangedCurrency(currency: String) {
        Log.i(TAG, "didChangedCurrency com ----------------------------- $currency")
        AppPreferences.putString("syroLioCurrencyKey", currency)
        horizMenuVcLazy.refreshMenu(true, listVcLazy.criteria)
        // The price filter is refreshed after the menu is rebuilt, so the list shows prices in the
        // newly stored currency.
        listVcLazy.refreshPriceFilter()
    }

    /**
     * Returns a deferred action rather than running it; if the action data model could not be
     * created, invoking it does nothing.
     */
    fun createCurrencyAction(url: String, currency: String): () -> Unit = {
        actionDataModelLazy?.setCurrency(url, currency)
    }

    /**
     * Builds a bottom sheet in code: a bold header, a separator, then a separator and a centered
     * row for each button. The row whose currency matches the stored preference gets a grey
     * background, and the others get the theme's ripple. Tapping a row runs the currency action
     * and dismisses the sheet. A null btns shows only the header. Exceptions are printed and sent
     * to ErrorReporter instead of crashing.
     */
    fun createBottomSheetAction(header: String, btns: List<Btn2>?): () -> Unit = {
        try {
            // The isAdded check is needed because requireContext throws when the fragment is
            // detached.
            if (isAdded) {
                val linearLayout = LinearLayout(requireContext())
                linearLayout.layoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                linearLayout.orientation = LinearLayout.VERTICAL

                val headerTextView = TextView(requireContext())
                headerTextView.gravity = Gravity.START
                headerTextView.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.color_black
                    )
                )
                headerTextView.setTypeface(null, Typeface.BOLD)
                headerTextView.textSize = 18f
                headerTextView.text = header
                headerTextView.setPadding(
                    dpToPx(12, requireContext()),
                    dpToPx(12, requireContext()),
                    dpToPx(12, requireContext()),
                    dpToPx(12, requireContext())
                )
                linearLayout.addView(headerTextView)

                val headerSeparator = View(requireContext())
                headerSeparator.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    3
                )
                headerSeparator.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.color_superLightGray
                    )
                )
                linearLayout.addView(headerSeparator)

                // The dialog is created before the rows so that each row's click listener can
                // dismiss it.
                val bottomSheetDialog = BottomSheetDialog(requireContext())

                btns?.forEachIndexed { index, btn ->
                    val itemSeparator = View(requireContext())
                    itemSeparator.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        3
                    )
                    itemSeparator.setBackgroundColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.color_superLightGray
                        )
                    )
                    linearLayout.addView(itemSeparator)

                    val itemTextView = TextView(requireContext())
                    // "hkd" is the fallback when no currency has been stored yet, so with an empty
                    // preference an "hkd" button is shown as selected.
                    if (AppPreferences.getString(
                            "syroLioCurrencyKey",
                            "hkd"
                        ) == btn.currency
                    ) {
                        itemTextView.setBackgroundColor(requireContext().getColor(R.color.color_gainsboro))
                    } else {
                        // Resolves the theme's selectableItemBackground attribute to a drawable
                        // id, which gives unselected rows the standard touch feedback.
                        val typedValue = TypedValue()
                        itemTextView.context.theme.resolveAttribute(
                            android.R.attr.selectableItemBackground,
                            typedValue,
                            true
                        )
                        itemTextView.setBackgroundResource(typedValue.resourceId)
                    }
                    itemTextView.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        gravity = Gravity.CENTER
                    }
                    itemTextView.gravity = Gravity.CENTER
                    itemTextView.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.color_black
                        )
                    )
                    itemTextView.textSize = 18f
                    itemTextView.text = btn.showWord
                    itemTextView.setPadding(
                        dpToPx(12, requireContext()),
                        dpToPx(12, requireContext()),
                        dpToPx(12, requireContext()),
                        dpToPx(12, requireContext())
                    )

                    itemTextView.setOnClickListener(object : ThrottledClickListener() {
                        override fun onThrottledClick(v: View) {
                            Log.i(
                                TAG,
                                "tv_dynamic com ----------------------------- " + btn.showWord
                            )
                            // A missing url or currency is passed on as an empty string instead of
                            // null.
                            createCurrencyAction(btn.url ?: "", btn.currency ?: "").invoke()
                            bottomSheetDialog.dismiss()
                        }

                    })
                    linearLayout.addView(itemTextView)
                }

                bottomSheetDialog.setContentView(linearLayout)
                bottomSheetDialog.show()

            }
        } catch (e: Exception) {
            e.printStackTrace();
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * With skipRefreshUI true, only the local field changes; with false, the same list is also
     * pushed into the horizontal menu.
     */
    fun setMenuCriteria(data: List<Pair<String, String>>, skipRefreshUI: Boolean) {
        menuCriteria = data
        if (!skipRefreshUI) {
            horizMenuVcLazy.applyMenuCriteria(data)
        }
    }

    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
    }

    /**
     * Binds btnSort, looked up through the activity's view tree, to the popup's "sorting" entry,
     * and then gives the popup the sort item under that same key. If the button cannot be found,
     * the data is still set but nothing is bound.
     */
    override fun didGetSortItem(sortItem: FilterItem) {
        Log.i(TAG, "didGetSortItem com ----------------------------- $sortItem")
        this.sortItem = sortItem
        val findButton = activity?.findViewById<View>(R.id.btnSort)
        findButton?.let {
            filterPopupLazy.bindMenuButton(it, "sorting", it)
        }
        val receiveDatas = LinkedHashMap<String, FilterItem>()
        receiveDatas["sorting"] = sortItem
        println("${TAG} - activity before -----------------------------")
        filterPopupLazy.setFilterData(receiveDatas, false)
    }

    override fun didShowPopupMenu(isShow: Boolean) {
        isShowPopupWindow(isShow)
    }

    /**
     * The menu reports a change, and the list is re-queried with the merged criteria right away.
     */
    override fun didSelectMenuCriteria(menuCriteria: List<Pair<String, String>>, skipRefreshUI: Boolean) {
        Log.i(TAG, "didSelectMenuCriteria - ")
        setMenuCriteria(menuCriteria, skipRefreshUI)
        updateCriteria()
    }

    override fun didRefreshList() {
        listVcLazy.refreshPriceFilter()
    }

    /**
     * Does the same refresh as didChangedCurrency but does not store a preference.
     */
    override fun didUpdateCurrency(currency: String) {
        Log.i(TAG, "didUpdateCurrency com ----------------------------- $currency")
        horizMenuVcLazy.refreshMenu(true, listVcLazy.criteria)
        listVcLazy.refreshPriceFilter()
    }

    override fun didIncrementCounter(field: SyroLioActionDataModel.FIELD?) {
    }

    /**
     * Wires the exchange button to show the first custom button's listModal as a bottom sheet, and
     * does nothing when customBtns is null or empty. It then seeds the list and the menu with
     * criteria, taking the saved ones on restore or the incoming menuCriteria otherwise, and
     * finally starts the list's load.
     */
    override fun didLoadMenuData(
        menuCriteria: List<Pair<String, String>>?,
        sortItem: FilterItem?,
        menuKeyList: List<String>?,
        customBtns: List<Btn2>?
    ) {
        exchangeButton?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                if ((customBtns?.size ?: 0) > 0) {
                    customBtns?.get(0)?.listModal?.let { listModal ->
                        createBottomSheetAction(listModal.header ?: "", listModal.listBtns).invoke()
                    }
                }
            }
        })

        // On restore, saved keywords and sort are folded into the menu criteria list instead of
        // into keywordsCriteria and sortCriteria. Copies are handed to the list and the menu so
        // that neither shares menuCriteriaList.
        if (restored) {
            savedKeywords?.let {
                menuCriteriaList.add(it)
            }
            savedSort?.let {
                menuCriteriaList.addAll(listOf(it))
            }
            listVcLazy.criteria = menuCriteriaList.toMutableList()
            setMenuCriteria(menuCriteriaList.toMutableList(), false)

        } else {
            // On a fresh start a null menuCriteria leaves both the list's criteria and the menu
            // unchanged.
            menuCriteria?.let {
                listVcLazy.criteria = it.toMutableList()
                setMenuCriteria(it.toMutableList(), false)
            }
        }

        // menuCriteriaList, savedSort and savedKeywords are filled only on the restore path, so
        // this enabling runs only after a state restore. It installs the same confirm-then-reset
        // listener that onViewCreated set.
        if (menuCriteriaList.size > 0 || savedSort != null || savedKeywords != null) {
            resetButton?.isEnabled = true
            resetButton?.setImageResource(R.drawable.icons8_recurring_appointment)
            resetButton?.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    if (isAdded) {
                        showConfirmDialog(
                            context,
                            message = resources.getString(R.string.menu_reset_criteria_msg),
                            confirmText = resources.getString(R.string.common_confirm),
                            confirmBtnAction = createResetAction,
                            cancelText = resources.getString(R.string.common_cancel),
                        )
                    }
                }
            })
        }

        this.listVcLazy.loadData()
    }

    /**
     * Only the first pair is used, and it is treated as the sort criterion; the estate, district
     * and text arguments are ignored.
     */
    override fun didSelectFilter(
        filter: Pair<String, String>,
        popularEstatefilter: Pair<String, String>?,
        districtIdsFilter: Pair<String, String>?,
        isByText: Boolean
    ) {
        setSortCriteria(filter)
        updateCriteria()
    }

    override fun didSelectPosition(position: Int) {
    }

    override fun didSelectMoreFilter(filterList: List<Pair<String, String>>) {

    }

    /**
     * Records whether a popup is open for the back handling; on close, the popup's title is
     * cleared.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun isShowPopupWindow(isShow: Boolean) {
        Log.i(TAG, "isShowPopupWindow com ----------------------------- $isShow")
        popupShowing = isShow
        if (!isShow)
            filterPopupLazy.setCurrentTitle("")
    }

    /**
     * The back callback is tied to this fragment's lifecycle, so it is active only while the
     * fragment is at least started. The saved JSON is parsed with TypeToken types because the
     * generic Pair types are erased at runtime. Keyword and sort JSON are written only when set,
     * so a missing key gives a null string and Gson returns null for it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                invokeBackAction()
            }
        })
        if (savedInstanceState != null) {
            restored = true
            val json1 = savedInstanceState.getString("menuCriteriaJson")
            val type1 = object : TypeToken<List<Pair<String, String>>>() {}.type
            val json2 = savedInstanceState.getString("keywordsCriteriaJson")
            val type2 = object : TypeToken<Pair<String, String>>() {}.type

            val json3 = savedInstanceState.getString("sortCriteriaJson")
            val type3 = object : TypeToken<Pair<String, String>>() {}.type

            menuCriteriaList = gsonLazy.fromJson(json1, type1)
            savedKeywords = gsonLazy.fromJson(json2, type2)
            savedSort = gsonLazy.fromJson(json3, type3)
        } else {
            restored = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_service_apt_view_controller, container, false)
    }

    /**
     * Lets the menu controller clean up before this fragment's own tag is removed.
     */
    override fun onDestroy() {
        horizMenuVcLazy.onDestroy()
        removeFragmentByTag(TAG)
        super.onDestroy()
    }

    /**
     * The analytics page end is sent only when the "baiduAnalytics" preference is on, which pairs
     * it with the page start sent from onResume under the same TAG.
     */
    override fun onPause() {
        super.onPause()
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false))
            StatService.onPageEnd(requireContext(), TAG)
    }

    override fun onResume() {
        super.onResume()
        logFragmentScreenView(TAG + "_onResume")
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false))
            StatService.onPageStart(requireContext(), TAG)
    }

    /**
     * Menu criteria are always written, even when empty; keywords and sort only when set, which
     * matches the null handling in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val menuCriteriaJson = gsonLazy.toJson(menuCriteria)
        outState.putString("menuCriteriaJson", menuCriteriaJson)

        keywordsCriteria?.let {
            val keywordsCriteriaJson = gsonLazy.toJson(it)
            outState.putString("keywordsCriteriaJson", keywordsCriteriaJson)
        }

        sortCriteria?.let {
            val sortCriteriaJson = gsonLazy.toJson(it)
            outState.putString("sortCriteriaJson", sortCriteriaJson)
        }
    }

    override fun onStop() {
        horizMenuVcLazy.onStop()
        super.onStop()
    }

    override fun onDestroyView() {
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        backStackListener = null
        super.onDestroyView()
    }

    /**
     * Removes any earlier instances of the two children by tag, then adds the lazily held
     * instances into this layout's containers through the parent manager. Because they are
     * siblings rather than child fragments, invokeBackAction removes them by the same tags. The
     * commit is asynchronous, so the children are not attached yet when the wiring below runs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(TAG)
        val transaction = parentFragmentManager.beginTransaction()
        this.removeFragmentByTag("SyroLioListVC")
        this.removeFragmentByTag("SyroLioHorizMenuVC")
        transaction.add(R.id.ServiceApartmentListFragment, listVcLazy, "SyroLioListVC")
            .add(R.id.ServiceApartmentMenuFragment, horizMenuVcLazy, "SyroLioHorizMenuVC")
            .commit()

        resetButton = requireView().findViewById(R.id.iv_tool_bar_reset)
        exchangeButton = requireView().findViewById(R.id.iv_tool_bar_exchange)
        backButton = requireView().findViewById(R.id.tool_bar_back)
        searchEditText = requireView().findViewById(R.id.edtSearch)
        clearSearchButton = requireView().findViewById(R.id.btn_clear_edtSearch)

        // Starts disabled; updateCriteria or a restore in didLoadMenuData enables it.
        resetButton?.isEnabled = false

        backButton?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                invokeBackAction()
            }
        })

        // Reset asks for confirmation first; only the confirm button runs createResetAction.
        resetButton?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                if (isAdded) {
                    showConfirmDialog(
                        context,
                        message = resources.getString(R.string.menu_reset_criteria_msg),
                        confirmText = resources.getString(R.string.common_confirm),
                        confirmBtnAction = createResetAction,
                        cancelText = resources.getString(R.string.common_cancel),
                    )
                }
            }
        })

        // Clears the text and passes an empty value, which setKeywordsCriteria turns into null;
        // the list is not re-queried here.
        clearSearchButton?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                searchEditText?.text?.clear()
                setKeywordsCriteria(Pair("keyword", ""))
            }
        })

        searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                clearSearchButton?.visibility = s.toString().emptyToGoneVisibility()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // Submits on the IME search action or on an Enter key-down and consumes the event by
        // returning true. The text is trimmed, so "  flat " becomes ("searchText","flat"), while
        // an all-space entry becomes empty and clears the keyword before the reload.
        searchEditText?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
            ) {
                setKeywordsCriteria(Pair("searchText", v.text.toString().trim()))
                clearFocusAndHideKeyboard(v)
                updateCriteria()
                true
            } else {
                false
            }
        }

        menuPopUpContainer = requireView().findViewById(R.id.fl_menu_pop_up)
        blockAreaList = requireView().findViewById(R.id.fl_block_area_list)
        blockAreaToolbar = requireView().findViewById(R.id.fl_block_area_toolbar)

        // The menu and the filter popup receive the same three containers in the same roles: popup
        // area, toolbar block and list block.
        horizMenuVcLazy.setMenuIndexes(resetExcludedKeys)
        horizMenuVcLazy.setFirstContainer(menuPopUpContainer)
        horizMenuVcLazy.setSecondContainer(blockAreaToolbar)
        horizMenuVcLazy.setThirdContainer(blockAreaList)
        horizMenuVcLazy.setMenuDelegate(this@SyroLioViewController)

        actionDataModelLazy?.delegate = this@SyroLioViewController

        filterPopupLazy.setFilterContainerLayout(menuPopUpContainer)
        filterPopupLazy.setMoreContainerLayout(blockAreaToolbar)
        filterPopupLazy.setSortContainerLayout(blockAreaList)
        filterPopupLazy.setFilterPopupDelegate(this)

        listVcLazy.setDelegate(this@SyroLioViewController)
        listVcLazy.initialized = true

        ActionRunner().run(invokeBackAction)

        // On each back-stack change, the listener takes the newest fragment, skipping Glide's
        // headless request-manager fragment. When that fragment is one of this screen's two
        // children, it refreshes the menu adapter and passes the back action to ActionRunner
        // again.
        backStackListener =
            FragmentManager.OnBackStackChangedListener {
                if (isAdded) {
                    parentFragmentManager.fragments.forEachIndexed { index, fragment ->
                        Log.i(TAG, "$TAG addOnBackStackChangedListener fragment:${fragment.tag}")
                    }
                    Log.i(TAG, "$TAG addOnBackStackChangedListener - still here")
                    val latestTag = parentFragmentManager.fragments.filter {
                        it.tag != "com.bumptech.glide.manager"
                    }.last().tag

                    if(latestTag == "SyroLioListVC" || latestTag == "SyroLioHorizMenuVC") {
                        horizMenuVcLazy.notifyMenuAdapterChanged()
                        ActionRunner().run(invokeBackAction)
                    }
                }
            }
        backStackListener?.let {
            if (isAdded) {
                parentFragmentManager.addOnBackStackChangedListener(it)
            }
        }

        // Stores the parent back stack depth, read at view creation, in the inherited stateCode.
        stateCode = parentFragmentManager.backStackEntryCount
    }
}
