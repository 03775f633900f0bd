/*
 * Base list fragment that loads pages of items through a ListRequestState and shows them. Every
 * request goes out as dataModel.requestData with the current reloading flag, criteria, paginated
 * flag and history. Because this class registers itself as the model's delegate, the answer comes
 * back through one of the three didRecieveDataUpdate callbacks or through didSvrReqFailWithError.
 * Each success callback appends to items, pushes the list to adapter, toggles the empty label and,
 * on a reload, may show a count toast before notifying delegate. Failures store the error and set
 * retryAction. View references live only between onViewCreated and onDestroyView, while dataModel
 * outlives the view.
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
import app.menu2.BaseItemAdapter
import app.search.AppNavigation
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.List.BaseTableViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.MemberProfileViewControllerDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.searchRender.SearchRender
import hk.com.squarefoot.app.R
import java.text.DecimalFormat

/**
 * Serves as delegate for the data model and for the member login and profile screens; both member
 * callbacks re-request the first page with reloading set.
 */
open class BaseTableViewController : ErrorHandlingFragment(), Base_DataModelDelegate, MemberLoginViewControllerDelegate, MemberProfileViewControllerDelegate{
    var adapter: BaseItemAdapter? = null
    var initialized = false
    /**
     * True only when onViewCreated itself made the first load; onDestroyView uses it to decide
     * whether to clear initialized.
     */
    private var initializedHere = false
    /**
     * When true and items already hold data, didRecieveDataUpdate merges the new page and drops
     * entries whose searchAdid repeats.
     */
    var appending = false
    /**
     * Size of the first non-empty page seen by didRecieveDataUpdate; it is kept afterwards and
     * used as the duplicate threshold, with 15 used while it is still null.
     */
    var initialCount: Int? = null
    var pendingAction: (() -> Unit)? = null;
    var grantTotalCount: String? = null
    var requestCode:Int? = null;
    var progressBar: ProgressBar? = null
    var otherData: Map<String,String>? = null;
    var extraData: Any? = null;
    var footerView: View? = null
    /**
     * didRecieveDataUpdate also sets this false when a null result arrives while the list is
     * empty.
     */
    var hasMore: Boolean = false;
    var criteria: List<Pair<String,String>>? = null;
    var history: List <HistoryItem>? = null;
    var emptyLabel: TextView?  = null;
    var refreshLayout: SwipeRefreshLayout? = null;
    var delegate: BaseTableViewControllerDelegate?  = null;
    var errorMessage: String? = null;
    var errorCode: String? = null;
    /**
     * Written only while still 0, so it keeps the size of the first page that had rows; an empty
     * or null page leaves it at 0.
     */
    var totalItems: Int = 0;
    /**
     * Suppresses the count toast for one reload in didRecieveDataUpdate; that method resets it
     * whenever the toast branch is skipped on a reload.
     */
    var justInBackground: Boolean = false;
    /**
     * Set only from didRecieveDataUpdateWithNote, on the page-one response.
     */
    val hasDistricts = MutableLiveData<Boolean>();
    /**
     * Set by applyCriteria and cleared at the end of didRecieveDataUpdate; the other two success
     * callbacks leave it as it is.
     */
    var criteriaChanged: Boolean = false;

    /**
     * String resource ids used in the empty-label text and the count-toast text.
     */
    var dataName = R.string.list_dataName;
    var dataQuantifier = R.string.list_dataQuantifier;

    /**
     * Passed as the first argument of requestData, and it gates the refresh-spinner reset and the
     * count toast; each full load sets it true first.
     */
    var reloading: Boolean = true;
    var displayCount: Boolean = true;
    val registeredViews: MutableList<Pair<Int,View>> = mutableListOf();

    /**
     * Forwarded unchanged to every requestData call.
     */
    var paginated: Boolean = true;

    /**
     * Navigation runs only when redirectTo is non-null, c.requestCode is set and c is still added,
     * so a retry after onDestroyView, which clears requestCode, does nothing.
     */
    private fun navigateRedirect(redirectTo: AppNavigation?, c: BaseTableViewController) {
        if (redirectTo == null) {
            return ;
        };
        val number = c.requestCode;
        if (number != null) {
            if (!c.isAdded()) {
                return ;
            };
            val parentFragmentManager = c.getParentFragmentManager()
            AppUtils.navigateToPage(redirectTo, number, parentFragmentManager, delegate = c);
        }
    }

