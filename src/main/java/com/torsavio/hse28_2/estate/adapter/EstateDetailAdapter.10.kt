package com.torsavio.hse28_2.estate.adapter

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.CombinedChart
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.basic.picturegallery.controller.PictureGalleryViewControllerDelegate
import com.torsavio.hse28_2.estate.controller.LatestTransactionsFragment
import com.torsavio.hse28_2.estate.model.Estate.Detail.Detail
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan.FloorPlan
import com.torsavio.hse28_2.estate.model.Estate.Detail.FloorUnit.FloorUnit
import com.torsavio.hse28_2.estate.model.Estate.Detail.Item
import com.torsavio.hse28_2.estate.model.Estate.transtion.Transtion
import com.torsavio.hse28_2.estate.model.EstateDetailActionDataModelDelegate
import com.torsavio.hse28_2.estate.model.EstateTransDataModelDelegate
import hk.com.squarefoot.app.R

class EstateDetailAdapter : RecyclerView.Adapter<EstateDetailAdapter.BaseViewHolder<*>>(), AppNavigationDataModelDelegate, PictureGalleryViewControllerDelegate {

    abstract class BaseViewHolder<in T>(itemView: View) : RecyclerView.ViewHolder(itemView)

    var columnCount: Int = 0
    
    var hasChart = false
    var carouselImage: android.widget.ImageView? = null
    var priceChart: com.github.mikephil.charting.charts.CombinedChart? = null
    var priceValues : Map<String,Double> = emptyMap()

    var isLoading = false

    var isLoading2 = false

    var pageIndex: Int = 0
    var pageIndex2: Int = 0

    var lastUpdateTime: Long = 0
    var onRefresh: (() -> Unit)? = null

    var carousel: CarouselView? = null

    var detail: Detail? = null

    var compareDetail: Detail? = null

    var commercial: Boolean = false

    var isExpanded: Boolean = false
    var isEmpty: Boolean = false
    var isMapVisible: Boolean = false
    var popupWindow: PopupWindow? = null

    var addressText: String? = null

    var districtName: String? = null

    var addressText2: String? = null


    var galleryShown = false

    var currentCatId: String? = null

    // ─────────────────────────────────────────────────────────────────────────
    //  INNER CLASS: DealHistorySection
    // ─────────────────────────────────────────────────────────────────────────

