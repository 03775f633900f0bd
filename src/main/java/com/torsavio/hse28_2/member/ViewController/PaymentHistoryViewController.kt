/*
 * Runs a payment-history screen: a toolbar with a search field, an unpaid-only checkbox, a reset
 * icon and a back button, above an invoice list fragment that is added separately. User actions
 * store (key, value) filter pairs in keywordsCriteria and unpaidCriteria. applyCriteria then
 * gathers the non-null pairs, switches the reset icon on or off, scrolls the list to the top and
 * passes the list to InvoiceListTableViewController. The system back button and the toolbar back
 * button both hide the keyboard and pop the parent back stack. The lifecycle hooks hide the bottom
 * navigation, log screen views and report page start and end to analytics when the baiduAnalytics
 * preference is set.
 */
package com.torsavio.hse28_2.member.ViewController

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback

import com.baidu.mobstat.StatService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.model.clearFocusAndHideKeyboard
import com.torsavio.hse28_2.basic.model.emptyToGoneVisibility
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.showConfirmDialog
import com.torsavio.hse28_2.basic.model.showErrorDialog
import com.torsavio.hse28_2.member.Model.PaymentHistoryDataModel
import com.torsavio.hse28_2.member.Model.PaymentHistoryDataModelDelegate

import hk.com.squarefoot.app.R

import app.billing.PaymentHistory
import prefs.AppPreferences
import app.purchase.Order
import app.search.AppNavigation

