/*
 * Shows one transaction's detail as a list of typed rows in a RecyclerView, loading it once per
 * view from the URL passed in the arguments. onViewCreated creates the data model, makes this
 * fragment its delegate and calls setupContent, which sets up the list, fills it from any detail
 * already held and sends the single request. didRecieveDataUpdate stores the result and rebuilds
 * the rows through buildItems, while didFailWithError hides the loading overlay and shows the
 * error. The toolbar button, the system back callback and backHandler all run the same pop action,
 * and onDestroyView clears the binding and cached data so the next view starts empty.
 */
package com.torsavio.hse28_2.estate.controller

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.binding.TransactionDetailBinding
import app.picture.SliderPictures
import app.recyclerview.attachDirectionLock
import app.search.HeaderNavigationsItem
import androidx.recyclerview.widget.LinearLayoutManager
import com.baidu.mobstat.StatService
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.customlinearlayout.CustomLinearLayoutManager
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.estate.adapter.TransactionDetailAdapter
import com.torsavio.hse28_2.estate.model.TransactionDetailDataModel
import com.torsavio.hse28_2.estate.model.TransactionDetailDataModelDelegate
import com.torsavio.hse28_2.estate.model.transactionDetail.DetailInfoTablePair
import com.torsavio.hse28_2.estate.model.transactionDetail.TransactionsDetail
import hk.com.squarefoot.app.R
import prefs.AppPreferences
import app.swipe.ActionRunner

