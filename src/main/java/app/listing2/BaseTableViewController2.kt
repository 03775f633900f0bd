/*
 * Base list screen that asks a ListRequestState for pages of data and renders the results.
 * Requests start from onViewCreated, applyCriteria, a retry, or a login or profile callback, and
 * each passes the stored criteria, history flag and history defaults. The model answers through
 * the Base_DataModelDelegate callbacks. Each success callback appends the page to items, pushes
 * that list to viewModel.itemsLive, toggles the empty message and, on a refresh, may toast the
 * total count. Failures save the message and code, then arm either a retry or a redirect action
 * before showing the error.
 */
package app.listing2

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import api.model.MemberStatus
import app.search.AppNavigation
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_TableViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.MemberProfileViewControllerDelegate
import hk.com.squarefoot.app.R
import java.text.DecimalFormat

open class BaseTableViewController2 : ErrorHandlingFragment(), Base_DataModelDelegate, MemberLoginViewControllerDelegate, MemberProfileViewControllerDelegate {


    val logTag14 = "BaseTableVC"

    /**
     * Request and paging state; onCreateView and onViewCreated register this fragment as its
     * delegate, so results arrive in the callbacks below.
     */
    var dataModel = ListRequestState()
    /**
     * Accumulates every non-empty page across callbacks; only applyCriteria clears it, so a new
     * search starts from an empty list.
     */
    var items = mutableListOf<Any>()
    /**
     * Set once onViewCreated has run its first-load logic, so a view recreated from the back stack
     * does not reload.
     */
    var initialized = false

    var viewModel = BasicViewModel()

    var retryAction2: (() -> Unit)? = null

    /**
     * The quantifier and name resources fill the count toast; the name also fills the empty-list
     * message.
     */
    var dataQuantifierRes: Int = R.string.list_dataQuantifier
    /** String resource of name of data */
    var dataNameRes: Int = R.string.list_dataName

    /**
     * performRedirect navigates only when this is set.
     */
    var requestCode: Int? = null

    //UI IBOutlet
    var progressBar: ProgressBar? = null

    var otherData: Map<String, String>? = null

    var otherPayload: Any? = null

    var footerView: View? = null

    //status
    var hasMoreData: Boolean = false

    //display
    var displayCount = true

    /**
     * Only when true do the success callbacks stop the swipe spinner and consider the count toast.
     */
    var isRefreshing: Boolean = true //indicate if is in refreshing

    var criteria: List<Pair<String, String>>? = null //query string
    var isStoreHistory = true //help to store history after request
    val extraViews = mutableListOf<Pair<Int, View>>()

    var historyDefaults: List<HistoryItem>? = null

    var emptyMessageView: TextView? = null

    var swipeRefreshLayout: SwipeRefreshLayout? = null
    var tableDelegate: Base_TableViewControllerDelegate? = null
    var lastErrorMessage: String? = null
    var lastErrorCode2: String? = null

    /**
     * Size of the first non-empty response; it stays 0 while responses are empty or null, so a
     * later page can still set it.
     */
    var initialItemCount = 0

    /**
     * Suppresses the count toast on the next refresh; the first and third success callbacks reset
     * it when they skip the toast.
     */
    var justInBackground = false

    /**
     * Updated only from the page-1 map in didRecieveDataUpdateWithNote.
     */
    var hasDistrictItems = MutableLiveData<Boolean>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registered here and again in onViewCreated, before any request is sent.
        dataModel.delegate = this
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    fun applyCriteria(criteria: List<Pair<String, String>>) {
        // While the model holds running_lock the new criteria are dropped, not queued, and the old
        // request keeps running.
        if (!dataModel.running_lock) {
            this.criteria = criteria
            // Clearing first makes the next result replace the list instead of appending to the
            // old search.
            items.clear()
            progressBar?.visibility = View.VISIBLE
            emptyMessageView?.visibility = View.GONE
            // Footer children are looked up by id, so footerView must contain both views; both
            // stay hidden until the new result arrives.
            if (isAdded) {
                footerView?.let {
                    it.findViewById<TextView>(R.id.footerNoMoreData).visibility = View.GONE
                    it.findViewById<ProgressBar>(R.id.footerProgressBar).setVisibility(View.GONE)
                }
            }
            // Marks this as a refresh so the result stops the swipe spinner and may show the total
            // count.
            isRefreshing = true
            dataModel.requestData(isRefreshing, this.criteria, isStoreHistory, historyDefaults)
        }
    }

