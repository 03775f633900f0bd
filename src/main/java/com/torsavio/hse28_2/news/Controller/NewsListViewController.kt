/*
 * Hosts a news screen that places a category menu fragment and a news list fragment side by side
 * in the parent fragment manager, under a toolbar with a search field and a reset button. Two
 * filters feed the list: a keyword criterion from the search field and a menu criterion that
 * arrives through the menu delegate callback. Every change goes through applyCriteria, which
 * merges both into one list, updates the reset icon and hands the list to the list fragment. Both
 * criteria are saved as JSON and restored in onViewCreated, where they seed the child fragments'
 * arguments before those fragments are added. Back presses from the system, the toolbar and the
 * ActionRunner registration all lead to backAction.
 */
package com.torsavio.hse28_2.news.Controller

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentManager
import app.extensions.ViewPaddingUtils
import com.baidu.mobstat.StatService
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.model.clearFocusAndHideKeyboard
import com.torsavio.hse28_2.basic.model.emptyToGoneVisibility
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.removeFragmentByTag
import com.torsavio.hse28_2.basic.model.showConfirmDialog
import hk.com.squarefoot.app.R
import prefs.AppPreferences
import app.swipe.ActionRunner

class NewsListViewController : ErrorHandlingFragment(), NewsMenuViewControllerDelegate {
    private val logTag: String = "NewsVC"
    private var exchangeButton: ImageView? = null
    private var allCriteria: List<Pair<String, String>>? = null
    private var resetButton: ImageView? = null
    private var searchBarLayout: RelativeLayout? = null
    private var backButtonLayout: RelativeLayout? = null
    private var searchEditText: EditText? = null
    private var clearSearchButton: FrameLayout? = null
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null
    /**
     * Created lazily on first access and then reused, so onViewCreated, applyCriteria and the
     * reset action all work on the same two child instances.
     */
    val menuFragment by lazy { NewsMenuFragment() }
    val listFragment by lazy { NewsListTableViewController() }
    private var keywordsCriteria: Pair<String,String>? = null
    private var menuCriteria: Pair<String,String>? = null
    private var catIds: ArrayList<String>? = null

    private val gson by lazy { Gson() }
    private val headerContainer by lazy { FrameLayout(requireContext()) }
    private val footerContainer by lazy { FrameLayout(requireContext()) }

    /**
     * Both subclasses capture the generic Pair type so Gson can rebuild a Pair instead of a raw
     * map when restoring the saved JSON.
     */
    private class MenuCriteriaTypeToken : com.google.gson.reflect.TypeToken<Pair<String?,String?>>()
    private class KeywordsCriteriaTypeToken : com.google.gson.reflect.TypeToken<Pair<String?,String?>>()