class PaymentHistoryViewController: ErrorHandlingFragment(), PaymentHistoryDataModelDelegate,
    Base_DataModelDelegate {

    /**
     * Built on first access, because requireContext only works once the fragment is attached.
     */
    private val dataModel: PaymentHistoryDataModel by lazy { createDataModel() }
    /**
     * Created lazily and then reused, so the same list fragment instance is checked with isAdded
     * and given criteria across view recreations.
     */
    val listController: InvoiceListTableViewController by lazy { createListController() }

    private fun createDataModel(): PaymentHistoryDataModel {
        return PaymentHistoryDataModel(requireContext())
    }

    private fun createListController(): InvoiceListTableViewController {
        return InvoiceListTableViewController()
    }

    /**
     * Wraps navigateBack so that the system back callback and the toolbar back button run the same
     * action.
     */
    private fun createPopAction(): () -> Unit {
        return { navigateBack() }
    }

    companion object {}

    /**
     * Checkbox for the unpaid items
    */
    private var unpaidCheckBox: CheckBox? = null

    /**
     * Makes a reset action as per the criteria selected
    */
    private var resetImage: ImageView? = null

    /**
     * A net action to go back to the previous screen
    */
    private var toolBarBack: RelativeLayout? = null

    /**
     * Holds the text input by the user
    */
    private var searchEditText: EditText? = null

    /**
     * This button helps to clear all the text from the [searchEditText] textfield in the toolbar
    */
    private var clearSearchButton: FrameLayout? = null

    /**
     * Serves as the log tag, the page name sent to analytics and the base of the screen-view name.
     */
    private val TAG = "PaymentHistoryVC"

    /**
     * Each criterion is a (key, value) pair such as ("searchwords", "abc"), and null means that
     * filter is off. Only the setters below write these fields, and they store null when the value
     * is empty.
     */
    private var keywordsCriteria: Pair<String,String>? = null
    private var unpaidCriteria: Pair<String,String>? = null

    private fun navigateBack() {
        // The isAdded check skips the pop when the fragment is no longer attached, since
        // parentFragmentManager is only available while attached.
        if (isAdded) {
            hideKeyboardForFragment(this)
            parentFragmentManager.popBackStack() // 回到上一頁
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Handle system back button
        activity?.onBackPressedDispatcher?.addCallback(this, object: OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                createPopAction()()
            }
        })

        activity?.findViewById<BottomNavigationView>(R.id.bottom_navigation)?.visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_payment_history_view_controller, container, false)
    }

    override fun onDestroy() {
        // The list fragment was added to the parent manager, not as a child of this fragment, so
        // it is removed here explicitly when this fragment is destroyed.
        removeFragmentById(this, R.id.InvoiceListFragment)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        if(isAdded) {
            // Page end is reported only when the baiduAnalytics preference is true, matching the
            // onPageStart call in onResume.
            if (AppPreferences.getBoolean("baiduAnalytics", false)){
                StatService.onPageEnd(requireContext(), TAG)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The _onResume suffix separates this screen-view log from the one sent in onViewCreated.
        logFragmentScreenView(this, TAG+"_onResume")
        if(isAdded) {
            if (AppPreferences.getBoolean("baiduAnalytics", false)){
                StatService.onPageStart(requireContext(), TAG)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(this, TAG)

        // Added to the parent manager into a container inside this layout. A view recreated from
        // the back stack runs this again, so the list is only added when it is not already.
        if (!listController.isAdded) {
            parentFragmentManager.beginTransaction()
                .add(R.id.InvoiceListFragment, listController, "InvoiceListTableViewController")
                .commit()
        }

        // requireView is valid here because onCreateView has already returned the inflated layout.
        resetImage = requireView().findViewById(R.id.iv_tool_bar_reset)
        unpaidCheckBox = requireView().findViewById(R.id.cb_tool_bar_unpaid_invoice)
        toolBarBack = requireView().findViewById(R.id.tool_bar_back)
        searchEditText = requireView().findViewById(R.id.edtSearch)
        clearSearchButton = requireView().findViewById(R.id.btn_clear_edtSearch)

        searchEditText?.hint = getString(R.string.payment_history_searchbar_placeholder)

        // ======== Handle button click events ==========================
        // 1. Make resetImage un-clickable initially
        resetImage?.isEnabled = false

        // 2. Back button action
        toolBarBack?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                createPopAction()()
            }
        })

        // 3. Reset button action
        resetImage?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // Asks for confirmation first; only the positive button runs resetCriteria,
                // through getResetAction.
                this@PaymentHistoryViewController.showConfirmDialog(
                    context,
                    message = resources.getString(R.string.menu_reset_criteria_msg),
                    positiveButtonText = resources.getString(R.string.common_confirm),
                    negativeButtonText = resources.getString(R.string.common_cancel),
                    positiveAction = getResetAction()
                )
            }
        })

        // 3. Clear Search text button action
        clearSearchButton?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // Clearing the text fires the watcher below, which updates this button's
                // visibility. The keyword criterion already applied stays in place until the next
                // search or reset.
                searchEditText?.text?.clear()
            }
        })
        searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The clear button's visibility is recomputed from the current text on every edit.
                clearSearchButton?.visibility = s.toString().emptyToGoneVisibility()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        searchEditText?.setOnEditorActionListener { view, actionId, event ->
            onSearchEditorAction(view, actionId, event)
        }

        unpaidCheckBox?.setOnClickListener {
            this.onUnpaidCheckClicked(it)
        }
    }

    /**
     * Runs a search on the keyboard's search action, or on the key-down of Enter while the
     * matching key-up is ignored. Returning true consumes the event; false lets the default editor
     * handling continue. Example: entering "  abc " and pressing search stores ("searchwords",
     * "abc"), while an all-blank entry trims to "" and turns the keyword filter off.
     */
    private fun onSearchEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
            (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)) {
            setKeywordsCriteria(Pair<String, String>("searchwords", view.text.toString().trim()))
            clearFocusAndHideKeyboard(this, view)
            applyCriteria()
            return true
        }
        return false
    }

    /**
     * Callback fro the Unpaid check box click event
     * GIVEN 1: View to click
    */
    private fun onUnpaidCheckClicked(view: View) {
        // The cast holds because this listener is set only on unpaidCheckBox.
        val checkBox = view as CheckBox
        if (checkBox.isChecked) {
            setUnpaidCriteria(Pair("unpaiditem", "on"));
            applyCriteria()
        }
        else{
            // Unchecking runs a full reset, so it also clears the search text and the keyword
            // filter, not just the unpaid filter.
            this.getResetAction()()
        }
    }

    /**
     * Returns a lambda so the same reset can be passed as the dialog's positive action or invoked
     * directly.
     */
    private fun getResetAction(): () -> Unit {
        return {
            this.resetCriteria()
        }
    }

    /// Reset the criteria applied to the required values
    private fun resetCriteria() {
        searchEditText?.text?.clear()
        // Setting isChecked from code does not fire the click listener, so this does not loop back
        // into onUnpaidCheckClicked.
        unpaidCheckBox?.isChecked = false

        setKeywordsCriteria(null)
        setUnpaidCriteria(null)

        applyCriteria()
    }


    // Obtained Criteria as per the user's choice
    private fun applyCriteria(vcLoaded: Boolean = true) {

        // Keywords are added first, then unpaid, so with both set the list is [(searchwords, abc),
        // (unpaiditem, on)]. vcLoaded defaults to true; when it is false, the criteria are only
        // stored on the list controller instead of being applied.
        val criteria = ArrayList<Pair<String, String>>()

        if (this.keywordsCriteria != null) { criteria.add(this.keywordsCriteria!!)}
        if (this.unpaidCriteria != null) { criteria.add(this.unpaidCriteria!!) }

        // Set Reset image availability status

        resetImage?.isEnabled = false
        // Reset is first disabled and shown with the greyed icon, then re-enabled below only if a
        // recognised key is present.
        resetImage?.setImageResource(R.drawable.disable_reset)

        if (criteria.size > 0) {
            for (criterion in criteria) {
                // Only the keys unpaiditem and searchwords enable reset. A pair with any other
                // key, passed in through the public setters, leaves it disabled.
                if (criterion.first == "unpaiditem" || criterion.first == "searchwords") {
                    resetImage?.isEnabled = true
                    // Make reset icon active
                    resetImage?.setImageResource(R.drawable.icons8_recurring_appointment)

                    break
                }
            }
        }

        Log.i(TAG, "Criteria: $criteria")
        // Scrolls to the top before filtering so the new result starts at its first row; the ?.
        // skips this while recyclerView is null.
        this.listController.recyclerView?.scrollToPosition(0)
        if (vcLoaded)
            this.listController.applyCriteria(criteria)
        else
            this.listController.criteria = criteria
    }

    /**
     * Stores null both for a null pair and for an empty value, so an empty search string turns the
     * keyword filter off.
     */
    fun setKeywordsCriteria(keywordsCriteria: Pair<String, String>?) {
        if (keywordsCriteria != null) {
            if (keywordsCriteria.second != "") {
                this.keywordsCriteria = keywordsCriteria
            } else {
                this.keywordsCriteria = null
            }
        } else {
            this.keywordsCriteria = null
        }
    }

    /**
     * Follows the same rule as setKeywordsCriteria: an empty second value counts as no filter.
     */
    fun setUnpaidCriteria(unpaidCriteria: Pair<String, String>?) {
        if (unpaidCriteria != null) {
            if (unpaidCriteria.second != "") {
                this.unpaidCriteria = unpaidCriteria
            } else {
                this.unpaidCriteria = null
            }
        } else {
            this.unpaidCriteria = null
        }
    }

    override fun didRecieveDataUpdate(data: List<Any>?, grantTotalCount: String?, vipTotalCount: String?) {
        // Only logs the count, which prints null when data is null.
        Log.i(TAG, "didRecieveDataUpdate " + data?.size)
    }

    override fun didRecieveDataUpdateWithNote(
        data: List<Any>?,
        grantTotalCount: String?,
        otherData: Map<String, String>?
    ) {

    }

    override fun didRecieveDataUpdateWithOther(data: List<Any>?, grantTotalCount: String?, otherData: Any?) {

    }

    override fun didDeleteOrderByID(result: String, result_error_msg: String, orderId: String?) {
        // Shows the returned error message with no error code, whatever the result value is.
        showErrorDialog(result_error_msg, null)
    }

    override fun didGetBraintreeToken(token: String?) {

    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?
    ) {
        // Only the message and the code reach the dialog; fatal, redirectTo and dismissVCOnCancel
        // are not read.
        showErrorDialog(errorMsg, errorCode)
    }

    override fun didDoneByPaypalPayment() {

    }

    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?,
        tag: PaymentHistoryDataModel.TAG?
    ) {
        // Only the message and the code are shown; the tag telling which request failed is not
        // read.
        showErrorDialog(errorMsg, errorCode)
    }

    override fun didPaymentHistory(paymentHistory: PaymentHistory?) {
        // Logs the item count, which prints null when either the history or its items list is
        // null.
        Log.i(TAG, "paymentHistory " + paymentHistory?.items?.size)
    }

    override fun didMakeInvoice(order: Order?) {

    }
}