    /**
     * Wraps a redirect as the retry action for errors that name a target.
     */
    private fun createRedirectAction(redirectTo: AppNavigation): (() -> Unit) {
        return {
            performRedirect(redirectTo, this)
        }
    }

    companion object{
        /**
         * Navigates only when redirectTo and requestCode are non-null and the fragment is
         * attached, since parentFragmentManager throws when detached.
         */
        fun performRedirect(redirectTo: AppNavigation?, controller: BaseTableViewController2) {
            redirectTo?.let { action ->
                val r = controller.requestCode?.toInt()
                if(r != null){
                    if (controller.isAdded) {
                        val fragmentManager = controller.parentFragmentManager
                        AppUtils.navigateToPage(
                            action,
                            r,
                            fragmentManager,
                            null,
                            null,
                            controller,
                            false,
                            false,
                            false
                        )
                    }
                }

            }
        }

        /**
         * Repeats the last request with the controller's current criteria, history flag and
         * refresh state, so a retry reuses whatever applyCriteria last stored.
         */
        fun retryRequest(controller: BaseTableViewController2) {
            controller.dataModel!!.requestData(controller.isRefreshing, controller.criteria, controller.isStoreHistory, controller.historyDefaults)
        }
    }



    private fun createRetryAction(): (() -> Unit) {
        return {
            retryRequest(this)
        }
    }

    /**
     * Only a result equal to "1" re-sends the request; a null result compares unequal and falls to
     * the error path.
     */
    override fun didLoginWithMemberStatus(memberStatus: MemberStatus?, result: String?) {
        Log.i(logTag14, "didLogin - Comp")

        if (result.equals("1")) {
            // Sets the inherited retryAction, then re-sends the request at once.
            retryAction = createRetryAction()
            //need to find a way to backup the parameter and pass to here
            isRefreshing = true
            dataModel!!.requestData(isRefreshing, criteria, isStoreHistory, historyDefaults)
        } else {
            // Re-shows the error saved by didSvrReqFailWithError, with empty strings if none was
            // saved.
            showError(lastErrorMessage ?: "", lastErrorCode2 ?: "")
        }
    }

    /**
     * Same re-request as a successful login, without checking any result.
     */
    override fun didMemberProfile() {
        Log.i("PropertyListTableVC", "override fun didMemberProfile() ")

        retryAction = createRetryAction()
        //need to find a way to backup the parameter and pass to here
        isRefreshing = true
        dataModel.requestData(isRefreshing, criteria, isStoreHistory, historyDefaults)
    }

    /**
     * Deleting a member triggers nothing in this list.
     */
    override fun didDeleteMember() {
    }

    var grantTotalCount: String? = null