    companion object {
        val TAG: String = "NewsVC"

        @JvmStatic fun newInstance(cat_ids: ArrayList<String>?): NewsListViewController {
            val fragment = NewsListViewController()
            // A null category list is stored as an empty list, so the key is always present in the
            // arguments.
            val args = Bundle().apply { putStringArrayList("cat_ids", cat_ids ?: arrayListOf()) }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Only non-null criteria are written, so on restore a missing key simply leaves that criterion
     * null.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        menuCriteria?.let { outState.putString("menuCriteriaJson", gson.toJson(it)) }
        keywordsCriteria?.let { outState.putString("keywordsCriteriaJson", gson.toJson(it)) }
    }

    /**
     * The menu fragment calls this whenever its selection changes; the list is refiltered at once.
     */
    override fun didSelectMenuCriteria(menuCriteria: Pair<String, String>?) {
        this.menuCriteria = menuCriteria
        applyCriteria()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is bound to this fragment's lifecycle and enabled from the start, so while
        // it is registered a system back press runs backAction instead of the default handling.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() { backAction() }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_news_view_controller, container, false)

    /**
     * Removes both child fragments by their container ids and then this fragment by its own id
     * before the base teardown runs.
     */
    override fun onDestroy() {
        removeFragmentById(R.id.NewsMenuFragment)
        removeFragmentById(R.id.NewsListFragment)
        removeFragmentById(id)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters the listener added in onViewCreated so a later back stack change does not
        // reach a fragment whose view is gone.
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        keywordsCriteria = null
        menuCriteria = null
        allCriteria = null
        exchangeButton = null
        resetButton = null
        backButtonLayout = null
        searchBarLayout = null
        searchEditText = null
        clearSearchButton = null
        catIds = null
    }

    override fun onPause() { super.onPause()
        // Analytics run only when the preference is on; onPageEnd pairs with the onPageStart call
        // in onResume under the same logTag.
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) StatService.onPageEnd(requireContext(), logTag)
    }

    override fun onResume() { super.onResume()
        logFragmentScreenView(this, "${logTag}_onResume")
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) StatService.onPageStart(requireContext(), logTag)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(this, logTag)

        ActionRunner().register(::backAction)
        // Register the back action again once this fragment is back on top of the stack
        backStackListener = FragmentManager.OnBackStackChangedListener {
            if (!isAdded) return@OnBackStackChangedListener
            // The listener is created before stateCode is set, but it only runs on later back
            // stack changes, by which time stateCode holds the depth recorded on the next line; a
            // depth of 3 at creation means the back action is registered again whenever the stack
            // returns to 3 entries.
            if (parentFragmentManager.backStackEntryCount == stateCode) ActionRunner().register(::backAction)
        }.also { parentFragmentManager.addOnBackStackChangedListener(it) }
        stateCode = parentFragmentManager.backStackEntryCount

        if (savedInstanceState != null) {
            savedInstanceState.getString("menuCriteriaJson")?.let { menuCriteria = gson.fromJson(it, MenuCriteriaTypeToken().type) }
            savedInstanceState.getString("keywordsCriteriaJson")?.let { keywordsCriteria = gson.fromJson(it, KeywordsCriteriaTypeToken().type) }
            // The restored menu criterion's value becomes the only category id; for example
            // ("cat_ids", "12") gives catIds ["12"], while an empty value leaves catIds null.
            if (menuCriteria != null && menuCriteria!!.second?.isNotEmpty() == true) catIds = arrayListOf(menuCriteria!!.second!!)
            val criteria = mutableListOf<Pair<String, String>>()
            keywordsCriteria?.let { criteria.add(it) }; menuCriteria?.let { criteria.add(it) }
            Log.i(logTag, "cat_ids:${catIds?.toString()}")
            allCriteria = criteria.toList()
            menuFragment.arguments = Bundle().apply { putStringArrayList("cat_ids", catIds ?: arrayListOf()) }
            // On restore the list fragment receives the merged criteria as JSON under
            // "menuCriteriaJson" rather than a cat_ids list.
            listFragment.arguments = Bundle().apply { allCriteria?.let { putString("menuCriteriaJson", gson.toJson(it)) } }
        } else {
            // On a first creation the only input is the category list passed to newInstance.
            arguments?.let { catIds = it.getStringArrayList("cat_ids") }
            menuFragment.arguments = Bundle().apply { putStringArrayList("cat_ids", catIds ?: arrayListOf()) }
            listFragment.arguments = Bundle().apply { putStringArrayList("cat_ids", catIds ?: arrayListOf()) }
        }

        // A retry in the list fragment triggers the menu fragment's back handler.
        listFragment.retryAction2 = menuBackAction
        menuFragment.setDelegate(this)
        // Any children already attached under these tags are removed first, so a recreated view
        // does not end up with a second copy of each.
        removeFragmentByTag("NewsMenuVC")
        removeFragmentByTag("NewsListTableVC")
        parentFragmentManager.beginTransaction()
            .add(R.id.NewsMenuFragment, menuFragment, "NewsMenuVC")
            .add(R.id.NewsListFragment, listFragment, "NewsListTableVC")
            .commit()

        resetButton = requireView().findViewById(R.id.iv_tool_bar_reset)
        exchangeButton = requireView().findViewById(R.id.iv_tool_bar_exchange)
        backButtonLayout = requireView().findViewById(R.id.tool_bar_back)
        searchEditText = requireView().findViewById(R.id.edtSearch)
        clearSearchButton = requireView().findViewById(R.id.btn_clear_edtSearch)
        searchBarLayout = requireView().findViewById(R.id.rl_search_bar)
        searchBarLayout?.let { ViewPaddingUtils.applyPadding(it, 0, 0, 24, 0) }

        // The reset button starts hidden and disabled.
        resetButton?.isEnabled = false
        resetButton?.visibility = View.GONE
        exchangeButton?.visibility = View.GONE
        backButtonLayout?.setOnClickListener(object : com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener() { override fun onThrottledClick(v: View) { backAction() } })
        // Reset runs only after the user confirms the dialog.
        resetButton?.setOnClickListener(object : com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener() { override fun onThrottledClick(v: View) { this@NewsListViewController.showConfirmDialog(context, message = resources.getString(R.string.menu_reset_criteria_msg), confirmText = resources.getString(R.string.common_confirm), cancelText = resources.getString(R.string.common_cancel), onConfirm = resetAction) } })
        // An empty keyword is turned into null by setKeywordsCriteria, so clearing the field drops
        // the keyword filter entirely.
        clearSearchButton?.setOnClickListener(object : com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener() { override fun onThrottledClick(v: View) { searchEditText?.text?.clear(); setKeywordsCriteria(Pair("keyword", "")); applyCriteria() } })

        searchEditText?.setOnClickListener(object : com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener() { override fun onThrottledClick(v: View) { } })
        // The clear button is shown only while the field has text.
        searchEditText?.addTextChangedListener(object : TextWatcher { override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {} ; override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { clearSearchButton?.visibility = s.toString().emptyToGoneVisibility() } ; override fun afterTextChanged(s: Editable?) {} })
        searchEditText?.setOnEditorActionListener { v, actionId, event -> onSearchEditorAction(v, actionId, event) }

        activity?.findViewById<FrameLayout>(R.id.fl_nav_container_loading)?.visibility = View.GONE
    }