    /**
     * Unlike loadData, this forwards the current reloading flag instead of forcing true, and it
     * does not re-register the model's delegate.
     */
    private fun reloadData(c: BaseTableViewController) {
        c.dataModel.requestData(c.reloading, c.criteria, c.paginated, c.history);
    }

    fun formatCount(str: String?): String? {
        val countString = str;
        if (countString != null) {
            val formatter = DecimalFormat("###,###,###,###,###,###");
            return formatter.format(countString.toDouble())
        } else {
            return countString;
        }
    }

    private val tag = "BaseTableVC";

    /**
     * The replacement model is not given this as delegate here; loadData, onCreateView and
     * onViewCreated are the places that assign it.
     */
    open fun reset2() {
        items.clear();
        otherData = null;
        dataModel = ListRequestState();
    }

    /**
     * Captures this so the returned lambda can be stored in retryAction and run later, checking
     * requestCode and isAdded at that moment rather than now.
     */
    fun redirectAction(redirectTo: AppNavigation?): (() -> Unit)? {
        val c = this;
        return { navigateRedirect(redirectTo, c) }
    }

    /**
     * Full reload of the first page: it re-registers this as delegate, which is needed after
     * reset2 swaps the model, marks the load as a reload and forces true into requestData.
     */
    fun loadData() {
        dataModel.delegate = this;
        reloading = true;
        dataModel.requestData(true, criteria, paginated, history);
    }

    /**
     * Same capture pattern as redirectAction; the lambda reads reloading, criteria and history
     * only when it runs, so changes made later by applyCriteria are picked up.
     */
    fun reloadAction(): (() -> Unit)? {
        val c = this;
        return { reloadData(c) }
    }

    /**
     * Replaced by reset2 but kept by onDestroyView, so a reply to a request made before the view
     * was destroyed still reaches this fragment.
     */
    var dataModel:ListRequestState = ListRequestState();

    /**
     * Accumulates rows across pages; didRecieveDataUpdate may replace this list object after
     * deduplication, so keep no long-lived reference to an old instance.
     */
    var items: MutableList<Any> = mutableListOf();

    fun applyCriteria(criteria: List<Pair<String, String>>) {
        // New criteria are dropped, not queued, while the model reports running_lock.
        if (dataModel.running_lock) return ;
        criteriaChanged = true;
        this.criteria = criteria;
        this.items.clear();
        this.progressBar?.setVisibility(View.VISIBLE);
        this.emptyLabel?.setVisibility(View.GONE);
        // Footer views are touched only while the fragment is added; the progress bar and empty
        // label are updated regardless, and their null-safe calls skip views that are gone.
        if (this.isAdded()) {
            footerView?.let {
                it.findViewById<TextView>(R.id.footerNoMoreData)
                    .setVisibility(View.GONE);
                it.findViewById<ProgressBar>(R.id.footerProgressBar)
                    .setVisibility(View.GONE);
            }
        };
        // Forces a first-page request so the cleared list is rebuilt from the new criteria, and
        // reloading makes the reply eligible for the count toast.
        this.reloading = true;
        this.dataModel.requestData(true, this.criteria, this.paginated, this.history)
    }

    override fun didDeleteMember() {}

    override fun didLoginWithMemberStatus(memberStatus: MemberStatus?,result: String?) {
        // logged in successfully like a success call back
        Log.i(tag,"didLogin - Comp")
        // equals on a nullable String is Kotlin's null-safe extension, so a null result takes the
        // else branch; any value other than "1" shows the last stored error, or empty strings when
        // none was stored.
        if (result.equals("1")) {
            // A successful login points retryAction at a plain reload before re-requesting the
            // first page.
            this.retryAction = reloadAction();
            this.reloading = true;

            dataModel.requestData(true, criteria, paginated, history);
        } else {
            showError(errorMessage ?: "", errorCode ?: "")
        }
    }

    override fun didMemberProfile() {
        Log.i("PropertyListTableVC", "override fun didMemberProfile() ")
        this.retryAction = reloadAction();
        this.reloading = true;
        dataModel.requestData(true, criteria, paginated, history);
    }

