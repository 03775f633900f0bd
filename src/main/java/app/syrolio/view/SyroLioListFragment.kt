/*
 * Shows a paged list of SyroLio items in a RecyclerView on top of BaseTableViewController, whose
 * shared fields (adapter, dataModel, items, delegate, refresh layout, labels) this class fills in.
 * onCreateView sets those fields and inflates the binding, then onViewCreated passes views to the
 * base and builds the list and listeners. Pages are fetched through dataModel.requestData with the
 * current reloading, criteria, paginated and history values. Scrolling near the end appends the
 * next page, swipe refresh reloads from the start, and refreshPriceFilter reduces the price
 * criterion to one value before loadData. didBaseTableViewSuccess updates the footer after each
 * response, and onDestroyView drops the view references.
 */
package app.syrolio.view

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.binding.SyroLioListTableBinding
import app.carousel.SyroLioAdapter
import app.listing2.BaseTableViewController
import app.menu2.BaseItemAdapter

import com.torsavio.hse28_2.basic.controller.List.BaseTableViewControllerDelegate
import app.listing2.ListRequestState
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.setSwipeRefreshDistance
import com.torsavio.hse28_2.serviceapartment.Model.SyroLio
import com.torsavio.hse28_2.serviceaptment.controller.SyroLioListViewControllerDelegate
import com.torsavio.hse28_2.serviceaptment.model.SyroLioListDataModel

import hk.com.squarefoot.app.R

class SyroLioListFragment : BaseTableViewController(), Base_DataModelDelegate, BaseTableViewControllerDelegate {


    private var _binding: SyroLioListTableBinding? = null
    /**
     * Throws if read before onCreateView inflates the binding or after onDestroyView sets it to
     * null.
     */
    private val binding get() = _binding!!

    /**
     * Used only as the prefix of the println in didBaseTableViewSuccess.
     */
    private val tag = "SyroLioListVC"

    /**
     * Can be set from outside only through setDelegate, and onDestroyView clears it.
     */
    var listDelegate: SyroLioListViewControllerDelegate? = null
        private set

    /**
     * Set in setupRecyclerView and cleared in onDestroyView; while it is null, refreshPriceFilter
     * skips the adapter reset.
     */
    var recyclerView: RecyclerView? = null

    /**
     * Inflated once, on first use, with rvServiceApartment as parent for layout params but not
     * attached; the same view serves as the adapter footer and as the base footerView.
     */
    private val listFooterView: View by lazy {
        val view = LayoutInflater.from(requireContext())
            .inflate(R.layout.list_footer, binding.rvServiceApartment, false)
        view
    }
    /**
     * onCreateView makes this list the base items, so items.clear() also empties it.
     */
    val elements = mutableListOf<SyroLio>()

    val syroLioAdapter by lazy {
        val adapter = SyroLioAdapter(requireContext(), this)
        adapter
    }

    /**
     * Null only if first read while the fragment has no context, and lazy then keeps that null.
     */
    val syroLioDataModel: SyroLioListDataModel? by lazy {
        context?.let { resume ->
            val dataModel = SyroLioListDataModel(resume)
            dataModel
        }
    }

    /**
     * Needs the binding and refreshLayout, so it runs from onViewCreated after both exist.
     */
    private fun setupListeners() {

        //Set click event for top button
        binding.btnTop.setOnClickListener {
            binding.rvServiceApartment.scrollToPosition(0)
        }

        binding.btnSort.visibility = View.GONE


        binding.rvServiceApartment.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Any vertical movement clears focus and hides the keyboard, whatever the
                // direction.
                if (dy != 0) {
                    requireView().clearFocus()
                    // hide keyboard
                    hideKeyboardForFragment()
                }

                // canScrollVertically(-1) is false only at the very top, so the top button is
                // hidden there.
                if (!recyclerView.canScrollVertically(-1)) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()

                    if (firstVisibleItem == 0) {
                        binding.btnTop.visibility = View.GONE
                    }
                } else if (dy < 0) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager

