/*
 * Shows a scrollable list of agents, filled first from a list passed in the arguments and then
 * paged through AgentListDataModel. onCreate reads the arguments, and onCreateView wires the data
 * model and this fragment as delegates before the base class builds its view. onViewCreated sets
 * up the list, scroll paging and pull-to-refresh, then either shows the passed list or requests
 * the first page. Results return through didBaseTableViewSuccess, which updates the footer and may
 * fetch more, and failures through didSvrReqFailWithError, which restores hasMore and shows an
 * alert. The shared hasMore flag is cleared before each scroll-triggered request so further scroll
 * events start no new request until it is set again.
 */
package com.torsavio.hse28_2.member.ViewController

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar
import com.torsavio.hse28_2.basic.controller.List.BaseTableViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.commentlist.Comment
import com.torsavio.hse28_2.basic.model.booleanToVisibleOrGone
import com.torsavio.hse28_2.basic.model.createAlertDialog
import com.torsavio.hse28_2.basic.model.setSwipeRefreshDistance
import com.torsavio.hse28_2.basic.model.stringToIntOrNull
import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel
import com.torsavio.hse28_2.member.Model.AgentListDataModel

import app.binding.AgentListTableViewBinding
import app.listing2.BaseTableViewController
import app.search.AppNavigation

import hk.com.squarefoot.app.R

import java.net.URLDecoder

import ve.Item

class AgentListTableViewController : BaseTableViewController(), Base_DataModelDelegate, BaseTableViewControllerDelegate {
  private var _binding: AgentListTableViewBinding? = null
  /**
   * Non-null only between onCreateView and onDestroyView; reading it outside that window throws.
   */
  private val binding get() = _binding!!

  val logTag = "AgentListTableVC"

  var recyclerView: RecyclerView? = null

  private val viewModel: BasicViewModel by viewModels()

  /**
   * Next-page token taken from the arguments and copied into the data model in onCreateView.
   */
  var nextPage: String = ""

  /**
   * These three are lazy: the data model calls requireContext and the adapter is null if there is
   * no context, so the first access must come while the fragment is attached.
   */
  private val agentListDataModel: AgentListDataModel by lazy { createDataModel() }
  private val agentListAdapter: AgentListAdapter? by lazy { createAdapter() }
  /**
   * Inflated with recyclerView as parent only for its layout params and not attached, so
   * recyclerView should be set before the first access, as setupRecyclerView does.
   */
  private val agentFooterView: View by lazy { inflateFooterView() }

  var phone: String? = null
  var permission: String? = null
  var smsBody: String? = null
  var dismissOnCancel: Boolean? = null

  var agentList: MutableList<Item>? = null

  var pendingCall: (() -> Unit)? = null

  var firstLoad = true

  companion object {
    val TAG = "AgentListTableVC"

    fun getFragmentTag(): String = TAG

    /**
     * The bundle keys here must match the ones onCreate reads.
     */
    fun newInstance(
      isDisplayCount: Boolean,
      agentList: ArrayList<Item>?,
      agentNextPage: String
    ): AgentListTableViewController {
      return AgentListTableViewController().apply {
        arguments = Bundle().apply {
          putBoolean("isDisplayCount", isDisplayCount)
          putParcelableArrayList("agentList", agentList)
          putString("agentNextPage", agentNextPage)
        }
      }
    }
  }

  private fun createAdapter(): AgentListAdapter? = context?.let { AgentListAdapter(it, this) }

  private fun createDataModel(): AgentListDataModel = AgentListDataModel(requireContext())

  private fun inflateFooterView(): View {
    return LayoutInflater.from(context).inflate(R.layout.furniture_footer, recyclerView, false)
  }

  val comments = mutableListOf<Comment>()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    arguments?.let { args ->
      this.displayCount = args.getBoolean("isDisplayCount")
    }

    arguments?.getString("agentNextPage")?.let { nextPage ->
      this.nextPage = nextPage
      // The values "", "null" and "0" all mean there is no further page; a token such as "2" sets
      // hasMore to true.
      this.hasMore = nextPage != "" && nextPage != "null" && nextPage != "0"
    }