    /**
     * Main success path, and the only one that deduplicates, honours justInBackground and can
     * report false to delegate.
     */
    override fun didRecieveDataUpdate(data: List<Any>?, grantTotalCount: String?,vipTotalCount: String?) {
        Log.i(tag,"didRecieveDataUpdate - Com ${data?.size}");
        Log.i(tag,"justInBackground - $justInBackground");
        Log.i(tag, "isDisplayCount - $displayCount");
        // Any success clears retryCount and redirectTarget.
        retryCount = 0;
        redirectTarget = null;
        this.grantTotalCount  = grantTotalCount;
        if (this.totalItems == 0) {
            this.totalItems = data?.size ?: 0;
        }
        if ((data?.size ?: 0) > 0) {
            if (this.initialCount == null) {
                this.initialCount = data?.size ?: 0;
            }
        }
        this.refreshLayout?.setEnabled(true);
        this.progressBar?.setVisibility(View.GONE)
        var hasMoreDataFromServer: Boolean = false;
        // A null result changes the screen only when nothing is held yet: hasMore turns false and
        // the no-data text appears, and the adapter is not refreshed on this path.
        if (data == null) {
            if (this.isAdded() && this.items.size == 0) {
                this.hasMore = false;
                val label = this.emptyLabel;
                if (label != null) {
                    val format = String.format(resources.getString(R.string.list_no_data_found), resources.getString(dataName));
                    label.setText(format);
                    label.setVisibility(View.VISIBLE);
                }
            }
        } else if (data.size > 0) {
            this.emptyLabel?.setVisibility(View.GONE)
            // Deduplication applies only to later pages; a page that arrives while items is empty
            // is added as is.
            if (this.appending && this.items.size > 0) {
                this.items.addAll(data);
                //Handling Duplicated Data
                val set: MutableSet<Any> = hashSetOf()
                var uniqueList : MutableList<Any> = ArrayList()
                for(e:Any in items){
                    // Every held item must be a SearchRender here or the cast throws
                    // ClassCastException; the first occurrence of each searchAdid wins and list
                    // order is kept.
                    if(set.add((e as SearchRender).searchAdid)){
                        uniqueList.add(e);
                    }
                }
                uniqueList.toList().let {
                    // True when the number of duplicates removed reaches the first page size.
                    // Example: 40 rows held, a 20-row page that repeats them all, and initialCount
                    // 20 give 60 minus 40, which is 20 ≥ 20, so the flag is true and delegate
                    // later gets false.
                    hasMoreDataFromServer = (this.items.size - it.size) >= (this.initialCount ?: 15);
                    items = it.toMutableList();
                }
            } else {
                this.items.addAll(data);
            }
            val list2 = this.dataModel;
            // hasMore is false when nextPage is an empty string, "null" or "0", and true
            // otherwise.
            this.hasMore = list2.nextPage != "" && list2.nextPage != "null" && list2.nextPage != "0";
            adapter?.setItems(this.items);
        } else if (this.isAdded()) {
            //Notify the list even it has nothing in data
            adapter?.setItems(this.items);

            val label2 = this.emptyLabel;
            if (label2 != null && this.items.size == 0) {
                val format2 = String.format(resources.getString(R.string.list_no_data_found), resources.getString(dataName));
                label2.setText(format2);
                label2.setVisibility(View.VISIBLE);
            }
        }

        // The spinner reset and the toast follow only a reload, and every full-load path in this
        // class sets reloading true.
        if (this.reloading) {
            this.refreshLayout?.setRefreshing(false);
            // justInBackground suppresses one toast and is reset here so the next reload shows it
            // again; when displayCount is false it is reset as well.
            if (displayCount && !justInBackground) {
                if (grantTotalCount != null) {
                    // The toast appears only when the total parses to a non-zero number and the
                    // fragment is added, and formatCount then inserts the grouped figure.
                    val number = AppUtils.stringToIntOrNull(grantTotalCount)
                    if (number != null) {
                        if (number.toInt() != 0) {
                            if (this.isAdded()) {
                                Toast.makeText(
                                    requireContext(),
                                    String.format(
                                        resources.getString(R.string.list_data_count),
                                        formatCount(grantTotalCount),
                                        resources.getString(dataQuantifier),
                                        resources.getString(dataName)
                                    ),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    } else {
                        Log.i(tag, "The grantTotalCount is null")
                    }
                } else {
                    Log.i(tag, "The grantTotalCount is null")
                }
            } else {
                justInBackground = false
            }
        }
        criteriaChanged = false
        // Non-appending pages always report true; only an appending page whose duplicates reach
        // the threshold reports false.
        this.delegate?.didBaseTableViewSuccess(!hasMoreDataFromServer);
    }

    /**
     * Variant that also carries a string map: it does no deduplication, ignores justInBackground,
     * leaves criteriaChanged untouched and always passes true to delegate.
     */
    override fun didRecieveDataUpdateWithNote(data: List<Any>?, grantTotalCount: String?, otherData: Map<String, String>?) {
        Log.i(tag, "didRecieveDataUpdateWithNote - Com");
        retryCount = 0;
        redirectTarget = null;
        this.grantTotalCount  = grantTotalCount;
        this.otherData = otherData;
        if (this.totalItems == 0) {
            this.totalItems = data?.size ?: 0
        }
        if (otherData != null) {
            val pageInfo = otherData["page"]
            // Only the page-one reply updates hasDistricts: true when the District_Items value is
            // a non-empty string, and false when it is empty or absent. The value setter is
            // LiveData.setValue, which must run on the main thread.
            if (pageInfo != null && pageInfo == "1") {
                val districtItems = otherData["District_Items"]
                val districtCount = districtItems?.length ?: 0
                this.hasDistricts.value = districtCount > 0;
            }
        }
        this.refreshLayout?.setEnabled(true);
        this.progressBar?.setVisibility(View.GONE)
        if (data == null) {
            if (this.isAdded() && this.items.size == 0) {
                // Unlike didRecieveDataUpdate, a null result here also pushes the empty list to
                // the adapter, and hasMore is left unchanged.
                adapter?.setItems(this.items);
                val label = this.emptyLabel;
                if (label != null) {
                    val format = String.format(resources.getString(R.string.list_no_data_found), resources.getString(this.dataName));
                    label.setText(format);
                    label.setVisibility(View.VISIBLE);
                }
            }
        } else if (data.size > 0) {
            this.emptyLabel?.setVisibility(View.GONE)
            this.items.addAll(data);
            val list2 = this.dataModel;
            this.hasMore = list2.nextPage != "" && list2.nextPage != "null" && list2.nextPage != "0";
            adapter?.setItems(this.items);
        } else if (this.isAdded()) {
            adapter?.setItems(this.items);
            val label2 = this.emptyLabel;
            if (label2 != null && this.items.size == 0) {
                val format2 = String.format(resources.getString(R.string.list_no_data_found), resources.getString(this.dataName));
                label2.setText(format2);
                label2.setVisibility(View.VISIBLE);
            }
        }

        if (this.reloading) {
            this.refreshLayout?.setRefreshing(false);
            if(this.displayCount){
                if (grantTotalCount != null) {
                    val number = AppUtils.stringToIntOrNull(grantTotalCount)
                    if (number != null) {
                        if (number.toInt() != 0) {
                            if (this.isAdded()) {
                                Toast.makeText(requireContext(), String.format(requireContext().getString(R.string.list_data_count), formatCount(grantTotalCount), resources.getString(this.dataQuantifier), resources.getString(this.dataName)), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Log.i(tag, "The grantTotalCount is null");
                    }
                } else {
                    Log.i(tag,"The grantTotalCount is null");
                }
            }
        }
        this.delegate?.didBaseTableViewSuccess(true);
    }

    /**
     * Same flow as didRecieveDataUpdateWithNote, except that the extra payload is stored untyped
     * in extraData and hasDistricts is not touched.
     */
    override fun didRecieveDataUpdateWithOther(data: List<Any>?, grantTotalCount: String?, otherData: Any?) {
        Log.i(tag, "didRecieveDataUpdateWithNote - Com");
        retryCount = 0;
        redirectTarget = null;
        this.grantTotalCount  = grantTotalCount;
        this.extraData = otherData;
        if (this.totalItems == 0) {
            this.totalItems = data?.size ?: 0
        }
        this.refreshLayout?.setEnabled(true);
        this.progressBar?.setVisibility(View.GONE)
        if (data == null) {
            if (this.isAdded() && this.items.size == 0) {
                adapter?.setItems(this.items);
                val label = this.emptyLabel;
                if (label != null) {
                    val format = String.format(resources.getString(R.string.list_no_data_found), resources.getString(this.dataName));
                    label.setText(format);
                    label.setVisibility(View.VISIBLE);
                }
            }
        } else if (data.size > 0) {
            this.emptyLabel?.setVisibility(View.GONE)
            this.items.addAll(data);
            val list2 = this.dataModel;
            this.hasMore = list2.nextPage != "" && list2.nextPage != "null" && list2.nextPage != "0";
            adapter?.setItems(this.items);

        } else if (this.isAdded()) {
            adapter?.setItems(this.items);

            val label2 = this.emptyLabel;
            if (label2 != null && this.items.size == 0) {
                val format2 = String.format(resources.getString(R.string.list_no_data_found), resources.getString(this.dataName));
                label2.setText(format2);
                label2.setVisibility(View.VISIBLE);
            }
        }

        if (this.reloading) {
            this.refreshLayout?.setRefreshing(false);
            if(this.displayCount){
                if (grantTotalCount != null) {
                    val number = AppUtils.stringToIntOrNull(grantTotalCount)
                    if (number != null) {
                        if (number.toInt() != 0) {
                            if (this.isAdded()) {
                                Toast.makeText(requireContext(), String.format(requireContext().getString(R.string.list_data_count), formatCount(grantTotalCount), resources.getString(this.dataQuantifier), resources.getString(this.dataName)), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Log.i(tag, "The grantTotalCount is null");
                    }
                } else {
                    Log.i(tag,"The grantTotalCount is null");
                }
            }
        }
        this.delegate?.didBaseTableViewSuccess(true);
    }

    /**
     * Restores the refresh and progress controls and stores the error, which
     * didLoginWithMemberStatus can show later; retryAction and showError run only while the
     * fragment is added, so a failure after detachment is stored but not shown.
     */
    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?, dismissVCOnCancel: Boolean?) {
        this.refreshLayout?.setEnabled(true);
        this.progressBar?.setVisibility(View.GONE)
        loadingLayout?.let { e-> AppUtils.setVisibleOrGone(e, false) }
        this.errorMessage = errorMsg;
        this.errorCode = errorCode;

        if (this.isAdded()) {
            // Without a redirect the retry reloads the list; with one it navigates through
            // navigateRedirect, which needs requestCode to be set.
            if (redirectTo == null) {
                retryAction = reloadAction();
            } else {
                retryAction = redirectAction(redirectTo!!);

            }
            showError(errorMsg, errorCode);
        }
    }

    //#region View/Layout Controller Load/View Actions
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registering here covers a view recreated after onDestroyView, when onViewCreated skips
        // its own registration because initialized is still true.
        dataModel.delegate = this;
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // View references are dropped so the detached fragment does not hold the old view tree.
        // dataModel is kept; initialized is cleared when onViewCreated made the first load, so a
        // recreated view loads the list again. A subclass that set initialized itself loads its own.
        items.clear()
        if (initializedHere) initialized = false;
        // With the adapter and views nulled, callbacks that arrive later still update fields, but
        // their null-safe view calls do nothing.
        adapter = null;
        pendingAction = null;
        grantTotalCount = null;
        requestCode = null;
        progressBar = null;
        otherData = null;
        footerView = null;
        registeredViews.clear()
        emptyLabel = null;
        refreshLayout = null;
        delegate = null;
        errorMessage = null;
        errorCode = null;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first load runs once per created view; restoring from saved state skips the
        // request but still marks the fragment initialized.
        if (!initialized) {
            // Points retryAction at a plain reload before the first request;
            // didSvrReqFailWithError may replace it.
            retryAction = reloadAction();
            reloading = true;
            dataModel.delegate = this;
            if(savedInstanceState == null) {
                dataModel.requestData(reloading, criteria, paginated, history);
            }
            initialized = true;
            // Records that this method owned the first load, so onDestroyView can clear
            // initialized.
            initializedHere = true;

        }
    }
    //#endregion
}