    /** Basic DataModelDelegate methods */
    override fun didRecieveDataUpdate(data: List<Any>?, grantTotalCount: String?, vipTotalCount: String?) {

        Log.i(logTag14, "didRecieveDataUpdate - Com ${data?.size}")
        Log.i(logTag14, "justInBackground - ${justInBackground}")
        Log.i(logTag14, "isDisplayCount - ${displayCount}")

        // Resets the inherited retry bookkeeping after any success.
        retryCount = 0
        redirectTarget = null
        this.grantTotalCount = grantTotalCount
        if (initialItemCount == 0) {
            initialItemCount = data?.size ?: 0
        }
        swipeRefreshLayout?.isEnabled = true
        progressBar?.visibility = View.GONE

        data?.let {
            if (it.size > 0) {
                emptyMessageView?.visibility = View.GONE
                items.addAll(it as Collection<Any>)
                // The nextPage values "", "null" and "0" mean no further page; for example "3"
                // gives true and "0" false. It is recomputed only on non-empty pages, so an empty
                // page keeps the previous value.
                hasMoreData = dataModel.nextPage != "" && dataModel.nextPage != "null" && dataModel.nextPage != "0"

                // The same mutable list instance is assigned each time.
                viewModel.itemsLive.value = items

            } else if (isAdded) { //no more data and do have page slice
                // An empty page after earlier pages republishes the list unchanged and shows no
                // empty message.
                viewModel.itemsLive.value = items

                if (items.size == 0) emptyMessageView?.let {
                    it.text =
                        String.format(resources.getString(R.string.list_no_data_found).toString(), resources.getString(dataNameRes))
                    it.visibility = View.VISIBLE
                }
            }
        } ?: run {
            // A null response shows the empty message only when nothing has loaded; otherwise the
            // list is left as is and not republished.
            if (isAdded && items.size == 0) { //no datas at all
                viewModel.itemsLive.value = items

                emptyMessageView?.let {
                    it.text =
                        String.format(resources.getString(R.string.list_no_data_found).toString(), resources.getString(dataNameRes))
                    it.visibility = View.VISIBLE
                }
            }
        }

        tableDelegate?.didBaseTableViewSuccess(true)

        /** 2. View Updator */
        if (isRefreshing) {
            swipeRefreshLayout?.setRefreshing(false)
            // The toast needs displayCount, no background flag, a count that parses to a non-zero
            // Int and an attached fragment; for example "12345" shows as "12,345".
            if (displayCount && !justInBackground) {
                grantTotalCount?.let { it->
                    val countInt = AppUtils.stringToIntOrNull(it)
                    countInt?.let{
                        if (it != 0 && isAdded) {
                            Toast.makeText(
                                requireContext(),
                                String.format(requireContext().getString(R.string.list_data_count),formatCount(grantTotalCount), resources.getString(dataQuantifierRes), resources.getString(dataNameRes)),
                                Toast.LENGTH_SHORT
                            ).show() //if more than zero and has fragment view
                        }
                    }

                } ?: Log.i(logTag14, "The grantTotalCount is null")
            } else {
                // Reset only on this branch, so the flag survives successes that are not
                // refreshes.
                justInBackground = false
            }
        }
    }

    /**
     * Groups digits by thousands with no decimals, so "1234567" becomes "1,234,567"; null stays
     * null.
     */
    private fun formatCount(str:String?):String?{
        return str?.run {
            DecimalFormat("###,###,###,###,###,###").format(toDouble())
        }?: str

    }

    /**
     * Variant that also stores the string map from the model; unlike didRecieveDataUpdate, its
     * toast ignores justInBackground and never resets it.
     */
    override fun didRecieveDataUpdateWithNote(data: List<Any>?, grantTotalCount: String?, otherData: Map<String, String>?) {

        Log.i(logTag14, "didRecieveDataUpdateWithNote - Com")

        retryCount = 0
        redirectTarget = null
        this.grantTotalCount = grantTotalCount
        this.otherData = otherData
        if (initialItemCount == 0) {
            initialItemCount = data?.size ?: 0
        }

        otherData?.let {
            // Only the first page decides hasDistrictItems: true when District_Items is a
            // non-empty string, false when it is missing or empty.
            if (it["page"] == "1") {
                hasDistrictItems.value = (it != null && (it["District_Items"]?.length ?: 0) > 0)
            }
        }

        swipeRefreshLayout?.isEnabled = true
        progressBar?.visibility = View.GONE

        data?.let {
            if (it.size > 0) {
                emptyMessageView?.visibility = View.GONE

                items.addAll(it as Collection<Any>)
                hasMoreData = dataModel.nextPage != "" && dataModel.nextPage != "null" && dataModel.nextPage != "0"

                viewModel.itemsLive.value = items

            } else if (isAdded) { //no more data and do have page slice
                viewModel.itemsLive.value = items
                if (items.size == 0) emptyMessageView?.let {
                    it.text =
                        String.format(resources.getString(R.string.list_no_data_found).toString(), resources.getString(dataNameRes))
                    it.visibility = View.VISIBLE
                }
            }
        } ?: run {
            if (isAdded && items.size == 0) { //no datas at all
                viewModel.itemsLive.value = items

                emptyMessageView?.let {
                    it.text =
                        String.format(resources.getString(R.string.list_no_data_found).toString(), resources.getString(dataNameRes))
                    it.visibility = View.VISIBLE
                }
            }
        }

        tableDelegate?.didBaseTableViewSuccess(true)

        /** 2. View Updator */
        if (isRefreshing) {
            swipeRefreshLayout?.setRefreshing(false)
            if (displayCount) {
                grantTotalCount?.let { it->
                    val countInt = AppUtils.stringToIntOrNull(it)
                    countInt?.let{
                        if (it != 0 && isAdded) {
                            Toast.makeText(
                                requireContext(),
                                String.format(requireContext().getString(R.string.list_data_count),formatCount(grantTotalCount), resources.getString(dataQuantifierRes), resources.getString(dataNameRes)),
                                Toast.LENGTH_SHORT
                            ).show() //if more than zero and has fragment view
                        }
                    }

                } ?: Log.i(logTag14, "The grantTotalCount is null")
            }
        }
    }