    // From API 33 the typed getter is used; older versions fall back to the deprecated one.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      arguments?.getParcelableArrayList("agentList", Item::class.java)?.let { agentList ->
        this.agentList = agentList
        this.initialized = true
      }
    } else {
      @Suppress("DEPRECATION") arguments?.getParcelableArrayList<Item>("agentList")
        ?.let { agentList ->
          this.agentList = agentList
          this.initialized = true
        }
    }
  }

  @Suppress("UNCHECKED_CAST")
  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View? {
    // Set before super.onCreateView runs, so the data model, both delegates and the backing list
    // are in place when the base class builds its view.
    this.dataModel = agentListDataModel.apply {
      nextPage = this@AgentListTableViewController.nextPage
    }

    dataModel.delegate = this
    delegate = this

    // items and comments are the same list object, so clearing comments in onDestroyView also
    // empties items before a recreated view refills them.
    this.items = comments as MutableList<Any>

    super.onCreateView(inflater, container, savedInstanceState)

    _binding = AgentListTableViewBinding.inflate(inflater, container, false)
    return binding.root
  }

  /**
   * The binding and the adapter link are dropped here because the view is gone while the fragment
   * may live on. agentList is kept, so a recreated view shows the passed list again before paging
   * on from the argument's next page.
   */
  override fun onDestroyView() {
    super.onDestroyView()
    recyclerView?.adapter = null
    _binding = null
    comments.clear()
    phone = null
    permission = null
    smsBody = null
    dismissOnCancel = null
  }

  @Suppress("UNCHECKED_CAST")
  private fun setupRecyclerView() {
    // recyclerView is assigned first because inflating the footer uses it as the parent.
    this.recyclerView = binding.recyclerView
    recyclerView?.layoutManager = LinearLayoutManager(requireContext())
    this.adapter = agentListAdapter
    recyclerView?.apply {
      setHasFixedSize(true)
      this.itemAnimator = null
      agentListAdapter?.let { tableAdapter ->
        tableAdapter.setFooterView(agentFooterView)
        agentList?.let { tableAdapter.setItems(it as MutableList<Any>) }
      }
      this.adapter = agentListAdapter
    }
    footerView = agentFooterView
  }

  private fun setupRefreshLayout() {
    // These counters live in the listener's closure and are overwritten on each downward scroll.
    var visibleItemCount = 0
    var totalItemCount = 0
    var firstVisibleItem = 0
    var lastVisibleItem = 0
    this.recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Only downward scrolling can trigger paging.
        if (dy > 0) {
          val layoutManager = recyclerView.layoutManager as LinearLayoutManager
          visibleItemCount = recyclerView.layoutManager!!.childCount
          totalItemCount = recyclerView.layoutManager!!.itemCount
          firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
          lastVisibleItem = layoutManager.findLastVisibleItemPosition()
          // Paging is only considered while hasMore is set.
          if ((hasMore && (dataModel.nextPage != "" || dataModel.nextPage != "null"))) {
            // Load the next page once the last eighth of the list comes into view
            if ((visibleItemCount + firstVisibleItem) >= totalItemCount - totalItemCount / 8) {
              agentFooterView.findViewById<TextView>(R.id.footerNoMoreData).visibility = View.GONE
              agentFooterView.findViewById<ProgressBar>(R.id.footerProgressBar).visibility =
                View.VISIBLE

              // Cleared before the request so the following scroll events do not start a second
              // one for the same page.
              hasMore = false
              reloading = false
              dataModel.requestData(
                reloading,
                criteria,
                paginated,
                history,
              )
            }
          }
        }
      }
    })

    this.refreshLayout?.apply {
      setSwipeRefreshDistance()
      setColorSchemeResources(R.color.color_green)
      setOnRefreshListener {
        if (isRefreshing) {
          progressBar?.visibility = View.VISIBLE
          agentFooterView.findViewById<TextView>(R.id.footerNoMoreData).visibility = View.GONE
          // The list is emptied and the adapter notified at once, so the old rows vanish before
          // the fresh data arrives.
          items.clear()
          recyclerView?.adapter?.notifyDataSetChanged()
          // A zero delay still defers the request to a later pass of the main looper, after this
          // refresh callback returns.
          Handler().postDelayed({
            this@AgentListTableViewController.reloading = true
            dataModel.requestData(
              this@AgentListTableViewController.reloading,
              this@AgentListTableViewController.criteria,
              this@AgentListTableViewController.paginated,
              this@AgentListTableViewController.history,
            )
          }, 0)
        }
      }
    }
  }

  override fun didBaseTableViewSuccess(done: Boolean) {
    println("${logTag} -------------------------------------------------------- done:${done}")
    // Results that arrive after the fragment is detached are dropped.
    if (!this.isAdded) return
    progressBar?.visibility = View.GONE
    // The footer shows the "no more data" text, filled with the string resource named by dataName,
    // whenever the list has rows.
    if (items.size > 0) {
      agentFooterView.apply {
        val noMoreDataText = findViewById<TextView>(R.id.footerNoMoreData)
        noMoreDataText.text =
          String.format(noMoreDataText.resources.getString(R.string.list_no_more_data), noMoreDataText.resources.getString(dataName))
        noMoreDataText.visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.footerProgressBar).visibility = View.GONE
      }
    }
      // With 4 rows and grantTotalCount "20", 4 < 20, so another page is requested without
      // reloading; a null or non-numeric total counts as 0 and requests nothing.
      if (items.size < 6) {
        var grandTotalCount = 0
        grandTotalCount = this.grantTotalCount?.stringToIntOrNull() ?: 0
        if (items.size < grandTotalCount) {
          dataModel.requestData(
            false,
            this.criteria,
            this.paginated,
            this.history,
          )
        }
      }
    // After a pull-to-refresh the list jumps back to the top.
    if (reloading) {
      recyclerView?.scrollToPosition(0)
    }
  }

  override fun didSvrReqFailWithError(
    errorCode: String?,
    errorMsg: String,
    fatal: Boolean,
    redirectTo: AppNavigation?,
    dismissVCOnCancel: Boolean?,
  ) {
    // Recomputed from the data model's token so scrolling can trigger paging again after a failed
    // request.
    hasMore = dataModel.nextPage.let { it != "" && it != "null" && it != "0" }
    if (isAdded) {
      agentFooterView.findViewById<ProgressBar>(R.id.footerProgressBar).visibility = View.GONE
    }
    // The alert is shown only while a context is available.
    context?.let {
      createAlertDialog(
        context = it,
        message = errorMsg,
        positiveText = context?.getString(R.string.common_confirm)
      )
    }
  }

  @Deprecated("Deprecated in Java")
  override fun onRequestPermissionsResult(
    requestCode: Int, permissions: Array<String>, grantResults: IntArray
  ) {
    when (requestCode) {
      42 -> {
        // An empty grantResults means the request was cancelled, so nothing is shown.
        if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
          println("permission was granted, yay!")
        } else if (permissions.isNotEmpty()) {
          println("permission denied, boo! Disable the")
          // A false result after a denial is taken as the cue to point the user to the system
          // settings through a 5000 ms snackbar.
          if (!shouldShowRequestPermissionRationale(permissions[0])) {
            // Notify the user and request permission through settings
            Snackbar.make(
              requireView(), R.string.common_permission_guide, 5000
            ).setAction(R.string.common_confirm) { onSettingsClick(it) }
              .setActionTextColor(ContextCompat.getColor(requireContext(), R.color.color_green_2))
              .show()
          }
        }
      }

      else -> {
        // Ignore all other requests.
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    this.refreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)

    this.emptyLabel = view.findViewById(R.id.tv_data_not_found)

    this.progressBar = binding.progressBar

    // The progress bar is visible only when no list was passed in.
    this.progressBar?.visibility = booleanToVisibleOrGone((agentList?.size ?: 0) <= 0)

    setupRecyclerView()

    setupRefreshLayout()

    // A passed list is shown directly, and the success handler is called to set the footer and
    // possibly top up a short list; otherwise the first page is requested.
    if ((agentList?.size ?: 0) > 0) {
      items.addAll(agentList ?: arrayListOf())
      didBaseTableViewSuccess(true)
    } else {
      dataModel.requestData(
        this@AgentListTableViewController.reloading,
        this@AgentListTableViewController.criteria,
        this@AgentListTableViewController.paginated,
        this@AgentListTableViewController.history,
      )
    }

    // Bound to viewLifecycleOwner so observation stops when the view is destroyed; changes are
    // only logged.
    viewModel.itemsLive.observe(viewLifecycleOwner) {
      onItemsChanged(it)
    }
  }

  private fun onItemsChanged(itemsChanged: List<Any?>) {
    println("$logTag - itemsLive: ${itemsChanged.size}")
  }

  private fun onSettingsClick(view: View) {
    openAppSettings()
  }

  private fun dialPhone(phoneNo: String) {
    // ACTION_DIAL opens the dialer with the number filled in and places no call itself.
    val intent = Intent(
      Intent.ACTION_DIAL, Uri.parse("tel:${phoneNo}")
    )
    startActivity(intent)
  }

  fun makeCallAction(phone: String): () -> Unit {
    return { dialPhone(phone) }
  }

  /**
   * The dial action is stored in pendingCall and then run straight away.
   */
  fun callPhone(phone: String, permission: String, smsBody: String) {
    this@AgentListTableViewController.pendingCall = makeCallAction(phone)
    pendingCall?.invoke()
  }

  fun sendSms(message: String, attachment: Uri) {
    val smsIntent = Intent(Intent.ACTION_SENDTO, attachment)
    // The message is URL-decoded as UTF-8 first, so "%20" and "+" become spaces; a malformed
    // percent sequence makes URLDecoder throw IllegalArgumentException.
    smsIntent.putExtra("sms_body", URLDecoder.decode(message, "UTF-8"))
    requireActivity().startActivity(smsIntent)
  }

  private fun openAppSettings() {
    // The package URI opens the system details page of this app, where its permissions can be
    // changed.
    startActivity(
      Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.fromParts("package", context?.packageName, null)
      )
    )
  }
}