    inner class DealHistorySection(val rootView: View) : BaseViewHolder<Detail>(rootView), EstateTransDataModelDelegate, EstateDetailActionDataModelDelegate {

        val dealTypeGroup: RadioGroup = rootView.findViewById(R.id.estate_detail_deal_type_radio_group)
        val dealHistoryContainer: LinearLayout = rootView.findViewById(R.id.estateDetailDealHistoryContainer)
        val titleText: TextView = rootView.findViewById(R.id.estateDetailDealHistoryTitle)
        val detailContainer: LinearLayout = rootView.findViewById(R.id.estateDetailDealHistoryContainer)
        val buttonRow: LinearLayout = rootView.findViewById(R.id.estateDetailDealHistoryContainer)
        val sortSpinner: Spinner = rootView.findViewById(R.id.sortSpinner1)
        val blockSpinner: Spinner = rootView.findViewById(R.id.sortSpinner2)
        val colorDescLayout: LinearLayout = rootView.findViewById(R.id.estate_detail_dealHistory_color_desc_layout)
        val chartLayout: LinearLayout = rootView.findViewById(R.id.estate_detail_dealHistory_chart_layout)
        val contentContainer: LinearLayout = rootView.findViewById(R.id.estate_detail_dealHistory_content_layout)
        var detailMoreView: TextView = rootView.findViewById(R.id.estate_detail_dealHistory_text_more)
        var emptyStateText = rootView.findViewById(R.id.estate_detail_dealHistory_text_nodata)  as TextView
        val horizontalScroll = rootView.findViewById(R.id.estateDetailHorizontalScroll) as HorizontalScrollView

        // Selected block number
        var remark: String = "0"
        /**
         * Also acts as the block spinner's one-shot skip flag. While it is true, the next block
         * selection is swallowed and the flag is cleared.
         */
        var hasDetailData: Boolean = false
        /**
         * One-shot flag. While it is true, the next sort spinner selection callback is swallowed
         * and the flag is cleared.
         */
        var buyEnabled: Boolean = false
        var floorUnit: FloorUnit? = null
        var transtion: Transtion? = null

        var addressText: String? = null

        lateinit var items: List<CategoryItem2>
        lateinit var dealHistoryItems: List<Item>
        var dealTypeIndex: Int = 0
        var currentPage: Int = 0
        var blockSpinnerPosition: Int = 0
        var colorIndex: Int = 0

        /**
         * Every data callback below touches this, so it must be assigned before any request is
         * sent.
         */
        lateinit var loadingOverlay: FrameLayout

        /**
         * True until the first bind. The state spinner is built only once; later binds keep its
         * adapter and listener.
         */
        var isHighlighted: Boolean = true
        var isViewReady: Boolean = false

        /**
         * True until the first non-empty block is seen. After that, the block preselection follows
         * remark instead of the server default.
         */
        var isCollapsed: Boolean = true



        /**
         * Maps a deal type key to its index: "buy" is 0, "rent" is 1, "estate_unit_view" is 2, and
         * any other value is -3.
         */
        fun parseDealType(value: String): Int = when(value) {
            "rent" -> 1
            "estate_unit_view" -> 2
            "buy"  -> 0
            else   -> -3
        }

        override fun didIncrementCounter() {}

        /**
         * A null floor unit shows the empty state. In both cases the loading overlay is hidden.
         */
        override fun didFloorUnitRecieveDataUpdate(floorUnit: FloorUnit?) {
            this@DealHistorySection.floorUnit = floorUnit
            dealHistoryContainer.visibility = View.GONE
            if (floorUnit == null) {
                contentContainer.visibility = View.GONE
                emptyStateText.visibility = View.VISIBLE
            } else {
                contentContainer.visibility = View.VISIBLE
                emptyStateText.visibility = View.GONE
                detailMoreView.visibility = View.VISIBLE
                // Set before binding so the selection fired by the block spinner's adapter and
                // setSelection does not trigger a second request.
                hasDetailData = true
                bindFloorUnit(floorUnit)
            }
            loadingOverlay.setVisibleOrGone(false)
        }

        override fun didGetFloorPlan(floorPlan: FloorPlan?) {}
        /**
         * The error details are not used; any failure just shows the empty state and clears the
         * overlay.
         */
        override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
            dealHistoryContainer.visibility = View.GONE
            contentContainer.visibility = View.GONE
            emptyStateText.visibility = View.VISIBLE
            loadingOverlay.setVisibleOrGone(false)
        }
        override fun didGetAllTransFromUnit(html: String) {
            // childFragmentManager throws once the host is detached, so a late response is
            // dropped. In that case the overlay is left as it is.
            if (hostFragment().isAdded) {
                loadingOverlay.setVisibleOrGone(false)
                showFragment(R.id.estate_detail_fragment_container, WebViewFragment.create(title = addressText ?: "", html = html), hostFragment().childFragmentManager, "WebVC")
            }
        }