                    val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                    if (firstVisibleItem < 2) {
                        binding.btnTop.visibility = View.GONE
                    }
                } else if (dy > 0) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager

                    // childCount counts attached item views, while lastVisibleItem is an adapter
                    // position.
                    val visibleItemCount = recyclerView.layoutManager!!.childCount
                    val totalItemCount = recyclerView.layoutManager!!.itemCount

                    val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                    val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()


                    // hasMore is set to false just before the request, so further scroll events
                    // cannot start a second request until hasMore is true again.
                    if (hasMore) {
                        // Both an empty nextPage and the literal text "null" mean there is no next
                        // page.
                        if (dataModel.nextPage != "" && dataModel.nextPage != "null") {
                            // Mixes a view count with a position, so the load starts early: with
                            // 20 items the threshold is 20 - 20/8 = 18, and 5 visible children
                            // with last position 13 give 18, which starts the request.
                            if (visibleItemCount + lastVisibleItem >= totalItemCount - totalItemCount / 8) {


                                listFooterView.findViewById<TextView>(R.id.footerNoMoreData).visibility =
                                    View.GONE
                                listFooterView.findViewById<ProgressBar>(R.id.footerProgressBar).visibility =
                                    View.VISIBLE
                                hasMore = false
                                // reloading false appends the page, and didBaseTableViewSuccess
                                // then does not scroll to the top.
                                reloading = false
                                dataModel.requestData(
                                    reloading,
                                    criteria,
                                    paginated,
                                    history
                                )
                            }
                        }
                    }

                    if (firstVisibleItem > 1) {
                        binding.btnTop.visibility = View.VISIBLE
                    }
                }


            }
        })

        //Setup Swipe to refresh
        refreshLayout?.let {  viewRefresh ->
            setSwipeRefreshDistance(viewRefresh)
            viewRefresh.setColorSchemeResources(R.color.color_green)
            viewRefresh.setOnRefreshListener {
                if (viewRefresh.isRefreshing) {
                    // Clearing items also empties elements, and the notify makes the list show
                    // empty before the reload.
                    items.clear()

                    val listerAdapter = binding.rvServiceApartment.adapter
                    listerAdapter?.notifyDataSetChanged()

                    // The zero delay still defers the request to a later pass of the main looper,
                    // after this listener returns.
                    Handler(Looper.getMainLooper()).postDelayed({

                        // reloading true makes didBaseTableViewSuccess scroll back to position 0.
                        reloading = true
                        dataModel.requestData(
                            reloading,
                            criteria,
                            paginated,
                            history
                        )
                    }, 0)

                }

            }

        }



    }

    private fun setupRecyclerView() {
        recyclerView = binding.rvServiceApartment
        // The field and this local refer to the same view.
        val recyclerView = binding.rvServiceApartment

        recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        recyclerView.setHasFixedSize(true)
        // The footer is attached to the adapter before the adapter is set on the list.
        recyclerView.adapter = syroLioAdapter?.apply {
            setFooterView(listFooterView)
        }
        // A null animator turns off item change animations.
        recyclerView.itemAnimator = null
        footerView = listFooterView
    }

    /**
     * Clears the list and shows the progress bar, keeps only the first comma-separated price in
     * criteria, then loads again through loadData.
     */
    fun refreshPriceFilter() {
        if (!isAdded) return
        items.clear()
        val listerAdapter = recyclerView?.adapter
        // The adapter is reset only when it is a BaseItemAdapter, so with no recycler view this
        // step is skipped.
        if (listerAdapter is BaseItemAdapter) {
            listerAdapter.notifyDataSetChanged()
            listerAdapter.setItems(ArrayList<SyroLio>())
        }

        listFooterView.findViewById<TextView>(R.id.footerNoMoreData).visibility =
            View.GONE

        if (emptyLabel != null) {
            emptyLabel?.visibility = View.GONE
        }

        if (progressBar != null) {
            progressBar?.visibility = View.VISIBLE
        }

        val filters = criteria

        var prices: List<String>? = null
        // Only the first pair named "price" is read; a null value leaves prices null and criteria
        // unchanged.
        filters?.let {
            for((name, values) in it) {
                if (name == "price") {
                    prices = values?.split(",")
                    break
                }
            }
        }

        // Example: ("price","1000,2000") and ("price_by_text", anything) are both removed, and
        // ("price","1000") is appended to the end of criteria.
        if ((prices?.size ?: 0) > 0) {
            prices?.let {
                // Keep only the first price value as the price filter
                val price = it[0]
                criteria = criteria?.filterNot { pair -> pair.first == "price" }
                criteria = criteria?.filterNot { pair -> pair.first == "price_by_text" }
                criteria = criteria?.plus(Pair("price", price))
            }
        }

        loadData()
    }

    override fun didBaseTableViewSuccess(done: Boolean) {
        println("$tag -------------------------------------------------------- done:"+done)

        // Footer changes happen only while the fragment is added, and only when at least one item
        // is loaded.
        if (isAdded) {
            listFooterView.let {
                if (items.size > 0) {
                    it.findViewById<TextView>(R.id.footerNoMoreData).apply {
                        // The "no more data" text shows only once hasMore is false; its text is
                        // built from the dataName resource.
                        visibility = if (hasMore) View.GONE else View.VISIBLE
                        text = String.format(resources.getString(R.string.list_no_more_data), resources.getString(dataName))
                    }
                    it.findViewById<ProgressBar>(R.id.footerProgressBar).visibility = View.GONE
                }

            }

            if (reloading) {
                // The safe call on _binding avoids a crash if the view is already gone when the
                // response arrives.
                _binding?.rvServiceApartment?.scrollToPosition(0)
            }

        }

    }

    override fun didRecieveDataUpdateWithOther(data: List<Any>?, grantTotalCount: String?, otherData: Any?) {

    }

    fun setDelegate(delegate: SyroLioListViewControllerDelegate?) {
        this.listDelegate = delegate
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // These base fields are assigned before super.onCreateView runs; the cast throws when
        // syroLioDataModel is null.
        adapter = syroLioAdapter
        // This cast throws if there is no context, because syroLioDataModel is then null.
        dataModel = syroLioDataModel as ListRequestState
        dataModel.delegate = this
        this.delegate = this
        @Suppress("UNCHECKED_CAST")
        items = elements as MutableList<Any>
        this.dataQuantifier = R.string.syroLio_dataQuantifier
        this.dataName = R.string.syroLio_dataName
        super.onCreateView(inflater, container, savedInstanceState)


        // The binding is inflated after the base call, whose returned view is ignored.
        _binding = SyroLioListTableBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The fragment is removed by its id before the base onDestroy runs.
     */
    override fun onDestroy() {
        removeFragmentById(id)
        super.onDestroy()
    }

    override fun onDestroyView() {
        // The adapter, delegate, refresh layout, recycler view and binding are released with the
        // view so they do not keep the destroyed view hierarchy alive.
        binding.rvServiceApartment.adapter = null
        listDelegate = null

        refreshLayout = null
        recyclerView = null
        super.onDestroyView()
        // The binding is nulled only after super.onDestroyView, so it stays usable until that call
        // returns.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The base class receives these views here, and the progress bar shows until the first
        // response.
        refreshLayout = binding.swipeRefreshLayout
        emptyLabel = binding.tvDataNotFound
        progressBar = binding.progressBar
        progressBar?.visibility = View.VISIBLE


        // The recycler view is built before the listeners, which attach to it and to the
        // refreshLayout set above.
        setupRecyclerView()
        setupListeners()
    }

    companion object

}
