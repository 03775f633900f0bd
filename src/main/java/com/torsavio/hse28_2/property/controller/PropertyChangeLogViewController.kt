/*
 * Hosts a property change-log list that can be narrowed by an ad id typed into the search bar.
 * onViewCreated embeds a lazily built PropertyChangeLogListFragment and then binds the toolbar and
 * search views. A search action stores the trimmed text as an "ad_id" criteria pair, and
 * refreshCriteria pushes the current criteria to the list and toggles the reset button. Reset
 * clears the text, marks the list as not loaded and reapplies empty criteria. The system back
 * press and the toolbar back button share one pop action.
 */
package com.torsavio.hse28_2.property.controller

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
import androidx.activity.OnBackPressedCallback
import com.baidu.mobstat.StatService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import hk.com.squarefoot.app.R
import prefs.AppPreferences

class PropertyChangeLogViewController : ErrorHandlingFragment() {

    // Basic fragment params
    var firstArgument: String? = null
    var secondArgument: String? = null
    var exchangeButton: ImageView? = null
    var resetButton: ImageView? = null
    var toolBarBack: RelativeLayout? = null
    var searchEditText: EditText? = null
    var clearSearchButton: FrameLayout? = null

    // Criteria domain
    private var keywordsCriteria: Pair<String, String>? = null

    // Constants / identifiers
    val logTag = "PropertyChangeLogVC"

    // Lazy list fragment
    private val listFragment by lazy { createListFragment() }

    // Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The keys come from the companion constants; a missing bundle leaves both arguments null.
        arguments?.let {
            firstArgument = it.getString(ARG_PARAM1)
            secondArgument = it.getString(ARG_PARAM2)
        }