    /**
     * Variant that keeps an untyped payload in otherPayload; otherwise it matches
     * didRecieveDataUpdate, including the justInBackground handling.
     */
    override fun  didRecieveDataUpdateWithOther(data: List<Any>?, grantTotalCount: String?, otherData: Any?) {
        retryCount = 0
        redirectTarget = null
        this.grantTotalCount = grantTotalCount
        this.otherPayload = otherData
        if (initialItemCount == 0) {
            initialItemCount = data?.size ?: 0
        }
        swipeRefreshLayout?.isEnabled = true
        progressBar?.visibility = View.GONE

        data?.let {
            if (it.size > 0) {
                emptyMessageView?.visibility = View.GONE

                items.addAll(it as Collection<Any>)
                hasMoreData = dataModel.nextPage != "" && dataModel.nextPage != "null" && dataModel.nextPage != "0"

                viewModel.itemsLive.value = items
            } else if (isAdded) { //no more data and do have page slice
                viewModel.itemsLive.value = items
                if (items.size == 0) emptyMessageView?.let {
                    it.text =
                        String.format(resources.getString(R.string.list_no_data_found).toString(), resources.getString(dataNameRes))
                    it.visibility = View.VISIBLE
                }
            }
        } ?: run {
            if (isAdded && items.size == 0) { //no datas at all
                viewModel.itemsLive.value = items

                emptyMessageView?.let {
                    it.text =
                        String.format(resources.getString(R.string.list_no_data_found).toString(), resources.getString(dataNameRes))
                    it.visibility = View.VISIBLE
                }
            }
        }

        tableDelegate?.didBaseTableViewSuccess(true)

        /** 2. View Updator */
        if (isRefreshing) {
            swipeRefreshLayout?.setRefreshing(false)
            if (displayCount && !justInBackground) {
                grantTotalCount?.let { it->
                    val countInt = AppUtils.stringToIntOrNull(it)
                   countInt?.let{
                       if (it != 0 && isAdded) {
                           Toast.makeText(
                               requireContext(),
                               String.format(requireContext().getString(R.string.list_data_count),formatCount(grantTotalCount), resources.getString(dataQuantifierRes), resources.getString(dataNameRes)),
                               Toast.LENGTH_SHORT
                           ).show() //if more than zero and has fragment view
                       }
                   }

                } ?: Log.i(logTag14, "The grantTotalCount is null")
            } else {
                justInBackground = false
            }
        }
    }

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?, dismissVCOnCancel: Boolean?) {
        swipeRefreshLayout?.setEnabled(true)
        progressBar?.visibility = View.GONE

        // Saved so that a failed login can re-show this same error.
        lastErrorMessage = errorMsg
        lastErrorCode2 = errorCode
        // When detached, the retry action is left as it was and no error is shown.
        if (isAdded) {
            // With no redirect target, retry repeats the request; otherwise retry navigates.
            if (redirectTo == null) {
                retryAction = createRetryAction()
            } else {
                retryAction = createRedirectAction(redirectTo)
            }

            showError(errorMsg, errorCode)
        }
    }

    /** View methods */

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs once per instance; the view can be recreated without reloading because items
        // persist in the fragment.
        if (!initialized) {
            retryAction = createRetryAction()

            isRefreshing = true
            dataModel.delegate = this

            // On a restore from saved state no request is sent, yet initialized is still set, so
            // this instance skips the first load entirely.
            if(savedInstanceState == null){
                dataModel.requestData(isRefreshing, criteria, isStoreHistory, historyDefaults)
            }

            initialized = true
        }
    }
}
