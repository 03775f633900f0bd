/*
 * Shows the signed-in member's invoice history as a paged list in a fragment, built on a shared
 * table-controller base class. onCreateView points the base class at a payment-history data model,
 * shares this fragment's item list with it and inflates the layout. onViewCreated then reads the
 * member status off the main thread. Only for a logged-in member does it wire up the list, the
 * scroll-to-top button and the scroll and swipe listeners; otherwise it shows a login prompt.
 * Scrolling near the end requests the next page, and each finished page comes back through
 * didBaseTableViewSuccess, which updates the footer.
 */
package com.torsavio.hse28_2.member.ViewController

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import api.model.MemberStatus
import app.billing.Item
import app.binding.BasicRecyclerBinding2
import app.listing2.BaseTableViewController2
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_TableViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.setSwipeRefreshDistance
import com.torsavio.hse28_2.basic.model.showMessageDialog
import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel
import com.torsavio.hse28_2.member.Model.PaymentHistoryDataModel
import hk.com.squarefoot.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InvoiceListTableViewController : BaseTableViewController2(),
    Base_DataModelDelegate, Base_TableViewControllerDelegate {

    lateinit var binding: BasicRecyclerBinding2
    var recyclerView: RecyclerView? = null

    val logTag = "InvoiceListTableVC"
    private val basicViewModel: BasicViewModel by viewModels()
    val paymentHistoryDataModel:PaymentHistoryDataModel by lazy { PaymentHistoryDataModel(requireContext()) }
    /**
     * Created on first use and null if the fragment has no context at that moment; this is also
     * the delegate passed to the adapter.
     */
    val invoiceAdapter:InvoiceAdapter? by lazy { context?.let { InvoiceAdapter(it,this) } }
    /**
     * Inflated against the list so it takes the list's layout params, but not attached, because
     * the adapter adds it as its footer.
     */
    val invoiceFooterView: View by lazy { LayoutInflater.from(context).inflate(R.layout.furniture_footer, recyclerView, false)}
    /**
     * Same list object the base class fills, because onCreateView assigns it to items.
     */
    val itemList: MutableList<Item> = mutableListOf<Item>()
    var memberStatus: MemberStatus? = null

    private fun bindViewModel() {
        binding.setViewModel(basicViewModel)
        binding.setLifecycleOwner(this)
    }

    private fun setupRecyclerView() {
        // Needs the fragment's view to exist, so it is only called from the coroutine started in
        // onViewCreated.
        recyclerView = view?.findViewById<RecyclerView>(R.id.rv_invoice)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.run {
            setHasFixedSize(true)
            invoiceAdapter?.setFooterView(invoiceFooterView)
            adapter = invoiceAdapter
            // A null animator means rows are not animated when the list changes.
            itemAnimator = null
        }
        footerView = invoiceFooterView
    }

    private fun setupListeners() {
        // The floating button jumps back to the first row.
        binding.btnAction.setOnClickListener{
            recyclerView?.scrollToPosition(0)
        }
        recyclerView?.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val lastVisibleItemPosition: Int
                val lastItemPosition: Int
                val itemCount: Int
                val firstVisibleItemPosition:Int

                // Once the list can't scroll up any further, the button is hidden if row 0 is
                // showing.
                if (!recyclerView.canScrollVertically(-1)) {
                    //Top of list
                    if((recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 0) binding.btnAction.setVisibility(View.GONE)

                } else if (dy < 0) {
                    //Up scrolling
                    firstVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    // On scrolling up, the button is hidden once the first visible row is 0 or 1.
                    if(firstVisibleItemPosition < 2) binding.btnAction.setVisibility(View.GONE)

                } else if (dy > 0) {
                    itemCount = recyclerView.layoutManager!!.childCount
                    lastItemPosition = recyclerView.layoutManager!!.itemCount
                    lastVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    firstVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    // Down scrolling
                    if (hasMoreData && (dataModel.nextPage != "" && dataModel.nextPage != "null")
                        && (lastVisibleItemPosition + itemCount) >= lastItemPosition - lastItemPosition / 8){

                        invoiceFooterView.findViewById<TextView>(R.id.footerNoMoreData).setVisibility(View.GONE)
                        invoiceFooterView.findViewById<ProgressBar>(R.id.footerProgressBar).setVisibility(View.VISIBLE)
                        // Cleared so further scroll events don't fire duplicate requests while
                        // this page loads.
                        hasMoreData = false
                        // Marks this as an append, so the success callback won't jump to the top.
                        isRefreshing = false
                        dataModel.requestData(isRefreshing, criteria, isStoreHistory, historyDefaults)
                    }

                    // On scrolling down, the button shows once the first row has scrolled off.
                    if(firstVisibleItemPosition > 0) binding.btnAction.setVisibility(View.VISIBLE)

                }
            }
        })

        swipeRefreshLayout?.run {
            setSwipeRefreshDistance(this)
            setColorSchemeResources(R.color.color_green)
            setOnRefreshListener {
                // Inside run, this isRefreshing is the swipe layout's own spinner state, not the
                // fragment's flag set below.
                if(this.isRefreshing){
                    items.clear()
                    recyclerView?.adapter?.notifyDataSetChanged()
                    // The reload is posted with zero delay, so it runs after the current message,
                    // once the cleared list has been redrawn.
                    Handler().postDelayed({
                        //refresh data here ...
                        this@InvoiceListTableViewController.isRefreshing = true
                        dataModel.requestData(this@InvoiceListTableViewController.isRefreshing, criteria, isStoreHistory, historyDefaults)
                    }, 0)
                }
            }
        }
    }

    override fun didBaseTableViewSuccess(done: Boolean) {
        if(isAdded){
            // Reaching this callback means the page arrived, so the footer hides its spinner and,
            // once no pages remain, shows the "no more data" text naming this list's data type.
            invoiceFooterView.findViewById<TextView>(R.id.footerNoMoreData).setVisibility(if(done && !hasMoreData) View.VISIBLE else View.GONE)
            invoiceFooterView.findViewById<TextView>(R.id.footerNoMoreData).run{
                // The message is filled in with the data-name string chosen in onCreateView.
                text = String.format(resources.getString(R.string.list_no_more_data),resources.getString(dataNameRes))
                setVisibility(if(done && !hasMoreData) View.VISIBLE else View.GONE)
            }
            invoiceFooterView.findViewById<ProgressBar>(R.id.footerProgressBar).setVisibility(View.GONE)
            // After a pull-to-refresh, the new first page is shown from the top.
            if(isRefreshing) recyclerView?.scrollToPosition(0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // When the fragment is being recreated from saved state, it pops itself off the back stack
        // at once.
        if (savedInstanceState != null) {
            parentFragmentManager.popBackStackImmediate()
        }

        // The data model, delegates, item list and string resources are all assigned before
        // super.onCreateView is called.
        dataModel = paymentHistoryDataModel
        dataModel.delegate = this
        tableDelegate = this
        // The cast keeps the same list object, so items and itemList always hold the same entries.
        items = itemList as MutableList<Any>
        dataQuantifierRes= R.string.list_dataQuantifier
        dataNameRes = R.string.list_dataName
        viewModel = basicViewModel

        binding =
            DataBindingUtil.inflate<ViewDataBinding>(
                inflater,
                R.layout.fragment_invoice_list_table_view_controller,
                container,
                false
            ) as BasicRecyclerBinding2
        // The base result is ignored, and the data-binding root is what gets returned.
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Pending adapter downloads are cancelled only on Android 10 (API 29) and above.
            invoiceAdapter?.cancelDownloads()
        }
        removeFragmentById(this,id)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)

        emptyMessageView = view.findViewById(R.id.tv_data_not_found)

        // The config is parsed as JSON into MemberStatus on the IO dispatcher, then the UI work
        // switches back to the main thread. Both branches check isAdded so nothing touches a
        // fragment that was detached while parsing.
        CoroutineScope(Dispatchers.IO).launch{
            memberStatus = Gson().fromJson(AppConfig.config.toString(), MemberStatus::class.java)
            withContext(Dispatchers.Main) {
                // Only a loginStatus of exactly 1 sets up the list. A null status, or any other
                // value, shows the login dialog instead.
                if(memberStatus?.loginStatus == 1){
                    if(!isAdded) return@withContext
                    bindViewModel()
                    setupRecyclerView()
                    setupListeners()
                }else{
                    if(isAdded){
                        // Confirming the dialog pops this fragment off the back stack if it is
                        // still added. The final false arguments are passed to showMessageDialog
                        // as given.
                        this@InvoiceListTableViewController.showMessageDialog(context,null
                            ,resources.getString(R.string.member_please_login),null
                            ,resources.getString(R.string.common_confirm),null
                            ,null,null,null,null
                            ,{if(isAdded) parentFragmentManager.popBackStack() },null,null,false,false)
                    }
                }
            }
        }
    }
}