class TransactionDetailFragment : ErrorHandlingFragment(),
    TransactionDetailDataModelDelegate {

    companion object {
        @JvmStatic
        fun newInstance(
            title: String,
            url: String,
            tag: String,
        ): TransactionDetailFragment {
            // The three argument keys set here are the same keys onCreateView reads and
            // onSaveInstanceState writes, so renaming one means renaming it in all three places.
            val fragment = TransactionDetailFragment()
            val args = Bundle()
            args.putString("detailUrl", url)
            args.putString("title", title)
            args.putString("tag", tag)

            fragment.arguments = args
            return fragment
        }
    }

    private var binding: TransactionDetailBinding? = null
    /**
     * Non-null view of binding; reading it before onCreateView or after onDestroyView throws,
     * because binding is null then.
     */
    private val b get() = binding!!

    var detailUrl: String? = null
    var title: String? = null
    private var tag: String? = null

    /**
     * Detail currently shown; buildItems also assigns this field as a side effect, and
     * didRecieveDataUpdate uses null here to mean the content has not been set up with data yet.
     */
    var transactionsDetail: TransactionsDetail? = null
    /**
     * Guards setupContent so only its first call per view sends the network request; onViewCreated
     * resets it to false.
     */
    var dataRequested = false
    var refreshLayout: SwipeRefreshLayout? = null
    var dataModel: TransactionDetailDataModel? = null
    /**
     * Kept after a detail without pictures arrives, so buildItems still adds the last known
     * gallery in that case.
     */
    var sliderPictures: SliderPictures? = null
    var backStackListener: FragmentManager.OnBackStackChangedListener? = null
    var backHandler: ActionRunner? = null

    /**
     * Serves as the log tag, the analytics page name, and the fragment tag that onBackStackChanged
     * compares against.
     */
    val viewTag = "TransactionDetailVC"

    /**
     * Builds a fresh closure each call; isAdded is checked when the closure runs, not when it is
     * built, so a stored action does nothing once the fragment is detached.
     */
    private fun createPopAction(): () -> Unit {
        return {
            if (isAdded) {
                AppPreferences.putString("appEntry", "")
                AppPreferences.putString("appSubEntry", "")
                parentFragmentManager.popBackStack()
            }
        }
    }

    private fun setupContent() {
        setupRecyclerView()
        // Pull-to-refresh is turned off, so the refresh spinner only changes through code, which
        // the data callbacks reset to false.
        b.swipeRefreshTransDetail.isEnabled = false
        b.swipeRefreshTransDetail.isRefreshing = false
        b.transDetailToolbar.rlToolBarBack.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View) {
                createPopAction()()
            }
        })
        // A null or empty title falls back to the default transaction-detail string, so the
        // toolbar is never blank.
        b.transDetailToolbar.tvToolBarTitle.text = title.takeUnless { it.isNullOrEmpty() } ?: run {
            resources.getString(R.string.estate_trans_detail_trans)
        }
        (b.rvTransDetail.adapter as? TransactionDetailAdapter)?.setItems(transactionsDetail.buildItems().toMutableList())
        // On the first pass transactionsDetail is null and buildItems yields no rows; the rows
        // appear when didRecieveDataUpdate calls back with the result.
        if (!dataRequested) {
            detailUrl?.let { dataModel?.getTransactionDetail(it, TransactionDetailDataModel.TAG.transaction) }
            dataRequested = true
        }
    }

    private fun setupRecyclerView() {
        b.rvTransDetail.let {
            it.attachDirectionLock()
            val layoutManager =
                CustomLinearLayoutManager(it.context)
            it.layoutManager = layoutManager
            // Tells RecyclerView its own size does not depend on the adapter's contents, so
            // replacing the items with setItems does not trigger a relayout of the list view
            // itself.
            it.setHasFixedSize(true)
            val adapter = TransactionDetailAdapter(this)
            // Unit mode is switched on only when the tag argument is exactly "history_unit"; any
            // other tag, or null, turns it off.
            adapter.setUnit(tag == "history_unit")
            it.adapter = adapter
            // With no item animator, replacing all rows through setItems is drawn without change
            // animations.
            it.itemAnimator = null
            it.addOnScrollListener(ScrollListener())
        }
    }

    // Restores the back action when this fragment is the one the check picks from the parent's fragments
    private fun onBackStackChanged() {
        if (!isAdded) {
            return
        }
        // Only the last entry of the parent manager's fragment list is checked; if another
        // fragment sits on top, backHandler keeps whatever action it had.
        val topFragment = parentFragmentManager.fragments.toMutableList().last()
        if (topFragment.tag == viewTag) {
            backHandler?.setAction(createPopAction())
        }
    }

    /**
     * Row order is: header navigation, picture gallery plus separator, description, info table
     * rows, source company row, then the records section. For example, a detail with 3 table
     * pairs, a source company and 2 deal items gives header, gallery, separator, desc, 4
     * DetailInfos, separator, title, 2 DealItems, separator. Each row is a pair of the adapter TAG
     * ordinal and its payload.
     */
    private fun TransactionsDetail?.buildItems(): List<Pair<Int, Any>> {
        this@TransactionDetailFragment.transactionsDetail = this
        val items = mutableListOf<Pair<Int, Any>>()
        this?.headerNavigations?.let {
            // An empty navigation list still adds a header row with an empty list, while a null
            // list adds no header row at all.
            if (it.size > 0) items.add(Pair(TransactionDetailAdapter.TAG.HeaderNavigations.ordinal, it.toMutableList() as Any)) else items.add(
                Pair(TransactionDetailAdapter.TAG.HeaderNavigations.ordinal, mutableListOf<HeaderNavigationsItem>() as Any)
            )
        }
        this?.sliderPictures?.let { this@TransactionDetailFragment.sliderPictures = it }
        sliderPictures?.let { pictures ->
            // Number every picture across all groups and categories in display order
            var position = 0
            pictures.sliderPictureCatGroups?.forEach { sliderPictureCatGroup ->
                sliderPictureCatGroup?.sliderPictureCats?.forEach { sliderPictureCat ->
                    sliderPictureCat?.pics?.forEach { sliderPic ->
                        sliderPic?.let {
                            // Positions run from 0 across groups and categories, so a gallery with
                            // 2 categories of 3 and 2 pictures numbers them 0 to 4; null entries
                            // are skipped and take no number.
                            it.position = position++
                        }
                    }
                }
            }
            items.add(Pair(TransactionDetailAdapter.TAG.SliderPictureCats.ordinal, pictures))
            items.add(Pair(TransactionDetailAdapter.TAG.Separate.ordinal, ""))
        }
        this?.let {
            // The whole detail object is the payload of the description row.
            items.add(Pair(TransactionDetailAdapter.TAG.Desc.ordinal, it))
        }
        this?.detailInfoTablePair?.forEach {
            items.add(Pair(TransactionDetailAdapter.TAG.DetailInfos.ordinal, it as Any))
        }
        this?.dealItem?.detailSourceCompany?.apply {
            // The source company is appended as one more info table row, so the adapter renders it
            // the same way as the entries from detailInfoTablePair.
            val detailPair = DetailInfoTablePair(
                    "detailSourceCompany",
                    this@TransactionDetailFragment.resources.getString(R.string.estate_trans_detail_source),
                    detailCompanyName,
                    detailAgentPageUrl)
            items.add(Pair(TransactionDetailAdapter.TAG.DetailInfos.ordinal, detailPair))
        }
        val dealItemSize = this?.dealItems?.size ?: 0
        // The records section, with a separator on each side, is added only when there is at least
        // one deal item; with none, no title or separators are added.
        if (dealItemSize > 0) {
            items.add(Pair(TransactionDetailAdapter.TAG.Separate.ordinal, ""))
            // The section title reads resources, so it is added only while the fragment is
            // attached.
            if (isAdded) {
                items.add(Pair(TransactionDetailAdapter.TAG.Title.ordinal, this@TransactionDetailFragment.resources.getString(R.string.estate_trans_detail_Records)))
            }
            this?.dealItems?.forEach { item ->
                items.add(Pair(TransactionDetailAdapter.TAG.DealItem.ordinal, item as Any))
            }
            items.add(Pair(TransactionDetailAdapter.TAG.Separate.ordinal, ""))
        }
        Log.i(viewTag, "------------------content------------------done:${items.size}")
        return items
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Saved state takes precedence over the arguments, so values restored after recreation win
        // over the originals.
        this.detailUrl = savedInstanceState?.getString("detailUrl") ?: arguments?.getString("detailUrl")
        this.title = savedInstanceState?.getString("title") ?: arguments?.getString("title")
        this.tag = savedInstanceState?.getString("tag") ?: arguments?.getString("tag")
        binding = TransactionDetailBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.apply {
            // The callback is bound to this fragment's lifecycle and starts enabled, so while the
            // fragment is at least started, system back runs the pop action instead of the
            // activity's default.
            onBackPressedDispatcher.addCallback(this@TransactionDetailFragment, object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        val backAction = createPopAction()
                        backAction()
                    }
                })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters from both managers, matching the two registrations made in onViewCreated.
        backStackListener?.let { listener: FragmentManager.OnBackStackChangedListener ->
            parentFragmentManager.removeOnBackStackChangedListener(listener)
            childFragmentManager.removeOnBackStackChangedListener(listener)
        }
        // Hides the loading overlay before binding is cleared below, since b cannot be read
        // afterwards.
        AppUtils.setVisibleOrGone(b.flLoading, false)
        // Cached data is dropped with the view, so a recreated view rebuilds from an empty state
        // and requests the detail again.
        detailUrl = null
        title = null
        tag = null
        transactionsDetail = null
        dataModel = null
        refreshLayout = null
        sliderPictures = null
        binding = null
    }

    override fun onDestroy() {
        AppUtils.removeFragmentById(this, id)
        // backHandler and backStackListener are released only here, after the view teardown has
        // already removed the listener from both managers.
        backHandler = null
        backStackListener = null
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("detailUrl", detailUrl)
        outState.putString("title", title)
        outState.putString("tag", tag)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.logFragmentScreenView(this, viewTag)
        // The loading overlay stays visible until didRecieveDataUpdate or didFailWithError hides
        // it.
        AppUtils.setVisibleOrGone(b.flLoading, true)
        // The delegate link routes the model's results to didRecieveDataUpdate and
        // didFailWithError on this fragment.
        dataModel = TransactionDetailDataModel(requireContext()).also {
            it.delegate = this
        }
        dataRequested = false

        backHandler = ActionRunner()
        // Sets the pop action at once, so backHandler has an action before any back stack change
        // occurs.
        backHandler?.setAction(createPopAction())
        backStackListener = FragmentManager.OnBackStackChangedListener {
            onBackStackChanged()
        }.also {
            if (isAdded) {
                parentFragmentManager.addOnBackStackChangedListener(it)
                childFragmentManager.addOnBackStackChangedListener(it)
            }
        }
        setupContent()
    }

    override fun didFailWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: String?,
            dismissVCOnCancel: Boolean?
    ) {
        // The view may already be gone when the callback arrives, so view state is touched only
        // while attached; the error is shown either way.
        if (isAdded) {
            AppUtils.setVisibleOrGone(b.flLoading, false)
            b.swipeRefreshTransDetail.isRefreshing = false
        }
        showError(errorMsg, errorCode)
    }

    override fun didRecieveDataUpdate(transactionsDetail: TransactionsDetail?) {
        if (isAdded) {
            // The first data for this view runs the full setupContent; later updates only swap the
            // adapter's rows.
            if (this.transactionsDetail == null) {
                this.transactionsDetail = transactionsDetail
                setupContent()
            } else {
                this.transactionsDetail = transactionsDetail
                (b.rvTransDetail.adapter as? TransactionDetailAdapter)?.setItems(transactionsDetail.buildItems().toMutableList())
            }
            AppUtils.setVisibleOrGone(b.flLoading, false)
            b.swipeRefreshTransDetail.isRefreshing = false
        }
        Log.i(viewTag, "---Updated---")
    }

    override fun onResume() {
        super.onResume()
        AppUtils.logFragmentScreenView(this, "${viewTag}_onResume")
        // Page timing is sent only when the baiduAnalytics preference is on, and the start here
        // pairs with the end call in onPause.
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageStart(requireContext(), viewTag)
        }
    }

    override fun onPause() {
        super.onPause()
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), viewTag)
        }
    }

    class ScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Position 1 turns the adapter's enabled flag on and position 2 turns it off; any
            // other first visible position leaves the flag unchanged.
            if ((recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 1) {
                (recyclerView.adapter as TransactionDetailAdapter).enabled = true
            } else if ((recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 2) {
                (recyclerView.adapter as TransactionDetailAdapter).enabled = false
            }
        }
    }
}