        // Handle back press
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Uses the same pop action as the toolbar back button, so both paths clear the
                // entry preferences before popping.
                createPopAction().invoke()
            }
        })

        // Hide bottom navigation
        activity?.findViewById<BottomNavigationView?>(R.id.bottom_navigation)?.visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(
        R.layout.fragment_property_change_log_view_controller,
        container,
        false
    )

    override fun onDestroy() {
        AppUtils.removeFragmentById(this, id)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // isAdded guards requireContext, which throws when detached; tracking runs only when the
        // baiduAnalytics preference is true, defaulting to false, and each onPageEnd here pairs
        // with the onPageStart in onResume under the same logTag.
        if (isAdded) {
            if (AppPreferences.getBoolean("baiduAnalytics", false)) {
                StatService.onPageEnd(requireContext(), logTag)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        AppUtils.logFragmentScreenView(this, "${logTag}_onResume")
        if (isAdded) {
            if (AppPreferences.getBoolean("baiduAnalytics", false)) {
                StatService.onPageStart(requireContext(), logTag)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.logFragmentScreenView(this, logTag)

        // Embed list fragment
        parentFragmentManager.beginTransaction()
            .replace(R.id.PropertyChangeLogListFragment, getListFragment(), "propertyChangeLogListTableVC")
            .commit()

        // Binding happens here because requireView is only valid once the view exists.
        bindViews()
    }

    private fun createListFragment(): PropertyChangeLogListFragment = PropertyChangeLogListFragment()

    /**
     * Renamed on the JVM so its signature does not collide with the accessor of the lazily
     * delegated listFragment property.
     */
    @JvmName("getListFragmentFn") private fun getListFragment(): PropertyChangeLogListFragment = listFragment

    // ---------- UI Binding ----------
    private fun bindViews() {
        resetButton = requireView().findViewById(R.id.iv_tool_bar_reset)
        exchangeButton = requireView().findViewById(R.id.iv_tool_bar_exchange)
        toolBarBack = requireView().findViewById(R.id.tool_bar_back)
        searchEditText = requireView().findViewById(R.id.edtSearch)
        clearSearchButton = requireView().findViewById(R.id.btn_clear_edtSearch)

        searchEditText?.hint = requireContext().getString(R.string.member_property_changelog_searchbar_placeholder)
        // Starts disabled; refreshCriteria enables it only once some criterion is set.
        resetButton?.isEnabled = false

        toolBarBack?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                createPopAction().invoke()
            }
        })
        exchangeButton?.visibility = View.GONE

        resetButton?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // createResetAction is handed over as cancelCallback, so clearing happens only
                // through this dialog.
                AppUtils.showConfirmDialog(
                    this@PropertyChangeLogViewController,
                    context = context,
                    vcText = resources.getString(R.string.menu_reset_criteria_msg),
                    vcCancelTitle = resources.getString(R.string.common_confirm),
                    vcConfirmTitle = resources.getString(R.string.common_cancel),
                    cancelCallback = createResetAction()
                )
            }
        })

        clearSearchButton?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // Clearing text triggers the TextWatcher, which hides this button, but the active
                // criteria stay until the next search or reset.
                searchEditText?.text?.clear()
            }
        })

        searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val str = s.toString()
                // Visibility is recomputed from the current text on every change.
                clearSearchButton?.visibility = AppUtils.emptyToGoneVisibility(str)
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        // A search IME action or a hardware Enter key-down triggers the search, and returning true
        // consumes it; the matching key-up returns false, so one press searches once.
        searchEditText?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)) {
                // For example, "  123 " becomes Pair("ad_id", "123"), while blank input ends up
                // clearing the criteria in setKeywordsCriteria.
                setKeywordsCriteria(Pair("ad_id", v.text.toString().trim()))
                AppUtils.clearFocusAndHideKeyboard(this, v)
                refreshCriteria()
                true
            } else {
                false
            }
        }
    }

    // ---------- Criteria ----------
    private fun setKeywordsCriteria(criteria: Pair<String, String>?) {
        // Only a pair with a non-empty value is kept; a null pair or a pair like ("ad_id", "")
        // resets keywordsCriteria to null.
        criteria?.let {
            if (it.second != "") {
                keywordsCriteria = it
            } else {
                keywordsCriteria = null
            }
        } ?: run {
            keywordsCriteria = null
        }
    }


    /**
     * With vcLoaded false the filter is only stored on the list for later use, not applied; every
     * call here uses the default true.
     */
    private fun refreshCriteria(vcLoaded: Boolean = true) {
        val filter = arrayListOf<Pair<String, String>>()

        keywordsCriteria?.let { filter.add(it) }

        resetButton?.isEnabled = false
        resetButton?.setImageResource(R.drawable.disable_reset)

        // The body runs once per pair, so with zero pairs the button keeps the disabled state and
        // icon set just above.
        for (pair in filter) {
            resetButton?.isEnabled = true
            resetButton?.setImageResource(R.drawable.icons8_recurring_appointment)
        }

        Log.i(logTag, "Criteria: $filter")
        // Jumps to the top before applying so new results show from the first row; recyclerView
        // may be null if the list view is not built yet.
        getListFragment().recyclerView?.scrollToPosition(0)
        if (vcLoaded) getListFragment().applyCriteria(filter)
        else getListFragment().criteria = filter
    }

    private fun createPopAction(): () -> Unit = { closeFragment(this) }

    private fun createResetAction(): () -> Unit = {
        clearAndReset()
    }


    private fun closeFragment(fragment: PropertyChangeLogViewController) {
        // Does nothing once the fragment is detached, so a repeated back action after removal
        // cannot pop a second entry.
        if (fragment.isAdded) {
            AppPreferences.putString("appEntry", "")
            AppPreferences.putString("appSubEntry", "")
            AppUtils.hideKeyboardForFragment(fragment)
            fragment.parentFragmentManager.popBackStack()
        }
    }

    private fun clearAndReset() {
        searchEditText?.text?.clear()
        // Marks the list data as not loaded before the cleared criteria are reapplied.
        listFragment.dataLoaded = false
        setKeywordsCriteria(null)
        refreshCriteria()
    }

    // ---------- Helpers ----------
    companion object {
        /**
         * Bundle keys read in onCreate into firstArgument and secondArgument.
         */
        const val ARG_PARAM1 = "param1"
        const val ARG_PARAM2 = "param2"
    }
}