    /**
     * Clears the two entry preferences before popping, then leaves through the parent back stack;
     * it does nothing once the fragment is detached.
     */
    private fun backAction() {
        if (!isAdded) return
        hideKeyboardForFragment(this)
        AppPreferences.putString("appEntry", "")
        AppPreferences.putString("appSubEntry", "")
        parentFragmentManager.popBackStack()
    }

    /**
     * The getter builds a new lambda on each access; if the menu fragment has no back handler,
     * invoking it does nothing.
     */
    val menuBackAction: () -> Unit
        get() = { menuFragment.getBackHandler()?.invoke() }

    /**
     * Both criteria are cleared before applyCriteria, so the list is reloaded with an empty
     * criteria list, and the menus are cleared afterwards.
     */
    private val resetAction: () -> Unit
        get() = {
            hideKeyboardForFragment(this)
            searchEditText?.text?.clear()

            setKeywordsCriteria(null)
            setMenuCriteria(null)
            applyCriteria()

            menuFragment.clearMenus()
        }

    private fun onSearchEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Fires on the keyboard's search action or on an Enter key press (key-down only); the
        // trimmed text becomes the keyword, so "  flat " is stored as ("keyword", "flat").
        return if (actionId == EditorInfo.IME_ACTION_SEARCH || (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)) {
            setKeywordsCriteria(Pair("keyword", v.text.toString().trim()))
            clearFocusAndHideKeyboard(v); applyCriteria(); true
        } else false
    }

    private fun applyCriteria(vcLoaded: Boolean = true) {
        val criteria = mutableListOf<Pair<String, String>>()
        keywordsCriteria?.let { criteria.add(it) }
        menuCriteria?.let { criteria.add(it) }
        // The reset button is enabled on every call; only its icon changes, to the active one when
        // a criterion with a recognised key is present.
        resetButton?.isEnabled = true
        resetButton?.setImageResource(R.drawable.disable_reset)
        if (criteria.size > 0) {
            for (key in criteria) {
                if (key.first == "cat_ids" || key.first == "cat_ids" || key.first == "news_date" || key.first == "keyword") {
                    resetButton?.isEnabled = true
                    resetButton?.setImageResource(R.drawable.icons8_recurring_appointment)
                    break
                }
            }
        }
        Log.i(logTag, "Criteria: $criteria")
        // With vcLoaded true the current adapter items are cleared and the list fragment refilters
        // immediately; with false the criteria are only stored on the list fragment for later use.
        if (vcLoaded) {
            // The safe cast skips the clearing if the adapter is absent or of another type.
            val adapter = listFragment.recyclerView?.adapter as? NewsListAdapter
            adapter?.clearItems()
            listFragment.applyCriteria(criteria)
        } else listFragment.criteria = criteria
    }

    /**
     * An empty value counts as no criterion, so ("cat_ids", "") is stored as null.
     */
    fun setMenuCriteria(criteria: Pair<String, String>?) { this.menuCriteria = criteria?.let { if (it.second != "") it else null } }
    fun setKeywordsCriteria(criteria: Pair<String, String>?) { this.keywordsCriteria = criteria?.let { if (it.second != "") it else null } }
}