        // ── Bind the floor unit's spinners, colour legend and unit table ──────
        fun bindFloorUnit(floorUnit: FloorUnit) {
            // ── Populate sort spinner ────────────────────────────────────────────
            if (isHighlighted) {
                isHighlighted = false
                // Arms the skip for the callback that follows setting the adapter or calling
                // setSelection below.
                buyEnabled = true
                if ((floorUnit.states?.size ?: 0) > 0) {
                    val stateItems = ArrayList<CategoryItem2>()
                    var stateSelectedIndex: Int? = null
                    // States with an empty stateNo are left out of the spinner.
                    floorUnit.states?.forEachIndexed { index, state ->
                        if (state.stateNo.isNotEmpty()) {
                            if (state.stateNo == floorUnit.default_select_state_no) {
                                stateSelectedIndex = index
                            }
                            stateItems.add(CategoryItem2(state.stateNo, state.detailStateName))
                        }
                    }
                    sortSpinner.visibility = View.VISIBLE
                    sortSpinner.adapter = HighlightPhoneCodeAdapter(rootView.context, stateItems)

                    sortSpinner.onItemSelectedListener = object :
                        AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View,
                            position: Int,
                            id: Long
                        ) {
                            // The selection fired right after the adapter is set is skipped once
                            if (!buyEnabled) {
                                val selectedId = stateItems[position].id
                                if (selectedId != null) {
                                    // A new state resets the block to "0", so the query covers all
                                    // blocks of that state.
                                    this@DealHistorySection.searchKeyword = selectedId
                                    this@DealHistorySection.remark = "0"
                                    floorUnit.states?.get(position)?.let { item ->
                                        Log.i(logTag(), "position:${position}")
                                        // For example, cat_id from the chosen state, state_no "A",
                                        // block_no "0".
                                        val queryList = listOf("cat_id" to item.stateCatid, "state_no" to selectedId, "block_no" to this@DealHistorySection.remark)
                                        loadingOverlay.setVisibleOrGone(true)
                                        transDataModel?.getDealTrendData(queryList)
                                    }
                                }
                                return
                            }
                            buyEnabled = false
                        }

                        override fun onNothingSelected(parent: AdapterView<*>) {}
                    }
                    // With no state matching default_select_state_no, the spinner stays on its
                    // first entry.
                    stateSelectedIndex?.let { sortSpinner.setSelection(it) }
                } else {
                    sortSpinner.visibility = View.GONE
                }
            }

            // ── Populate block spinner ───────────────────────────────────────────
            if ((floorUnit.blocks?.size ?: 0) > 0 && !floorUnit.isHouse) {
                val blockItems = ArrayList<CategoryItem2>()
                var blockSelectedIndex: Int? = null
                floorUnit.blocks?.forEachIndexed { index, block ->
                    if (block.blockNo.isNotEmpty()) {
                        // On the very first pass, only the first non-empty block is compared with
                        // default_select_block_no.
                        if (this@DealHistorySection.isCollapsed) {
                            this@DealHistorySection.isCollapsed = false
                            if (floorUnit.default_select_block_no == block.blockNo) {
                                blockSelectedIndex = index
                            }
                        } else if (this@DealHistorySection.remark == block.blockNo) {
                            blockSelectedIndex = index
                        }
                        blockItems.add(CategoryItem2(block.blockNo, block.detailBlockName))
                    }
                }
                blockSpinner.visibility = View.VISIBLE
                // Unlike the state spinner, the block spinner is rebuilt on every bind, so remark
                // decides which block is shown as selected.
                blockSpinner.adapter = PhoneCodeSpinnerAdapter(rootView.context, blockItems)
                blockSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View,
                        position: Int,
                        id: Long
                    ) {
                        // The selection fired right after the adapter is set is skipped once
                        if (!hasDetailData) {
                            val selectedId = blockItems[position].id
                            if (selectedId != null) {
                                this@DealHistorySection.remark = selectedId
                                floorUnit.blocks?.get(position)?.let { item ->
                                    Log.i(logTag(), "position:${position}")
                                    // The currently selected state is kept and only the block
                                    // changes.
                                    val queryList = listOf("cat_id" to item.blockCatid, "state_no" to this@DealHistorySection.searchKeyword, "block_no" to selectedId)
                                    loadingOverlay.setVisibleOrGone(true)
                                    transDataModel?.getDealTrendData(queryList)
                                }
                            }
                            return
                        }
                        hasDetailData = false
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) {}
                }
                blockSelectedIndex?.let { blockSpinner.setSelection(it) }
            } else {
                blockSpinner.visibility = View.GONE
            }

            // Cleared first so that repeated binds do not stack old rows and legend entries.
            chartLayout.removeAllViews()
            colorDescLayout.removeAllViews()
            // ── Populate color descriptions + unit cards ─────────────────────────
            floorUnit.colorDesc?.forEach { desc ->
                colorDescLayout?.let { layout ->
                    layout.addView(createStatusText(layout.context, "{cmd_checkbox_blank_circle}", desc.description, 12f, desc.backgroundColorCode))
                }
            }

            // ── Populate floor / room unit cards (max 5 floors) ─────────────────
            var hasUnits = false
            floorUnit.floors?.forEachIndexed { index, item ->
                if (index < 5) {
                    val container = LinearLayout(rootView.context).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            // setMargins takes raw pixels, so the spacing is not scaled by screen
                            // density.
                            setMargins(12, 8, 12, 8)
                        }
                        orientation = LinearLayout.HORIZONTAL
                    }
                    item.roomsDetails?.forEach { detail ->
                        try {
                            // Inflation finishes later on the main thread, after this method has
                            // returned. bindRoomUnit gets the row container and does the
                            // placement.
                            AsyncLayoutInflater(chartLayout.context)
                                .inflate(R.layout.estate_unit, chartLayout) { view, resId, parent ->
                                    bindRoomUnit(detail, container, this@EstateDetailAdapter, view, resId, parent)
                                }
                        } catch (e: Exception) {
                            reporting.ErrorReporter.getInstance().recordException(e)
                        }
                        // Counts room details, not successfully inflated cards, so a failed
                        // inflate still counts as data.
                        hasUnits = true
                    }
                    // The row is added right away, even before any of its cards arrive.
                    chartLayout.addView(container)
                }
            }

            if (hasUnits) {
                detailMoreView.visibility = View.VISIBLE
                emptyStateText.visibility = View.GONE
            } else {
                // Removes the empty floor rows added above.
                chartLayout.removeAllViews()
                emptyStateText.visibility = View.VISIBLE
                detailMoreView.visibility = View.GONE
            }

            // ── 查看更多 CTA ─────────────────────────────────────────────────────
            detailMoreView.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    // Read at click time, so the latest transaction data is used rather than
                    // whatever was present at bind time.
                    val transtion = this@DealHistorySection.transtion
                    val buyPayload   = transtion?.transactionsCombine?.detailTransactions?.transactionBuyUrl
                    val rentPayload  = transtion?.transactionsCombine?.detailTransactions?.transactionRentUrl
                    val historyUrl   = this@DealHistorySection.transtion?.transactionsCombine?.detailTransactions?.historyMoreUrl

                    val catId: String?
                    val isUnit: Boolean = (floorUnit.states?.size?:0) > 0
                    if (isUnit) {
                        catId = floorUnit.states?.get(0)?.stateCatid
                    } else if ((floorUnit.blocks?.size ?: 0) > 0) {
                        catId = floorUnit.blocks?.get(0)?.blockCatid
                    } else {
                        catId = null
                    }
                    if(catId == null) return

                    val title   = v.context.resources.getString(if (isUnit) R.string.estate_detail_property_transactions else R.string.estate_detail_property_unit_table)
                    // With no states, "0" is sent as the state number.
                    val state_no    = if (isUnit) floorUnit.default_select_state_no else "0"
                    val block_no  = floorUnit.default_select_block_no

                    val vc = LatestTransactionsFragment.newInstance(
                        title,
                        catId,
                        state_no,
                        block_no,
                        this@DealHistorySection.searchKeyword,
                        this@DealHistorySection.remark,
                        buyPayload,
                        rentPayload,
                        historyUrl,
                        2
                    )
                    // dealHistoryItems is lateinit; clicking before it is assigned throws
                    // UninitializedPropertyAccessException.
                    vc.setDetailItems(this@DealHistorySection.dealHistoryItems)

                    showFragment(R.id.estate_detail_fragment_container, vc, hostFragment().parentFragmentManager, "DealHistoryVC")
                }
            })
        }

        // ── Render a list of transHistory rows into a container ─────────────────
        fun renderDealHistory(items: List<com.torsavio.hse28_2.estate.model.Estate.transactionsCombine.Item>) {
            // Cleared before re-rendering. Rows appear asynchronously, and bindTransRow attaches
            // each one.
            dealHistoryContainer.removeAllViews()
            items.forEach { item ->
                AsyncLayoutInflater(dealHistoryContainer.context)
                    .inflate(R.layout.detail_deal_history_row, dealHistoryContainer) { view, resId, parent ->
                        bindTransRow(item, this@DealHistorySection, this@EstateDetailAdapter, view, resId, parent)
                    }
            }
        }
    }
}
